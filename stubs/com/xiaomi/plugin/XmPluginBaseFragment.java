// Stands in for the host app's plug-in API: a plug-in page shown as a tab inside a host page.
package com.xiaomi.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class XmPluginBaseFragment extends Fragment {
    /** The context the host made the page with. */
    protected Context mContext;
    private final Intent intent;

    public XmPluginBaseFragment(Context context, XmPluginPackage xmPluginPackage, Intent intent) {
        this.mContext = context;
        this.intent = intent;
    }

    /** The url this page was opened with (its "url" extra), or null. */
    public String getUrl() {
        return intent == null ? null : intent.getStringExtra("url");
    }
}
