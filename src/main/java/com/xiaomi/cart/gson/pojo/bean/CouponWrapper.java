/*
 * Pairs a CouponsBean with an APIStatusInfoBean so both can be passed as one value; it has no
 * logic, and both fields stay null until set.
 */
package com.xiaomi.cart.gson.pojo.bean;

public class CouponWrapper {
    private CouponsBean couponsBean;
    private APIStatusInfoBean apiStatusInfoBean;

    public APIStatusInfoBean getApiStatusInfoBean() {
        return apiStatusInfoBean;
    }

    public void setApiStatusInfoBean(APIStatusInfoBean apiStatusInfoBean) {
        this.apiStatusInfoBean = apiStatusInfoBean;
    }

    public CouponsBean getCouponsBean() {
        return couponsBean;
    }

    public void setCouponsBean(CouponsBean couponsBean) {
        this.couponsBean = couponsBean;
    }
}
