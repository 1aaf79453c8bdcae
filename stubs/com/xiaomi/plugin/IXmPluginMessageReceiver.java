// Stands in for the host app's plug-in API: the entry point a plug-in gives the host.
package com.xiaomi.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * The host calls the plug-in through this: to open one of its pages, or to get a page as a tab.
 */
public interface IXmPluginMessageReceiver {
    boolean handleMessage(Context context, XmPluginPackage xmPluginPackage, int type, Intent intent);

    XmPluginBaseFragment newFragment(Context context, XmPluginPackage xmPluginPackage, Intent intent);
}
