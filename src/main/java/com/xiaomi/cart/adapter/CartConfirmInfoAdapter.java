/*
 * Renders the order-confirmation screen as one RecyclerView with mixed row kinds. setViewModel
 * takes the flat CartViewData list from a CartViewModel. Each entry's view type picks a holder
 * class (merchant, divider, item, bargain, address, pay way, description, config info, price,
 * discount). Binding passes the adapter, the entry, its position and the activity's helper to the
 * holder, and recycled holders get recycle() called. getPayWayPair scans the same list to return
 * the checked payment option as a code and channel pair.
 */
package com.xiaomi.cart.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xiaomi.cart.CartInfoConfirmActivity;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.viewbean.CartConfigInfo;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.cart.viewholder.CartAddressViewHolder;
import com.xiaomi.cart.viewholder.CartBargainViewHolder;
import com.xiaomi.cart.viewholder.CartBaseViewHolder;
import com.xiaomi.cart.viewholder.CartConfigInfoViewHolder;
import com.xiaomi.cart.viewholder.CartDescViewHolder;
import com.xiaomi.cart.viewholder.CartDiscountViewHolder;
import com.xiaomi.cart.viewholder.CartItemViewHolder;
import com.xiaomi.cart.viewholder.CartMerchantDividerViewHolder;
import com.xiaomi.cart.viewholder.CartMerchantViewHolder;
import com.xiaomi.cart.viewholder.CartPayWayViewHolder;
import com.xiaomi.cart.viewholder.CartPriceViewHolder;

import java.util.ArrayList;

public class CartConfirmInfoAdapter extends RecyclerView.Adapter<CartBaseViewHolder> {
    private CartViewModel viewModel;
    private ArrayList<CartViewData> viewDataList;
    /**
     * Supplies the helper used when creating item holders and on every bind.
     */
    private CartInfoConfirmActivity activity;

    public CartConfirmInfoAdapter(CartInfoConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * A null model clears the list too, so the row count drops to 0. Otherwise the list reference
     * is taken from the model now and every row is redrawn.
     */
    public void setViewModel(CartViewModel viewModel) {
        this.viewModel = viewModel;


        if (this.viewModel != null) {
            this.viewDataList = this.viewModel.getViewDataList();
        } else {
            this.viewDataList = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public CartBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCartViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(CartBaseViewHolder holder) {
        recycleViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(CartBaseViewHolder holder, int position) {
        bindCartViewHolder(holder, position);
    }


    /**
     * Only the item holder receives the activity's helper at creation. Any unmatched type,
     * including the -1 that getItemViewType returns for a missing entry, falls back to an address
     * holder.
     */
    public CartBaseViewHolder createCartViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = PluginUtils.layoutInflater;
        return viewType == Constants.VIEW_TYPE_MERCHANT_DIVIDER ?
                CartMerchantDividerViewHolder.create(inflater, parent) :
                viewType == Constants.VIEW_TYPE_MERCHANT ?
                        CartMerchantViewHolder.create(inflater, parent) :
                        viewType == Constants.VIEW_TYPE_ITEM ?
                                CartItemViewHolder.create(inflater, parent, activity.getHelper()) :
                                viewType == Constants.VIEW_TYPE_BARGAIN ?
                                        CartBargainViewHolder.create(inflater, parent) :
                                        viewType == Constants.VIEW_TYPE_ADDRESS ?
                                                CartAddressViewHolder.create(inflater, parent) :
                                                viewType == Constants.VIEW_TYPE_PAY_WAY ?
                                                        CartPayWayViewHolder.create(inflater, parent) :
                                                        viewType == Constants.VIEW_TYPE_DESC ?
                                                                CartDescViewHolder.create(inflater, parent) :
                                                                viewType == Constants.VIEW_TYPE_CONFIG_INFO ?
                                                                        CartConfigInfoViewHolder.create(inflater, parent) :
                                                                        viewType == Constants.VIEW_TYPE_PRICE ?
                                                                                CartPriceViewHolder.create(inflater, parent) :
                                                                                viewType == Constants.VIEW_TYPE_DISCOUNT ?
                                                                                        CartDiscountViewHolder.create(inflater, parent) : CartAddressViewHolder.create(inflater, parent);
    }

    /**
     * For an out-of-range position the entry is null and is passed to holder.bind as is.
     */
    public void bindCartViewHolder(CartBaseViewHolder holder, int position) {
        holder.bind(this, getViewData(position), position, activity.getHelper());
    }

    public CartViewData getViewData(int index) {

        // A null list, a negative index, or an index at or past the end returns null, e.g. with 5
        // entries index 5 returns null.
        if (viewDataList == null || index < 0 || index >= viewDataList.size()) {
            return null;
        }

        return viewDataList.get(index);
    }

    public void recycleViewHolder(CartBaseViewHolder holder) {
        holder.recycle();
    }

    @Override
    public int getItemViewType(int position) {

        CartViewData vData = getViewData(position);
        // -1 marks a position with no entry, which createCartViewHolder turns into an address
        // holder.
        return vData == null ? -1 : vData.getViewType();
    }

    @Override
    public int getItemCount() {
        // viewDataList is set in the same setViewModel call that sets viewModel, so the model's
        // presence decides the count.
        return viewModel == null ? 0 : viewDataList.size();
    }

    /**
     * Returns the first pay-way entry whose config is checked, as (pay code, pay channel). If the
     * second pay-way row is the checked one, its values are returned and later rows are not
     * examined. The method returns null when no pay-way entry is checked or the list is empty.
     */
    public Pair<String, String> getPayWayPair() {
        int size = this.getItemCount();
        for (int i = 0; i < size; i++) {
            CartViewData item = this.getViewData(i);
            if (item.getViewType() == Constants.VIEW_TYPE_PAY_WAY) {
                CartConfigInfo config = item.getPayConfig();
                if (config.isChecked()) {
                    String payWay = config.getPayCode();
                    return new Pair<String, String>(payWay, config.getPayChannel());
                }
            }
        }
        return null;
    }
}
