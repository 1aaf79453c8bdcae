/*
 * Builds a two-row checkout list where each row shows one group of checked cart items as a
 * horizontal thumbnail strip, together with the group's selected-goods count, selected total price
 * and a payment button. The two item lists come from viewModel.getCheckedItems(true) and
 * getCheckedItems(false) and are each wrapped once in an inner RecyclerView adapter at
 * construction. getView picks the adapter, count and price for a row by its position. It then tags
 * the payment button with the CartInfo and a group tag before attaching the shared CartHelper as
 * its click listener.
 */
package com.xiaomi.cart.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;
import com.xiaomi.cart.gson.pojo.bean.CartInfo;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.helper.CartHelper;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;
import com.xiaomi.smarthome.common.ui.widget.PriceView;

import java.util.ArrayList;

public class CartCheckoutAdapter extends BaseAdapter {
    private CartInfo cartInfo;
    /**
     * Acts as the click listener of the payment button in both rows.
     */
    private CartHelper cartHelper;
    private ItemAdapter miAdapter;
    private ItemAdapter mijiaAdapter;

    /**
     * Inner adapter showing a fixed list of CartItem thumbnails, with the list captured in the
     * constructor.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<CartItem> items;

        public ItemAdapter(ArrayList<CartItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = PluginUtils.layoutInflater.inflate(R.layout.cart_checkout_goods_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder iHolder = (ItemViewHolder) holder;

            CartItem item = items.get(position);
            FrescoUtils.loadImage(iHolder.image, item.getImage_url(), null);

            // The count badge shows only for quantities above 1: num 3 shows "x3", while num 1
            // hides it with GONE so it takes no space.
            if (item.getNum() > 1) {
                iHolder.countText.setText("x" + item.getNum());
                iHolder.countText.setVisibility(View.VISIBLE);
            } else {
                iHolder.countText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Looks up the image and count views once per inflated row so later binds reuse them.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);

            image = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            countText = (TextView) itemView.findViewById(R.id.count_text);
        }

        SimpleDraweeView image;
        TextView countText;
    }

    public CartCheckoutAdapter(CartHelper cartHelper,CartInfo cartInfo, CartViewModel viewModel) {
        this.cartInfo = cartInfo;
        this.cartHelper = cartHelper;

        // Each group's adapter is created once here and reused by getView for its row, rather than
        // a new adapter on every bind.
        miAdapter = new ItemAdapter(viewModel.getCheckedItems(true));
        mijiaAdapter = new ItemAdapter(viewModel.getCheckedItems(false));
    }

    @Override
    public int getCount() {
        // Without CartInfo there are no rows. Otherwise there are exactly two, because getView
        // reads every value from cartInfo.
        return cartInfo == null ? 0 : 2;
    }

    @Override
    public Object getItem(int i) {
        // Rows are identified by position only; there is no backing item object.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates only when no recycled row is offered. A reused row is fully rewritten below.
        if (view == null) {
            view = PluginUtils.layoutInflater.inflate(R.layout.cart_checkout_item, viewGroup, false);
        }

        TextView number = (TextView) view.findViewById(R.id.checkout_count);
        RecyclerView galary = (RecyclerView) view.findViewById(R.id.checkout_goods_list);
        PriceView totalPrice = (PriceView) view.findViewById(R.id.checkout_price);
        TextView buy = (TextView) view.findViewById(R.id.payment);
        View seperate = view.findViewById(R.id.checkout_separator);

        // A new horizontal layout manager is set on every call, including on reused views, so the
        // strip scrolls sideways.
        galary.setLayoutManager(new LinearLayoutManager(PluginUtils.context, LinearLayoutManager.HORIZONTAL, false));
        ItemAdapter adapter;

        String numberStr;
        String priceStr;
        String type;
        // row 0 holds the Mi goods, row 1 the Mijia goods
        if (i == 0) {
            adapter = miAdapter;
            numberStr = PluginUtils.context.getString(R.string.goods_count_format, cartInfo.getMiSelGoods());
            priceStr = cartInfo.getMiSelTotal();
            type = "MI";

            // Only row 0 shows the separator. Row 1 hides it explicitly because a reused view may
            // still have it visible.
            seperate.setVisibility(View.VISIBLE);
        } else {
            adapter = mijiaAdapter;
            numberStr = PluginUtils.context.getString(R.string.goods_count_format, cartInfo.getMijiaSelGoods());
            priceStr = cartInfo.getMijiaSelTotal();
            type = "MIJIA";

            seperate.setVisibility(View.GONE);
        }
        galary.setAdapter(adapter);

        number.setText(numberStr);
        totalPrice.setText(priceStr);
        // The plain tag holds the CartInfo, and the tag keyed by the button's own id holds "MI" or
        // "MIJIA". Both are rewritten on each bind because a reused view may have belonged to the
        // other row.
        buy.setTag(cartInfo);
        buy.setTag(buy.getId(), type);
        buy.setOnClickListener(cartHelper);


        return view;
    }


}
