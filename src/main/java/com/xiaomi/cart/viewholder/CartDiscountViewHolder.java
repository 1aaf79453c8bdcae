/*
 * Binds a discount row for a cart item. Its title, text and optional link depend on the row's view
 * type: shop coupon, reduce or gift. It also toggles two dividers from the editing and select-all
 * flags. A go action appears only when a link exists, and its click is routed to the helper.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartDiscountViewHolder extends CartBaseViewHolder {
    private View topDivider;
    private View bottomDivider;

    private TextView titleView;
    private TextView descView;
    private TextView actionView;

    public CartDiscountViewHolder(View itemView) {
        super(itemView);
        topDivider = findView(R.id.top_divider);
        bottomDivider = findView(R.id.bottom_divider);
        titleView = findView(R.id.discount_title);
        descView = findView(R.id.discount_desc);
        actionView = findView(R.id.product);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData data, int position, Helper helper) {
        int viewType = data.getViewType();
        CartItem cartItem = data.getCartItem();

        if (cartItem == null) {
            Log.e("youpin_cart", "error no insurance??");
            return;
        }

        // The title defaults to the coupon string. A view type matching none of the three keeps
        // that title with null text and no link.
        String desc = null, actionUrl = null;
        int resId = R.string.discount_title_coupon;
        if (viewType == Constants.COUPON_SHOP_TYPE) {
            desc = cartItem.getDiscountDesp();
        } else if (viewType == Constants.REDUCE_TYPE) {
            resId = R.string.discount_title_reduce;
            desc = cartItem.getBreduce_mssage();
            actionUrl = cartItem.getBreduce_url();

            // An empty URL becomes null here, so only a non-empty link shows the action below.
            if (TextUtils.isEmpty(actionUrl)) {
                actionUrl = null;
            }

        } else if (viewType == Constants.GIFT_TYPE) {
            resId = R.string.discount_title_gift;
            desc = cartItem.getBgift_message();
            actionUrl = cartItem.getBgift_url();

            if (TextUtils.isEmpty(actionUrl)) {
                actionUrl = null;
            }
        }

        titleView.setText(resId);
        descView.setText(desc);
        if (data.isEditing()) {
            topDivider.setVisibility(View.GONE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
        }

        if (data.isSelectAll()) {
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            bottomDivider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(actionUrl)) {
            actionView.setText(R.string.discount_action_go);
            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discount_action_arrow, 0);
            // The plain tag holds the URL, and the keyed tag holds the CartItem, so the helper can
            // read both from one view. View.setTag(int, Object) needs an app resource id as the
            // key, which the view's own id provides.
            actionView.setTag(actionUrl);
            actionView.setTag(actionView.getId(), cartItem);
            actionView.setOnClickListener(helper);
            actionView.setVisibility(View.VISIBLE);
        } else {
            // Text, arrow, plain tag and listener are all reset, so a reused row without a link
            // shows nothing left over from the previous item.
            actionView.setVisibility(View.GONE);
            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            actionView.setText(null);
            actionView.setTag(null);
            actionView.setOnClickListener(null);
        }
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.cart_discount_item, parent, false);

        return new CartDiscountViewHolder(root);
    }
}
