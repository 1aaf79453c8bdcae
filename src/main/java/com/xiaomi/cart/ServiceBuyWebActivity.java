/*
 * Shows a web page from a URL passed in the intent, in a JavaScript-enabled WebView, with a native
 * button that adds the item to the cart. onCreate reads five string extras, builds the view, and
 * hands pid, itemId, parentGid and parentPid to the button's click listener. Each click first logs
 * a record through CartRecordUtils, then calls API.addToCart with quantity "1". The callback
 * closes the screen on code 0 and shows a toast otherwise.
 */
package com.xiaomi.cart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.utils.CartRecordUtils;
import com.xiaomi.cart.utils.ToastManager;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

/**
 * Web page for buying a service, with a buy button that sends pid and itemId through API.addToCart.
 */
public class ServiceBuyWebActivity extends XmPluginBaseActivity {

    private XMTitleBar titleBar;
    private TextView buyButton;
    private WebView webView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Intent intent = getIntent();
        // Without an intent there is no URL or item ids, so the screen closes before its layout is
        // inflated.
        if (intent == null) {
            finish();
            return;
        }
        final String url = intent.getStringExtra("key_service_buy_url");
        final String pid = intent.getStringExtra("key_service_buy_pid");
        final String itemId = intent.getStringExtra("key_service_item_id");
        final String parentGid = intent.getStringExtra("key_service_buy_parent_gid");
        final String parentPid = intent.getStringExtra("key_service_buy_parent_pid");
        // The findViewById calls below depend on this layout, so they must stay after this line.
        setContentView(R.layout.activity_service_buy_web);
        this.webView = (WebView) findViewById(R.id.service_buy_webView);
        this.buyButton = (TextView) findViewById(R.id.service_buy_button);
        this.titleBar = (XMTitleBar) findViewById(com.xiaomi.common.R.id.title_bar);
        this.webView.getSettings().setJavaScriptEnabled(true);
        XmPluginHostApi.instance().setTitleBarPadding(this.titleBar);
        this.titleBar.setLeftClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ServiceBuyWebActivity.this.finish();
            }
        });
        this.webView.loadUrl(url);
        this.buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CartRecordUtils.logPackageGather(ServiceBuyWebActivity.this.getUrl(), parentGid, parentPid);
                // Each click sends its own add request for one unit, so repeated taps send
                // repeated adds.
                API.addToCart(pid, itemId, "1", new Callback<APIStatusInfoBean>() {
                    // Cached results are ignored.
                    public void onCache(APIStatusInfoBean data) {
                    }

                    public void onSuccess(APIStatusInfoBean data, boolean fromCache) {
                        // A null result counts as a failure and shows the same retry text as
                        // onFailure.
                        if (data == null) {
                            ToastManager.getInstance().showText("购买失败，请重试");
                        } else if (data.getCode() == 0) {
                            ServiceBuyWebActivity.this.finish();
                        } else {
                            // Any other code shows the server's message and logs the code and
                            // message under the youpin_cart tag.
                            ToastManager.getInstance().showText(data.getMessage());
                            Log.e("youpin_cart", "code:" + data.getCode() + " msg:" + data.getMessage());
                        }
                    }

                    // The failure code and message are dropped, and the user sees only the fixed
                    // retry text.
                    public void onFailure(int code, String msg) {
                        ToastManager.getInstance().showText("购买失败，请重试");
                    }
                });
            }
        });
    }
}
