// Stands in for the host app's plug-in API: the context a plug-in's views and strings come from.
package com.xiaomi.plugin;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The plug-in's context over the host's. Plug-in and host share one APK here, so the base
 * context's resources are the plug-in's.
 */
public class PluginContext extends ContextWrapper {
    public PluginContext(Context base, XmPluginPackage pluginPackage) {
        super(base);
    }
}
