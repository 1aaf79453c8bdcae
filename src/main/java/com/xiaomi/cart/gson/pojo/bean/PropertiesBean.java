/*
 * Holds the extra properties of one cart item as mapped from JSON by Gson, and turns its insurance
 * entries into insurance rows for the cart list. The @Expose strings and the insurance list are
 * filled from the response. shipment and waterTap have no @Expose, so a Gson built to exclude
 * unannotated fields leaves them to the setters. configInsuranceDesp reads the insurance list and
 * wraps the entries that qualify in CartViewData rows tied to the given cart item.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.viewbean.CartViewData;

import java.util.ArrayList;
import java.util.List;

public class PropertiesBean {

    @Expose
    private String activityPostFree;

    @Expose
    private String actId;

    @Expose
    private String benefitId;

    @Expose
    private String parent_itemId;

    @Expose
    private String source;

    /**
     * Read only by configInsuranceDesp; entries stay owned by this bean, and the rows built from
     * them point at the same objects.
     */
    @Expose
    private List<InsuranceBean> insurance;

    private ShipmentBean shipment;
    private WaterTapBean waterTap;

    public String getActivityPostFree() {
        return activityPostFree;
    }

    public void setActivityPostFree(String activityPostFree) {
        this.activityPostFree = activityPostFree;
    }

    public ShipmentBean getShipment() {
        return shipment;
    }

    public void setShipment(ShipmentBean shipment) {
        this.shipment = shipment;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public WaterTapBean getWaterTap() {
        return waterTap;
    }

    public void setWaterTap(WaterTapBean waterTap) {
        this.waterTap = waterTap;
    }

    public List<InsuranceBean> getInsurance() {
        return insurance;
    }

    public void setInsurance(List<InsuranceBean> insurance) {
        this.insurance = insurance;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(String benefitId) {
        this.benefitId = benefitId;
    }

    public String getParent_itemId() {
        return parent_itemId;
    }

    public void setParent_itemId(String parent_itemId) {
        this.parent_itemId = parent_itemId;
    }

    /**
     * Returns null when insurance is null or empty, but an empty list when entries exist and none
     * qualify, so callers must handle both. Example: entries with itemId "123", with price "0",
     * and with empty itemId and price "99" yield a single row for the third.
     */
    public ArrayList<CartViewData> configInsuranceDesp(CartItem cartItem) {
        ArrayList<CartViewData> cartViewDataList = null;
        if (insurance != null && insurance.size() > 0) {
            // Sized to the whole insurance list, since at most every entry becomes one row.
            cartViewDataList = new ArrayList<>(insurance.size());
            for (InsuranceBean insuranceBean : insurance) {
                // only insurance without an item id and with a non-zero price is shown
                if (!TextUtils.isEmpty(insuranceBean.getItemId()) || "0".equals(insuranceBean.getPrice())) {
                    // The price test is an exact string match, so only the literal "0" is skipped
                    // here.
                    continue;
                }
                // Called before wrapping so the row's insurance already carries its extra
                // description; this changes the shared bean in place.
                insuranceBean.makeExtraDesp();
                CartViewData cartViewData = new CartViewData();
                cartViewData.setCartItem(cartItem);
                cartViewData.setInsurance(insuranceBean);
                // Marks the row as an insurance row so the list renders it with the insurance view
                // type.
                cartViewData.setViewType(Constants.VIEW_TYPE_INSURANCE);
                cartViewDataList.add(cartViewData);
            }
        }
        return cartViewDataList;
    }
}
