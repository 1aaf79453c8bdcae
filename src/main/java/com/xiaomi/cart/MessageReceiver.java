/*
 * Entry point through which the host hands messages and fragment requests to this plugin. Both
 * entry methods first pass the package to PluginUtils.init, so its static context and inflater
 * match the caller. handleMessage turns the intent's "url" extra into a route name and a parameter
 * map, starts the matching activity, and returns true for every message. newFragment returns a
 * CartPagerFragment built from the same arguments.
 */
package com.xiaomi.cart;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.xiaomi.plugin.IXmPluginMessageReceiver;
import com.xiaomi.plugin.UrlConstants;
import com.xiaomi.plugin.XmPluginBaseFragment;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;

import java.util.HashMap;

public class MessageReceiver implements IXmPluginMessageReceiver {
    @Override
    public boolean handleMessage(Context context, XmPluginPackage xmPluginPackage, int type, Intent intent) {
        PluginUtils.init(xmPluginPackage);
        dispatchMessage(context, xmPluginPackage, type, intent);
        return true;
    }

    @Override
    public XmPluginBaseFragment newFragment(Context context, XmPluginPackage xmPluginPackage, Intent intent) {
        PluginUtils.init(xmPluginPackage);
        return new CartPagerFragment(context,xmPluginPackage,intent);
    }

    private void dispatchMessage(Context context, XmPluginPackage xmPluginPackage, int type, Intent intent) {
        // pair.first is the route name and pair.second its parameters. The checkout and payorders
        // cases pass the map on as the "param" extra.
        Pair<String, HashMap<String, Object>> pair = UrlConstants.parseUrlAndParams(intent.getStringExtra("url"));
        switch (pair.first) {
            case "cart":
                XmPluginHostApi.instance().startActivity(context, xmPluginPackage, CartPagerActivity.class, intent);
                break;
            // Both checkout routes open CartInfoConfirmActivity. They differ only in
            // checkout_type_key, "MIJIA" here and "MI" for "check".
            case "checkoutnew":
                pair.second.put("checkout_type_key", "MIJIA");
                intent.putExtra("param", pair.second);
                XmPluginHostApi.instance().startActivity(context, xmPluginPackage, CartInfoConfirmActivity.class, intent);
                break;
            case "check":
                pair.second.put("checkout_type_key", "MI");
                intent.putExtra("param", pair.second);
                XmPluginHostApi.instance().startActivity(context, xmPluginPackage, CartInfoConfirmActivity.class, intent);
                break;
            case "payorders":
                intent.putExtra("param", pair.second);
                // Adds a boolean "enableTransParent" extra for PayOrdersActivity, along with the
                // parameter map it reads from "param".
                intent.putExtra("enableTransParent", true);
                XmPluginHostApi.instance().startActivity(context, xmPluginPackage, PayOrdersActivity.class, intent);
                break;
            case "coupon":
                XmPluginHostApi.instance().startActivity(context, xmPluginPackage, CommonCouponPageActivity.class, intent);
                break;
            // A route name matching no case starts nothing, yet handleMessage still reports it as
            // handled.
            case "bargains":
                XmPluginHostApi.instance().startActivity(context, xmPluginPackage, BargainListActivity.class, intent);
        }
    }
}
