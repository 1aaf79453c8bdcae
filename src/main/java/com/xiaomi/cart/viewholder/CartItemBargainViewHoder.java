/*
 * Renders one bargain row for either a regular bargain or a YouPin bargain, chosen by the item's
 * view type. bind reads the name and sale price from whichever bean matches and tags the action
 * view with that bean. It then sets the fixed label, the formatted price, the divider and badge
 * visibility, and an action with the Helper as click listener.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.YouPinBargainItemBean;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartItemBargainViewHoder extends CartBaseViewHolder {
    private TextView actionText;
    private View badgeView;
    private View divider;
    private TextView labelText;
    private TextView priceText;
    private TextView titleText;

    public CartItemBargainViewHoder(View itemView) {
        super(itemView);
        this.badgeView = findView(R.id.item_badge);
        this.titleText = (TextView) findView(R.id.title_text);
        this.priceText = (TextView) findView(R.id.price_text);
        this.labelText = (TextView) findView(R.id.label_text);
        this.actionText = (TextView) findView(R.id.action_text);
        this.divider = findView(R.id.divider);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
        // These stay null for any view type other than the two handled below, so the title becomes
        // null and the price format receives a null argument.
        String name = null;
        String price = null;
        int type = item.getViewType();
        if (type == Constants.TYPE_BARGAIN) {
            BargainBean bean = item.getBargain();
            name = bean.getFullName();
            price = bean.getSalePrice();
            this.actionText.setTag(bean);
        } else if (type == Constants.TYPE_YOUPIN_BARGAIN) {
            YouPinBargainItemBean bean2 = item.getYouPinBargain();
            name = bean2.getName();
            price = bean2.getSalePrice();
            this.actionText.setTag(bean2);
        }
        this.labelText.setText(R.string.bargain_tip);
        this.titleText.setText(name);
        // The raw price string from the bean is passed as the argument of the display_price format
        // resource.
        this.priceText.setText(getFormattedString(R.string.display_price, price));
        // Both branches set visibility because RecyclerView reuses holders and a previous bind may
        // have left either state.
        if (item.isEditing()) {
            this.divider.setVisibility(View.GONE);
        } else {
            this.divider.setVisibility(View.VISIBLE);
        }
        if (item.isSelectAll()) {
            this.badgeView.setVisibility(View.VISIBLE);
        } else {
            this.badgeView.setVisibility(View.GONE);
        }
        // The action text, listener and visibility are set on every bind, so a reused holder never
        // keeps a hidden or stale action.
        this.actionText.setText(R.string.look_detail);
        this.actionText.setOnClickListener(helper);
        this.actionText.setVisibility(View.VISIBLE);
    }

    public static CartItemBargainViewHoder create(LayoutInflater inflater, ViewGroup parent) {
        return new CartItemBargainViewHoder(inflater.inflate(R.layout.cart_item_bargain, parent, false));
    }
}
