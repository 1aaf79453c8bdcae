// Stands in for the host app's settings: whether the host runs as a debug build.
package com.xiaomi.youpin.setting;

public class GlobalSetting {
    /** Debug build of the host: extra logs and toasts in the plug-in. */
    public static boolean DEBUG = false;
}
