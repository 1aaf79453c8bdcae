/*
 * Keeps the current plugin package, and a context and inflater built from it, in static fields.
 * init replaces all three, and MessageReceiver calls it before handling each message or fragment
 * request.
 */
package com.xiaomi.cart;

import android.content.Context;
import android.view.LayoutInflater;

import com.xiaomi.plugin.PluginContext;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.pluginbase.LayoutInflaterManager;

public class PluginUtils {

    public static XmPluginPackage plugin;
    public static Context context;

    public static LayoutInflater layoutInflater;

    public synchronized static void init(XmPluginPackage p) {
        plugin = p;
        context = new PluginContext(XmPluginHostApi.instance().context(), plugin);
        layoutInflater = LayoutInflaterManager.getInstance().getLayoutInflater(context);
    }
}
