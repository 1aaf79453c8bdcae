// Stands in for the host app's payment providers (billing): no money moves. Each provider answers
// that the payment was not made (the user cancelled) unless a test's own call sets it to pay.
package com.xiaomi.stub.cashier;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.miot.store.api.ICallback;
import com.xiaomi.miot.store.api.IPayProvider;

import java.util.HashMap;
import java.util.Map;

public class BillingPayProvider implements IPayProvider {

    private static boolean sPays = false;
    private static String sLastPayInfo;

    private final String name;

    public BillingPayProvider(String name) {
        this.name = name;
    }

    /** Test side: whether the next payments succeed. Unpaid until a test sets it. */
    public static synchronized void setPays(boolean pays) {
        sPays = pays;
    }

    /** Test side: the pay info that the last payment was asked for, or null. */
    public static synchronized String getLastPayInfo() {
        return sLastPayInfo;
    }

    /** Host side: back to unpaid, no payment seen. */
    public static synchronized void reset() {
        sPays = false;
        sLastPayInfo = null;
    }

    @Override
    public String name() {
        return name;
    }

    /**
     * Answers on the main thread, as a provider does when its pay page closes, with the
     * provider's own result key: paid, or cancelled by the user.
     */
    @Override
    public void pay(Activity activity, String payInfo, final ICallback callback) {
        final boolean paid;
        synchronized (BillingPayProvider.class) {
            sLastPayInfo = payInfo;
            paid = sPays && payInfo != null && !payInfo.isEmpty();
        }
        final Map<String, Object> result = new HashMap<String, Object>();
        if ("mipay".equals(name)) {
            result.put("code", paid ? 0 : -1);
        } else if ("wxpay".equals(name)) {
            result.put("pay_result_code", paid ? "0" : "-2");
        } else if ("alipay".equals(name)) {
            result.put("resultStatus", paid ? "9000" : "6001");
        } else {
            result.put("pay_result", paid ? "success" : "cancel");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.callback(result);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The answer is given from pay itself; no pay page is started.
    }
}
