/*
 * Shows the cart's delivery-address row from the CartViewData's address, or a no-address prompt
 * when there is none. In both cases the whole row forwards clicks to the helper. The row's tag
 * carries the address, or null, so the helper can tell an existing address from a missing one.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.cart.gson.pojo.bean.UserAddress;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartAddressViewHolder extends CartBaseViewHolder {
    private TextView addressDetailView;
    private TextView titleView;
    private TextView noAddressView;

    public CartAddressViewHolder(View itemView) {
        super(itemView);
        addressDetailView = findView(R.id.address_detail);
        titleView = findView(R.id.title);
        noAddressView = findView(R.id.no_address);
    }


    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData data, int position, Helper helper) {
        UserAddress address = data.getAddress();
        // Without an address, show the no-address prompt and still route row clicks to the helper.
        // Title, detail and tag of an address shown before are cleared.
        if (address == null) {
            Log.e("youpin_cart", "error no address??");
            //handle add address
            noAddressView.setVisibility(View.VISIBLE);
            titleView.setText(null);
            addressDetailView.setText(null);
            itemView.setTag(null);
            itemView.setOnClickListener(helper);
            return;
        }

        noAddressView.setVisibility(View.GONE);
        titleView.setText(address.getTitle());
        addressDetailView.setText(address.getAddressDetail());

        // The tag is set on every bind, so a click reports the address bound now. It also replaces
        // a null tag left by the no-address branch.
        itemView.setTag(address);
        itemView.setOnClickListener(helper);
    }


    /**
     * Returns the base type, so callers can handle every cart row alike. The layout must hold the
     * title, address_detail and no_address views.
     */
    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.cart_address_item, parent, false);

        return new CartAddressViewHolder(root);
    }
}
