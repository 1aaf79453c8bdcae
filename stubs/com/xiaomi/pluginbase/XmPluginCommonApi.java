// Stands in for the host app's plug-in base: window setup the host does for plug-in dialogs.
package com.xiaomi.pluginbase;

import android.app.Dialog;
import android.view.Window;

public class XmPluginCommonApi {
    private static final XmPluginCommonApi INSTANCE = new XmPluginCommonApi();

    public static XmPluginCommonApi instance() {
        return INSTANCE;
    }

    /** Gives the dialog's window the platform's dialog animations. */
    public void setWindowAnimations(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }
}
