/*
 * Parses an order-submit response into a SubmitMiCartResult. It stores the status, copies method
 * and orders from "data", and picks the payment JSON string from "data.pay" according to that
 * method.
 */
package com.xiaomi.cart.gson.pojo.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.adapter.TypeAdapter;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.SubmitMiCartResult;
import com.xiaomi.plugin.Parser;

public class XMOrderParser {
    public static class OrderPayParser implements Parser<SubmitMiCartResult> {
        /**
         * Public flag read only in the "ucashier" branch. On the shared ORDER_RESULT_PARSER it
         * persists across calls until changed.
         */
        public boolean isAlipay = false;
        @Override
        public SubmitMiCartResult parse(JsonElement element) {
            SubmitMiCartResult result = new SubmitMiCartResult();
            result.setXMProduct(false);

            Gson gson = TypeAdapter.INSTANCE_GSON;

            if(null != element && element.isJsonObject()) {
                JsonObject root = element.getAsJsonObject();

                APIStatusInfoBean apiStatusInfoBean = APIStatusInfoBean.parseStatusInfo(root, gson);
                result.setApiStatusInfoBean(apiStatusInfoBean);

                JsonElement dataElement = root.get("data");
                if(null != dataElement && dataElement.isJsonObject()) {
                    JsonObject dataJsonObject = dataElement.getAsJsonObject();

                    SubmitMiCartResult dataRet = SubmitMiCartResult.parseSubmitResultBean(dataJsonObject, gson);
                    if(null != dataRet) {
                        result.setMethod(dataRet.getMethod());
                        result.setOrders(dataRet.getOrders());
                    }

                    JsonElement payElement = dataJsonObject.get("pay");
                    // Without pay there is nothing to pay with: the payment JSON stays null.
                    if (null == payElement || payElement.isJsonNull()) {
                        return result;
                    }
                    // Default payload: the JSON text of "pay", used as it is for any method not
                    // handled below.
                    String js = payElement.toString();

                    if("wxpay".equals(result.getMethod())) {

                        // Requires "pay" to be an object for this method. Either the
                        // "payment_data" subtree or the whole object is serialized.
                        JsonObject payJson = payElement.getAsJsonObject();

                        if(payJson.has("payment_data")) {
                            js = payJson.get("payment_data").toString();
                        } else {
                            js = payJson.toString();
                        }

                    } else if("alipaysecurity_v11".equals(result.getMethod())) {
                        // Requires "pay" to be a string primitive. It yields the bare string value
                        // rather than the quoted JSON text that toString gives.
                        js = payElement.getAsString();
                    } else if ("ucashier".equals(result.getMethod())) {
                        if (isAlipay) {
                            // Converted through API.getAlipayPayInfo only when isAlipay is set.
                            // Otherwise the JSON text is kept.
                            js = API.getAlipayPayInfo(js);
                        }
                    }

                    result.setPaymentJson(js);
                }
            }
            // When "data" is missing, the result carries only the status bean and the product
            // flag.
            return result;
        }
    }
    public static final OrderPayParser ORDER_RESULT_PARSER = new OrderPayParser();
}
