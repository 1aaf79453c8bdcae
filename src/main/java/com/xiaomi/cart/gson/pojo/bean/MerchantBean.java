/*
 * Describes one merchant group in the cart: identity fields read from the "merchant" JSON object,
 * plus selection and item-id state that the cart fills and updates. A shared static instance
 * stands for the self-operated merchant and is keyed specially by getMerchantKey. The cart keeps
 * cartItemCheckedCount in step with canDelItemsIds through selectAllChild, addCheckChild and
 * removeCheckChild, and isEditAllChecked compares the two.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MerchantBean {
    public static final String MIKEY = "MI";
    /**
     * One shared instance, built once in the static block with id -1 and isMISelf true.
     * getMerchantKey recognises it by reference, not by id, so a parsed merchant with id -1 still
     * gets an id-plus-name key.
     */
    public static final MerchantBean MERCHANT_XM_BEAN = new MerchantBean();

    static {
        MERCHANT_XM_BEAN.setId(-1);
        MERCHANT_XM_BEAN.setIcon("http://static.shop.example/app/shop/img?id=shop_01e504008451df57034048e433a7fe4f.png&w=72&h=72");
        MERCHANT_XM_BEAN.setName("示例/示例优选自营");
        MERCHANT_XM_BEAN.setMISelf(true);
    }

    /**
     * Clears the selection count, the check-all flag, the three item-id lists and the bargain
     * flag. It keeps id, name, url, icon, isMISelf and the post fee, so an instance reused across
     * cart loads starts with empty selection state.
     */
    public void initMIData(){
        this.cartItemCheckedCount = 0; // 购物车可结算有效商品的选中数量
        this.isCheckAll = false; // 当前商家是否全选
        this.normalItemIds = null;
        this.noExpiredItemIds=null;
        this.canDelItemsIds=null;
        this.isHasBargains=false;
    }

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String url;
    @Expose
    private String icon; //商家图标

    private boolean isCheckAll; // 当前商家是否全选
    private boolean isMISelf = false; // 是否是自营
    private int cartItemCheckedCount = 0; // 购物车可结算有效商品的选中数量
    private ArrayList<String> normalItemIds; // 可结算有效商品的项id
    private ArrayList<String> noExpiredItemIds; // 未过期项ID

    private ArrayList<String> canDelItemsIds; //可以编辑（删除）的商品的id
    private boolean isHasBargains=false;

    private PostFee mPostFee;

    /**
     * Reads the "merchant" object; returns null when the key is missing or when Gson throws a
     * syntax error, which is logged.
     */
    public static MerchantBean parseMerchantBean(JsonObject root, Gson gson) {
        MerchantBean merchantBean = null;
        JsonElement jeMerchant = root.get("merchant");
        try {
            merchantBean = gson.fromJson(jeMerchant, MerchantBean.class);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "MerchantBean parse error");
        }
        return merchantBean;
    }

    /**
     * True only when the checked count equals the number of deletable items, for example 3 of 3.
     * With no id list it is false, but an empty list with a count of 0 counts as all checked.
     */
    public boolean isEditAllChecked() {
        if (canDelItemsIds != null) {
            boolean isChecked = cartItemCheckedCount == canDelItemsIds.size();
            return isChecked;
        }
        return false;
    }

    public void selectAllChild(boolean isCheck) {
        if (canDelItemsIds != null) {
            cartItemCheckedCount = isCheck ? canDelItemsIds.size() : 0;
        }
    }

    /**
     * Callers pair each call with a change in selection; the count is not compared against
     * canDelItemsIds here.
     */
    public void addCheckChild(){
        cartItemCheckedCount++;
    }

    public void removeCheckChild(){
        cartItemCheckedCount--;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isCheckAll() {
        return isCheckAll;
    }

    public void setCheckAll(boolean checkAll) {
        isCheckAll = checkAll;
    }

    public boolean isMISelf() {
        return isMISelf;
    }

    public void setMISelf(boolean MISelf) {
        isMISelf = MISelf;
    }

    /**
     * Returns a fresh array copied from the list, so edits to the array don't reach the bean;
     * getNormalList hands back the live list instead.
     */
    public String[] getNormalItemIds() {
        return this.normalItemIds != null ? this.normalItemIds.toArray(new String[0]) : null;
    }

    public ArrayList<String> getNormalList() {
        return this.normalItemIds;
    }

    public void setNormalItemIds(ArrayList<String> normalItemIds) {
        this.normalItemIds = normalItemIds;
    }

    /**
     * Any other merchant is keyed by its id followed by its name as one string, for example id 12
     * and name "Shop" give "12Shop".
     */
    public String getMerchantKey(){
        return MERCHANT_XM_BEAN == this ? MIKEY : this.id + this.name;
    }

    public void setNoExpiredItemIds(ArrayList<String> noExpiredItemIds){
        this.noExpiredItemIds=noExpiredItemIds;
    }

    public ArrayList<String> getNoExpiredItemIds(){
        return this.noExpiredItemIds;
    }

    public ArrayList<String> getCanDelItemsIds() {
        return canDelItemsIds;
    }

    public void setCanDelItemsIds(ArrayList<String> canDelItemsIds) {
        this.canDelItemsIds = canDelItemsIds;
    }

    public boolean isHasBargains() {
        return isHasBargains;
    }

    public void setHasBargains(boolean hasBargains) {
        isHasBargains = hasBargains;
    }


    public PostFee getPostFee() {
        return mPostFee;
    }

    public void setPostFee(PostFee pf) {
        this.mPostFee = pf;
    }

}
