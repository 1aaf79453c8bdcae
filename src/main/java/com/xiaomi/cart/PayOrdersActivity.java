/*
 * Pays for orders, or first submits an order and then pays for it, behind a blank screen and a
 * loading dialog; the outcome goes back through setResult. onCreate reads the "param" map, checks
 * that it holds either orderId with bank, or parameters with isMI or isQuickOrder. It then picks
 * the host pay provider and pay app code from "bank", and makes one of four API calls with this
 * activity as the Callback. A successful reply runs handleResult, then startPay, then the
 * provider's pay call, whose callback sets a "code" extra and the joined order ids and then
 * finishes. Cached replies, error statuses and failures dismiss the dialog and finish, and most of
 * them show a toast.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.SubmitMiCartResult;
import com.xiaomi.cart.gson.pojo.parser.XMOrderParser;
import com.xiaomi.cart.utils.ToastManager;
import com.xiaomi.miot.store.api.ICallback;
import com.xiaomi.miot.store.api.IPayProvider;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.dialog.IndicatorDialog;
import com.xiaomi.youpin.setting.GlobalSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOrdersActivity extends XmPluginBaseActivity implements Callback<SubmitMiCartResult> {
    private IPayProvider payProvider;

    private IndicatorDialog progressDialog;
    /**
     * Set from a successful reply's orders and joined into the "orders" result extra.
     */
    private List<String> orderIds = null;
    /**
     * True only when the "isQuickOrder" parameter is exactly "1"; this picks the submitOrderV2
     * route.
     */
    private boolean isQuickOrder=false;


    @Override
    public void onCache(SubmitMiCartResult result) {
        handleCache(result);
    }


    @Override
    public void onSuccess(SubmitMiCartResult result, boolean fromCache) {
        handleResult(result, fromCache);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty full-screen TextView is the only content; the loading dialog is what the user
        // sees.
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(tv);
        Intent data = getIntent();
        HashMap<String, String> ex = (HashMap<String, String>) data.getSerializableExtra("param");
        if (ex == null || ex.size() <= 0) {
            finish();
            return;
        }

        String payTypeKey = ex.get("bank");
        String orders = ex.get("orderId");
        String params = ex.get("parameters");
        String isCart = ex.get("isMI");
        String isQuickOrder = ex.get("isQuickOrder");
        // Continues when orderId and bank are both present, or when parameters is present with
        // isMI or isQuickOrder. For example, {orderId:"7", bank:"wxpay"} proceeds, while
        // {orderId:"7"} alone finishes.
        if ((TextUtils.isEmpty(orders) || TextUtils.isEmpty(payTypeKey)) &&
                ((TextUtils.isEmpty(params) || TextUtils.isEmpty(isCart)) && (TextUtils.isEmpty(params) || TextUtils.isEmpty(isQuickOrder)))) {
            finish();
            return;
        }
        // The dialog cannot be cancelled, and every result path closes it through dismissDialog.
        progressDialog = new IndicatorDialog(this).setCancelable(false).setDisplayMode(IndicatorDialog.MODE_LONG_LOADING).setMessageRes(R.string.loading_txt);
        progressDialog.show();
        this.isQuickOrder="1".equals(isQuickOrder);
        // The provider is looked up by the raw bank key; it is null for a missing or unknown key.
        // startPay and onActivityResult both use it.
        payProvider = XmPluginHostApi.instance().getPay(payTypeKey);


        /*
        wxpay 微信
        micash_app 小米钱包
        alipaysecurity_v11	支付宝
        unionpaynative  银联
        * */
        String payAppCode = null;
        // The parser's static isAlipay flag is reset on every launch and set only for "alipay". A
        // bank key outside the four listed leaves payAppCode null.
        XMOrderParser.ORDER_RESULT_PARSER.isAlipay = false;
        if ("wxpay".equals(payTypeKey)) {
            payAppCode = "wxpay";
        } else if ("alipay".equals(payTypeKey)) {
            payAppCode = "alipaysecurity_v11";
            XMOrderParser.ORDER_RESULT_PARSER.isAlipay = true;
        } else if ("mipay".equals(payTypeKey)) {
            payAppCode = "micash_app";
        } else if ("unionpay".equals(payTypeKey)) {
            payAppCode = "unionpaynative";
        }

        if (!TextUtils.isEmpty(orders)) {
            // Both branches pass an id array. For example, "11,12" becomes ["11","12"] and "11"
            // becomes ["11"].
            if (orders.contains(",")) {
                String[] orderIds = orders.split(",");
                API.payByBank(orderIds, payAppCode, this);
            } else {
                API.payByBank(new String[]{orders}, payAppCode, this);
            }
        } else if (this.isQuickOrder) {
            API.submitOrderV2(params, this);
        } else if ("1".equals(isCart)) {
            API.submitCartOrder(params, this);
        } else {
            API.submitCart(params, this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payProvider != null) {
            payProvider.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 调用支付接口
     *
     * @param result 提交订单结果
     */
    public void startPay(SubmitMiCartResult result) {
        String jsonParam = result.getPaymentJson();
        // The literal string "null" is treated the same as no payment JSON, and a bank key the
        // host has no provider for cannot pay either.
        if (jsonParam != null && !"null".equals(jsonParam) && payProvider != null) {
            payProvider.pay(activity(), jsonParam, new ICallback() {
                @Override
                public void callback(Map map) {

                    // payResult stays -1 unless the provider's reply shows success. Success means
                    // "code" 0 for "mipay", "pay_result_code" "0" for "wxpay", or "resultStatus"
                    // "9000" for "alipay". Any other provider name, or an empty map, always gives
                    // -1.
                    int payResult = -1;
                    if (map != null && map.size() > 0) {
                        if ("mipay".equals(payProvider.name())) {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                payResult = 0;
                            }
                        } else if ("wxpay".equals(payProvider.name())) {
                            Object code = map.get("pay_result_code");
                            if ("0".equals(code)) {
                                payResult = 0;
                            }

                        } else {
                            if ("alipay".equals(payProvider.name())) {
                                Object code = map.get("resultStatus");
                                if ("9000".equals(code)) {
                                    payResult = 0;
                                }
                            }
                        }
                    }
                    // The activity result is always RESULT_OK, so callers must read success from
                    // the "code" extra.
                    Intent i = new Intent();
                    i.putExtra("code", payResult);
                    // Order ids are comma-joined with no trailing comma, for example ["11","12"]
                    // becomes "11,12". The extra is left out when no orders were returned.
                    if (orderIds != null && orderIds.size() > 0) {
                        String result = "";
                        int size = orderIds.size();
                        int index = 0;
                        for (String v : orderIds) {
                            result += v;
                            if (index != size - 1) {
                                result += ",";
                            }
                            index++;
                        }
                        i.putExtra("orders", result);
                    }
                    activity().setResult(Activity.RESULT_OK, i);
                    finish();
                }
            });


        } else {
            ToastManager.getInstance().showTextResource(R.string.toast_parse_error);
            finish();
        }

    }

    public void handleCache(SubmitMiCartResult result) {
        dismissDialog();
        finish();
    }


    public void handleResult(SubmitMiCartResult
                                     result, boolean fromCache) {
        // The dialog is closed first, then a null reply, a nonzero status or a missing status each
        // finish the activity. Only status code 0 stores the orders and goes on to payment.
        dismissDialog();
        if (result == null) {
            if (GlobalSetting.DEBUG) {
                ToastManager.getInstance().showText("error parse!!");
            }
            finish();

            Log.e("youpin_cart", "error parse!!");
            return;
        }
        APIStatusInfoBean statusInfo = result.getApiStatusInfoBean();
        if (statusInfo != null) {
            if (statusInfo.getCode() == 0) {
                orderIds = result.getOrders();
                startPay(result);
            } else {
                ToastManager.getInstance().showText(statusInfo.getMessage());
                finish();
                Log.e("youpin_cart", "code:" + statusInfo.getCode() + " msg:" + statusInfo.getMessage());
            }
        } else {

            ToastManager.getInstance().showTextResource(R.string.message_system_error);
            finish();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // A network failure finishes the activity without setting a result.
        Log.e("youpin_cart", "提交订单失败：code:" + code + " " + msg);
        dismissDialog();
        ToastManager.getInstance().showTextResource(R.string.message_network_error);
        finish();
    }


    private void dismissDialog() {
        // The field is cleared after dismissal, so the many callers may call this more than once.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        XmPluginHostApi.instance().overridePendingTransition(this, "", "");
    }
}
