/*
 * Shows one price line from the item's pay config, with the config title as the label and its
 * desc2 value in a PriceView. Rows without a pay config are logged and left as they were last
 * bound.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartConfigInfo;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;
import com.xiaomi.smarthome.common.ui.widget.PriceView;

public class CartPriceViewHolder extends CartBaseViewHolder {
    private PriceView amountView;
    private TextView labelText;

    public CartPriceViewHolder(View itemView) {
        super(itemView);
        this.labelText = (TextView) findView(R.id.ticket_label_text);
        this.amountView = (PriceView) findView(R.id.ticket_amount_view);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
        CartConfigInfo info = item.getPayConfig();
        // Returning early keeps whatever text a reused holder displayed last.
        if (info == null) {
            Log.e("youpin_cart", "error no price??");
            return;
        }
        this.labelText.setText(info.getTitle());
        // desc2 is passed as text unchanged; no formatting is applied here.
        this.amountView.setText(info.getDesc2());
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new CartPriceViewHolder(inflater.inflate(R.layout.cart_ticket, parent, false));
    }
}
