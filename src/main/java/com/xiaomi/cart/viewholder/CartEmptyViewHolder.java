/*
 * Shows the empty-cart layout and hands taps on its buy-now view to the shared Helper, which
 * serves as the click listener; bind ignores the item and the position.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartEmptyViewHolder extends CartBaseViewHolder {
    View clickTarget;

    public CartEmptyViewHolder(View itemView) {
        super(itemView);
        this.clickTarget = itemView.findViewById(R.id.buy_now_action);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
        // The listener is set again on every bind because each call may pass a different helper.
        this.clickTarget.setOnClickListener(helper);
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new CartEmptyViewHolder(inflater.inflate(R.layout.cart_empty, parent, false));
    }
}
