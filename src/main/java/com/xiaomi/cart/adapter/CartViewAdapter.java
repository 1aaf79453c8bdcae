/*
 * Backs the cart's RecyclerView with the flat row list held by a CartViewModel: setViewModel takes
 * the model's list, onCreateViewHolder maps each row's view type to a holder class, and
 * onBindViewHolder hands the holder the adapter, the row, its position and the fragment's
 * CartHelper. The same row list drives selection: the counting and selection methods walk every
 * row, read or set each row's checked flag, and report back through the CartHelper's
 * selectedItemIds collection and its onFlagChanged and onIndexChanged callbacks. Each method that
 * changes checked flags ends with notifyDataSetChanged so every visible row redraws.
 */
package com.xiaomi.cart.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xiaomi.cart.CartPagerFragment;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.MerchantBean;
import com.xiaomi.cart.gson.pojo.bean.PropertiesBean;
import com.xiaomi.cart.helper.CartHelper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.cart.viewholder.CartAppConfigViewHolder;
import com.xiaomi.cart.viewholder.CartBargainViewHolder;
import com.xiaomi.cart.viewholder.CartBaseViewHolder;
import com.xiaomi.cart.viewholder.CartChildItemViewHolder;
import com.xiaomi.cart.viewholder.CartDiscountViewHolder;
import com.xiaomi.cart.viewholder.CartEmptyViewHolder;
import com.xiaomi.cart.viewholder.CartItemBargainViewHoder;
import com.xiaomi.cart.viewholder.CartItemViewHolder;
import com.xiaomi.cart.viewholder.CartMerchantDividerViewHolder;
import com.xiaomi.cart.viewholder.CartMerchantViewHolder;
import com.xiaomi.cart.viewholder.CartPropertyViewHolder;
import com.xiaomi.cart.viewholder.CartRecommendFillViewHolder;
import com.xiaomi.cart.viewholder.CartRecommendTitleViewHolder;
import com.xiaomi.cart.viewholder.CartRecommendViewHolder;
import com.xiaomi.pluginbase.LayoutInflaterManager;

import java.util.ArrayList;

public class CartViewAdapter extends RecyclerView.Adapter<CartBaseViewHolder> {

    private CartPagerFragment fragment;
    private LayoutInflater layoutInflater;
    private CartViewModel viewModel;
    /**
     * Whatever list the model's getViewDataList returned; null stands for no rows, and every
     * accessor below treats it as an empty cart.
     */
    private ArrayList<CartViewData> viewDataList;

    public CartViewAdapter(CartPagerFragment fragment) {
        this.fragment = fragment;
        // Every holder is inflated with this one inflater, obtained from LayoutInflaterManager for
        // the fragment's context when the adapter is built.
        layoutInflater = LayoutInflaterManager.getInstance().getLayoutInflater(fragment.getContext());
    }

    public void setViewModel(CartViewModel viewModel) {
        this.viewModel = viewModel;
        if (this.viewModel != null) {
            this.viewDataList = this.viewModel.getViewDataList();
        } else {
            this.viewDataList = null;
        }
        // The row list is replaced wholesale, so only a full refresh keeps RecyclerView's view of
        // positions consistent.
        this.notifyDataSetChanged();
    }

    @Override
    public CartBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CartBaseViewHolder viewHolder;
        // Bargain top and bottom share CartItemBargainViewHoder, and the three discount types
        // share CartDiscountViewHolder; any type not listed here, including the -1 that
        // getItemViewType gives for a missing row, throws.
        if (viewType == Constants.CART_MERCHANT_DIV_ITEM_TYPE) {
            viewHolder = CartMerchantDividerViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_MERCHANT_ITEM_TYPE) {
            viewHolder = CartMerchantViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_COMMODITY_NORMAL_ITEM_TYPE) {
            viewHolder = CartItemViewHolder.create(layoutInflater, parent, fragment.getHelper());
        } else if (viewType == Constants.CART_COMMODITY_CHILD_ITEM_TYPE) {
            viewHolder = CartChildItemViewHolder.create(layoutInflater, parent, fragment.getHelper());
        } else if (viewType == Constants.CART_COMMODITY_ITEM_BARGAIN_TOP) {
            viewHolder = CartItemBargainViewHoder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_COMMODITY_ITEM_BARGAIN_BOTTOM) {
            viewHolder = CartItemBargainViewHoder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_COMMODITY_ITEM_BARGAIN_REMAIN) {
            viewHolder = CartBargainViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_APP_CONFIG_WRAPPER_TYPE) {
            viewHolder = CartAppConfigViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_COMMODITY_PROPERTY_TYPE) {
            viewHolder = CartPropertyViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_COMMODITY_DISCOUNT_TOP || viewType == Constants.CART_COMMODITY_DISCOUNT_MIDDLE || viewType == Constants.CART_COMMODITY_DISCOUNT_BOTTOM) {
            viewHolder = CartDiscountViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_EMPTY_TYPE) {
            viewHolder = CartEmptyViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_RECOMMEND_TITLE_TYPE) {
            viewHolder = CartRecommendTitleViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_RECOMMEND_ITEM_TYPE) {
            viewHolder = CartRecommendViewHolder.create(layoutInflater, parent);
        } else if (viewType == Constants.CART_RECOMMEND_FILL_TYPE) {
            viewHolder = CartRecommendFillViewHolder.create(layoutInflater, parent);
        } else {
            throw new IllegalArgumentException("unexpected view type: " + viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CartBaseViewHolder holder, int position) {
        // The helper is read from the fragment on each bind rather than stored, so holders always
        // get the fragment's current helper.
        holder.bind(this, getViewData(position), position, fragment.getHelper());
    }

    public int getSpanSize(int position) {
        // Rows whose view type is numerically greater than CART_RECOMMEND_TITLE_TYPE take one span
        // and all others take two, so the numeric order of the Constants values decides which rows
        // share a grid line.
        return getItemViewType(position) > Constants.CART_RECOMMEND_TITLE_TYPE ? 1 : 2;
    }

    public CartViewData getViewData(int position) {
        // Out-of-range positions and a null list yield null instead of throwing, which is what
        // lets getItemViewType report -1.
        if (viewDataList != null && position >= 0 && position < viewDataList.size()) {
            return viewDataList.get(position);
        }
        return null;
    }

    @Override
    public void onViewRecycled(CartBaseViewHolder holder) {
        // Lets each holder release whatever it holds before RecyclerView reuses it.
        holder.recycle();
    }

    public int getItemViewType(int position) {
        CartViewData data = getViewData(position);
        return data == null ? -1 : data.getViewType();
    }

    public int getItemCount() {
        return viewDataList == null ? 0 : viewDataList.size();
    }

    /**
     * Collects item ids from merchant rows only, so every merchant row is expected to carry a
     * non-null MerchantBean.
     */
    public String[] getMerchantItemIds(boolean normalOnly, boolean excludeExpired) {
        int cnt = getItemCount();
        ArrayList<String> itemIds = new ArrayList<>(cnt);
        for (int i = 0; i < cnt; i++) {
            CartViewData data = getViewData(i);
            if (data != null && data.getViewType() == Constants.CART_MERCHANT_ITEM_TYPE) {
                MerchantBean merchant = data.getMerchant();
                // The no-expired list is used only when excludeExpired is true and normalOnly is
                // false; for example (true, true), (false, true) and (false, false) all read
                // getNormalList.
                if (excludeExpired && !normalOnly) {
                    if (merchant.getNoExpiredItemIds() != null) {
                        itemIds.addAll(merchant.getNoExpiredItemIds());
                    }
                } else {
                    if (merchant.getNormalList() != null) {
                        itemIds.addAll(merchant.getNormalList());
                    }
                }
            }
        }
        String[] normalItemIds = new String[itemIds.size()];
        return itemIds.toArray(normalItemIds);
    }

    /**
     * Sums getNum over every special-type row whether checked or not; the two update methods start
     * from this total and subtract the quantities of unchecked rows.
     */
    public int getSelectedCount() {
        int cnt = getItemCount();
        int selectedCount = 0;
        for (int i = 0; i < cnt; i++) {
            CartViewData data = getViewData(i);
            if (data != null) {
                CartItem item = data.getCartItem();
                if (data.isSpecialType()) {
                    selectedCount += item.getNum();
                }
            }
        }
        return selectedCount;
    }

    public int getSelectedNormalCount() {
        int cnt = getItemCount();
        int selectedCount = 0;
        for (int i = 0; i < cnt; i++) {
            CartViewData data = getViewData(i);
            // Unlike getSelectedCount, this counts only special-type rows whose checked flag is
            // set.
            if (data != null && data.isSpecialType() && data.isCheckedAll()) {
                CartItem item = data.getCartItem();
                selectedCount += item.getNum();
            }
        }
        return selectedCount;
    }

    /**
     * Sets the flag on every non-null row, merchant and other non-item rows included, and leaves
     * the helper's selectedItemIds and callbacks untouched.
     */
    public void selectAll(boolean select) {
        int cnt = getItemCount();
        for (int i = 0; i < cnt; i++) {
            CartViewData data = getViewData(i);
            if (data != null) {
                data.setCheckedAll(select);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<CartItem> getSelectedItems() {
        int cnt = getItemCount();
        ArrayList<CartItem> selectedItems = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            CartViewData data = getViewData(i);
            if (data != null && data.isSpecialType() && data.isCheckedAll()) {
                selectedItems.add(data.getCartItem());
            }
        }
        return selectedItems;
    }

    /**
     * Rows belong to the tapped merchant when their MerchantBean is the same object as the current
     * row's, compared by reference, not by equals.
     */
    public void updateMerchantSelection(CartHelper helper, CartViewData current, boolean select) {
        int cnt = getItemCount();
        int selectedCount = this.getSelectedCount();
        // Starting from select means an unselect always reports false, while a select reports true
        // only if no special-type row is left unchecked.
        boolean allSelected = select;
        for (int i = 0; i < cnt; i++) {
            CartViewData data = getViewData(i);
            if (data != null) {
                CartItem item = data.getCartItem();
                if (data.isSpecialType()) {
                    if (data.getMerchant() == current.getMerchant()) {
                        data.setCheckedAll(select);
                    }
                    if (allSelected && !data.isCheckedAll()) {
                        allSelected = false;
                    }
                    if (!data.isCheckedAll()) {
                        // With two special-type rows of quantity 2 and 3 and only the first
                        // checked, the count goes from 5 to 5 - 3 = 2.
                        selectedCount -= item.getNum();
                        // The helper's id collection is rebuilt from every special-type row's
                        // final flag, not only from the rows just changed.
                        helper.selectedItemIds.remove(item.getItemId());
                    } else {
                        helper.selectedItemIds.add(item.getItemId());
                    }
                }
            }
        }

        // The all-selected flag goes to the helper before the count, and the list redraws last.
        helper.onFlagChanged(allSelected);
        helper.onIndexChanged(selectedCount);
        notifyDataSetChanged();
    }

    public void updateItemSelection(CartHelper helper, CartViewData current, boolean select) {
        int cnt = getItemCount();
        int selectedCount = this.getSelectedCount();
        boolean allSelected = select;
        // The tapped row is updated first so that the scan below sees its new flag when it
        // computes allSelected and the count.
        current.setCheckedAll(select);
        String currentItemId = current.getCartItem().getItemId();
        if (select) {
            helper.selectedItemIds.add(currentItemId);
        } else {
            helper.selectedItemIds.remove(currentItemId);
        }
        for (int i = 0; i < cnt; i++) {
            CartViewData data = getViewData(i);
            if (data != null && data.isSpecialType()) {
                CartItem item = data.getCartItem();
                PropertiesBean properties = item.getProperties();
                if (!item.isNormalType() && properties != null) {
                    // Non-normal items whose parent_itemId equals the tapped item's id follow
                    // their parent's new state, both in their own flag and in selectedItemIds.
                    if (currentItemId.equals(properties.getParent_itemId())) {
                        data.setCheckedAll(select);
                        if (select) {
                            helper.selectedItemIds.add(item.getItemId());
                        } else {
                            helper.selectedItemIds.remove(item.getItemId());
                        }
                    }
                }
                if (allSelected && !data.isCheckedAll()) {
                    allSelected = false;
                }
                if (!data.isCheckedAll()) {
                    // Same subtraction as in updateMerchantSelection: the total of all
                    // special-type quantities minus those left unchecked.
                    selectedCount -= data.getCartItem().getNum();
                }
            }
        }
        helper.onFlagChanged(allSelected);
        helper.onIndexChanged(selectedCount);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row without changing data, for callers that changed rows in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
