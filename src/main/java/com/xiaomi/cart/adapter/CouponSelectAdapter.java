/*
 * Shows coupons in a RecyclerView, optionally as a pick list: the listener constructor makes the
 * adapter selectable and onClick forwards to that listener, while the no-argument constructor
 * gives a list that never marks a selection. setCoupons stores the list and, when selectable,
 * checks the first coupon matching the selected id; appendCoupons grows the stored list and
 * repeats that marking. Each holder is bound with the adapter itself, its coupon and its position.
 */
package com.xiaomi.cart.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.viewholder.CouponSelectViewHolder;

import java.util.List;
import java.util.regex.Pattern;

public class CouponSelectAdapter extends RecyclerView.Adapter<CouponSelectViewHolder>
        implements View.OnClickListener {

    private boolean selectable = false;
    private View.OnClickListener clickListener;
    private List<CouponsBean.Coupon> coupons;
    private Pattern numberPattern;

    public CouponSelectAdapter() {
        this.selectable = false;
        // Matches runs made only of digits, minus signs and dots; compiled once per adapter and
        // handed out by getNumberPattern.
        this.numberPattern = Pattern.compile("[-.\\d]+");
    }

    public CouponSelectAdapter(View.OnClickListener clickListener) {
        this.selectable = true;
        this.clickListener = clickListener;
        this.numberPattern = Pattern.compile("[-.\\d]+");
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setCoupons(String selectedId, List<CouponsBean.Coupon> coupons) {
        // Stores the caller's list itself; matching only sets checked to true on the first hit and
        // leaves every other coupon's flag as it was.
        this.coupons = coupons;
        if (this.selectable && !TextUtils.isEmpty(selectedId)) {
            if (this.coupons != null && this.coupons.size() > 0) {
                for (CouponsBean.Coupon coupon : this.coupons) {
                    // selectedId有可能是优惠券id，也有可能是优惠码
                    if (selectedId.equals(coupon.getCoupon_id()) || selectedId.equals(coupon.getCode())) {
                        coupon.setChecked(true);
                        break;
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public void appendCoupons(String selectedId, List<CouponsBean.Coupon> coupons) {
        if (this.coupons != null && coupons != null) {
            // Appends into the stored list object, which is the list last given to setCoupons,
            // then reruns the marking; nothing happens if either list is null.
            this.coupons.addAll(coupons);
            this.setCoupons(selectedId, this.coupons);
        }
    }

    @Override
    public CouponSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CouponSelectViewHolder.create(PluginUtils.layoutInflater, parent);
    }

    @Override
    public void onBindViewHolder(CouponSelectViewHolder holder, int position) {
        CouponsBean.Coupon coupon = this.getCoupon(position);
        if (coupon == null) {
            // The holder is left without new data when the position has no coupon.
            Log.e("youpin_cart", "coupon item is null?? " + position);
            return;
        }
        holder.bindData(this, coupon, position);
    }

    private CouponsBean.Coupon getCoupon(int position) {
        // Reads this.coupons without a null check; RecyclerView binds only while getItemCount is
        // above zero, which requires a non-null list.
        return position >= 0 && position < this.coupons.size() ? this.coupons.get(position) : null;
    }

    public int getItemCount() {
        return this.coupons == null ? 0 : this.coupons.size();
    }

    @Override
    public void onClick(View view) {
        // With the no-argument constructor no listener is set, so clicks are dropped.
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    public Pattern getNumberPattern() {
        return this.numberPattern;
    }

}
