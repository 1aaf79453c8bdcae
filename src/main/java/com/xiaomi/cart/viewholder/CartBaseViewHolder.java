/*
 * Common type for cart rows. Each subclass binds itself from a CartViewData, and recycle is a hook
 * that does nothing unless a subclass overrides it.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;

public abstract class CartBaseViewHolder extends BaseViewHolder {


    public CartBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(RecyclerView.Adapter adapter, CartViewData data, int position, Helper helper);

    public void recycle(){

    }
}
