// Stands in for the host app's plug-in API: a tab page whose view is made once and kept.
package com.xiaomi.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates its view once, hands it to setupView, and shows the same view each time the tab
 * comes back.
 */
public abstract class XmPluginBaseFragmentCacheView extends XmPluginBaseFragment {
    private View cacheView;

    public XmPluginBaseFragmentCacheView(Context context, XmPluginPackage xmPluginPackage, Intent intent) {
        super(context, xmPluginPackage, intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cacheView == null) {
            cacheView = onCreateView(inflater, savedInstanceState);
            setupView(cacheView);
        } else if (cacheView.getParent() instanceof ViewGroup) {
            ((ViewGroup) cacheView.getParent()).removeView(cacheView);
        }
        return cacheView;
    }

    public abstract View onCreateView(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void setupView(View contentView);
}
