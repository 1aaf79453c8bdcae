/*
 * Holds a page of coupons plus their total, read from one of three JSON keys of a response, and
 * lets the bean travel between Android components as a Parcel. A static parse method picks the
 * key, Gson fills the list and total, and the caller then stamps a merchant id onto the bean and
 * every coupon through configMerchantId. Each Coupon answers usability questions from its
 * status_desc text and carries a checked flag set by the UI. Both classes write and read their
 * Parcel fields in one fixed order, which the matching constructor must mirror.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class CouponsBean implements Parcelable {

    @Expose
    private ArrayList<Coupon> list;
    @Expose
    private int total;

    /**
     * Not filled from JSON by the parsers below; it is set through configMerchantId or
     * setMerchantId and survives parceling.
     */
    private String merchantId;

    /**
     * Reads the object under "coupons". A missing key gives null from Gson, and a syntax error is
     * logged and also yields null, so callers must null-check.
     */
    public static CouponsBean parseCouponsBean(JsonObject root, Gson gson) {
        CouponsBean couponsBean = null;
        JsonElement jeCoupons = root.get("coupons");
        try {
            couponsBean = gson.fromJson(jeCoupons, CouponsBean.class);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "CouponsBean parse error");
        }
        return couponsBean;
    }

    /**
     * Works like parseCouponsBean but reads the "data" key, and returns null on a missing key or a
     * parse failure.
     */
    public static CouponsBean parseCouponsBeanByData(JsonObject root, Gson gson) {
        CouponsBean bean = null;
        JsonElement data = root.get("data");
        try {
            bean = gson.fromJson(data, CouponsBean.class);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "CouponsBean parse error");
        }
        return bean;
    }

    // Parse CouponsBean from coupon_list
    public static CouponsBean parseCouponsBeanByCouponListForMi(JsonObject root, Gson gson) {
        // Returns null on a missing key or a parse failure, like the two parsers above.
        CouponsBean bean = null;
        JsonElement coupon_list = root.get("coupon_list");
        try {
            bean = gson.fromJson(coupon_list, CouponsBean.class);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "CouponsBean parse error");
        }
        return bean;
    }

    public ArrayList<Coupon> getList() {
        return list;
    }

    public void setList(ArrayList<Coupon> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Stores the id and copies it onto every coupon already in the list, so it must run after
     * parsing; coupons added to the list later keep their own merchantId. With a null or empty
     * list only the bean's own field changes.
     */
    public void configMerchantId(String mId) {
        this.merchantId = mId;
        if (list != null && list.size() > 0) {
            for (Coupon coupon : list) {
                coupon.setMerchantId(mId);
            }
        }
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is list, total, merchantId; the Parcel constructor reads in exactly this
     * order, so reordering or adding a field on one side only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeInt(this.total);
        dest.writeString(this.merchantId);
    }

    public CouponsBean() {

    }

    protected CouponsBean(Parcel in) {
        // createTypedArrayList rebuilds each element through Coupon.CREATOR to match
        // writeTypedList above, and a list written as null comes back as null.
        this.list = in.createTypedArrayList(Coupon.CREATOR);
        this.total = in.readInt();
        this.merchantId = in.readString();
    }

    public static final Parcelable.Creator<CouponsBean> CREATOR = new Parcelable.Creator<CouponsBean>() {
        @Override
        public CouponsBean createFromParcel(Parcel source) {
            return new CouponsBean(source);
        }

        @Override
        public CouponsBean[] newArray(int size) {
            return new CouponsBean[size];
        }
    };

    /**
     * One coupon entry. The JSON fields map by name, while isChecked and merchantId are set in
     * code rather than by the parsers, yet both are still carried across parceling.
     */
    public static class Coupon implements Parcelable {

        @Expose
        private String coupon_id;
        @Expose
        private int status;
        @Expose
        private String status_desc;
        @Expose
        private int start_time;
        @Expose
        private int end_time;
        @Expose
        private String name_desc;
        @Expose
        private String scope_desc;
        @Expose
        private String value_desc;
        @Expose
        private String target;

        @Expose
        private String code; //领取兑换码

        private boolean isChecked; // 当前优惠券是否被选中
        private String merchantId;

        public String getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(String coupon_id) {
            this.coupon_id = coupon_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStatus_desc() {
            return status_desc;
        }

        public void setStatus_desc(String status_desc) {
            this.status_desc = status_desc;
        }

        public int getStart_time() {
            return start_time;
        }

        public void setStart_time(int start_time) {
            this.start_time = start_time;
        }

        public int getEnd_time() {
            return end_time;
        }

        public void setEnd_time(int end_time) {
            this.end_time = end_time;
        }

        public String getName_desc() {
            return name_desc;
        }

        public void setName_desc(String name_desc) {
            this.name_desc = name_desc;
        }

        public String getScope_desc() {
            return scope_desc;
        }

        public void setScope_desc(String scope_desc) {
            this.scope_desc = scope_desc;
        }

        public String getValue_desc() {
            return value_desc;
        }

        public void setValue_desc(String value_desc) {
            this.value_desc = value_desc;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getMerchantId() {
            return this.merchantId;
        }

        /**
         * Usability depends only on status_desc, never on the numeric status or the time fields:
         * "avaliable", "unused" and "code" give true; "expired", "used", any other text and null
         * give false. For example, status_desc "code" returns true, while "Unused" returns false
         * because the comparison is case-sensitive.
         */
        public boolean isCouponCanUse() {
            boolean isCouponCanUse = false;
            if ("avaliable".equals(status_desc) || "unused".equals(status_desc) || "code".equals(status_desc)) {
                isCouponCanUse = true;
            } else if ("expired".equals(status_desc)) {
                isCouponCanUse = false;
            } else if ("used".equals(status_desc)) {
                isCouponCanUse = false;
            }
            return isCouponCanUse;
        }

        /**
         * Exact, case-sensitive match on status_desc; a null status_desc gives false here and in
         * isCouponExpired.
         */
        public boolean isCouponUsed() {
            return "used".equals(status_desc);
        }

        public boolean isCouponExpired() {
            return "expired".equals(status_desc);
        }

        public void setMerchantId(String mId) {
            this.merchantId = mId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes twelve values in a fixed order. isChecked goes out as the int 1 or 0, and code
         * comes last, so the constructor below must read code last as well.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.coupon_id);
            dest.writeInt(this.status);
            dest.writeString(this.status_desc);
            dest.writeInt(this.start_time);
            dest.writeInt(this.end_time);
            dest.writeString(this.name_desc);
            dest.writeString(this.scope_desc);
            dest.writeString(this.value_desc);
            dest.writeString(this.target);
            dest.writeInt(this.isChecked ? 1 : 0);
            dest.writeString(this.merchantId);

            dest.writeString(this.code);
        }

        public Coupon() {
        }

        protected Coupon(Parcel in) {
            this.coupon_id = in.readString();
            this.status = in.readInt();
            this.status_desc = in.readString();
            this.start_time = in.readInt();
            this.end_time = in.readInt();
            this.name_desc = in.readString();
            this.scope_desc = in.readString();
            this.value_desc = in.readString();
            this.target = in.readString();
            // Only the int 1 restores true; any other value gives false.
            this.isChecked = in.readInt() == 1;
            this.merchantId = in.readString();

            this.code = in.readString();
        }

        public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
            @Override
            public Coupon createFromParcel(Parcel source) {
                return new Coupon(source);
            }

            @Override
            public Coupon[] newArray(int size) {
                return new Coupon[size];
            }
        };

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {

            this.code = code;

        }
    }

}
