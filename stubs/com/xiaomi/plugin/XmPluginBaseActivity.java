// Stands in for the host app's plug-in API: the base of a plug-in's activities.
package com.xiaomi.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * A plug-in page. The host runs it as a plain support activity, so the page is its own main
 * activity.
 */
public class XmPluginBaseActivity extends FragmentActivity {
    /** The activity that shows this page. */
    protected Activity mMainActivity = this;
    /** The plug-in this page belongs to. */
    protected XmPluginPackage mPluginPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPluginPackage = XmPluginHostApi.instance().pluginPackage;
    }

    public Activity activity() {
        return mMainActivity;
    }

    /** The url this page was opened with (its "url" extra), or null. */
    public String getUrl() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getStringExtra("url");
    }

    /** Starts the plug-in's page cls with the intent, for a result under requestCode. */
    public void startActivityForResult(Intent intent, Class<?> cls, int requestCode) {
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }

    /** A message the host sends to the page. */
    public void handleMessage(Message msg) {
    }
}
