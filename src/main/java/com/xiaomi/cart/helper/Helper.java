/*
 * Base class for screen helpers that act as click, long-click and goods-count listeners. Every
 * listener method defaults to doing nothing, and subclasses override only what they need. The
 * activity is held in a WeakReference, so the helper does not keep a finished activity from being
 * collected, and getActivity() may return null. It also holds the pre-sale list and the enabled
 * flag for subclasses.
 */
package com.xiaomi.cart.helper;

import android.support.annotation.Nullable;
import android.view.View;

import com.xiaomi.cart.gson.pojo.bean.PreSaleBean;
import com.xiaomi.cart.widget.CartGoodsCountView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class Helper<T> implements View.OnClickListener, View.OnLongClickListener,
        CartGoodsCountView.OnGoodsCountChangeListener {

    private WeakReference<T> activityRef;

    public Helper(T activity) {
        activityRef = new WeakReference<T>(activity);
    }

    @Nullable
    public T getActivity() {
        return activityRef.get();
    }

    protected ArrayList<PreSaleBean> preSaleBeans = null;

    protected boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isQuickOrder() {
        return false;
    }

    public void onFlagChanged(boolean show) {

    }

    public void onIndexChanged(int index) {

    }

    /**
     * Returns null until a subclass has stored preSaleBeans; after that,
     * PreSaleBean.getAvailablePreSaleBean picks the entry for mid.
     */
    public PreSaleBean getPreSaleBean(String mid) {
        return preSaleBeans == null ? null : PreSaleBean.getAvailablePreSaleBean(preSaleBeans, mid);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onCountChanged(View view, int count) {

    }

    @Override
    public void onCountStepped(View view, boolean increase) {

    }
}
