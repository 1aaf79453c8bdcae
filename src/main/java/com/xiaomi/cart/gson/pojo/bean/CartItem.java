/*
 * Holds one cart entry; parseCartItem and parseMiJiaCartItem build lists of them with Gson from
 * the "items" or "props" array of a response object. Expose-annotated fields carry server data,
 * while the unannotated ones hold display text. Callers fill that text by calling
 * configDisplayPrice, configExpireDesp and configDiscountDesp, which format through string
 * resources on PluginUtils.context, and then read the matching getters. Type checks compare
 * showType with the SHOW_TYPE constants, and selection checks compare sel_status with the STATUS
 * constants. Some getters fill a null field from a fallback field and keep it, so their first call
 * changes state.
 */
package com.xiaomi.cart.gson.pojo.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;
import com.xiaomi.cart.viewbean.CartViewData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description:购物车商品bean
 */
public class CartItem implements Comparable<CartItem>{
    @Expose
    private String itemId;
    @Expose
    private long goodsId;
    @Expose
    private String gid;
    @Expose
    private int pid;
    /**
     * When false, isCartItemInValid reports the item invalid.
     */
    @Expose
    private boolean is_on_sale;
    /**
     * When true, isCartItemInValid reports the item invalid regardless of expiry.
     */
    @Expose
    private boolean is_cos;//是否为保税商品
    @Expose
    private String commodity_id;//保税商品的id
    @Expose
    private MerchantBean merchant;
    @Expose
    private PropertiesBean properties;
    /**
     * Sort key for compareTo; the separate addtime field below plays no part in ordering.
     */
    @Expose
    private int addTime;
    @Expose
    private int updateTime ;
    @Expose
    private int buy_limit;
    /**
     * isChecked treats 1 and 2 as checked, and isCheckedEnable treats 0 and 1 as selectable.
     */
    @Expose
    private int sel_status;//0-可供选择未选中，1-选中，2-不可供选择但是选中，3-不可供选择未选中

    @Expose
    private boolean mijia;

    @Expose
    private String is_alone_buy;

    @Expose
    private boolean is_alone_sale;
    @Expose
    private String product_id;//天猫商品id        --pay

    @Expose
    private String product_name;//--pay
    /**
     * Unix time in seconds: isExpired compares it with System.currentTimeMillis()/1000, and
     * configExpireDesp multiplies it by 1000 for Calendar.
     */
    @Expose
    private long cartTTL;
    @Expose
    private String orderTTL;
    @Expose
    private int addtime;
    @Expose
    private String iid;
    @Expose
    private Object coupon;
    @Expose
    private String origin;
    @Expose
    private String reduce;//可优惠的金额
    @Expose
    private String total;//商品总价
    /**
     * configDisplayPrice copies this into displayPrice.
     */
    @Expose
    private String subtotal;//优惠价格后的商品价格
    /**
     * Used for the count text only when configDisplayPrice is called with numIsNew false.
     */
    @Expose
    private int cnt;//<--商品件数(老版本字段)
    /**
     * Used for the count text when configDisplayPrice is called with numIsNew true.
     */
    @Expose
    private int num;//<--商品件数(新版字段)
    /**
     * Formatted with product_name into discountDesp by configDiscountDesp.
     */
    @Expose
    private int reduceTotal;//商品可优惠总金额
    @Expose
    private String name;
    @Expose
    private String img;
    @Expose
    private String gname;
    @Expose
    private String address_type;//水果快递地址选择的类型
    @Expose
    private boolean can_change_num;
    @Expose
    private boolean can_delete;
    /**
     * Compared against the SHOW_TYPE constants; null or empty counts as a normal item in
     * isNormalType.
     */
    @Expose
    private String showType;
    /**
     * isLimitBuy is true only for the value "2".
     */
    @Expose
    private String queue_buy;//排队购买
    @Expose
    private String image_url;

    /**
     * Also the fallback for getTotalPrice and the insurance check in isCanDelete.
     */
    @Expose
    private String price;//天猫商品对应的京东的价格，京东商品的自己的价格，是用在发送接口请求隐码上的

    @Expose
    private String promotion_price;//需要显示的单价

    @Expose
    private String market_price;//市场价

    /**
     * configDisplayPrice copies this into totalPrice.
     */
    @Expose
    private String salePrice;//单价

    @Expose
    private String stdPrice;//单价

    //代码里自己处理好的字段，购物车的最终显示
    private String displayPrice;
    //代码里自己处理好的字段，购物车的最终显示
    private String totalPrice;

    @Expose
    private String breduce_mssage;//优惠文本
    @Expose
    private String bgift_message;
    @Expose
    private String breduce_url;//优惠跳转链接
    @Expose
    private String bgift_url;//赠品跳转链接


    /**
     * Null until configDiscountDesp runs.
     */
    private String discountDesp;//优惠描述
    /**
     * Filled by configDisplayPrice or the setter.
     */
    private String displaySelCount;//数量描述信息
    /**
     * Set only by configExpireDesp, and left at its previous value when that method finds nothing
     * to show.
     */
    private String expireDesp;//隐藏倒计时描述信息

    @Expose
    private YouPinBargainBean bargains;

    //过期商品
    public final static String SHOW_TYPE_FCODE = "fcode";
    //保险类
    public final static String SHOW_TYPE_INSURANCE = "insurance";
    //赠品类
    public final static String SHOW_TYPE_GIFT = "gift";
    //砍价类
    public final static String SHOW_TYPE_BARGAIN = "bargain";
    //普通购买类
    public final static String SHOW_TYPE_BUY = "buy";
    //普通购买类
    public final static String SHOW_TYPE_BIGTAP = "bigtap";

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getStdPrice() {
        return stdPrice;
    }

    public void setStdPrice(String stdPrice) {
        this.stdPrice = stdPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * Falls back to name when product_name is null and stores that value, so configDiscountDesp,
     * which reads the field directly, sees the fallback only after this getter has run.
     */
    public String getProduct_name() {
        if(product_name == null) {
            product_name = name;
        }
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getBuy_limit() {
        return buy_limit;
    }

    public void setBuy_limit(int buy_limit) {
        this.buy_limit = buy_limit;
    }

    public int getSel_status() {
        return sel_status;
    }

    /**
     * Status 1 or 2, so an item stays checked even when its selection can no longer be changed
     * (status 2).
     */
    public boolean isChecked() {
        return sel_status == STATUS_ENABLE_CHECK || sel_status == STATUS_DISABLE_CHECK;
    }

    /**
     * Status 0 or 1; statuses 2 and 3 cannot be toggled.
     */
    public boolean isCheckedEnable() {
        return sel_status == STATUS_ENABLE_CHECK || sel_status == STATUS_ENABLE_UNCHECK;
    }

    public void setSel_status(int sel_status) {
        this.sel_status = sel_status;
    }

    public MerchantBean getMerchant() {
        return merchant;
    }

    public void setMerchant(MerchantBean merchant) {
        this.merchant = merchant;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public void setProperties(PropertiesBean properties) {
        this.properties = properties;
    }

    public int getAddTime() {
        return addTime;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public int getReduceTotal() {
        return reduceTotal;
    }

    public void setReduceTotal(int reduceTotal) {
        this.reduceTotal = reduceTotal;
    }

    public String getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(String commodity_id) {
        this.commodity_id = commodity_id;
    }

    public String getIs_alone_buy() {
        return is_alone_buy;
    }

    public void setIs_alone_buy(String is_alone_buy) {
        this.is_alone_buy = is_alone_buy;
    }

    public String getOrderTTL() {
        return orderTTL;
    }

    public void setOrderTTL(String orderTTL) {
        this.orderTTL = orderTTL;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getAddress_type() {
        return address_type;
    }

    public void setAddress_type(String address_type) {
        this.address_type = address_type;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    /**
     * Falls back to img when image_url is null and writes that back; null or empty is returned
     * unchanged.
     */
    public String getImage_url() {
        if (image_url == null) {
            image_url = img;
        }
        if (TextUtils.isEmpty(image_url)) {
            return image_url;
        }
        if (image_url != null && !image_url.startsWith("http")) {
            image_url = "http:" + image_url;
        }
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isIs_alone_sale() {
        return is_alone_sale;
    }

    public void setIs_alone_sale(boolean is_alone_sale) {
        this.is_alone_sale = is_alone_sale;
    }

    public boolean isIs_on_sale() {
        return is_on_sale;
    }

    public void setIs_on_sale(boolean is_on_sale) {
        this.is_on_sale = is_on_sale;
    }

    public boolean isIs_cos() {
        return is_cos;
    }

    public void setIs_cos(boolean is_cos) {
        this.is_cos = is_cos;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(String promotion_price) {
        this.promotion_price = promotion_price;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public long getCartTTL() {
        return cartTTL;
    }

    public void setCartTTL(long cartTTL) {
        this.cartTTL = cartTTL;
    }

    public boolean isCan_change_num() {
        return can_change_num;
    }

    public void setCan_change_num(boolean can_change_num) {
        this.can_change_num = can_change_num;
    }

    public boolean isCan_delete() {
        return can_delete;
    }

    public void setCan_delete(boolean can_delete) {
        this.can_delete = can_delete;
    }

    public boolean isMijia() {
        return mijia;
    }

    public void setMijia(boolean mijia) {
        this.mijia = mijia;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    /**
     * Returns price while totalPrice is unset and caches it; configDisplayPrice replaces it with
     * salePrice.
     */
    public String getTotalPrice() {
        if (totalPrice == null) {
            totalPrice = price;
        }
        return totalPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /*提供给非赠品与保险*/
    public boolean isNormalType() {
        // Covers buy, bigtap, fcode and a null or empty showType; gift, insurance, bargain and any
        // unrecognised value are not normal.
        return SHOW_TYPE_BUY.equals(showType) || SHOW_TYPE_BIGTAP.equals(showType) || isFcode() || TextUtils.isEmpty(showType);
    }

    /**
     * Normal items are always main; other types are main only without properties or without a
     * parent_itemId, e.g. a gift whose properties name a parent item is a child entry.
     */
    public boolean isMainItemType() {
        return isNormalType() || properties == null || TextUtils.isEmpty(properties.getParent_itemId());
    }

    public boolean isGiftType() {
        return SHOW_TYPE_GIFT.equals(showType);
    }

    /*是否是保险*/
    public boolean isInsurance() {
        return SHOW_TYPE_INSURANCE.equals(showType);
    }

    public boolean isBarginType() {
        return SHOW_TYPE_BARGAIN.equals(showType);
    }

    /*是否是过期商品*/
    public boolean isFcode() {
        return SHOW_TYPE_FCODE.equals(showType);
    }

    public String getDisplaySelCount() {
        return displaySelCount;
    }

    public void setDisplaySelCount(String displaySelCount) {
        this.displaySelCount = displaySelCount;
    }

    /**
     * Any one of expiry, is_cos or not being on sale makes the item invalid.
     */
    public boolean isCartItemInValid() {
        return isExpired() || is_cos || !is_on_sale;
    }

    /*cartTTL为0表示没有过期时间*/
    public boolean isExpired() {
        // Expired once cartTTL is at or before the current second; the != 0 test keeps 0 as no
        // expiry, while a negative value still counts as expired.
        return cartTTL <= System.currentTimeMillis() / 1000 && cartTTL != 0;
    }


    /**
     * Leaves expireDesp untouched when there is no expiry, the value is negative or the item has
     * already expired. fcode items show the absolute local expiry month, day, hour and minute,
     * with Calendar's zero-based MONTH shifted by one; other items show the time remaining.
     */
    public void configExpireDesp() {
        if (cartTTL <= 0 || isExpired()) {
            return;
        }
        if (isFcode()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cartTTL * 1000);
            expireDesp = PluginUtils.context.getString(R.string.timer_desp_expired_time, (1 + cal.get(Calendar.MONTH)), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        } else {
            // Seconds remaining, split into hours, minutes and leftover seconds; e.g. 4000 gives
            // hour 1, remainder 400, minute 6, second 40, so the hour-and-minute text is chosen.
            int leftTimer = (int) (cartTTL - System.currentTimeMillis() / 1000);
            int hour = leftTimer / 3600;
            int s = (leftTimer % 3600);
            int minute = (s / 60);
            int second = (s % 60);
            // Only hour 1 reaches this branch; with two hours or more left, no text is set at all.
            if (hour > 0 && hour < 2) {
                expireDesp = PluginUtils.context.getString(R.string.timer_format_desp, String.valueOf(hour), String.valueOf(minute));
            } else if (hour == 0 && minute >= 0) {
                // Rounds a last partial minute up, e.g. 45 seconds left shows 1 minute instead of
                // 0.
                if (second > 0 && minute == 0) {
                    minute = 1;
                }
                expireDesp = PluginUtils.context.getString(R.string.timer_format_desp_minute, String.valueOf(minute));
            }
        }
    }

    public String getExpireDesp() {
        return expireDesp;
    }

    /**
     * Gifts are never deletable, and insurance is not deletable when price is exactly "0"; the
     * result comes from showType and price, not from the can_delete field.
     */
    public boolean isCanDelete() {
        return !SHOW_TYPE_GIFT.equals(showType) && !(SHOW_TYPE_INSURANCE.equals(showType) && "0".equals(price));
    }

    /**
     * numIsNew chooses num over the older cnt for the count text; totalPrice becomes salePrice and
     * displayPrice becomes subtotal, overwriting anything getTotalPrice cached.
     */
    public void configDisplayPrice(boolean numIsNew) {
        int count = numIsNew ? num : cnt;
        totalPrice = salePrice;
        displayPrice = subtotal;
        displaySelCount = PluginUtils.context.getString(R.string.count, count);
    }

    /**
     * Passes this item to PropertiesBean.configInsuranceDesp; returns null without properties, so
     * callers must handle null.
     */
    public ArrayList<CartViewData> configPropertiesInfo() {
        if (properties != null) {
            return properties.configInsuranceDesp(this);
        }
        return null;
    }

    public void configDiscountDesp() {
        // Reads product_name directly, so it is null here unless Gson, the setter or an earlier
        // getProduct_name call filled it.
        discountDesp = PluginUtils.context.getString(R.string.discount_desp, product_name, reduceTotal);
    }

    public String getDiscountDesp() {
        return discountDesp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getReduce() {
        return reduce;
    }

    public void setReduce(String reduce) {
        this.reduce = reduce;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public Object getCoupon() {
        return coupon;
    }

    public void setCoupon(Object coupon) {
        this.coupon = coupon;
    }

    public int getAddtime() {
        return addtime;
    }

    public void setAddtime(int addtime) {
        this.addtime = addtime;
    }

    public String getQueue_buy() {
        return queue_buy;
    }

    public void setQueue_buy(String queue_buy) {
        this.queue_buy = queue_buy;
    }

    public boolean isLimitBuy() {
        return queue_buy != null && queue_buy.equals("2");
    }

    public String getBreduce_mssage() {
        return breduce_mssage;
    }

    public void setBreduce_mssage(String breduce_mssage) {
        this.breduce_mssage = breduce_mssage;
    }

    public String getBgift_message() {
        return bgift_message;
    }

    public void setBgift_message(String bgift_message) {
        this.bgift_message = bgift_message;
    }

    @Override
    public int compareTo(@NonNull CartItem another) {
        // Descending by addTime so the newest comes first: an item with addTime 200 compared with
        // one at 100 returns 100 - 200, which is negative, so it sorts ahead.
        return another.addTime - addTime;
    }

    /**
     * Returns null when "items" is missing or not an array, or when Gson throws
     * JsonSyntaxException, which is logged instead of rethrown; callers must check for null.
     */
    public static List<CartItem> parseCartItem(JsonObject result,Gson gson) {
        JsonElement elements = result.get("items");
        if(elements != null && elements.isJsonArray()) {
            JsonArray array = elements.getAsJsonArray();
            // The anonymous TypeToken subclass keeps the generic List<CartItem> type that erasure
            // would drop from a class literal.
            Type listType = new TypeToken<List<CartItem>>() {}.getType();
            try {
                List<CartItem> list = gson.fromJson(array, listType);
                return list;
            } catch (JsonSyntaxException e) {
                Log.e("youpin_cart","CartItem parse error");
            }
        }
        return null;
    }


    /**
     * Identical to parseCartItem except that it reads the "props" member, with the same null
     * returns.
     */
    public static List<CartItem> parseMiJiaCartItem(JsonObject result,Gson gson) {
        JsonElement elements = result.get("props");
        if(elements != null && elements.isJsonArray()) {
            JsonArray array = elements.getAsJsonArray();
            Type listType = new TypeToken<List<CartItem>>() {}.getType();
            try {
                List<CartItem> list = gson.fromJson(array, listType);
                return list;
            } catch (JsonSyntaxException e) {
                Log.e("youpin_cart","CartItem parse error");
            }
        }
        return null;
    }

    public String getBreduce_url() {
        return breduce_url;
    }

    public void setBreduce_url(String breduce_url) {
        this.breduce_url = breduce_url;
    }

    public String getBgift_url() {
        return bgift_url;
    }

    public void setBgift_url(String bgift_url) {
        this.bgift_url = bgift_url;
    }

    public YouPinBargainBean getBargains() {
        return bargains;
    }

    public void setBargains(YouPinBargainBean bargains) {
        this.bargains = bargains;
    }

    /**
     * Values of sel_status: the first word of each name says whether selection can change, and the
     * second whether the item is checked.
     */
    public static final int STATUS_ENABLE_CHECK = 1;
    public static final int STATUS_ENABLE_UNCHECK = 0;
    public static final int STATUS_DISABLE_CHECK = 2;
    public static final int STATUS_DISABLE_UNCHECK = 3;
}
