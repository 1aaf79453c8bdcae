/*
 * Holds a static filler view inflated from cart_recommend_fill; bind does nothing, so every
 * position shows the layout unchanged.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartRecommendFillViewHolder extends CartBaseViewHolder {


    public CartRecommendFillViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * No data is bound, so reuse across positions needs no reset.
     */
    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cart_recommend_fill, parent, false);
        return new CartRecommendFillViewHolder(view);
    }
}
