/*
 * Holds a delivery-availability answer for a set of goods, parsed from the whole response object
 * rather than a sub-key. A bean or an item needs a no-product prompt when can_delivery is 0 or
 * is_cos is true. configNoProductBean narrows items to just those entries, so after it runs the
 * list holds only goods that need the prompt.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ProductDeliveryBean {
    @Expose
    private int can_delivery;
    @Expose
    private boolean is_cos;
    @Expose
    private List<ItemsBean> items;

    /**
     * Maps the root object itself; a syntax error is logged and gives null, so callers must
     * null-check.
     */
    public static ProductDeliveryBean parseProductDeliveryBean(JsonObject root, Gson gson) {
        ProductDeliveryBean result = null;
        try {
            result = gson.fromJson(root, ProductDeliveryBean.class);
        } catch (JsonSyntaxException e) {
            Log.e("youpin_cart", "Address parse error");
        }
        return result;
    }

    public int getCan_delivery() {
        return can_delivery;
    }

    public void setCan_delivery(int can_delivery) {
        this.can_delivery = can_delivery;
    }

    public boolean isIs_cos() {
        return is_cos;
    }

    public void setIs_cos(boolean is_cos) {
        this.is_cos = is_cos;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    private ArrayList<String> messages;

    /**
     * Builds a new list of the items that need the prompt and replaces items with it, leaving the
     * old list object untouched; a null items list stays null. For example, entries (can_delivery
     * 1, is_cos false), (0, false) and (1, true) leave only the last two. Running it again keeps
     * the same entries.
     */
    public void configNoProductBean(){
        if(items != null){
            ArrayList<ItemsBean> noProductBeanArrayList = new ArrayList<>(items.size());
            for(ItemsBean item:items){
                if(item.isNeedShowNoProductDialog()){
                    noProductBeanArrayList.add(item);
                }
            }
            items = noProductBeanArrayList;
        }
    }

    //是否显示无商品提醒窗 can_delivery = 0 或者 is_cos =true 显示提醒
    public boolean isNeedShowNoProductDialog() {
        // Looks only at the bean's top-level fields; per-item answers come from
        // ItemsBean.isNeedShowNoProductDialog.
        return can_delivery == 0 || is_cos;
    }

    /**
     * One good in the delivery answer; its no-product rule is the outer bean's rule, applied to
     * this item's own can_delivery and is_cos.
     */
    public static class ItemsBean {

        @Expose
        private int can_delivery;
        @Expose
        private int stock_num;
        @Expose
        private boolean is_cos;
        @Expose
        private int mihome_id;
        @Expose
        private String remark;
        @Expose
        private String goods_id;
        @Expose
        private String name;
        private String goodsImage; //gson解析不到的字段

        public boolean isNeedShowNoProductDialog(){
            return can_delivery == 0 || is_cos;
        }

        public int getCan_delivery() {
            return can_delivery;
        }

        public void setCan_delivery(int can_delivery) {
            this.can_delivery = can_delivery;
        }

        public int getStock_num() {
            return stock_num;
        }

        public void setStock_num(int stock_num) {
            this.stock_num = stock_num;
        }

        public boolean isIs_cos() {
            return is_cos;
        }

        public void setIs_cos(boolean is_cos) {
            this.is_cos = is_cos;
        }

        public int getMihome_id() {
            return mihome_id;
        }

        public void setMihome_id(int mihome_id) {
            this.mihome_id = mihome_id;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGoodsImage() {
            return goodsImage;
        }

        public void setGoodsImage(String goodsImage) {
            this.goodsImage = goodsImage;
        }
    }
}
