/*
 * Provides a plain divider row between merchants. create builds a bare View in code, sizes it to
 * full width at the settings divider height and gives it the merchant_divider background, while
 * bind and recycle do nothing.
 */
package com.xiaomi.cart.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartMerchantDividerViewHolder extends CartBaseViewHolder {
    public CartMerchantDividerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
    }

    @Override
    public void recycle() {
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        Context context = inflater.getContext();
        ViewGroup.LayoutParams params;
        View view = new View(context);
        CartMerchantDividerViewHolder holder = new CartMerchantDividerViewHolder(view);
        // The holder is created before the view is styled because the dimension and drawable are
        // read through the holder's own getDimension and getDrawable.
        int dimension = holder.getDimension(R.dimen.settings_item_divider_height);
        // Full width, fixed divider height.
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimension);
        view.setLayoutParams(params);
        view.setBackground(holder.getDrawable(R.drawable.merchant_divider));
        return holder;
    }
}
