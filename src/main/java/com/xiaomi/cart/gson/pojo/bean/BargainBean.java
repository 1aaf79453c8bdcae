/*
 * Models one promotion ("bargain") entry of the cart response. parseBargainBean reads the
 * "bargains" object, whose keys identify each entry, and returns the entries as a list with each
 * key copied into barginKey. When the caller passes TypeAdapter.INSTANCE_GSON, cats and adapt go
 * through the StringMapBean adapter and selecInfo through the SelectInfoBean list adapter.
 * barginKey, barginDesp, salePriceDesp and fullName carry no @Expose and are filled on the client:
 * configBargain sets fullName and barginDesp, so it should run after parsing.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;
import com.xiaomi.cart.gson.pojo.adapter.TypeAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BargainBean {


    /**
     * Kept as numbers from the JSON; getGoodsId converts them to strings on each call.
     */
    @Expose
    private List<Long> goodsId;

    @Expose
    private StringMapBean cats;        // {categoryId, cid2, cid1}

    @Expose
    private String actId;             // # 活动id


    @Expose
    private String address_type;   // "1"

    @Expose
    private String area_id;        // "330700"


    @Expose
    private String bargain_name;   // "活动名称 | 至多可购买数量：1 | |已达上限"

    @Expose
    private String buy_limit;      // "至多可购买数量：1 | |已达上限"

    @Expose
    private String cartTTL;

    @Expose
    private String cat_id;         // 分类id

    @Expose
    private boolean checked;       // 服务端的选中

    @Expose
    private String commodity_id;   // 即 ddh ,\在商品端唯一
    @Expose
    private String goods_dealer;   // 供应商id，可能为空，展示采用

    @Expose
    private String goods_limit_buy;   // 至多可购买数量

    @Expose
    private String image_url;      // 图片地址

    @Expose
    private String is_alone_buy;   // 是否不支持活动，0不支持  1支持（活动品不支持，普通品支持）

    @Expose
    private String is_alone_sale;  // 是否可作为独立商品销售 ，1可以，2不可以.

    @Expose
    private boolean is_batched; // 是否为商品批次？

    @Expose
    private boolean is_checkout_bargain;   // 是否在结算页展示活动

    @Expose
    private boolean is_cos;        // 是否支持退货，越级非通用提

    @Expose
    private boolean is_on_sale;    // 是否正常在售，如果为false，不支持能购买，结算页展示已失效

    @Expose
    private boolean is_self_get;   // 是否支持自提

    @Expose
    private String market_price;   // "市场价"

    @Expose
    private int num;               // 1

    @Expose
    private String orderTTL;

    @Expose
    private String parent_itemId;

    @Expose
    private String price;          // 原价

    @Expose
    private int priority;  // 最终优先级

    @Expose
    private String product_brief;  // "品牌会黑呼吸灯",

    @Expose
    private String product_id;     // "100076037",

    @Expose
    private String product_name;   // 商品名称

    @Expose
    private String promotion_price;   // "夏日优惠",

    @Expose
    private String salePrice;         // 活动价


    @Expose
    private int maxnum;            // 最多购买数量

    @Expose
    private int sel_status;        // 选中状态

    @Expose
    private boolean selectable;     // 是否可被选

    @Expose
    private String short_name;     // 商品简称

    @Expose
    private String sku;            // "4809880203",

    @Expose
    private String style_name;     // "费用类别",

    @Expose
    private String style_value;    // "夏日优惠",

    @Expose
    private StringMapBean adapt;         // 相同类型的转换商品

    /**
     * The server sends this as an object keyed by id; under INSTANCE_GSON the registered adapter
     * flattens it into a list and drops the keys.
     */
    @Expose
    private List<SelectInfoBean> selecInfo;   // 选择信息


    @Expose
    private String way;            // 1 | 2 | 3
                                          // way 为枚举值，含义为
                                             // 1: 正常可以结算，
                                             // 2: 此活动最多购买一件，你购物袋已有，不可购买，
                                             // 3: 同一活动的商品不可同时购买）

    private String barginKey; // 保存键值用的barginKey
    // 相应的单价
    private CharSequence barginDesp;
    // 改行多少钱
    private String salePriceDesp;

    // 处理标题.
    private String fullName;

    // 解析 "bargains" 对象, 键保存为 barginKey.
    public static ArrayList<BargainBean> parseBargainBean(JsonObject jsonObject, Gson gson){
        // Returns null when "bargains" is missing, not an object, or fails to parse; parse
        // failures are logged.
        JsonElement jsonElement = jsonObject.get("bargains");
        if(jsonElement != null && jsonElement.isJsonObject()){
            try{
                // Parsing into a map first keeps each entry's key, which a plain list parse would
                // lose.
                Map<String, BargainBean> stringBargainBeanMap = gson.fromJson(jsonElement, TypeAdapter.BargainBeanType);
                ArrayList<BargainBean> bargainList = new ArrayList<BargainBean>(stringBargainBeanMap.size());
                String key;
                BargainBean bargain;
                // Example: {"bargains":{"k1":{..},"k2":{..}}} gives a two-item list whose
                // barginKey values are "k1" and "k2", in the map's iteration order.
                for(Iterator<String> iter = stringBargainBeanMap.keySet().iterator(); iter.hasNext(); ){
                    key = iter.next();
                    bargain = stringBargainBeanMap.get(key);
                    bargain.setBarginKey(key);
                    bargainList.add(bargain);
                }
                return bargainList;
            }catch (JsonSyntaxException e){
                Log.e("youpin_cart", "Bargain parse error");
            }
        }
        return null;
    }


    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }


    public String getAddress_type() {
        return address_type;
    }

    public void setAddress_type(String address_type) {
        this.address_type = address_type;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getBargain_name() {
        return bargain_name;
    }

    public void setBargain_name(String bargain_name) {
        this.bargain_name = bargain_name;
    }

    public String getBuy_limit() {
        return buy_limit;
    }

    public void setBuy_limit(String buy_limit) {
        this.buy_limit = buy_limit;
    }

    public String getCartTTL() {
        return cartTTL;
    }

    public void setCartTTL(String cartTTL) {
        this.cartTTL = cartTTL;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public StringMapBean getCats() {
        return cats;
    }

    public void setCats(StringMapBean cats) {
        this.cats = cats;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(String commodity_id) {
        this.commodity_id = commodity_id;
    }

    public String getGoods_dealer() {
        return goods_dealer;
    }

    public void setGoods_dealer(String goods_dealer) {
        this.goods_dealer = goods_dealer;
    }

    public String getGoods_limit_buy() {
        return goods_limit_buy;
    }

    public void setGoods_limit_buy(String goods_limit_buy) {
        this.goods_limit_buy = goods_limit_buy;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIs_alone_buy() {
        return is_alone_buy;
    }

    public void setIs_alone_buy(String is_alone_buy) {
        this.is_alone_buy = is_alone_buy;
    }

    public String getIs_alone_sale() {
        return is_alone_sale;
    }

    public void setIs_alone_sale(String is_alone_sale) {
        this.is_alone_sale = is_alone_sale;
    }

    public boolean isIs_batched() {
        return is_batched;
    }

    public void setIs_batched(boolean is_batched) {
        this.is_batched = is_batched;
    }

    public boolean isIs_checkout_bargain() {
        return is_checkout_bargain;
    }

    public void setIs_checkout_bargain(boolean is_checkout_bargain) {
        this.is_checkout_bargain = is_checkout_bargain;
    }

    public boolean isIs_cos() {
        return is_cos;
    }

    public void setIs_cos(boolean is_cos) {
        this.is_cos = is_cos;
    }

    public boolean isIs_on_sale() {
        return is_on_sale;
    }

    public void setIs_on_sale(boolean is_on_sale) {
        this.is_on_sale = is_on_sale;
    }

    public boolean isIs_self_get() {
        return is_self_get;
    }

    public void setIs_self_get(boolean is_self_get) {
        this.is_self_get = is_self_get;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getOrderTTL() {
        return orderTTL;
    }

    public void setOrderTTL(String orderTTL) {
        this.orderTTL = orderTTL;
    }

    public String getParent_itemId() {
        return parent_itemId;
    }

    public void setParent_itemId(String parent_itemId) {
        this.parent_itemId = parent_itemId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getProduct_brief() {
        return product_brief;
    }

    public void setProduct_brief(String product_brief) {
        this.product_brief = product_brief;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(String promotion_price) {
        this.promotion_price = promotion_price;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public int getSel_status() {
        return sel_status;
    }

    public void setSel_status(int sel_status) {
        this.sel_status = sel_status;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getStyle_name() {
        return style_name;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public String getStyle_value() {
        return style_value;
    }

    public void setStyle_value(String style_value) {
        this.style_value = style_value;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public StringMapBean getAdapt() {
        return adapt;
    }

    public void setAdapt(StringMapBean adapt) {
        this.adapt = adapt;
    }

    /**
     * Builds a new list on every call, so changes to the returned list do not reach the bean.
     * [123, 456] becomes ["123","456"]. When goodsId is null the result is null, not an empty
     * list.
     */
    public List<String> getGoodsId() {
        List<String> result = null;
        if(goodsId != null){
            result = new ArrayList<>(goodsId.size());
            for(Long i : goodsId) {
                result.add(String.valueOf(i));
            }
        }
        return result;
    }

    public void setGoodsId(List<Long> goodsId) {
        this.goodsId = goodsId;
    }

    public List<SelectInfoBean> getSelecInfo() {
        return selecInfo;
    }

    public void setSelecInfo(List<SelectInfoBean> selecInfo) {
        this.selecInfo = selecInfo;
    }

    /**
     * Set only by parseBargainBean; it stays null for beans built any other way.
     */
    public String getBarginKey() {
        return barginKey;
    }

    public void setBarginKey(String barginKey) {
        this.barginKey = barginKey;
    }

    /**
     * Accepts any CharSequence, so a caller may store styled text, while configBargain stores a
     * plain String.
     */
    public CharSequence getBarginDesp() {
        return barginDesp;
    }

    public void setBarginDesp(CharSequence barginDesp) {
        this.barginDesp = barginDesp;
    }

    /**
     * Nothing in this class derives this value; it holds only what a caller passes to the setter.
     */
    public String getSalePriceDesp() {
        return salePriceDesp;
    }

    public void setSalePriceDesp(String salePriceDesp) {
        this.salePriceDesp = salePriceDesp;
    }

    /**
     * Depends on selectable, bargain_name, price and salePrice from parsing, and on
     * PluginUtils.context for the tail text. When selectable, a null bargain_name is permanently
     * replaced with "". Otherwise fullName copies bargain_name, even if it is null.
     */
    public void configBargain(){
        // 处理title
        if(this.selectable){
            // 此处是可被选择
            if(this.bargain_name == null){
                this.bargain_name = "";
            }
            // Example: selectable with bargain_name "X" gives "X" followed by the
            // cart_pay_tips_tail resource text.
            this.fullName = this.bargain_name + PluginUtils.context.getString(R.string.cart_pay_tips_tail);
        }else{
            this.fullName = this.bargain_name;
        }

        // 如果不相同, 则显示. 否则, 不显示
        if(this.price!=null && !this.price.equals(this.salePrice)){
            // The comparison is a plain string comparison. price "99" with salePrice "79" sets
            // "99", but "99" against "99.00" also counts as different. When the values are equal
            // or price is null, barginDesp is left untouched, so a value from an earlier call or
            // setter survives.
            barginDesp = String.valueOf(price);
        }
    }

    /**
     * Null until configBargain or the setter has run.
     */
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }


}
