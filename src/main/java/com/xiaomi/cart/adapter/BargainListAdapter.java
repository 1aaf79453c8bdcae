/*
 * Feeds a RecyclerView with one row per bargain entry. setBargains stores the list, runs
 * configBargain on each entry and refreshes every row. Holders are inflated through the shared
 * PluginUtils inflater and bound with this adapter, the entry, its position and the Helper given
 * at construction.
 */
package com.xiaomi.cart.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewholder.BargainItemViewHoder;

import java.util.List;

public class BargainListAdapter extends RecyclerView.Adapter<BargainItemViewHoder>
{
    private List<BargainBean> bargains;

    /**
     * Set once in the constructor and handed to every holder on bind.
     */
    private Helper helper;

    public BargainListAdapter(Helper helper) {
        this.helper = helper;
    }

    /**
     * Keeps the caller's list reference and prepares each entry with configBargain before any row
     * is bound. A null list skips the loop and gives a row count of 0.
     */
    public void setBargains(List<BargainBean> bargains) {
        this.bargains = bargains;
        if (this.bargains != null) {
            for (BargainBean b : this.bargains) {
                b.configBargain();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public BargainItemViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBargainViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BargainItemViewHoder holder, int position) {
        bindBargainViewHolder(holder, position);
    }


    public BargainItemViewHoder createBargainViewHolder(ViewGroup parent, int viewType) {
        return BargainItemViewHoder.create(PluginUtils.layoutInflater, parent);
    }

    /**
     * getBargain turns an out-of-range position into null; that case is logged with the position
     * and the holder is left as it was.
     */
    public void bindBargainViewHolder(BargainItemViewHoder holder, int position) {
        BargainBean item = getBargain(position);

        if(item == null){
            Log.e("youpin_cart","bargain item is null?? " + position);
            return;
        }

        holder.bind(this, item, position, helper);
    }

    private BargainBean getBargain(int index) {

        // Positions below 0 or at or past the end return null, e.g. with 3 entries index 3 returns
        // null.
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
