/*
 * Supplies the fixed title row shown above the cart's recommendations: create inflates the layout
 * and wraps it in this holder.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.R;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;

public class CartRecommendTitleViewHolder extends CartBaseViewHolder {

    public CartRecommendTitleViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Left empty because the title row shows no per-item data, so the inflated layout is the whole
     * content.
     */
    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData bean, int positionInAdapter, Helper helper) {
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cart_view_item_recommend_title, parent, false);
        return new CartRecommendTitleViewHolder(view);
    }
}
