/*
 * Binds one payment-method row from a CartConfigInfo: its icon, title and checked state, plus a
 * click listener that receives the config as tag. The top and bottom containers get side margins
 * that drop to zero when isLoaded (top) or isSelectAll (bottom) is set.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartConfigInfo;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

public class CartPayWayViewHolder extends CartBaseViewHolder {
    private View bottomContainer;
    private SettingsItemView payWayItem;
    private int sideMargin;
    private View topContainer;
    private ViewGroup.MarginLayoutParams itemLayoutParams;

    public CartPayWayViewHolder(View itemView) {
        super(itemView);
        this.bottomContainer = findView(R.id.bottom_container);
        this.payWayItem = (SettingsItemView) findView(R.id.item_pay_way);
        this.topContainer = findView(R.id.top_container);
        this.sideMargin = getDimension(R.dimen.youpin_custom_pay_way_margin);
        this.itemLayoutParams = (ViewGroup.MarginLayoutParams) this.itemView.getLayoutParams();
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
        CartConfigInfo info = item.getPayConfig();
        if (info == null) {
            Log.e("youpin_cart", "error no pay way??");
            return;
        }
        this.itemView.setClickable(true);
        // The layout params are edited in place, so each bind first restores sideMargin on both
        // sides of both containers; otherwise a reused holder would keep margins zeroed by a
        // previous item.
        ViewGroup.MarginLayoutParams topLayoutParams = (ViewGroup.MarginLayoutParams) this.topContainer.getLayoutParams();
        ViewGroup.MarginLayoutParams bottomLayoutParams = (ViewGroup.MarginLayoutParams) this.bottomContainer.getLayoutParams();
        topLayoutParams.leftMargin = this.sideMargin;
        topLayoutParams.rightMargin = this.sideMargin;
        bottomLayoutParams.leftMargin = this.sideMargin;
        bottomLayoutParams.rightMargin = this.sideMargin;
        // Example: with isLoaded true and isSelectAll false, the top container gets 0 side margins
        // and the bottom container keeps sideMargin on both sides.
        if (item.isLoaded()) {
            topLayoutParams.leftMargin = 0;
            topLayoutParams.rightMargin = 0;
        }
        if (item.isSelectAll()) {
            bottomLayoutParams.leftMargin = 0;
            bottomLayoutParams.rightMargin = 0;
        }
        this.payWayItem.setIcon(info.getIconRes());
        this.payWayItem.setTitle(info.getTitle());
        if(info.isChecked()){
        	payWayItem.setChecked(true);
        }else{
        	payWayItem.setChecked(false);
        }
        // The config travels as the tag of the row whose click goes to the helper.
        this.payWayItem.setTag(info);
        this.payWayItem.setOnClickListener(helper);
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cart_pay_way, parent, false);
        return new CartPayWayViewHolder(view);
    }
}
