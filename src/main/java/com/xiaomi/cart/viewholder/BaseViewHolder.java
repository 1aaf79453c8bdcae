/*
 * Base for the cart's RecyclerView holders. It keeps the item view's Resources and offers a typed
 * view lookup and resource getters, so subclasses avoid casts and repeated getResources calls.
 */
package com.xiaomi.cart.viewholder;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected Resources resources;


    public BaseViewHolder(View itemView) {
        super(itemView);
        resources = itemView.getResources();
    }

    /**
     * Unchecked cast to whatever type the caller assigns. A view of the wrong type fails with
     * ClassCastException at the caller's assignment, and an id absent from the layout yields null.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

    public int getDimension(@DimenRes int resId) {
        return resources.getDimensionPixelSize(resId);
    }

    public String getString(@StringRes int resId) {
        return resources.getString(resId);
    }

    public String getFormattedString(@StringRes int resId, Object... args) {
        return resources.getString(resId, args);
    }

    /**
     * Uses the Resources.getDrawable overload without a theme and casts to the caller's type in
     * the same unchecked way.
     */
    public <T extends Drawable> T getDrawable(@DrawableRes int resId) {
        return (T) resources.getDrawable(resId);
    }
}
