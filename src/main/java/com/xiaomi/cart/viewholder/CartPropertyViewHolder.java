/*
 * Renders the insurance row attached to a cart item: a fixed label, a title built from the
 * insurance name and description, divider and badge visibility, and an appointment action. The
 * action view carries two tags, the InsuranceBean as the default tag and the owning CartItem under
 * its own id, with the Helper as click listener.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.cart.gson.pojo.bean.InsuranceBean;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartPropertyViewHolder extends CartBaseViewHolder {
    private TextView actionText;
    private View tagView;
    private View divider;
    private TextView labelText;
    private TextView titleText;

    public CartPropertyViewHolder(View itemView) {
        super(itemView);
        this.tagView = findView(R.id.item_badge);
        this.titleText = (TextView) findView(R.id.title_text);
        this.labelText = (TextView) findView(R.id.label_text);
        this.actionText = (TextView) findView(R.id.action_text);
        this.divider = findView(R.id.divider);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
        InsuranceBean insuranceItem = item.getInsurance();
        if (insuranceItem == null) {
            Log.e("youpin_cart", "error no insurance??");
            return;
        }
        this.labelText.setText(R.string.proportion);
        // Name and description are joined with no separator, so "A" and "B" give "AB".
        StringBuilder builder = new StringBuilder();
        builder.append(insuranceItem.getName());
        builder.append(insuranceItem.getItemDesp());
        this.titleText.setText(builder.toString());
        // Editing hides the divider and select-all shows the badge; both branches set visibility
        // because holders are reused.
        if (item.isEditing()) {
            this.divider.setVisibility(View.GONE);
        } else {
            this.divider.setVisibility(View.VISIBLE);
        }
        if (item.isSelectAll()) {
            this.tagView.setVisibility(View.VISIBLE);
        } else {
            this.tagView.setVisibility(View.GONE);
        }
        this.actionText.setText(R.string.make_an_appt);
        // The arrow drawable goes in the right-hand slot, after the text.
        this.actionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_icon, 0);
        this.actionText.setTag(insuranceItem);
        // The second tag is keyed by the view's own id so it does not replace the default
        // InsuranceBean tag.
        this.actionText.setTag(this.actionText.getId(), item.getCartItem());
        this.actionText.setOnClickListener(helper);
        this.actionText.setVisibility(View.VISIBLE);
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cart_item_property, parent, false);
        return new CartPropertyViewHolder(view);
    }
}
