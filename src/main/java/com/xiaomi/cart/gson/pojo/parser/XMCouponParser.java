/*
 * Wraps a coupon response. CouponParser always returns a new CouponWrapper, and fills it with the
 * status bean and the coupons read from the root object only when the element is a JSON object.
 * COUPON_RESULT_PARSER is a shared instance with no fields.
 */
package com.xiaomi.cart.gson.pojo.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.cart.gson.pojo.adapter.TypeAdapter;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.CouponWrapper;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.plugin.Parser;

public class XMCouponParser {
    public static class CouponParser implements Parser<CouponWrapper> {

        @Override
        public CouponWrapper parse(JsonElement jsonElement) {

            CouponWrapper couponWrapper = new CouponWrapper();

            Gson gson = TypeAdapter.INSTANCE_GSON;

            // For null or non-object input, the wrapper comes back with both beans unset rather
            // than the method returning null.
            if (null != jsonElement && jsonElement.isJsonObject()) {

                JsonObject jsonObject = jsonElement.getAsJsonObject();

                APIStatusInfoBean apiStatusInfoBean = APIStatusInfoBean.parseStatusInfo(jsonObject, gson);
                couponWrapper.setApiStatusInfoBean(apiStatusInfoBean);

                CouponsBean couponsBean = CouponsBean.parseCouponsBeanByData(jsonObject, gson);
                couponWrapper.setCouponsBean(couponsBean);
            }

            return couponWrapper;
        }
    }

    public static final CouponParser COUPON_RESULT_PARSER = new CouponParser();
}
