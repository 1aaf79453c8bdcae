/*
 * Shows a list of bargain entries in a RecyclerView, one CartBargainItemViewHoder per entry. The
 * list and the Helper arrive together through setBargains, which refreshes all rows. Unlike
 * BargainListAdapter, no configBargain call runs on the entries, so they are bound as given.
 */
package com.xiaomi.cart.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewholder.CartBargainItemViewHoder;

import java.util.List;

public class CartBargainAdapter extends RecyclerView.Adapter<CartBargainItemViewHoder>{
    private List<BargainBean> bargains;
    private Helper helper;

    @Override
    public CartBargainItemViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBargainViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(CartBargainItemViewHoder holder, int position) {
        bindBargainViewHolder(holder,position);
    }

    /**
     * Both fields are set only here, so until the first call the row count is 0 and helper is
     * null.
     */
    public void setBargains(List<BargainBean> bargains, Helper helper) {
        this.bargains = bargains;
        this.helper = helper;
        notifyDataSetChanged();
    }

    public CartBargainItemViewHoder createBargainViewHolder(ViewGroup parent, int viewType) {
        return CartBargainItemViewHoder.create(PluginUtils.layoutInflater, parent);
    }

    /**
     * An out-of-range position yields null, which is logged and skipped instead of being passed to
     * the holder.
     */
    public void bindBargainViewHolder(CartBargainItemViewHoder holder, int position) {
        BargainBean item = getBargain(position);

        if(item == null){
            Log.e("youpin_cart","bargain item is null?? " + position);
            return;
        }

        holder.bind(this, item, position, helper);
    }

    private BargainBean getBargain(int index) {

        // With 2 entries, indices 0 and 1 map to entries and 2 returns null.
        if (index < 0 || index >= bargains.size()) {
            return null;
        }

        return bargains.get(index);
    }

    @Override
    public int getItemCount() {
        return bargains  == null ? 0 : bargains.size();
    }
}
