/*
 * Hosts a horizontal list of bargain offers inside a single cart row. The nested RecyclerView and
 * its CartBargainAdapter are created once per holder in the constructor. Each bind only hands the
 * row's bargain list and the helper to that adapter.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.adapter.CartBargainAdapter;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

@Deprecated
public class CartBargainViewHolder extends CartBaseViewHolder {

    private CartBargainAdapter bargainAdapter;

    private RecyclerView recyclerView;

    public CartBargainViewHolder(View itemView) {
        super(itemView);
        recyclerView = findView(R.id.bargain_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        bargainAdapter = new CartBargainAdapter();
        recyclerView.setAdapter(bargainAdapter);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData data, int position, Helper helper) {
        bargainAdapter.setBargains(data.getBargains(), helper);
    }

    /**
     * Overridden with an empty body, so recycling clears nothing. The next bind's setBargains call
     * is what replaces the list.
     */
    @Override
    public void recycle() {

    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.cart_bargain_list, parent, false);

        return new CartBargainViewHolder(root);
    }
}
