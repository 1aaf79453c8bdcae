/*
 * Turns parsed cart responses and order-confirmation responses into one flat, ordered list of
 * CartViewData rows for the UI, and answers selection and lookup queries over that list.
 * fromCartModel groups cart items by merchant and by main item, then addMerchantSections and
 * addItemSections append merchant, item, promotion, accessory and bargain rows through
 * addViewData, whose merchantHeaderPending flag links consecutive appends. fromConfirmInfoModel
 * builds address, option, merchant, item and footer rows into a local list and installs it in one
 * step. mergeModels carries rows flagged isRecommendLoaded from the previous model into the new
 * one, after the new rows.
 */
package com.xiaomi.cart.viewbean;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.AppConfigBean;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.CartConfirmInfo;
import com.xiaomi.cart.gson.pojo.bean.CartInfo;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.CartItemWrapper;
import com.xiaomi.cart.gson.pojo.bean.CartMerchantWrapper;
import com.xiaomi.cart.gson.pojo.bean.ConfirmMerchantWrapper;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.gson.pojo.bean.MerchantBean;
import com.xiaomi.cart.gson.pojo.bean.PaymentBean;
import com.xiaomi.cart.gson.pojo.bean.PostFee;
import com.xiaomi.cart.gson.pojo.bean.PropertiesBean;
import com.xiaomi.cart.gson.pojo.bean.UserAddress;
import com.xiaomi.cart.gson.pojo.bean.YouPinBargainBean;
import com.xiaomi.cart.gson.pojo.bean.YouPinBargainItemBean;
import com.xiaomi.cart.gson.pojo.parser.XMCartConfirmInfoModel;
import com.xiaomi.cart.gson.pojo.parser.XMCartModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Getters return the live lists and beans, not copies, so a caller that edits them edits this
 * model; the row list stays null until the first append or setViewDataList.
 */
public class CartViewModel {

    /**
     * Taken from the cart model; fromCartModel writes hasExpiredProduct and noExpiredAllSelect
     * into it, but only when it is not null.
     */
    private CartInfo cartInfo;

    private APIStatusInfoBean apiStatusInfo;

    //app 配置信息
    private AppConfigBean appConfig;

    //*****************UI数据绑定*****************//
    private ArrayList<CartViewData> viewDataList;

    //*******************************************//
    //*****************下单确认页相关字段*****************//
    private ArrayList<ConfirmMerchantWrapper> confirmMerchantWrappers;

    private UserAddress userAddress;//用户地址

    //图片地址
    private HashMap<String, String> goodsIdImageMap;

    /**
     * Kept exactly as received, checked entries and entries without a parent item id included;
     * fromCartModel turns only the unchecked ones that have a parent into rows.
     */
    private ArrayList<BargainBean> bargainBeans;

    /**
     * Item ids of invalid cart items that were checked, in cart order; stays null rather than
     * empty when there are none, so callers must null-check it.
     */
    private ArrayList<String> checkedExpiredItemIds;

    /**
     * The gid of every cart item in cart order, accessories and invalid items included, filled by
     * fromCartModel; null for models from an empty cart or from fromConfirmInfoModel.
     */
    private ArrayList<String> gids;

    public ArrayList<String> getGids() {
        return gids;
    }

    public void setGids(ArrayList<String> gids) {
        this.gids = gids;
    }

    /**
     * Clears checkedAll on merchant and item rows alike; a model without rows is left untouched.
     */
    public void deselectAll() {
        if (viewDataList != null) {
            int size = viewDataList.size();
            for (int i = 0; i < size; i++) {
                CartViewData data = viewDataList.get(i);
                data.setCheckedAll(false);
            }
        }
    }

    /**
     * 一般用于失效商品删除时，获取可选列表并删除
     *
     * @param set
     * @return
     */
    public boolean selectItemsByIds(HashSet<String> set) {
        // Cleared by any merchant whose deletable ids are not all in the set, so the result means
        // every merchant was fully covered. Example: merchants with ids [a, b] and [c] and the set
        // {a, b} check the first merchant row, leave the second, and return false. A merchant
        // whose id list is empty counts as covered.
        boolean checkAll = true;
        //只处理merchant级别的选择和底部的全选
        for (CartViewData data : viewDataList) {
            if (data.getViewType() == Constants.VIEW_TYPE_MERCHANT) {
                MerchantBean bean = data.getMerchant();
                ArrayList<String> canDelItemsIds = bean.getCanDelItemsIds();
                boolean checkItem = true;
                for (String id : canDelItemsIds) {
                    if (!set.contains(id)) {
                        checkItem = false;
                        break;
                    }
                }
                if (checkItem) {
                    data.setCheckedAll(true);
                } else {
                    if (checkAll) {
                        checkAll = false;
                    }
                }
            } else if (data.isSpecialType()) {//考虑延保、配件的状态
                // Item rows are checked by their own id whatever their merchant's coverage, so a
                // partly covered merchant still gets its listed items checked; rows are only ever
                // set here, never cleared.
                CartItem item = data.getCartItem();
                if (set.contains(item.getItemId())) {
                    data.setCheckedAll(true);
                }
            }
        }
        return checkAll;
    }

    public CartInfo getCartInfo() {
        return cartInfo;
    }

    public void setCartInfo(CartInfo cartInfo) {
        this.cartInfo = cartInfo;
    }

    public void setAppConfig(AppConfigBean appConfig) {
        this.appConfig = appConfig;
    }

    public ArrayList<CartViewData> getViewDataList() {
        return viewDataList;
    }

    /**
     * Replaces the list outright without resetting merchantHeaderPending, so a flag left pending
     * still marks the next appended row.
     */
    public void setViewDataList(ArrayList<CartViewData> viewDataList) {
        this.viewDataList = viewDataList;
    }

    public APIStatusInfoBean getApiStatusInfo() {
        return apiStatusInfo;
    }

    public void setApiStatusInfo(APIStatusInfoBean apiStatusInfo) {
        this.apiStatusInfo = apiStatusInfo;
    }

    //**********用于构建数据结构*********************//
    private boolean merchantHeaderPending = false;

    /**
     * Appends one row, creating the list on first use. Example of the flag: appending ITEM,
     * DISCOUNT, GIFT marks only DISCOUNT as editing; ITEM, ITEM, DIVIDER marks only DIVIDER,
     * because the second ITEM keeps the flag pending.
     */
    public void addViewData(CartViewData data) {
        if (viewDataList == null) {
            viewDataList = new ArrayList<CartViewData>(10);
        }
        viewDataList.add(data);
        //商品项之后的第一条数据标记为编辑状态
        if (data.getViewType() == Constants.VIEW_TYPE_ITEM) {
            // The flag lives on the model, so it spans calls: an item row appended by
            // addItemSections is followed by a section helper or addMerchantSections call that
            // consumes it.
            merchantHeaderPending = true;
        } else if (merchantHeaderPending) {
            merchantHeaderPending = false;
            data.setEditing(true);
        }
    }

    /**
     * Never sets the pending flag even if the batch holds item rows; it can only consume the flag,
     * marking the batch's first row whatever its type. An empty batch leaves the flag pending for
     * the next append.
     */
    public void addAllViewData(ArrayList<CartViewData> list) {
        if (viewDataList == null) {
            viewDataList = new ArrayList<>(10);
        }
        viewDataList.addAll(list);
        if (merchantHeaderPending && list.size() > 0) {
            merchantHeaderPending = false;
            list.get(0).setEditing(true);
        }
    }

    /**
     * 合并数据时，当前merged的数据保持不变
     *
     * @param list
     */
    public void mergeViewData(ArrayList<CartViewData> list) {
        // With no rows yet the given rows are copied in as they are. Otherwise every row flagged
        // isRecommendLoaded is removed first, so merging recommendation rows twice replaces them
        // instead of doubling them, and the given rows go after the remaining ones.
        if (viewDataList == null) {
            viewDataList = new ArrayList<CartViewData>(10);
            viewDataList.addAll(list);
        } else {
            //需要去除之前推荐位数据
            Iterator<CartViewData> iterator = viewDataList.iterator();
            while (iterator.hasNext()) {
                CartViewData next = iterator.next();
                if (next.isRecommendLoaded()) {
                    // Removing through the iterator is needed; removing through the list inside a
                    // for-each loop would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
            viewDataList.addAll(list);
        }
    }

    /**
     * Gives null when the model has no list at all but an empty list when no row is
     * recommendation-loaded; mergeModels skips merging only on the null.
     */
    public ArrayList<CartViewData> getFilteredViewData() {
        ArrayList<CartViewData> list = null;
        if (viewDataList != null) {
            list = new ArrayList<>();
            for (CartViewData data : viewDataList) {
                //只返回推荐位数据
                if (!data.isRecommendLoaded()) {
                    continue;
                }
                list.add(data);
            }
        }
        return list;
    }

    /**
     * 重新请求购物车时，保留已经存在的推荐数据
     *
     * @param lastViewModel 之前的viewmodel数据
     * @param newViewModel  新的viewmodel数据
     * @return
     */
    public static CartViewModel mergeModels(CartViewModel lastViewModel, CartViewModel newViewModel) {
        // A null new model yields null even if the previous model had recommendation rows; passing
        // the same instance twice returns it untouched so its rows are not merged into themselves.
        if (newViewModel == null) {
            newViewModel = null;
        } else if (lastViewModel != newViewModel) {
            // A previous model equal to the new one leaves the new one unchanged.
            if (lastViewModel != null && lastViewModel.equals(newViewModel)) {//相等不合并
            } else {
                //添加推荐位数据（不存在时，添加占位的view数据）
                ArrayList<CartViewData> list = newViewModel.getViewDataList();
                int size = 0;
                if (list != null) {
                    size = list.size();
                }
                // A new model without rows gets a VIEW_TYPE_EMPTY placeholder before merging, so
                // the carried-over recommendation rows follow a placeholder instead of making up
                // the whole list.
                if (size == 0) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    CartViewData tmpData = new CartViewData();
                    tmpData.setViewType(Constants.VIEW_TYPE_EMPTY);
                    list.add(tmpData);
                    newViewModel.addAllViewData(list);
                }
                // Only rows flagged isRecommendLoaded come over, and they land after all of the
                // new model's own rows because mergeViewData appends them.
                if (lastViewModel != null) {//合并viewdata
                    ArrayList<CartViewData> filteredViewData = lastViewModel.getFilteredViewData();
                    if (filteredViewData != null) {
                        newViewModel.mergeViewData(filteredViewData);
                    }
                }
            }
        }
        return newViewModel;
    }

    /**
     * True as soon as any row is special type; a missing or empty list gives false.
     */
    public boolean hasItemViews() {
        if (viewDataList != null && viewDataList.size() != 0) {
            int size = viewDataList.size();
            for (int i = 0; i < size; i++) {
                CartViewData cartViewData = viewDataList.get(i);
                if (cartViewData.isSpecialType()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The most recently appended row, or null when there is none; the section helpers use it to
     * move the selectAll mark from that row onto the rows they append.
     */
    public CartViewData getLastViewData() {
        CartViewData cartViewData = null;
        if (viewDataList != null && viewDataList.size() != 0) {
            int size = viewDataList.size();
            cartViewData = viewDataList.get(size - 1);
        }
        return cartViewData;
    }
    //**********************

    /**
     * 购物车页，添加产品所有的pid
     *
     * @return
     */
    public ArrayList<String> getPidList() {
        // Collects the pid of each special-type row as a decimal string in list order; a pid of 0
        // is skipped, duplicates are kept, and an empty list rather than null comes back when
        // nothing matches.
        ArrayList<String> list = new ArrayList<>();
        if (viewDataList != null) {
            int size = viewDataList.size();
            if (size > 0) {
                for (CartViewData data : viewDataList) {
                    if (data.isSpecialType()) {
                        CartItem item = data.getCartItem();
                        int pid = item.getPid();
                        if (pid != 0) {
                            String id = String.valueOf(pid);
                            list.add(id);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * With isMi, the result holds normal-type items of isMISelf merchants. Without it, the result
     * holds normal-type items of every other merchant, including rows that carry no merchant.
     */
    public ArrayList<CartItem> getSelectedItems(boolean isMi) {
        ArrayList<CartItem> cartItems = new ArrayList<>();
        if (viewDataList != null) {
            // Confirm wrappers are only set by fromConfirmInfoModel; once set, every matching item
            // counts whether or not it is checked, while on the cart page only checked items
            // count.
            boolean hasCheckedConfirmWrapper = (confirmMerchantWrappers != null);
            for (CartViewData specialViewData : viewDataList) {
                if (specialViewData.isSpecialType()) {
                    MerchantBean merchantBean = specialViewData.getMerchant();
                    CartItem item = specialViewData.getCartItem();
                    if (isMi) {
                        //只获取MI产品
                        if (merchantBean != null && merchantBean.isMISelf()
                                && item.isNormalType()
                                && (item.isChecked() || hasCheckedConfirmWrapper)) {
                            cartItems.add(item);
                        }
                    } else {
                        if (merchantBean != null && merchantBean.isMISelf()) {//MI产品跳过
                            continue;
                        }
                        if (!item.isNormalType()) {//不是普通产品，全部跳过
                            continue;
                        }
                        if (item.isChecked() || hasCheckedConfirmWrapper) {//只获取选择的items
                            cartItems.add(item);
                        }
                    }
                }
            }
        }
        return cartItems;
    }

    public ArrayList<CartItem> getCheckedItems(boolean isMi) {
        // Same split by isMISelf and same confirm-page rule as getSelectedItems, but without the
        // isNormalType test, so items of other types in special rows are returned too.
        ArrayList<CartItem> cartItems = new ArrayList<>();
        if (viewDataList != null) {
            boolean hasCheckedConfirmWrapper = (confirmMerchantWrappers != null);
            for (CartViewData specialViewData : viewDataList) {
                if (specialViewData.isSpecialType()) {
                    MerchantBean merchantBean = specialViewData.getMerchant();
                    CartItem item = specialViewData.getCartItem();
                    if (isMi) {
                        //只获取MI产品
                        if (merchantBean != null && merchantBean.isMISelf()
                                && (item.isChecked() || hasCheckedConfirmWrapper)) {
                            cartItems.add(item);
                        }
                    } else {
                        if (merchantBean != null && merchantBean.isMISelf()) {//MI产品跳过
                            continue;
                        }
                        if (item.isChecked() || hasCheckedConfirmWrapper) {//只获取选择的items
                            cartItems.add(item);
                        }
                    }
                }
            }
        }
        return cartItems;
    }

    //*****处理下单确认页相关********************************//
    public UserAddress getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * The field is replaced even when no address row exists; only the first VIEW_TYPE_ADDRESS row
     * is updated, and a null address is stored as it is.
     */
    public void updateUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
        //更新地址视图数据
        if (viewDataList != null && viewDataList.size() > 0) {
            for (CartViewData viewData : viewDataList) {
                if (viewData.getViewType() == Constants.VIEW_TYPE_ADDRESS) {
                    viewData.setAddress(userAddress);
                    break;
                }
            }
        }
    }

    public void applyCoupon(CouponsBean bean) {
        // Targets the first VIEW_TYPE_CONFIG row only. In a model from fromConfirmInfoModel that
        // is the first merchant's coupon row, because addConfirmFooterSections appends the coupon
        // config before the other config rows; later merchants' coupon rows stay as they were. A
        // null coupon changes nothing.
        if (viewDataList != null && viewDataList.size() > 0 && bean != null) {
            for (CartViewData viewData : viewDataList) {
                if (viewData.getViewType() == Constants.VIEW_TYPE_CONFIG) {
                    CartConfigInfo payConfig = viewData.getPayConfig();
                    int total = bean.getTotal();
                    // The coupon total is stored through setInstallments, the same field
                    // addConfirmFooterSections fills for the coupon row.
                    payConfig.setInstallments(total);
                    payConfig.setCoupon(bean);
                    break;
                }
            }
        }
    }

    public void setCartConfirmInfo(CartConfirmInfo cartConfirmInfo) {
        this.cartConfirmInfo = cartConfirmInfo;
    }


    //*******************************************************//
    /**
     * 基本配置信息
     */
    private CartConfirmInfo cartConfirmInfo;

    private boolean showPrice = false;

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setConfirmMerchantWrappers(ArrayList<ConfirmMerchantWrapper> confirmMerchantWrappers) {
        // A non-null list makes getSelectedItems and getCheckedItems count unchecked items as
        // well.
        this.confirmMerchantWrappers = confirmMerchantWrappers;
    }

    public CartConfirmInfo getCartConfirmInfo() {
        return cartConfirmInfo;
    }

    /**
     * 商品图片查找
     *
     * @return
     */
    public HashMap<String, String> getGoodsIdImageMap() {
        return goodsIdImageMap;
    }

    public void setGoodsIdImageMap(HashMap<String, String> goodsIdImageMap) {
        this.goodsIdImageMap = goodsIdImageMap;
    }

    public ArrayList<String> getCheckedExpiredItemIds() {
        return checkedExpiredItemIds;
    }

    public void setCheckedExpiredItemIds(ArrayList<String> checkedExpiredItemIds) {
        this.checkedExpiredItemIds = checkedExpiredItemIds;
    }

    public void setBargainBeans(ArrayList<BargainBean> bargainBeans) {
        this.bargainBeans = bargainBeans;
    }

    public ArrayList<BargainBean> getBargainBeans() {
        return bargainBeans;
    }

    /**
     * 由购物车数据构建视图模型
     */
    public static CartViewModel fromCartModel(XMCartModel model) {
        // A missing cart info or post-fee map becomes an empty map, so the fee lookups below give
        // null instead of failing.
        CartInfo cartInfo = model.getCartInfo();
        Map<String, PostFee> postFeeMap = null;
        if (cartInfo != null) {
            postFeeMap = cartInfo.getPostFeeMap();
        }
        if (postFeeMap == null) {
            postFeeMap = new HashMap<>();
        }
        CartViewModel viewModel = new CartViewModel();
        viewModel.setCartInfo(cartInfo);
        viewModel.setAppConfig(model.getAppConfigBean());
        viewModel.setApiStatusInfo(model.getApiStatusInfoBean());
        ArrayList<BargainBean> bargainBeen = model.getBargainBeen();
        viewModel.setBargainBeans(bargainBeen);
        List<CartItem> cartItems = model.getCartItems();
        int itemCount = cartItems == null ? 0 : cartItems.size();
        if (itemCount > 0) {
            //没有商户信息的商品归到默认商户
            MerchantBean defaultMerchant = MerchantBean.MERCHANT_XM_BEAN;
            // MERCHANT_XM_BEAN is a shared static instance, so initMIData here and the post fee
            // set at the end mutate the same object for every model built, and every item without
            // a merchant points at it.
            defaultMerchant.initMIData();
            ArrayList<String> gids = new ArrayList<>();
            ArrayList<String> merchantKeys = new ArrayList<>();
            HashMap<String, CartMerchantWrapper> wrapperHashMap = new HashMap<>();
            HashMap<String, CartMerchantWrapper> itemWrapperMap = new HashMap<>();
            // First pass: gives each item a merchant, records its gid, and creates one wrapper per
            // merchant key in the order that merchant's first main item appears; that order later
            // fixes the merchant section order. Example: items A (main, M1), B (main, M2), C
            // (main, M1) give merchantKeys [M1, M2].
            for (CartItem item : cartItems) {
                gids.add(item.getGid());
                MerchantBean merchant = item.getMerchant();
                if (merchant == null) {
                    merchant = defaultMerchant;
                }
                item.setMerchant(merchant);
                String merchantKey = merchant.getMerchantKey();
                CartMerchantWrapper wrapper;
                // Wrappers are created only for main items, so an item that is not a main item and
                // comes before any main item of its merchant finds no wrapper and is not mapped.
                if (item.isMainItemType() && !merchantKeys.contains(merchantKey)) {
                    merchantKeys.add(merchantKey);
                    // Fees are looked up by the merchant id as a string; a missing key stores a
                    // null fee.
                    merchant.setPostFee(postFeeMap.get(String.valueOf(merchant.getId())));
                    wrapper = new CartMerchantWrapper();
                    wrapper.setMerchantBean(merchant);
                    wrapperHashMap.put(merchantKey, wrapper);
                } else {
                    wrapper = wrapperHashMap.get(merchantKey);
                }
                // Maps each main item id to its merchant wrapper so the second pass can place
                // other items by their parent item id.
                if (wrapper != null && item.isMainItemType()) {
                    itemWrapperMap.put(item.getItemId(), wrapper);
                }
            }
            ArrayList<String> checkedExpiredItemIds = null;
            boolean noExpiredAllSelect = true;
            boolean hasExpiredProduct = false;
            // Second pass: files the items into the wrappers now that every main item has one.
            // Example: A (main, valid), B (accessory of A, valid) and C (main, invalid, checked)
            // file A as a group under its own id with B added under A, put C in the expired list,
            // and record C in checkedExpiredItemIds.
            for (CartItem item : cartItems) {
                String merchantKey = item.getMerchant().getMerchantKey();
                CartMerchantWrapper wrapper;
                if (item.isMainItemType()) {
                    wrapper = wrapperHashMap.get(merchantKey);
                } else {
                    //附属商品跟随主商品所在的商户
                    wrapper = itemWrapperMap.get(item.getProperties().getParent_itemId());
                }
                // Invalid items go to the merchant's expired list whether checked or not; only
                // checked ones are recorded and set hasExpiredProduct, so that flag means a
                // checked invalid item exists.
                if (item.isCartItemInValid()) {
                    if (item.isChecked()) {
                        if (checkedExpiredItemIds == null) {
                            checkedExpiredItemIds = new ArrayList<>();
                        }
                        checkedExpiredItemIds.add(item.getItemId());
                    }
                    wrapper.addExpiredCartItem(item);
                    if (!hasExpiredProduct && item.isChecked()) {
                        hasExpiredProduct = true;
                    }
                } else {
                    boolean addedAsExpired = false;
                    // A valid item that is not normal type, whose parent item id the wrapper
                    // reports as expired, is filed with the expired items instead of a valid
                    // group.
                    if (!item.isNormalType()) {
                        PropertiesBean properties = item.getProperties();
                        if (properties != null && wrapper.isItemExpired(properties.getParent_itemId())) {
                            wrapper.addExpiredCartItem(item);
                            addedAsExpired = true;
                        }
                    }
                    if (!addedAsExpired) {
                        // noExpiredAllSelect turns false on the first unchecked item that lands in
                        // a valid group; items filed as expired never affect it.
                        if (noExpiredAllSelect && !item.isChecked()) {
                            noExpiredAllSelect = false;
                        }
                        PropertiesBean properties = item.getProperties();
                        // Main items register their id, which fixes the order of groups, and start
                        // a group; other items join the group keyed by their parent item id.
                        if (item.isMainItemType()) {
                            wrapper.addItemId(item.getItemId());
                            wrapper.addItem(item.getItemId(), item, true);
                        } else {
                            wrapper.addItem(properties.getParent_itemId(), item, false);
                        }
                    }
                }
            }
            viewModel.setGids(gids);
            viewModel.setCheckedExpiredItemIds(checkedExpiredItemIds);
            // Both flags are dropped when the model carries no cart info.
            if (cartInfo != null) {
                cartInfo.setHasExpiredProduct(hasExpiredProduct);
                cartInfo.setNoExpiredAllSelect(noExpiredAllSelect);
            }
            //按主商品分组未选中的砍价信息
            HashMap<String, ArrayList<BargainBean>> bargainMap = new HashMap<>();
            if (bargainBeen != null) {
                for (BargainBean bargainBean : bargainBeen) {
                    String parentItemId = bargainBean.getParent_itemId();
                    // Checked bargains and bargains with an empty parent item id get no rows;
                    // configBargain runs only on the ones that will be shown.
                    if (!TextUtils.isEmpty(parentItemId) && !bargainBean.isChecked()) {
                        bargainBean.configBargain();
                        ArrayList<BargainBean> parentBargains = bargainMap.get(parentItemId);
                        if (parentBargains == null) {
                            parentBargains = new ArrayList<>();
                        }
                        parentBargains.add(bargainBean);
                        // The put matters only on the first bargain of a parent, when a new list
                        // was created; later puts store the same list again.
                        bargainMap.put(parentItemId, parentBargains);
                    }
                }
            }
            // Turns each merchant's groups into CartItemWrapper bags, one per main item id in
            // registration order, each carrying that main item's bargains or null.
            for (String merchantKey : merchantKeys) {
                CartMerchantWrapper wrapper = wrapperHashMap.get(merchantKey);
                List<CartItemWrapper> cartItemWrapper = wrapper.getCartItemWrapper();
                ArrayList<String> itemIdArray = wrapper.getItemIdArray();
                HashMap<String, ArrayList<CartItem>> itemIdMap = wrapper.getItemIdMap();
                for (String itemId : itemIdArray) {
                    ArrayList<CartItem> items = itemIdMap.get(itemId);
                    CartItemWrapper itemWrapper = new CartItemWrapper();
                    itemWrapper.setCartItems(items);
                    itemWrapper.setBargainBeen(bargainMap.get(itemId));
                    cartItemWrapper.add(itemWrapper);
                }
                wrapper.clearNoUseObj();
                //失效商品放在商户最后
                ArrayList<CartItem> expiredCartItems = wrapper.getExpiredCartItems();
                // A merchant without expired items gets no expired bag, so isLastPackage in
                // addItemSections then falls on its last valid bag.
                if (expiredCartItems != null && expiredCartItems.size() > 0) {
                    CartItemWrapper expiredWrapper = new CartItemWrapper();
                    expiredWrapper.setExpiredItem(true);
                    expiredWrapper.setCartItems(expiredCartItems);
                    expiredWrapper.setBargainBeen(null);
                    cartItemWrapper.add(expiredWrapper);
                }
            }
            // Rows are built only after every merchant's bag list is complete, since
            // addItemSections needs the full list to know which row is last.
            addMerchantSections(merchantKeys, wrapperHashMap, viewModel);
            // The default merchant's fee is replaced by one built from the app config's discount
            // minimum, overriding any fee found in the post-fee map; its merchant rows hold the
            // same object, so they see the new fee.
            AppConfigBean appConfigBean = model.getAppConfigBean();
            if (appConfigBean != null) {
                PostFee fee = new PostFee();
                fee.setThreshold(appConfigBean.getDiscountMin());
                // Without a context the fee keeps no description instead of failing.
                if (PluginUtils.context != null) {
                    fee.setDescription(PluginUtils.context.getString(R.string.postage_description));
                }
                defaultMerchant.setPostFee(fee);
            }
        }
        // With no items the model carries only cart info, app config, status and bargains, and no
        // rows.
        return viewModel;
    }


    private static void addMerchantSections(ArrayList<String> merchantList
            , HashMap<String, CartMerchantWrapper> wrapperHashMap, CartViewModel viewModel) {
        // Example: keys [M1, M2] give M1's merchant row and item rows, a divider, then M2's
        // merchant row and item rows. Rows go through addViewData, so a divider that directly
        // follows an item row is the row marked as editing.
        int merchantCount = 0;
        for (String merchantKey : merchantList) {
            if (merchantCount != 0) {
                //非第一merchant商户，就在顶部添加一个间隙
                CartViewData tmpData = new CartViewData();
                tmpData.setViewType(Constants.VIEW_TYPE_DIVIDER);
                viewModel.addViewData(tmpData);
            }
            //遍历处理具体信息
            //遍历显示的信息：MerchantBean
            CartMerchantWrapper wrapper = wrapperHashMap.get(merchantKey);
            MerchantBean merchantBean = wrapper.getMerchantBean();
            CartViewData tmpData = new CartViewData();
            tmpData.setViewType(Constants.VIEW_TYPE_MERCHANT);
            tmpData.setMerchant(merchantBean);
            viewModel.addViewData(tmpData);
            //遍历显示的信息：CartItem
            addItemSections(wrapper.getCartItemWrapper(), merchantBean, viewModel);
            merchantCount++;
        }
    }

    /**
     * 从ConfirmMerchantWrapper中获取信息
     *
     * @return
     */
    public static CartViewModel fromConfirmInfoModel(XMCartConfirmInfoModel model
            , boolean simpleMode, boolean TPIS) {
        // Rows are collected in a local list and installed at once with setViewDataList, bypassing
        // addViewData, so no row on this page gets an editing mark. Setting the confirm wrappers
        // here is what makes the selection getters ignore checked flags.
        CartViewModel viewModel = new CartViewModel();
        viewModel.setUserAddress(model.getUserAddress());
        viewModel.setConfirmMerchantWrappers(model.getConfirmMerchantWrapper());
        viewModel.setShowPrice(!simpleMode);
        viewModel.setApiStatusInfo(model.getApiStatusInfoBean());
        viewModel.setCartConfirmInfo(model.getCartConfirmInfo());
        //构建绘画信息
        ArrayList<CartViewData> viewDataList = new ArrayList<>();
        //添加address
        CartViewData tmpData = new CartViewData();
        tmpData.setPendingRefresh(true);
        tmpData.setViewType(Constants.VIEW_TYPE_ADDRESS);
        tmpData.setAddress(model.getUserAddress());
        viewDataList.add(tmpData);
        //添加间隙分割
        tmpData = new CartViewData();
        tmpData.setViewType(Constants.VIEW_TYPE_DIVIDER);
        viewDataList.add(tmpData);
        //添加配置信息
        ArrayList<CartConfigInfo> configInfos = CartConfigInfo.createSupportedList();
        int configInfoSize = configInfos.size();
        int counter = 0;
        // Only the first option row is loaded with its config checked, and only the last is marked
        // selectAll; with a single option both apply to the same row.
        for (CartConfigInfo info : configInfos) {
            tmpData = new CartViewData();
            tmpData.setPendingRefresh(true);
            tmpData.setViewType(Constants.VIEW_TYPE_CONFIG_OPTION);
            tmpData.setPayConfig(info);
            if (counter == 0) {
                tmpData.setLoaded(true);
                //第一个默认为选择状态
                info.setChecked(true);
            }
            if (counter == configInfoSize - 1) {
                tmpData.setSelectAll(true);
            }
            viewDataList.add(tmpData);
            counter++;
        }
        //商户相关View信息
        addConfirmMerchantSections(model, viewDataList, simpleMode, TPIS);
        // The image map is read after addConfirmMerchantSections because that call is where it is
        // installed on the model.
        viewModel.setViewDataList(viewDataList);
        viewModel.setGoodsIdImageMap(model.getGoodsIdImageMap());
        return viewModel;
    }

    /**
     * 下单确认页的商户、商品及底部配置信息
     *
     * @param model
     * @param viewDataList
     * @param simpleMode
     * @param TPIS
     */
    private static void addConfirmMerchantSections(XMCartConfirmInfoModel model,
                                                  ArrayList<CartViewData> viewDataList,
                                                  boolean simpleMode, boolean TPIS) {
        ArrayList<ConfirmMerchantWrapper> wrappers = model.getConfirmMerchantWrapper();
        // A null wrapper list adds no merchant rows and installs no map, so the view model takes
        // whatever map the model held before.
        if (wrappers != null) {
            // One map, installed on the model, holds the goods of every merchant. A repeated
            // goods id keeps the later image url.
            HashMap<String, String> map = new HashMap<>();
            model.setGoodsIdImageMap(map);
            int size = wrappers.size();
            for (int i = 0; i < size; i++) {
                // Each merchant contributes a divider, a merchant row, its item and discount rows,
                // then its own footer rows, so with several merchants the config and price rows
                // repeat once per merchant.
                ConfirmMerchantWrapper wrapper = wrappers.get(i);
                //头部间隙头
                CartViewData tmpData = new CartViewData();
                tmpData.setViewType(Constants.VIEW_TYPE_DIVIDER);
                viewDataList.add(tmpData);
                //TPIS下，商户信息使用默认名称
                if (!TPIS) {
                    // Both branches add a pending-refresh merchant row; under TPIS it shows a new
                    // MerchantBean named from a string resource, while the item rows below still
                    // carry the real merchant.
                    tmpData = new CartViewData();
                    tmpData.setPendingRefresh(true);
                    tmpData.setViewType(Constants.VIEW_TYPE_MERCHANT);
                    tmpData.setMerchant(wrapper.getMerchantBean());
                    viewDataList.add(tmpData);
                } else {
                    tmpData = new CartViewData();
                    tmpData.setPendingRefresh(true);
                    tmpData.setViewType(Constants.VIEW_TYPE_MERCHANT);
                    MerchantBean merchantBean = new MerchantBean();
                    merchantBean.setName(PluginUtils.context.getString(R.string.default_merchant_name));
                    tmpData.setMerchant(merchantBean);
                    viewDataList.add(tmpData);
                }
                List<CartItem> cartItems = wrapper.getCartItems();
                if (cartItems != null) {
                    int cartItems_size = cartItems.size();
                    int j = 0;
                    for (CartItem item : cartItems) {
                        tmpData = new CartViewData();
                        tmpData.setPendingRefresh(true);
                        // Receives !simpleMode, whereas the cart page always passes true.
                        item.configDisplayPrice(!simpleMode);
                        //构建配件
                        item.configPropertiesInfo();
                        // Within one merchant only the first item row is loaded and the last is
                        // marked selectAll; a merchant with one item gets both on the same row.
                        if (j == 0) {
                            tmpData.setLoaded(true);
                        }
                        if (j == cartItems_size - 1) {
                            tmpData.setSelectAll(true);
                        }
                        tmpData.setViewType(Constants.VIEW_TYPE_ITEM);
                        tmpData.setMerchant(wrapper.getMerchantBean());
                        tmpData.setCartItem(item);
                        viewDataList.add(tmpData);
                        //适应优惠价
                        int reduceTotal = item.getReduceTotal();
                        // When the last item has a discount, selectAll moves from its item row to
                        // the discount row so the merchant's final row keeps the mark. Example:
                        // two items where the second has reduceTotal 5 give rows item, item,
                        // discount, with only the discount marked.
                        if (reduceTotal > 0) {
                            CartViewData discountData = new CartViewData();
                            if (j == cartItems_size - 1) {
                                tmpData.setSelectAll(false);
                                discountData.setSelectAll(true);
                            }
                            item.configDiscountDesp();
                            discountData.setCartItem(item);
                            discountData.setViewType(Constants.VIEW_TYPE_DISCOUNT);
                            viewDataList.add(discountData);
                        }
                        //构建图片查找映射表
                        String goodsId = String.valueOf(item.getGoodsId());
                        String image_url = item.getImage_url();
                        map.put(goodsId, image_url);
                        j++;
                    }
                }
                //底部配置信息
                addConfirmFooterSections(wrapper, viewDataList, simpleMode, TPIS);
            }
        }
    }


    //***********data display*******************************************//
    private static void addItemSections(List<CartItemWrapper> itemWrapperList
            , MerchantBean bean, CartViewModel viewModel) {
        // A null bag list is logged and adds no rows, and the merchant's id lists and checkAll are
        // then left as they were.
        if (itemWrapperList == null) {
            Log.e("youpin_cart", "impossible case!!!!");
            return;
        }
        int wrapperSize = itemWrapperList.size();
        // checkAll follows valid normal items and allExpiredChecked follows expired normal items;
        // both start true so a merchant with none of that kind does not clear them.
        boolean checkAll = true;
        boolean allExpiredChecked = true;
        ArrayList<String> allItems = new ArrayList<>();
        ArrayList<String> noExpiredItems = new ArrayList<>();
        // Every item id of the merchant lands here, sub-items and expired items included;
        // selectItemsByIds compares the given set against this list.
        ArrayList<String> canDelItemsIds = new ArrayList<>();
        for (int i = 0; i < wrapperSize; i++) {
            boolean isExpiredData;
            boolean isLastPackage;
            CartItemWrapper wrapper = itemWrapperList.get(i);
            isExpiredData = wrapper.isExpiredItems();
            //子项目数据
            ArrayList<CartItem> cartItems = wrapper.getCartItems();
            ArrayList<BargainBean> bargainBeen = wrapper.getBargainBeen();
            //判断是否为最后一个bag
            if (i == wrapperSize - 1) {
                isLastPackage = true;
            } else {
                isLastPackage = false;
            }
            int cartItems_szie = cartItems.size();
            for (int j = 0; j < cartItems_szie; j++) {
                //判断是否为最后一个bag里面对应的item
                boolean showLastpackage;
                if (j == cartItems_szie - 1) {
                    showLastpackage = true;
                } else {
                    showLastpackage = false;
                }

                CartViewData tmpData = new CartViewData();
                CartItem item = cartItems.get(j);
                // 获取优惠后的价格以及优惠前的价格
                item.configDisplayPrice(true);
                item.configExpireDesp();
                tmpData.setMerchant(bean);
                // Only the merchant's very first item row is loaded, whichever bag it is in.
                if (i == 0 && j == 0) tmpData.setLoaded(true);

                // The last item of the last bag starts with selectAll; each section helper below
                // moves the mark onward when it appends rows, so it ends on the merchant's final
                // row.
                if (isLastPackage && showLastpackage) {
                    tmpData.setSelectAll(true);
                }

                // Only normal-type items count toward the check state and allItems; other items
                // become sub-item rows and only join canDelItemsIds.
                if (item.isNormalType()) {
                    allItems.add(item.getItemId());
                    if (!item.isCartItemInValid()) {
                        noExpiredItems.add(item.getItemId());
                        if (checkAll && !item.isChecked()) {
                            checkAll = false;
                        }
                    } else {
                        if (allExpiredChecked && !item.isChecked()) {
                            allExpiredChecked = false;
                        }
                    }
                    tmpData.setViewType(Constants.VIEW_TYPE_ITEM);
                } else {
                    tmpData.setViewType(Constants.VIEW_TYPE_SUB_ITEM);
                }
                canDelItemsIds.add(item.getItemId());
                tmpData.setCartItem(item);
                viewModel.addViewData(tmpData);

                //注意：优惠显示以及是否可选
                boolean lastDataFlag = false;
                if (isLastPackage && showLastpackage) {
                    lastDataFlag = true;
                }

                //包内商品超过一个的时候也需要显示间隙
                boolean isHasMulitem;
                // A bag with several items asks for the separator on its first row even when no
                // extra rows are added.
                if (cartItems_szie > 1) {
                    isHasMulitem = true;
                } else {
                    isHasMulitem = false;
                }
                /**
                 * 商品优惠选项
                 */
                boolean showvViewDataFromAddDiscount = addDiscountSection(item, viewModel, lastDataFlag);
                boolean showvViewDataFromAddDiscount1 = (showvViewDataFromAddDiscount || isHasMulitem);

                /**
                 * 满优惠选项
                 */
                boolean showvViewDataFromAddBreduce = addBreduceSection(item, viewModel, lastDataFlag);
                boolean showvViewDataFromAddBreduce1 = (showvViewDataFromAddBreduce || showvViewDataFromAddDiscount1);

                /**
                 * 满赠信息选项
                 */
                boolean showvViewDataFromAddGift = addGiftSection(item, viewModel, lastDataFlag);
                boolean showvViewDataFromAddGift1 = (showvViewDataFromAddGift || showvViewDataFromAddBreduce1);

                /**
                 * 配件品以及延保信息
                 */
                boolean showvViewDataFromGoodsRecommend = addPropertiesSection(item, viewModel, lastDataFlag);
                boolean showvViewDataFromGoodsRecommend1 = (showvViewDataFromGoodsRecommend || showvViewDataFromAddGift1);

                /**
                 * 只有第一个的时候才显示
                 */
                if (j == 0) {
                    /**
                     * 显示砍价信息
                     */
                    boolean showvViewDataFromBargain = addBargainSections(bargainBeen, viewModel, lastDataFlag);
                    // Bargains belong to the bag, so their rows follow only the bag's first item
                    // and its extra rows, never later items.
                    boolean showvViewDataFromBargain1 = (showvViewDataFromBargain || showvViewDataFromGoodsRecommend1);

                    /**
                     * 显示有品砍价信息
                     */
                    boolean showvViewDataFromYouPinBargain = addYouPinBargainSection(item, viewModel, lastDataFlag);
                    boolean showvViewDataFromYouPinBargain1 = (showvViewDataFromYouPinBargain || showvViewDataFromBargain1);

                    //视图切割
                    if (showvViewDataFromYouPinBargain1 && !isExpiredData) {
                        // Only the bag's first item row gets this flag: true when the bag shows
                        // any extra row or holds several items, and false in the expired bag.
                        // Example: a single valid item with only a gift message gets true; the
                        // same item in the expired bag gets false.
                        tmpData.setSubmitting(true);
                    } else {
                        tmpData.setSubmitting(false);
                    }
                }     }

        }
        // The id lists go onto the merchant bean itself, which for items without a merchant is the
        // shared default instance.
        bean.setNormalItemIds(allItems);
        bean.setNoExpiredItemIds(noExpiredItems);
        bean.setCanDelItemsIds(canDelItemsIds);
        // A merchant with valid normal items takes its check state from them; one with only
        // expired items takes it from those, and one with neither is reported as all checked.
        // Example: valid items checked and unchecked plus one expired checked item give false.
        if (noExpiredItems.size() > 0) {
            bean.setCheckAll(checkAll);
        } else {
            bean.setCheckAll(allExpiredChecked);
        }
    }

    /**
     * Adds one discount row when reduceTotal is positive, and runs configDiscountDesp only then;
     * the previous row is always present here because addItemSections appends the item row before
     * calling it.
     */
    private static boolean addDiscountSection(CartItem item, CartViewModel viewModel, boolean lastDataFlag) {
        boolean addDataToViewModel = (item.getReduceTotal() > 0);
        if (addDataToViewModel) {
            CartViewData tmpData;
            tmpData = new CartViewData();
            CartViewData lastViewData = viewModel.getLastViewData();
            if (lastDataFlag) {
                lastViewData.setSelectAll(false);
                tmpData.setSelectAll(true);
            }
            item.configDiscountDesp();
            tmpData.setCartItem(item);
            tmpData.setViewType(Constants.VIEW_TYPE_DISCOUNT);
            viewModel.addViewData(tmpData);
        }
        return addDataToViewModel;
    }

    /**
     * 满减信息处理
     *
     * @param item
     * @param viewModel
     * @param lastDataFlag
     * @return
     */
    private static boolean addBreduceSection(CartItem item, CartViewModel viewModel, boolean lastDataFlag) {
        // A null or empty breduce message adds nothing, since TextUtils.isEmpty treats both alike.
        boolean addToViewModel = (!TextUtils.isEmpty(item.getBreduce_mssage()));
        if (addToViewModel) {
            CartViewData tmpData = new CartViewData();
            if (lastDataFlag) {
                CartViewData lastViewData = viewModel.getLastViewData();
                if (lastViewData != null) {
                    lastViewData.setSelectAll(false);
                    tmpData.setSelectAll(true);
                }
            }
            tmpData.setCartItem(item);
            tmpData.setViewType(Constants.VIEW_TYPE_BREDUCE);
            viewModel.addViewData(tmpData);
        }
        return addToViewModel;
    }

    /**
     * 赠品信息处理
     *
     * @param item
     * @param viewModel
     * @param lastDataFlag
     * @return
     */
    private static boolean addGiftSection(CartItem item, CartViewModel viewModel, boolean lastDataFlag) {
        // A null or empty gift message adds nothing; otherwise one gift row follows the rows added
        // so far.
        boolean addToViewModel = !TextUtils.isEmpty(item.getBgift_message());
        if (addToViewModel) {
            CartViewData tmpData = new CartViewData();
            if (lastDataFlag) {
                CartViewData lastViewData = viewModel.getLastViewData();
                if (lastViewData != null) {
                    lastViewData.setSelectAll(false);
                    tmpData.setSelectAll(true);
                }
            }
            tmpData.setCartItem(item);
            tmpData.setViewType(Constants.VIEW_TYPE_GIFT);
            viewModel.addViewData(tmpData);
        }
        return addToViewModel;
    }

    /**
     * 构建配件品以及延保
     *
     * @param item
     * @param viewModel
     * @param lastDataFlag
     */
    private static boolean addPropertiesSection(CartItem item, CartViewModel viewModel, boolean lastDataFlag) {
        // configPropertiesInfo builds this item's rows; with lastDataFlag the previous row loses
        // selectAll and the last built row gets it. The rows go through addAllViewData, so the
        // first of them is marked editing when an item row is still pending.
        ArrayList<CartViewData> properties = item.configPropertiesInfo();
        boolean addToView = false;
        //是否存在配件
        if (properties != null && properties.size() > 0) {
            if (lastDataFlag) {
                CartViewData lastViewData = viewModel.getLastViewData();
                if (lastViewData != null) {
                    lastViewData.setSelectAll(false);
                }
                int size = properties.size();
                CartViewData cartViewData = properties.get(size - 1);
                cartViewData.setSelectAll(true);
            }
            viewModel.addAllViewData(properties);
            addToView = true;
        }
        return addToView;
    }

    /**
     * 砍价信息
     *
     * @param bargainBeen
     * @param viewModel
     * @param lastDataFlag
     */
    private static boolean addBargainSections(ArrayList<BargainBean> bargainBeen, CartViewModel viewModel, boolean lastDataFlag) {
        // Rows are appended in list order; with lastDataFlag the previous row loses selectAll and
        // only the final bargain row gets it.
        boolean addGoods = false;
        if (bargainBeen != null && bargainBeen.size() > 0) {
            if (lastDataFlag) {
                CartViewData lastViewData = viewModel.getLastViewData();
                if (lastViewData != null) {
                    lastViewData.setSelectAll(false);
                }
            }
            int size = bargainBeen.size();
            for (int i = 0; i < size; i++) {
                CartViewData tmpData = new CartViewData();
                BargainBean bargainBean = bargainBeen.get(i);
                tmpData.setBargain(bargainBean);
                tmpData.setViewType(Constants.VIEW_TYPE_BARGAIN);
                if (i == size - 1 && lastDataFlag) {
                    tmpData.setSelectAll(true);
                }
                viewModel.addViewData(tmpData);
            }
            addGoods = true;
        }
        return addGoods;
    }

    /**
     * 是否显示有品砍价信息
     *
     * @param item
     * @param viewModel
     * @param lastDataFlag
     * @return
     */
    private static boolean addYouPinBargainSection(CartItem item, CartViewModel viewModel, boolean lastDataFlag) {
        boolean addToViewModel = false;
        YouPinBargainBean bean = item.getBargains();
        // An item without a bargain bean, or whose bean holds no entries, adds nothing.
        if (bean != null) {
            //构造bargainItemBeen的参数
            List<YouPinBargainItemBean> bargainItemBeen = bean.getBargainItemBeen();
            int size = bargainItemBeen.size();
            if (size > 0) {
                if (lastDataFlag) {
                    CartViewData lastViewData = viewModel.getLastViewData();
                    if (lastViewData != null) {
                        lastViewData.setSelectAll(false);
                    }
                }
                for (int i = 0; i < size; i++) {
                    CartViewData tmpData = new CartViewData();
                    YouPinBargainItemBean bargainItemBean = bargainItemBeen.get(i);
                    //(构建数据：可能对应加车)
                    bargainItemBean.configAddCartPid(item.getItemId());
                    tmpData.setYouPinBargain(bargainItemBean);
                    tmpData.setViewType(Constants.VIEW_TYPE_YOUPIN_BARGAIN);
                    if (i == size - 1 && lastDataFlag) {
                        tmpData.setSelectAll(true);
                    }
                    viewModel.addViewData(tmpData);
                }
                addToViewModel = true;
            }
        }
        return addToViewModel;
    }

    private static void addConfirmFooterSections(ConfirmMerchantWrapper wrapper
            , ArrayList<CartViewData> viewDatas, boolean simpleMode, boolean TPIS) {
        // Appends, in this order, the coupon, payment, delivery and invoice config rows, an
        // optional QA row and a total-price row; applyCoupon depends on the coupon row coming
        // first.
        CartViewData tmpData = new CartViewData();
        tmpData.setPendingRefresh(true);
        //a: 优惠券
        tmpData.setViewType(Constants.VIEW_TYPE_CONFIG);
        CartConfigInfo configInfo = new CartConfigInfo(1);
        CouponsBean couponsBean = wrapper.getCouponsBean();
        CartInfo cartInfo = wrapper.getCartInfo();
        // Without a coupon bean the count is 0 and the stored coupon is null.
        if (couponsBean != null) {
            int total = couponsBean.getTotal();
            configInfo.setInstallments(total);
        } else {
            configInfo.setInstallments(0);
        }
        if (cartInfo != null) {
            configInfo.setSubtitle(cartInfo.getReduce());
            configInfo.setTag(cartInfo.getSelect_coupon());
            // couponDiscountMoney不为"0"时显示优惠金额，否则显示之前的文字信息
            String couponDiscountMoney = cartInfo.getCouponDiscountMoney();
            // The discount money replaces the reduce text only when present and not exactly "0"; a
            // value such as "0.00" still replaces it.
            if (couponDiscountMoney != null && !"0".equals(couponDiscountMoney)) {
                configInfo.setSubtitle(couponDiscountMoney);
            }
        }
        configInfo.setCoupon(couponsBean);
        tmpData.setPayConfig(configInfo);
        viewDatas.add(tmpData);
        //b: 支付方式
        //*************************************************************//
        tmpData = new CartViewData();
        tmpData.setPendingRefresh(true);
        tmpData.setViewType(Constants.VIEW_TYPE_CONFIG);
        configInfo = new CartConfigInfo(2);
        configInfo.setPaymentList(wrapper.getPaymentBeen());
        //TPIS下，设置选中支付方式的提示
        if (TPIS) {
            // The tip goes onto whichever payment getSelectedPayment reports; with no selected
            // payment no tip is set.
            PaymentBean paymentBean = configInfo.getSelectedPayment();
            if (paymentBean != null) {
                paymentBean.setTpis(PluginUtils.context.getString(R.string.tpis_payment_tip));
            }
        }
        tmpData.setPayConfig(configInfo);
        viewDatas.add(tmpData);
        //c:配送方式
        //*************************************************************//
        tmpData = new CartViewData();
        tmpData.setPendingRefresh(true);
        tmpData.setViewType(Constants.VIEW_TYPE_CONFIG);
        configInfo = new CartConfigInfo(3);
        configInfo.setChoiceList(wrapper.getDeliverTime());
        tmpData.setPayConfig(configInfo);
        viewDatas.add(tmpData);
        //d:发票信息
        //*************************************************************//
        tmpData = new CartViewData();
        tmpData.setPendingRefresh(true);
        tmpData.setViewType(Constants.VIEW_TYPE_CONFIG);
        configInfo = new CartConfigInfo(4);
        configInfo.setChoiceList(wrapper.getInvoice());
        tmpData.setPayConfig(configInfo);
        viewDatas.add(tmpData);
        //e:QA信息(条件显示：1、单品模式；2、TPIS)
        //*************************************************************//
        if (simpleMode || TPIS) {
            // Without simple mode or TPIS no QA row is added, and the total-price row directly
            // follows the invoice row.
            tmpData = new CartViewData();
            tmpData.setPendingRefresh(true);
            tmpData.setViewType(Constants.VIEW_TYPE_QA);
            tmpData.setPayConfig(new CartConfigInfo(5));
            viewDatas.add(tmpData);
        }
        //f:底部价格信息
        //*************************************************************//
        tmpData = new CartViewData();
        tmpData.setViewType(Constants.VIEW_TYPE_TOTAL_PRICE);
        CartConfigInfo priceConfigInfo = new CartConfigInfo(6);
        CartInfo cartInfo4Price = wrapper.getCartInfo();
        // The three modes feed different pairs into setInstallmentDesc. Under TPIS the total is
        // parsed as an int, and a value that does not parse, such as "12.5" or null, leaves 0.
        if (TPIS) {
            int installments = 0;
            try {
                installments = Integer.parseInt(cartInfo4Price.getTotal());
            } catch (NumberFormatException e) {
            }
            priceConfigInfo.setInstallmentDesc(installments, cartInfo4Price.getOrderMoneySelGoods());
        } else if (simpleMode) {
            // Simple mode passes the count and total; the full cart page passes the selected-goods
            // total and the order money of selected goods.
            priceConfigInfo.setInstallmentDesc(cartInfo4Price.getCnt(), cartInfo4Price.getTotal());
        } else {
            priceConfigInfo.setInstallmentDesc(cartInfo4Price.getTotalSelGoods()
                    , cartInfo4Price.getOrderMoneySelGoods());
        }
        tmpData.setPayConfig(priceConfigInfo);
        viewDatas.add(tmpData);
        //**************************************************//
    }

}
