// Stands in for the host app's plug-in API: a plug-in the host has loaded.
package com.xiaomi.plugin;

/**
 * A loaded plug-in. The host keeps its entry point to hand the plug-in's own routes back to it.
 * Plug-in and host share one APK here, so the package carries no resources of its own.
 */
public class XmPluginPackage {
    final IXmPluginMessageReceiver messageReceiver;

    /** Host side: the plug-in whose entry point is messageReceiver. */
    public XmPluginPackage(IXmPluginMessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }
}
