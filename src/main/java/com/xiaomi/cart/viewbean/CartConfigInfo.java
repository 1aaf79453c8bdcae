/*
 * Holds the display and selection state of one checkout row or one payment channel, picked by an
 * int type set at construction. The constructor fills in title, icon and pay codes from that type
 * and throws on any unknown type. createSupportedList turns the host's supported pay codes into
 * types 10 to 13. Rows built from payment or choice lists track one checked entry and its index,
 * and getDesc2 derives the shown text from that selection.
 */
package com.xiaomi.cart.viewbean;

import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.gson.pojo.bean.CartInfoChoiceBean;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.gson.pojo.bean.PaymentBean;
import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;

import java.util.ArrayList;
import java.util.List;

public class CartConfigInfo {
	private int payType;
	private String desc;
	private String title;
	private String subtitle;
	private String tag;
	private CouponsBean coupon;
	private int installments;//0：全款；其他：分期期数
	private String payCode;//支付类型的单机code，如银联(unionpaynative)，微信(wxpay)等
	private String payChannel;//微信、支付宝、小米支付、银联
	private String installmentText;
	private int iconRes;
	private boolean checked;
	/**
	 * A row stays unselectable unless its type or the size of its list turns this on.
	 */
	private boolean selectable=false;
	private List<PaymentBean> paymentList;
	private List<CartInfoChoiceBean> choiceList;
	private PaymentBean selectedPayment;
	private CartInfoChoiceBean selectedChoice;
	private int selectedIndex;
	private String remark;
	private String note;
	
	public CartConfigInfo(int type) {
		checked=false;
		selectedIndex=0;
		payType=type;
		// Types 1 to 4 and 10 to 13 read string resources, so PluginUtils.context must already be
		// set.
		initPayType(type);
	}
	public static ArrayList<CartConfigInfo> createSupportedList(){
		List<String> list=XmPluginHostApi.instance().supportPayList();
		// The list size is only the starting capacity. Codes that are not recognized are skipped,
		// so the result can be shorter.
		ArrayList<CartConfigInfo> infoList=new ArrayList<CartConfigInfo>(list.size());
		// The host's order is kept: ["alipay", "wxpay"] yields types 11 then 10.
		for (String code : list) {
			if("wxpay".equals(code)){
				CartConfigInfo ifo=new CartConfigInfo(10);
				infoList.add(ifo);
				continue;
			}
			if("alipay".equals(code)){
				CartConfigInfo ifo=new CartConfigInfo(11);
				infoList.add(ifo);
				continue;
			}
			if("mipay".equals(code)){
				CartConfigInfo ifo=new CartConfigInfo(12);
				infoList.add(ifo);
				continue;
			}
			if("unionpay".equals(code)){
				CartConfigInfo ifo=new CartConfigInfo(13);
				infoList.add(ifo);
				continue;
			}
		}
		return infoList;
	}
	
	public int getPayType() {
		return payType;
	}
	public String getTitle() {
		return title;
	}
	
	public String getDesc2() {
		switch (payType) {
		// For types 2, 3 and 4 the text is rebuilt from the current selection on each call, with
		// "" when nothing is selected. This replaces any desc stored by setInstallmentDesc. Other
		// types return the stored desc.
		case 2://支付方式
			desc=selectedPayment==null?"":selectedPayment.getDesp();
			break;
		case 3:
		case 4:
			desc=selectedChoice==null?"":selectedChoice.getDesc();
			break;
		default:
			break;
		}
		return desc;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	/**
	 * Types 5 and 6 set nothing, so their title stays null and their icon is 0. Non-payment types
	 * also get icon 0.
	 */
	private void initPayType(int type) {
		String t=null;
		int resId=0;
		switch (type) {
		case 1:
			t=PluginUtils.context.getString(R.string.config_title_coupon);
			selectable=true;
			break;
		case 2:
			t=PluginUtils.context.getString(R.string.config_title_payment);
			selectable=false;
			break;
		case 3:
			t=PluginUtils.context.getString(R.string.config_title_delivery_time);
			selectable=true;
			break;
		case 4:
			t=PluginUtils.context.getString(R.string.config_title_invoice);
			selectable=true;
			break;
		case 5:
		case 6:
			break;
		case 10:
		    t=PluginUtils.context.getString(R.string.common_pay_wx);
		    payCode="wxpay";
		    payChannel="wxpay";
		    resId=R.drawable.icon_pay_wx;
			break;
		case 11:
	        t=PluginUtils.context.getString(R.string.common_pay_alipay);
	        payCode="alipaysecurity_v11";
	        payChannel="alipay";
	        resId=R.drawable.icon_pay_alipay;
			break;
		case 12:
			t=PluginUtils.context.getString(R.string.common_pay_mipay);
			payCode="micash_app";
			payChannel="mipay";
			resId=R.drawable.icon_pay_xm;
			break;
			
		case 13:
			t=PluginUtils.context.getString(R.string.common_pay_union);
			payCode="unionpaynative";
			payChannel="unionpay";
			resId=R.drawable.icon_pay_union;
	        break;

		default:
			// Throwing here makes the constructor fail for any type that is not listed.
			throw new RuntimeException("error pay type");
		}
		// The title is only assigned when a string was looked up, so types 5 and 6 leave it
		// unchanged.
		if(t!=null){
			title=t;
		}
		iconRes=resId;
	}
	public void setInstallments(int per){
		this.installments=per;
		// A value of 0 selects the "none available" text. Any other value is formatted into the
		// count text, for example 3.
		if(per==0){
			installmentText=PluginUtils.context.getString(R.string.coupon_none_available);
		}else{
			installmentText=PluginUtils.context.getString(R.string.coupon_available_count,per);
		}
	}
	public void setCoupon(CouponsBean coupon) {
		this.coupon= coupon;
	}
	public CouponsBean getCoupon() {
		return coupon;
	}
	public boolean hasCoupons(){
		return coupon!=null&&coupon.getList()!=null&&coupon.getList().size()>0;
	}
	public String getInstallmentText(){
		return installmentText;
	}
	

	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String[] getPaymentDescs(){
		if(paymentList==null){
			return null;
		}
		int size=paymentList.size();
		String[] ss=new String[size];
		for (int i = 0; i < size; i++) {
			ss[i]=paymentList.get(i).getDesp();
		}
		return ss;
	}
	/**
	 * The row becomes selectable only with two or more entries. The first checked entry becomes
	 * the selection. If none is checked, the earlier selection and index are kept.
	 */
	public void setPaymentList(List<PaymentBean> payments){
		paymentList=payments;
		if(payments!=null){
			selectable=payments.size()>1;
			int i=0;
			for (PaymentBean payment : payments) {
				if(payment.isChecked()){
					selectedPayment=payment;
					selectedIndex=i;
					break;
				}
				i++;
			}
		}
	}
	
	public PaymentBean getSelectedPayment() {
		return selectedPayment;
	}
	/**
	 * Every entry is unchecked before the chosen one is checked, so exactly one stays checked. The
	 * index must be in range. With no list set, a selection must already exist before the last
	 * line runs.
	 */
	public void selectPayment(int index) {
		if (paymentList!=null) {
			selectedPayment=paymentList.get(index);
			selectedIndex=index;
			for (PaymentBean payment : paymentList) {
				payment.setChecked(false);
			}
		}
		selectedPayment.setChecked(true);
	}
	
	public CartInfoChoiceBean getSelectedChoice() {
		return selectedChoice;
	}
	/**
	 * Follows the same steps as selectPayment, but over choiceList.
	 */
	public void selectChoice(int index) {
		if (choiceList!=null) {
			selectedChoice=choiceList.get(index);
			selectedIndex=index;
			for (CartInfoChoiceBean one : choiceList) {
				one.setChecked(false);
			}
		}
		selectedChoice.setChecked(true);
	}
	
	/**
	 * Follows the same rules as setPaymentList: two or more entries make the row selectable, and
	 * the first checked entry wins.
	 */
	public void setChoiceList(List<CartInfoChoiceBean> choices){
		choiceList=choices;
		if(choices!=null){
			selectable=choices.size()>1;
			int i=0;
			for (CartInfoChoiceBean one : choices) {
				if(one.isChecked()){
					selectedIndex=i;
					selectedChoice=one;
					break;
				}
				i++;
			}
		}
	}
	/**
	 * Returns null when no list is set, not an empty array.
	 */
	public String[] getChoiceDescs(){
		if(choiceList==null){
			return null;
		}
		int size=choiceList.size();
		String[] ss=new String[size];
		for (int i = 0; i < size; i++) {
			ss[i]=choiceList.get(i).getDesc();
		}
		return ss;
	}
	public void setInstallmentDesc(int installments,String desc) {
		// The title is overwritten with the formatted count, replacing the type's title. For types
		// 2 to 4, getDesc2 later replaces the desc set here.
		title = PluginUtils.context.getString(R.string.goods_count_format, installments);
		this.desc = desc;
	}
	
	public String getPayCode() {
		return payCode;
	}
	public String getPayChannel() {
		return payChannel;
	}
	public int getIconRes() {
		return iconRes;
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark= remark;
	}
	public int getInstallments() {
		return installments;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note= note;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle=subtitle;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setTag(String tag) {
		this.tag=tag;
	}
	public String getTag() {
		return tag;
	}

}
