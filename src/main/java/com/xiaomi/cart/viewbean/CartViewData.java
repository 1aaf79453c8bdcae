/*
 * Backs one row of the cart list. viewType decides which fields the row uses, such as merchant,
 * cart item, bargain, address or pay config; the other fields are row flags for loading, editing
 * and submission. The check state of child rows is mirrored into the merchant's count of checked
 * children, while merchant rows read their all-checked state from the merchant.
 */
package com.xiaomi.cart.viewbean;

import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.AppConfigBean;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.InsuranceBean;
import com.xiaomi.cart.gson.pojo.bean.MerchantBean;
import com.xiaomi.cart.gson.pojo.bean.Recommend;
import com.xiaomi.cart.gson.pojo.bean.UserAddress;
import com.xiaomi.cart.gson.pojo.bean.YouPinBargainItemBean;

import java.util.List;

public class CartViewData {
    private int viewType;
    private MerchantBean merchant;
    private CartItem cartItem;
    private List<BargainBean> bargains;
    private BargainBean bargain;
    private YouPinBargainItemBean youPinBargain;
    private boolean selectAll;
    private AppConfigBean appConfig;
    private boolean loaded;
    private UserAddress address;
    private CartConfigInfo payConfig;
	private boolean pendingRefresh;
	private InsuranceBean insurance;
	private Recommend recommend;
	/**
	 * Stays false until setRecommend is called, even if that call passes null.
	 */
	private boolean recommendLoaded=false;
	private boolean editing=false;
	private boolean submitting=false;
	private boolean checkedAll=false;
	public int getViewType() {
		return viewType;
	}
	public boolean isSpecialType(){
		// These two child view types are the ones whose check changes are reported to the
		// merchant.
		return viewType== Constants.VIEW_TYPE_CHILD_ITEM||viewType==Constants.VIEW_TYPE_OTHER_CHILD_ITEM;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	public MerchantBean getMerchant() {
		return merchant;
	}
	public void setMerchant(MerchantBean firmBody) {
		this.merchant = firmBody;
	}
	public CartItem getCartItem() {
		return cartItem;
	}
	public void setCartItem(CartItem cartItem) {
		this.cartItem = cartItem;
	}

	public List<BargainBean> getBargains() {
		return bargains;
	}
	public BargainBean getBargain() {
		return bargain;
	}
	public void setBargain(BargainBean bargainBody) {
		this.bargain = bargainBody;
	}
	public YouPinBargainItemBean getYouPinBargain() {
		return youPinBargain;
	}
	public void setYouPinBargain(YouPinBargainItemBean bargainItem) {
		this.youPinBargain=bargainItem;
	}
	
	public boolean isSelectAll() {
		return selectAll;
	}
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}
	public AppConfigBean getAppConfig() {
		return appConfig;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public void setAddress(UserAddress address) {
		this.address= address;
	}
	public UserAddress getAddress() {
		return address;
	}
	
	public void setPayConfig(CartConfigInfo payConfig) {
		this.payConfig= payConfig;
	}
	public CartConfigInfo getPayConfig() {
		return payConfig;
	}
	
	public boolean isPendingRefresh() {
		return pendingRefresh;
	}
	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh= pendingRefresh;
	}
	
	public InsuranceBean getInsurance() {
		return insurance;
	}
	public void setInsurance(InsuranceBean insurance) {
		this.insurance= insurance;
	}
	public boolean isCheckedAll(){
		// Merchant rows ignore the local flag and ask the merchant, so merchant must be set for
		// that view type.
		if(viewType==Constants.VIEW_TYPE_MERCHANT){
			return merchant.isEditAllChecked();
		}
		return checkedAll;
	}
	public void setCheckedAll(boolean checked){
		// The merchant is updated only on a real change, so calling this twice with the same value
		// does not count the row twice. Checking a special row calls addCheckChild and unchecking
		// calls removeCheckChild, so merchant must be non-null for those types.
		if(checkedAll!=checked){
			if(isSpecialType()){
				if(checked){
					merchant.addCheckChild();
				}else{
					merchant.removeCheckChild();
				}
			}
			this.checkedAll=checked;
		}
	}
	public Recommend getRecommend() {
		return recommend;
	}
	public void setRecommend(Recommend recommend) {
		this.recommend = recommend;
		// The loaded flag is set whatever value is passed, so a null recommendation still counts
		// as loaded.
		this.recommendLoaded=true;
	}
	public boolean isRecommendLoaded() {
		return recommendLoaded;
	}
	public boolean isSubmitting() {
		return submitting;
	}
	public void setSubmitting(boolean submitting) {
		this.submitting = submitting;
	}
	public boolean isEditing() {
		return editing;
	}
	public void setEditing(boolean editing) {
		this.editing = editing;
	}
	
}
