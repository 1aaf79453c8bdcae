// Stands in for the shop's server: a small in-memory replacement, in-process, that the host
// stand-in's requests reach. It reads its data file (ShopData) at start, keeps the cart, stock,
// used coupons and orders as state, and computes every answer from them. Paying is billing: it
// answers with the pay method and pay JSON and never marks an order paid.
package com.xiaomi.stub.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers have the envelope {"code": 0, "message": "ok", "data": {...}}; a failure has a non-zero
 * code and a readable message (codes: the ERR_* constants). Cart answers carry the whole cart,
 * order and pay answers a "data" object with "pay"; other failures carry no data.
 */
public class ShopServer {

    /** System property naming the data file; relative paths start at the working directory. */
    public static final String DATA_PROPERTY = "shop.data";
    public static final String DEFAULT_DATA = "stubs/shop-data.json";

    public static final int ERR_UNKNOWN_REQUEST = 404;
    public static final int ERR_BAD_REQUEST = 1001;
    public static final int ERR_UNKNOWN_ITEM = 2001;
    public static final int ERR_UNKNOWN_PRODUCT = 2002;
    public static final int ERR_OVER_STOCK = 2003;
    public static final int ERR_BAD_COUNT = 2004;
    public static final int ERR_NOT_ON_SALE = 2005;
    public static final int ERR_OFFER = 2006;
    public static final int ERR_EMPTY_SELECTION = 3001;
    public static final int ERR_UNKNOWN_ADDRESS = 3002;
    public static final int ERR_INVALID_SELECTION = 3003;
    public static final int ERR_INVOICE_TITLE = 3004;
    public static final int ERR_UNKNOWN_COUPON = 4001;
    public static final int ERR_COUPON_UNUSABLE = 4002;
    public static final int ERR_COUPON_NOT_APPLY = 4003;
    public static final int ERR_UNKNOWN_ORDER = 5001;
    public static final int ERR_PAY_METHOD = 5002;

    /** A refused request; code and message go back in the envelope. */
    private static class ShopException extends Exception {
        final int code;

        ShopException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One cart line. Children (add-on goods, services) hang under a main line's itemId. */
    private static class Line {
        String itemId;
        ShopData.Product product;
        int num;
        boolean selected;
        String parentItemId;
        String showType;
        long unitPrice;
        long unitReduce;
        String actId;
        String bargainKey;
        long addTime;
    }

    /** The goods of one merchant in a checkout, priced. */
    private static class Group {
        ShopData.Merchant merchant;
        List<Line> lines = new ArrayList<>();
        int units;
        long goods;
        long reduce;
        long postage;
        long discount;
        ShopData.Coupon coupon;

        long pay() {
            return goods - reduce - discount + postage;
        }
    }

    private static class Order {
        String id;
        long amount;
        String subject;
    }

    private static ShopServer sInstance;

    private final ShopData data;
    private final LinkedHashMap<String, Line> cart = new LinkedHashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Set<String> usedCoupons = new HashSet<>();
    private final LinkedHashMap<String, Order> orders = new LinkedHashMap<>();
    private int orderSeq;
    private volatile boolean offline;

    public static synchronized ShopServer instance() {
        if (sInstance == null) {
            String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
            try {
                sInstance = new ShopServer(ShopData.load(path));
            } catch (IOException e) {
                throw new IllegalStateException("cannot load shop data " + path, e);
            }
        }
        return sInstance;
    }

    /** Drops all state (cart, stock, orders, used coupons, offline) and reloads the data file. */
    public static synchronized void reset() {
        sInstance = null;
        instance();
    }

    /** When offline every request fails with an IOException, as a server that is down. */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    private ShopServer(ShopData data) {
        this.data = data;
        for (ShopData.Product p : data.products.values()) {
            stock.put(p.pid, p.stock);
        }
        for (ShopData.Coupon c : data.coupons) {
            if (c.used) {
                usedCoupons.add(c.id);
            }
        }
        for (JsonObject o : data.cart) {
            ShopData.Product p = data.products.get(o.get("pid").getAsInt());
            if (p != null) {
                Line line = newLine(p, p.pid + "_" + p.goodsId, o.has("num") ? o.get("num").getAsInt() : 1);
                line.selected = !o.has("selected") || o.get("selected").getAsBoolean();
                cart.put(line.itemId, line);
            }
        }
    }

    public synchronized JsonObject handle(String model, String action, JsonObject params) throws IOException {
        if (offline) {
            throw new IOException("shop server is down");
        }
        JsonObject p = params != null ? params : new JsonObject();
        String request = model + "/" + action;
        try {
            switch (request) {
                case "Cart/GetList":
                    return ok(cartData());
                case "Cart/Add":
                    add(p);
                    return ok(cartData());
                case "Cart/Edit":
                    edit(p);
                    return ok(cartData());
                case "Cart/Sel":
                    select(p);
                    return ok(cartData());
                case "Cart/Del":
                    delete(p);
                    return ok(cartData());
                case "Cart/Flush":
                    cart.clear();
                    return ok(cartData());
                case "Cart/MiCheckout":
                    return ok(miCheckout(p));
                case "Cart/Checkout":
                    return ok(merchantCheckout(p));
                case "Cart/Submit":
                    return ok(submitCart(p));
                case "Order/Checkout":
                    return ok(quickCheckout(p));
                case "Order/Couponv2":
                    return ok(quickCoupons(p));
                case "Order/SubmitV2":
                    return ok(submitQuick(p));
                case "Pay/Bankgo":
                    return ok(bankgo(p));
                case "Couponv2/GetValidList":
                    return ok(validCoupons());
                case "Couponv2/GetInvalidList":
                    return ok(invalidCoupons(p));
                case "Address/GetView":
                    return ok(addressView(p));
                case "Address/CartDelivery":
                    return ok(delivery(p));
                case "RecommendInfo/GetProductRecommend":
                    return ok(recommend(p));
                default:
                    throw new ShopException(ERR_UNKNOWN_REQUEST, "未知的请求 " + request);
            }
        } catch (ShopException e) {
            JsonObject root = envelope(e.code, e.getMessage());
            if ("Cart".equals(model) && !action.endsWith("Checkout") && !"Submit".equals(action)) {
                // The cart stays as it was; its parser reads it, the helper shows the message.
                root.add("data", cartData());
            }
            return root;
        }
    }

    public synchronized JsonObject handlePath(String path, JsonObject params) throws IOException {
        if (offline) {
            throw new IOException("shop server is down");
        }
        if (path != null && path.startsWith("/shopv3/config")) {
            // The pre-sale parser reads "presale" from the answer's root.
            JsonObject config = new JsonObject();
            config.add("presale", data.presale.deepCopy());
            JsonObject root = ok(config);
            root.add("presale", data.presale.deepCopy());
            return root;
        }
        return envelope(ERR_UNKNOWN_REQUEST, "未知的请求 " + path);
    }

    // ------------------------------------------------------------------ cart

    private Line newLine(ShopData.Product p, String itemId, int num) {
        Line line = new Line();
        line.itemId = itemId;
        line.product = p;
        line.num = num;
        line.selected = true;
        line.showType = "buy";
        line.unitPrice = p.price;
        line.unitReduce = p.reduce;
        line.addTime = System.currentTimeMillis() / 1000;
        return line;
    }

    private boolean sellable(ShopData.Product p) {
        return p.onSale && !p.expired && stock.get(p.pid) > 0;
    }

    private boolean valid(Line line) {
        if (!sellable(line.product)) {
            return false;
        }
        Line parent = line.parentItemId == null ? null : cart.get(line.parentItemId);
        return parent == null || sellable(parent.product);
    }

    /** Children follow their main line's selection. */
    private boolean selected(Line line) {
        Line parent = line.parentItemId == null ? null : cart.get(line.parentItemId);
        return parent != null ? parent.selected : line.selected;
    }

    private boolean counted(Line line) {
        return valid(line) && selected(line);
    }

    /** Main lines in the order added, each followed by its children. */
    private List<Line> orderedLines() {
        List<Line> list = new ArrayList<>();
        for (Line main : cart.values()) {
            if (main.parentItemId == null) {
                list.add(main);
                for (Line child : cart.values()) {
                    if (main.itemId.equals(child.parentItemId)) {
                        list.add(child);
                    }
                }
            }
        }
        return list;
    }

    private void add(JsonObject p) throws ShopException {
        String pid = str(p, "pid");
        if (pid == null) {
            throw new ShopException(ERR_BAD_REQUEST, "缺少商品");
        }
        String promotion = str(p, "promotion_id");
        if (promotion != null) {
            // Add-on goods: "pid" carries the offer's goods id.
            addOffer(pid, promotion);
            return;
        }
        ShopData.Product product = lookup(pid);
        if (product == null) {
            throw new ShopException(ERR_UNKNOWN_PRODUCT, "商品不存在");
        }
        if (!product.onSale || product.expired) {
            throw new ShopException(ERR_NOT_ON_SALE, "商品已下架");
        }
        // "consumption" is the quantity the callers pass ("1"); anything else counts as one.
        int qty = 1;
        String consumption = str(p, "consumption");
        if (consumption != null && consumption.matches("\\d+") && Integer.parseInt(consumption) > 0) {
            qty = Integer.parseInt(consumption);
        }
        String parentId = str(p, "parent_itemId");
        if (parentId != null) {
            Line parent = cart.get(parentId);
            if (parent == null || parent.parentItemId != null) {
                throw new ShopException(ERR_UNKNOWN_ITEM, "购物车中没有该主商品");
            }
            if (!valid(parent)) {
                throw new ShopException(ERR_NOT_ON_SALE, "主商品已失效");
            }
            for (ShopData.Offer offer : data.offers) {
                // An add-on offer listed under the line itself.
                if ("item".equals(offer.kind) && offer.parentPid == parent.product.pid && offer.goods.contains(product)) {
                    addOfferLine(offer, product, parent);
                    return;
                }
            }
            // Otherwise one of the line's services, such as an extended warranty.
            if (!parent.product.services.contains(product.pid)) {
                throw new ShopException(ERR_OFFER, "该商品不能与此商品搭配购买");
            }
            String itemId = parentId + "_" + product.pid;
            if (cart.containsKey(itemId)) {
                throw new ShopException(ERR_OFFER, "该商品已加入，最多可购买 1 件");
            }
            if (stock.get(product.pid) < 1) {
                throw new ShopException(ERR_OVER_STOCK, "库存不足");
            }
            Line line = newLine(product, itemId, 1);
            line.parentItemId = parentId;
            line.showType = "buy".equals(product.showType) ? "insurance" : product.showType;
            line.unitReduce = 0;
            cart.put(itemId, line);
            return;
        }
        if (!product.aloneSale) {
            throw new ShopException(ERR_NOT_ON_SALE, "该商品不单独销售");
        }
        String itemId = product.pid + "_" + product.goodsId;
        Line line = cart.get(itemId);
        int num = (line == null ? 0 : line.num) + qty;
        checkCount(product, num);
        if (line == null) {
            line = newLine(product, itemId, num);
            cart.put(itemId, line);
        } else {
            line.num = num;
            line.selected = true;
        }
    }

    private void addOffer(String goodsId, String actId) throws ShopException {
        ShopData.Offer offer = null;
        for (ShopData.Offer o : data.offers) {
            if (o.actId.equals(actId)) {
                offer = o;
            }
        }
        if (offer == null) {
            throw new ShopException(ERR_OFFER, "加价购活动不存在");
        }
        ShopData.Product goods = null;
        for (ShopData.Product g : offer.goods) {
            if (String.valueOf(g.goodsId).equals(goodsId)) {
                goods = g;
            }
        }
        if (goods == null) {
            throw new ShopException(ERR_UNKNOWN_PRODUCT, "该商品不在此加价购活动中");
        }
        Line parent = offerParent(offer);
        if (parent == null) {
            throw new ShopException(ERR_OFFER, "请先将主商品加入购物车");
        }
        addOfferLine(offer, goods, parent);
    }

    private void addOfferLine(ShopData.Offer offer, ShopData.Product goods, Line parent) throws ShopException {
        String key = bargainKey(offer, parent);
        if (offerCount(key) >= offer.maxNum) {
            throw new ShopException(ERR_OFFER, "此活动最多购买 " + offer.maxNum + " 件，购物车中已有");
        }
        if (!sellable(goods)) {
            throw new ShopException(ERR_NOT_ON_SALE, "商品已下架或售罄");
        }
        Line line = newLine(goods, goods.goodsId + "_" + key, 1);
        line.parentItemId = parent.itemId;
        line.showType = "bargain";
        line.unitPrice = offer.salePrice;
        line.unitReduce = 0;
        line.actId = offer.actId;
        line.bargainKey = key;
        cart.put(line.itemId, line);
    }

    /** A pid, or else a goods id (the service page may pass either). */
    private ShopData.Product lookup(String id) throws ShopException {
        if (!id.matches("\\d{1,18}")) {
            throw new ShopException(ERR_BAD_REQUEST, "参数错误：pid");
        }
        long n = Long.parseLong(id);
        ShopData.Product p = n <= Integer.MAX_VALUE ? data.products.get((int) n) : null;
        return p != null ? p : data.productsByGoodsId.get(n);
    }

    /** The valid main line an offer hangs under, or null when its product is not in the cart. */
    private Line offerParent(ShopData.Offer offer) {
        for (Line line : cart.values()) {
            if (line.parentItemId == null && line.product.pid == offer.parentPid && valid(line)) {
                return line;
            }
        }
        return null;
    }

    private static String bargainKey(ShopData.Offer offer, Line parent) {
        return offer.actId + "_" + parent.itemId;
    }

    private int offerCount(String key) {
        int n = 0;
        for (Line line : cart.values()) {
            if (key.equals(line.bargainKey)) {
                n++;
            }
        }
        return n;
    }

    private void checkCount(ShopData.Product product, int num) throws ShopException {
        if (num < 1) {
            throw new ShopException(ERR_BAD_COUNT, "数量至少为 1 件");
        }
        int left = stock.get(product.pid);
        if (num > left) {
            throw new ShopException(ERR_OVER_STOCK, "库存不足，最多可购买 " + left + " 件");
        }
        if (num > product.buyLimit) {
            throw new ShopException(ERR_BAD_COUNT, "每人限购 " + product.buyLimit + " 件");
        }
    }

    private void edit(JsonObject p) throws ShopException {
        Line line = cart.get(str(p, "itemId"));
        if (line == null) {
            throw new ShopException(ERR_UNKNOWN_ITEM, "购物车中没有该商品");
        }
        if (line.parentItemId != null) {
            throw new ShopException(ERR_BAD_COUNT, "该商品不能修改数量");
        }
        if (!valid(line)) {
            throw new ShopException(ERR_NOT_ON_SALE, "商品已失效");
        }
        int num = parseInt(str(p, "num"), "num");
        checkCount(line.product, num);
        line.num = num;
    }

    private void select(JsonObject p) throws ShopException {
        // The id list comes as JSON text ("[\"a\",\"b\"]"); a real array is taken too.
        JsonElement list = p.get("sel_itemid_list");
        JsonArray ids;
        try {
            if (list != null && list.isJsonPrimitive()) {
                list = JsonParser.parseString(list.getAsString());
            }
            ids = list != null && list.isJsonArray() ? list.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            ids = null;
        }
        if (ids == null || ids.size() == 0) {
            throw new ShopException(ERR_BAD_REQUEST, "请选择商品");
        }
        boolean select = parseInt(str(p, "sel_status"), "sel_status") == 1;
        List<Line> lines = new ArrayList<>();
        for (JsonElement id : ids) {
            Line line = cart.get(id.getAsString());
            if (line == null) {
                throw new ShopException(ERR_UNKNOWN_ITEM, "购物车中没有该商品");
            }
            lines.add(line);
        }
        for (Line line : lines) {
            // Goods that cannot be bought can only be unselected.
            line.selected = select && valid(line);
        }
    }

    private void delete(JsonObject p) throws ShopException {
        List<String> ids = new ArrayList<>();
        JsonElement array = p.get("itemIds");
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                ids.add(e.getAsString());
            }
        } else if (str(p, "itemId") != null) {
            ids.add(str(p, "itemId"));
        }
        if (ids.isEmpty()) {
            throw new ShopException(ERR_BAD_REQUEST, "请选择要删除的商品");
        }
        for (String id : ids) {
            if (!cart.containsKey(id)) {
                throw new ShopException(ERR_UNKNOWN_ITEM, "购物车中没有该商品");
            }
        }
        for (String id : ids) {
            removeLine(id);
        }
    }

    /** Removes a line and the children under it. */
    private void removeLine(String itemId) {
        cart.remove(itemId);
        Iterator<Line> it = cart.values().iterator();
        while (it.hasNext()) {
            if (itemId.equals(it.next().parentItemId)) {
                it.remove();
            }
        }
    }

    /** GetList's data: CartInfo fields, "items", "appConfig", "bargains", "postFeeMap". */
    private JsonObject cartData() {
        int units = 0;
        int selUnits = 0;
        int miSelUnits = 0;
        int mijiaSelUnits = 0;
        long goods = 0;
        long reduce = 0;
        long selGoods = 0;
        long selReduce = 0;
        long miSel = 0;
        long mijiaSel = 0;
        Map<Integer, Long> selByMerchant = new LinkedHashMap<>();
        JsonArray items = new JsonArray();
        for (Line line : orderedLines()) {
            items.add(itemJson(line, valid(line), selected(line)));
            units += line.num;
            int merchantId = merchantOf(line).id;
            if (!selByMerchant.containsKey(merchantId)) {
                selByMerchant.put(merchantId, 0L);
            }
            if (!valid(line)) {
                continue;
            }
            long lineGoods = line.unitPrice * line.num;
            long lineReduce = line.unitReduce * line.num;
            goods += lineGoods;
            reduce += lineReduce;
            if (selected(line)) {
                selUnits += line.num;
                selGoods += lineGoods;
                selReduce += lineReduce;
                selByMerchant.put(merchantId, selByMerchant.get(merchantId) + lineGoods - lineReduce);
                if (merchantOf(line).self) {
                    miSelUnits += line.num;
                    miSel += lineGoods - lineReduce;
                } else {
                    mijiaSelUnits += line.num;
                    mijiaSel += lineGoods - lineReduce;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", String.valueOf(units));
        d.addProperty("cnt", units);
        d.addProperty("totalSelGoods", selUnits);
        d.addProperty("totalWithoutGift", selUnits);
        d.addProperty("miSelGoods", miSelUnits);
        d.addProperty("mijiaSelGoods", mijiaSelUnits);
        d.addProperty("miSelTotal", money(miSel));
        d.addProperty("mijiaSelTotal", money(mijiaSel));
        d.addProperty("productMoney", money(goods));
        d.addProperty("orderMoney", money(goods - reduce));
        d.addProperty("productMoneySelGoods", money(selGoods));
        d.addProperty("orderMoneySelGoods", money(selGoods - selReduce));
        d.addProperty("totalprice", money(selGoods - selReduce));
        d.addProperty("preTotal", money(selGoods));
        d.addProperty("reduceTotal", money(selReduce));
        d.addProperty("activityDiscountMoney", money(selReduce));
        d.addProperty("couponDiscountMoney", "0");
        long postFeeTotal = 0;
        JsonObject postFeeMap = new JsonObject();
        for (Map.Entry<Integer, Long> e : selByMerchant.entrySet()) {
            ShopData.Merchant m = data.merchants.get(e.getKey());
            long fee = postage(m, e.getValue());
            postFeeTotal += fee;
            JsonObject f = new JsonObject();
            f.addProperty("threshold", money(m.freeThreshold));
            f.addProperty("postFee", money(m.postFee));
            f.addProperty("postageType", 0);
            f.addProperty("leftTotal", m.freeThreshold == 0 ? 0f : Math.max(0, m.freeThreshold - e.getValue()) / 100f);
            f.addProperty("description", m.freeThreshold == 0 ? "该店铺商品包邮"
                    : "满 " + money(m.freeThreshold) + " 元包邮，不满收 " + money(m.postFee) + " 元运费");
            postFeeMap.add(String.valueOf(m.id), f);
            if (m.self) {
                d.addProperty("postFreeBalance", money(Math.max(0, m.freeThreshold - e.getValue())));
            }
        }
        d.addProperty("postFeeTotal", money(postFeeTotal));
        d.add("postFeeMap", postFeeMap);
        d.add("items", items);
        JsonObject appConfig = appConfig();
        if (appConfig != null) {
            d.add("appConfig", appConfig);
        }
        JsonObject bargains = bargains();
        if (bargains.size() > 0) {
            // With no offer open the key is left out, as the add-on page reads "no offers".
            d.add("bargains", bargains);
        }
        return d;
    }

    /** A child line belongs to its main line's merchant. */
    private ShopData.Merchant merchantOf(Line line) {
        Line main = line.parentItemId == null ? null : cart.get(line.parentItemId);
        return (main != null ? main : line).product.merchant;
    }

    private ShopData.Merchant selfMerchant() {
        for (ShopData.Merchant m : data.merchants.values()) {
            if (m.self) {
                return m;
            }
        }
        return null;
    }

    /** The own store's postage settings, which the cart reads for goods without a merchant. */
    private JsonObject appConfig() {
        ShopData.Merchant self = selfMerchant();
        if (self == null) {
            return null;
        }
        JsonObject c = new JsonObject();
        c.addProperty("CODExpense", "0");
        c.addProperty("discountMin", money(self.freeThreshold));
        c.addProperty("shipmentExpense", money(self.postFee));
        c.addProperty("shipmentDesc", "");
        return c;
    }

    private static long postage(ShopData.Merchant m, long goodsMoney) {
        return m.freeThreshold == 0 || goodsMoney >= m.freeThreshold ? 0 : m.postFee;
    }

    /** The add-on offers open to the cart: one per offer whose main product is in the cart. */
    private JsonObject bargains() {
        JsonObject map = new JsonObject();
        for (ShopData.Offer offer : data.offers) {
            Line parent = offerParent(offer);
            if (!"bargain".equals(offer.kind) || parent == null || offer.goods.isEmpty()) {
                continue;
            }
            String key = bargainKey(offer, parent);
            boolean inCart = offerCount(key) >= offer.maxNum;
            ShopData.Product first = offer.goods.get(0);
            JsonObject b = new JsonObject();
            JsonArray goodsIds = new JsonArray();
            JsonObject selecInfo = new JsonObject();
            boolean onSale = false;
            for (ShopData.Product g : offer.goods) {
                goodsIds.add(g.goodsId);
                onSale |= sellable(g);
                JsonObject s = new JsonObject();
                s.addProperty("goodsId", String.valueOf(g.goodsId));
                s.addProperty("product_id", String.valueOf(g.pid));
                s.addProperty("product_name", g.name);
                s.addProperty("image_url", g.image);
                s.addProperty("price", money(g.price));
                s.addProperty("market_price", money(g.marketPrice));
                s.addProperty("style_name", offer.styleName);
                s.addProperty("style_value", g.styleValue);
                s.addProperty("is_on_sale", sellable(g));
                selecInfo.add(String.valueOf(g.goodsId), s);
            }
            b.add("goodsId", goodsIds);
            b.addProperty("actId", offer.actId);
            b.addProperty("parent_itemId", parent.itemId);
            b.addProperty("bargain_name", offer.name);
            b.addProperty("buy_limit", "至多可购买数量：" + offer.maxNum);
            b.addProperty("goods_limit_buy", String.valueOf(offer.maxNum));
            b.addProperty("maxnum", offer.maxNum);
            b.addProperty("num", 1);
            b.addProperty("checked", inCart);
            b.addProperty("sel_status", inCart ? 1 : 0);
            b.addProperty("way", inCart ? "2" : "1");
            b.addProperty("selectable", offer.goods.size() > 1);
            b.addProperty("is_on_sale", onSale);
            b.addProperty("is_alone_sale", "2");
            b.addProperty("product_id", String.valueOf(first.pid));
            b.addProperty("product_name", first.name);
            b.addProperty("short_name", first.name);
            b.addProperty("image_url", first.image);
            b.addProperty("price", money(first.price));
            b.addProperty("market_price", money(first.marketPrice));
            b.addProperty("salePrice", money(offer.salePrice));
            b.addProperty("style_name", offer.styleName);
            b.addProperty("style_value", first.styleValue);
            b.add("selecInfo", selecInfo);
            map.add(key, b);
        }
        return map;
    }

    /** One line in the JSON the cart item bean reads. */
    private JsonObject itemJson(Line line, boolean valid, boolean selected) {
        ShopData.Product p = line.product;
        int left = stock.get(p.pid);
        JsonObject it = new JsonObject();
        it.addProperty("itemId", line.itemId);
        it.addProperty("goodsId", p.goodsId);
        it.addProperty("gid", p.gid);
        it.addProperty("pid", p.pid);
        it.addProperty("product_id", String.valueOf(p.pid));
        it.addProperty("iid", line.itemId);
        it.addProperty("name", p.name);
        it.addProperty("product_name", p.name);
        it.addProperty("image_url", p.image);
        it.addProperty("img", p.image);
        it.addProperty("showType", line.showType);
        it.addProperty("is_on_sale", p.onSale);
        it.addProperty("is_cos", left <= 0);
        it.addProperty("is_alone_sale", p.aloneSale);
        // A past time marks goods whose sale time is over; 0 means no limit.
        it.addProperty("cartTTL", p.expired ? data.loadTime - 3600 : 0);
        int status;
        if (valid) {
            status = selected ? 1 : 0;
        } else {
            status = selected ? 2 : 3;
        }
        it.addProperty("sel_status", status);
        it.addProperty("num", line.num);
        it.addProperty("cnt", line.num);
        it.addProperty("buy_limit", Math.max(1, Math.min(left, p.buyLimit)));
        it.addProperty("can_change_num", line.parentItemId == null && valid);
        it.addProperty("can_delete", true);
        ShopData.Merchant merchant = merchantOf(line);
        it.addProperty("mijia", !merchant.self);
        it.addProperty("price", money(line.unitPrice));
        it.addProperty("salePrice", money(line.unitPrice));
        it.addProperty("stdPrice", money(line.unitPrice));
        it.addProperty("market_price", money(p.marketPrice));
        it.addProperty("total", money(line.unitPrice * line.num));
        it.addProperty("reduce", money(line.unitReduce * line.num));
        it.addProperty("reduceTotal", line.unitReduce * line.num / 100);
        it.addProperty("subtotal", money((line.unitPrice - line.unitReduce) * line.num));
        it.addProperty("addTime", (int) line.addTime);
        it.addProperty("updateTime", (int) line.addTime);
        if (!merchant.self) {
            // Goods of the own store carry no merchant; the cart files them under its own.
            it.add("merchant", merchantJson(merchant));
        }
        if (line.parentItemId != null) {
            JsonObject props = new JsonObject();
            props.addProperty("parent_itemId", line.parentItemId);
            if (line.actId != null) {
                props.addProperty("actId", line.actId);
            }
            it.add("properties", props);
        } else if (valid && !line.itemId.startsWith("quick_")) {
            addLineOffers(it, line);
        }
        return it;
    }

    /**
     * A main line's own offers: "bargains" {actId: [{pid, name, salePrice}]} for the add-on offers
     * listed under it, and properties.insurance for its services (itemId set once in the cart).
     */
    private void addLineOffers(JsonObject it, Line line) {
        JsonObject bargains = new JsonObject();
        for (ShopData.Offer offer : data.offers) {
            if (!"item".equals(offer.kind) || offer.parentPid != line.product.pid
                    || offerCount(bargainKey(offer, line)) >= offer.maxNum) {
                continue;
            }
            JsonArray list = new JsonArray();
            for (ShopData.Product g : offer.goods) {
                if (sellable(g)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("pid", String.valueOf(g.pid));
                    o.addProperty("name", g.name);
                    o.addProperty("salePrice", money(offer.salePrice));
                    list.add(o);
                }
            }
            if (list.size() > 0) {
                bargains.add(offer.actId, list);
            }
        }
        if (bargains.size() > 0) {
            it.add("bargains", bargains);
        }
        JsonArray insurance = new JsonArray();
        for (int pid : line.product.services) {
            ShopData.Product service = data.products.get(pid);
            if (service == null || !sellable(service)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("goods_id", String.valueOf(service.goodsId));
            o.addProperty("name", service.name);
            o.addProperty("price", money(service.price));
            Line child = cart.get(line.itemId + "_" + service.pid);
            if (child != null) {
                o.addProperty("itemId", child.itemId);
            }
            insurance.add(o);
        }
        if (insurance.size() > 0) {
            JsonObject props = new JsonObject();
            props.add("insurance", insurance);
            it.add("properties", props);
        }
    }

    private static JsonObject merchantJson(ShopData.Merchant m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("name", m.name);
        o.addProperty("url", m.url);
        o.addProperty("icon", m.icon);
        return o;
    }

    // ------------------------------------------------------------------ checkout

    /** Selected, buyable lines of the own store (self) or of the other merchants. */
    private List<Line> checkoutLines(boolean self) throws ShopException {
        List<Line> lines = new ArrayList<>();
        for (Line line : orderedLines()) {
            if (merchantOf(line).self != self || !selected(line)) {
                continue;
            }
            if (!valid(line)) {
                if (line.parentItemId == null) {
                    throw new ShopException(ERR_INVALID_SELECTION, "所选商品中有已失效的商品");
                }
                continue;
            }
            if (line.num > stock.get(line.product.pid)) {
                throw new ShopException(ERR_OVER_STOCK, line.product.name + " 库存不足");
            }
            lines.add(line);
        }
        if (lines.isEmpty()) {
            throw new ShopException(ERR_EMPTY_SELECTION, "请选择要结算的商品");
        }
        return lines;
    }

    /** Groups lines by merchant (a child goes with its main line) and prices each group. */
    private List<Group> group(List<Line> lines) {
        LinkedHashMap<Integer, Group> groups = new LinkedHashMap<>();
        for (Line line : lines) {
            ShopData.Merchant m = merchantOf(line);
            Group g = groups.get(m.id);
            if (g == null) {
                g = new Group();
                g.merchant = m;
                groups.put(m.id, g);
            }
            g.lines.add(line);
            g.units += line.num;
            g.goods += line.unitPrice * line.num;
            g.reduce += line.unitReduce * line.num;
        }
        for (Group g : groups.values()) {
            g.postage = postage(g.merchant, g.goods - g.reduce);
        }
        return new ArrayList<>(groups.values());
    }

    private ShopData.Coupon findCoupon(String ref) {
        for (ShopData.Coupon c : data.coupons) {
            if (c.id.equals(ref) || c.code.equals(ref)) {
                return c;
            }
        }
        return null;
    }

    private boolean usable(ShopData.Coupon c) {
        long now = System.currentTimeMillis() / 1000;
        return !usedCoupons.contains(c.id) && now >= c.startTime && now <= c.endTime;
    }

    /** The goods money a coupon counts in a group: 0 when it covers none of the goods. */
    private static long couponBase(ShopData.Coupon c, Group g) {
        if (c.merchantId != null && c.merchantId != g.merchant.id) {
            return 0;
        }
        long base = 0;
        for (Line line : g.lines) {
            if (c.pids.isEmpty() || c.pids.contains(line.product.pid)) {
                base += (line.unitPrice - line.unitReduce) * line.num;
            }
        }
        return base;
    }

    private void applyCoupon(Group g, String ref) throws ShopException {
        ShopData.Coupon c = findCoupon(ref);
        if (c == null) {
            throw new ShopException(ERR_UNKNOWN_COUPON, "优惠券不存在");
        }
        if (!usable(c)) {
            throw new ShopException(ERR_COUPON_UNUSABLE, "优惠券已使用或不在有效期内");
        }
        long base = couponBase(c, g);
        if (base <= 0) {
            throw new ShopException(ERR_COUPON_NOT_APPLY, "该优惠券不适用于所选商品");
        }
        if (base < c.minAmount) {
            throw new ShopException(ERR_COUPON_NOT_APPLY, "未满足优惠券使用条件：满 " + money(c.minAmount) + " 元可用");
        }
        g.coupon = c;
        g.discount = Math.min(c.value, base);
    }

    private List<ShopData.Coupon> usableCoupons(Group g) {
        List<ShopData.Coupon> list = new ArrayList<>();
        for (ShopData.Coupon c : data.coupons) {
            long base = couponBase(c, g);
            if (usable(c) && base > 0 && base >= c.minAmount) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject couponJson(ShopData.Coupon c) {
        long now = System.currentTimeMillis() / 1000;
        String status;
        int code;
        if (usedCoupons.contains(c.id)) {
            status = "used";
            code = 1;
        } else if (now > c.endTime) {
            status = "expired";
            code = 2;
        } else {
            status = "unused";
            code = 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("coupon_id", c.id);
        o.addProperty("code", c.code);
        o.addProperty("status", code);
        o.addProperty("status_desc", status);
        o.addProperty("start_time", (int) c.startTime);
        o.addProperty("end_time", (int) c.endTime);
        o.addProperty("name_desc", c.name);
        o.addProperty("scope_desc", !c.scope.isEmpty() ? c.scope
                : c.minAmount > 0 ? "满 " + money(c.minAmount) + " 元可用" : "无门槛");
        o.addProperty("value_desc", money(c.value) + "元");
        o.addProperty("target", c.target);
        return o;
    }

    private JsonObject couponsBean(List<ShopData.Coupon> coupons, int total) {
        JsonArray list = new JsonArray();
        for (ShopData.Coupon c : coupons) {
            list.add(couponJson(c));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", total);
        return o;
    }

    /** An address by id; an empty id gives the default one (null when the user has none). */
    private JsonObject address(String id) throws ShopException {
        if (id == null) {
            for (JsonObject a : data.addresses) {
                if (a.has("is_default") && a.get("is_default").getAsBoolean()) {
                    return a.deepCopy();
                }
            }
            return data.addresses.isEmpty() ? null : data.addresses.get(0).deepCopy();
        }
        for (JsonObject a : data.addresses) {
            if (id.equals(str(a, "address_id"))) {
                return a.deepCopy();
            }
        }
        throw new ShopException(ERR_UNKNOWN_ADDRESS, "收货地址不存在");
    }

    /** CartInfo fields of one priced group. */
    private static void groupInfo(JsonObject o, Group g) {
        o.addProperty("cnt", g.units);
        o.addProperty("totalSelGoods", g.units);
        o.addProperty("totalWithoutGift", g.units);
        o.addProperty("productMoney", money(g.goods));
        o.addProperty("productMoneySelGoods", money(g.goods));
        o.addProperty("preTotal", money(g.goods));
        o.addProperty("activityDiscountMoney", money(g.reduce));
        o.addProperty("reduceTotal", money(g.reduce));
        o.addProperty("couponDiscountMoney", money(g.discount));
        o.addProperty("reduce", money(g.discount));
        o.addProperty("select_coupon", g.coupon != null ? g.coupon.id : "");
        o.addProperty("postFeeTotal", money(g.postage));
        o.addProperty("orderMoney", money(g.pay()));
        o.addProperty("orderMoneySelGoods", money(g.pay()));
        o.addProperty("totalprice", money(g.pay()));
    }

    /** The confirm totals (CartConfirmInfo) over all groups, plus the address. */
    private JsonObject confirmData(List<Group> groups, JsonObject address) {
        int units = 0;
        long goods = 0;
        long reduce = 0;
        long discount = 0;
        long postage = 0;
        long pay = 0;
        for (Group g : groups) {
            units += g.units;
            goods += g.goods;
            reduce += g.reduce;
            discount += g.discount;
            postage += g.postage;
            pay += g.pay();
        }
        JsonObject d = new JsonObject();
        d.addProperty("amount", money(pay));
        d.addProperty("total", money(pay));
        d.addProperty("productMoney", money(goods));
        d.addProperty("origin", money(goods));
        d.addProperty("reduce", money(reduce));
        d.addProperty("couponDiscountMoney", money(discount));
        d.addProperty("shipment", money(postage));
        d.addProperty("cnt", units);
        d.addProperty("invoice_open", !data.checkout.has("invoice_open") || data.checkout.get("invoice_open").getAsBoolean());
        if (address != null) {
            d.add("address", address);
        }
        return d;
    }

    private void addChoices(JsonObject o) {
        for (String key : new String[]{"delivertime", "invoice"}) {
            if (data.checkout.has(key)) {
                o.add(key, data.checkout.get(key).deepCopy());
            }
        }
    }

    private JsonArray itemsJson(List<Line> lines) {
        JsonArray items = new JsonArray();
        for (Line line : lines) {
            items.add(itemJson(line, true, true));
        }
        return items;
    }

    /** The one-store confirm shape (own store, buy now): totals, coupon_list, payment, cartlist. */
    private JsonObject singleConfirm(Group g, JsonObject address) {
        List<Group> groups = new ArrayList<>();
        groups.add(g);
        JsonObject d = confirmData(groups, address);
        List<ShopData.Coupon> coupons = usableCoupons(g);
        d.add("coupon_list", couponsBean(coupons, coupons.size()));
        if (data.checkout.has("payment")) {
            d.add("payment", data.checkout.get("payment").deepCopy());
        }
        addChoices(d);
        JsonObject cartlist = new JsonObject();
        groupInfo(cartlist, g);
        // The count as text: the buy-now footer reads it as a number.
        cartlist.addProperty("total", String.valueOf(g.units));
        JsonObject appConfig = appConfig();
        if (appConfig != null) {
            cartlist.add("appConfig", appConfig);
        }
        cartlist.add("items", itemsJson(g.lines));
        d.add("cartlist", cartlist);
        return d;
    }

    private JsonObject miCheckout(JsonObject p) throws ShopException {
        JsonObject address = address(str(p, "address_id"));
        Group g = group(checkoutLines(true)).get(0);
        String code = str(p, "coupon_code");
        if (code != null) {
            applyCoupon(g, code);
        }
        return singleConfirm(g, address);
    }

    private JsonObject merchantCheckout(JsonObject p) throws ShopException {
        JsonObject address = address(str(p, "address"));
        List<Group> groups = group(checkoutLines(false));
        applyCoupons(groups, p.get("coupons"));
        JsonObject d = confirmData(groups, address);
        JsonArray items = new JsonArray();
        for (Group g : groups) {
            JsonObject o = new JsonObject();
            o.add("merchant", merchantJson(g.merchant));
            List<ShopData.Coupon> coupons = usableCoupons(g);
            o.add("coupons", couponsBean(coupons, coupons.size()));
            groupInfo(o, g);
            o.addProperty("total", money(g.pay()));
            addChoices(o);
            o.add("props", itemsJson(g.lines));
            items.add(o);
        }
        d.add("items", items);
        return d;
    }

    /** {merchantId: couponId} onto the groups; one coupon serves one merchant. */
    private void applyCoupons(List<Group> groups, JsonElement coupons) throws ShopException {
        if (coupons == null || !coupons.isJsonObject()) {
            return;
        }
        Set<String> seen = new HashSet<>();
        for (Map.Entry<String, JsonElement> e : coupons.getAsJsonObject().entrySet()) {
            String ref = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
            if (ref.isEmpty()) {
                continue;
            }
            Group target = null;
            for (Group g : groups) {
                if (String.valueOf(g.merchant.id).equals(e.getKey())) {
                    target = g;
                }
            }
            if (target == null) {
                throw new ShopException(ERR_COUPON_NOT_APPLY, "该商家没有所选商品，优惠券不可用");
            }
            ShopData.Coupon c = findCoupon(ref);
            if (c != null && !seen.add(c.id)) {
                throw new ShopException(ERR_COUPON_NOT_APPLY, "同一张优惠券只能用于一个商家");
            }
            applyCoupon(target, ref);
        }
    }

    /** A priced buy-now line for pid and count, not in the cart. */
    private Group quickGroup(String pidText, String countText) throws ShopException {
        if (pidText == null) {
            throw new ShopException(ERR_BAD_REQUEST, "缺少商品");
        }
        ShopData.Product product = data.products.get(parseInt(pidText, "pid"));
        if (product == null) {
            throw new ShopException(ERR_UNKNOWN_PRODUCT, "商品不存在");
        }
        if (!product.onSale || product.expired || !product.aloneSale) {
            throw new ShopException(ERR_NOT_ON_SALE, "商品已下架");
        }
        int count = countText == null ? 1 : parseInt(countText, "count");
        checkCount(product, count);
        Line line = newLine(product, "quick_" + product.pid + "_" + product.goodsId, count);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        return group(lines).get(0);
    }

    private JsonObject quickCheckout(JsonObject p) throws ShopException {
        Group g = quickGroup(str(p, "pid"), str(p, "count"));
        String coupon = str(p, "couponCode");
        if (coupon != null) {
            applyCoupon(g, coupon);
        }
        return singleConfirm(g, address(null));
    }

    /** The valid coupons whose scope takes the product; the amount is checked at checkout. */
    private JsonObject quickCoupons(JsonObject p) throws ShopException {
        Group g = quickGroup(str(p, "pid"), null);
        List<ShopData.Coupon> list = new ArrayList<>();
        for (ShopData.Coupon c : data.coupons) {
            if (usable(c) && couponBase(c, g) > 0) {
                list.add(c);
            }
        }
        return couponsBean(list, list.size());
    }

    // ------------------------------------------------------------------ orders and pay

    /** The pay method a server answers for a bank key ("alipay" goes through the cashier). */
    private static String payMethod(String bank) throws ShopException {
        if ("wxpay".equals(bank)) {
            return "wxpay";
        } else if ("alipaysecurity_v11".equals(bank) || "alipay".equals(bank)) {
            return "ucashier";
        } else if ("micash_app".equals(bank) || "mipay".equals(bank)) {
            return "micash_app";
        } else if ("unionpaynative".equals(bank) || "unionpay".equals(bank)) {
            return "unionpaynative";
        }
        throw new ShopException(ERR_PAY_METHOD, "不支持的支付方式");
    }

    private JsonObject submitCart(JsonObject p) throws ShopException {
        JsonObject address = address(str(p, "address"));
        if (address == null) {
            throw new ShopException(ERR_UNKNOWN_ADDRESS, "请填写收货地址");
        }
        String method = payMethod(str(p, "bank"));
        JsonElement entries = p.get("items");
        List<Group> groups;
        if (entries != null && entries.isJsonArray()) {
            // Per-merchant form: {address, bank, items: [{merchant, invoice, invoiceTitle, coupon, ...}]}.
            groups = group(checkoutLines(false));
            JsonObject coupons = new JsonObject();
            for (JsonElement e : entries.getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                checkInvoice(entry, "invoice");
                if (str(entry, "coupon") != null) {
                    coupons.addProperty(str(entry, "merchant"), str(entry, "coupon"));
                }
            }
            applyCoupons(groups, coupons);
        } else {
            // Own-store form: {invoice, invoiceTitle, coupon (code), couponType, mi, address, bank}.
            groups = group(checkoutLines(true));
            checkInvoice(p, "invoice");
            if (str(p, "coupon") != null) {
                applyCoupon(groups.get(0), str(p, "coupon"));
            }
        }
        List<String> ids = placeOrders(groups);
        for (Group g : groups) {
            for (Line line : g.lines) {
                removeLine(line.itemId);
            }
        }
        return payAnswer(method, ids);
    }

    private JsonObject submitQuick(JsonObject p) throws ShopException {
        String addressId = str(p, "addressId", "address_id", "address");
        JsonObject address = address(addressId);
        if (address == null) {
            throw new ShopException(ERR_UNKNOWN_ADDRESS, "请填写收货地址");
        }
        String method = payMethod(str(p, "bank"));
        Group g = quickGroup(str(p, "pid"), str(p, "count"));
        checkInvoice(p, "invoiceType", "invoice_type", "invoice");
        String coupon = str(p, "couponCode", "coupon_code", "coupon");
        if (coupon != null) {
            applyCoupon(g, coupon);
        }
        List<Group> groups = new ArrayList<>();
        groups.add(g);
        return payAnswer(method, placeOrders(groups));
    }

    /** Invoice type 2 (a company) needs a title. */
    private static void checkInvoice(JsonObject p, String... typeKeys) throws ShopException {
        String type = str(p, typeKeys);
        if ("2".equals(type) && str(p, "invoiceTitle", "invoice_title") == null) {
            throw new ShopException(ERR_INVOICE_TITLE, "请填写发票抬头");
        }
    }

    /** One unpaid order per group; takes the stock and uses up the coupons. */
    private List<String> placeOrders(List<Group> groups) {
        List<String> ids = new ArrayList<>();
        for (Group g : groups) {
            Order order = new Order();
            order.id = String.format("%d%06d", g.lines.get(0).product.pid, ++orderSeq);
            order.amount = g.pay();
            order.subject = g.lines.get(0).product.name + (g.lines.size() > 1 ? " 等 " + g.units + " 件" : "");
            orders.put(order.id, order);
            ids.add(order.id);
            for (Line line : g.lines) {
                stock.put(line.product.pid, stock.get(line.product.pid) - line.num);
            }
            if (g.coupon != null) {
                usedCoupons.add(g.coupon.id);
            }
        }
        return ids;
    }

    private JsonObject bankgo(JsonObject p) throws ShopException {
        JsonElement list = p.get("orders");
        List<String> ids = new ArrayList<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                ids.add(e.getAsString());
            }
        }
        if (ids.isEmpty()) {
            throw new ShopException(ERR_BAD_REQUEST, "缺少订单");
        }
        for (String id : ids) {
            if (!orders.containsKey(id)) {
                throw new ShopException(ERR_UNKNOWN_ORDER, "订单不存在");
            }
        }
        return payAnswer(payMethod(str(p, "bank")), ids);
    }

    /** data {method, orders, pay}: the pay JSON the pay provider gets for these unpaid orders. */
    private JsonObject payAnswer(String method, List<String> ids) {
        long amount = 0;
        JsonArray orderIds = new JsonArray();
        StringBuilder subject = new StringBuilder();
        for (String id : ids) {
            Order order = orders.get(id);
            amount += order.amount;
            orderIds.add(id);
            if (subject.length() > 0) {
                subject.append("; ");
            }
            subject.append(order.subject);
        }
        JsonObject pay = new JsonObject();
        pay.add("orders", orderIds.deepCopy());
        pay.addProperty("amount", money(amount));
        pay.addProperty("total_fee", amount);
        pay.addProperty("subject", subject.toString());
        pay.addProperty("currency", "CNY");
        JsonElement payElement = pay;
        String joined = String.join("_", ids);
        if ("wxpay".equals(method)) {
            pay.addProperty("prepayid", "wx" + joined);
            pay.addProperty("noncestr", Integer.toHexString(joined.hashCode()));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("package", "Sign=WXPay");
            JsonObject wrapper = new JsonObject();
            wrapper.add("payment_data", pay);
            payElement = wrapper;
        } else if ("unionpaynative".equals(method)) {
            pay.addProperty("tn", "UP" + joined);
        }
        JsonObject d = new JsonObject();
        d.addProperty("method", method);
        d.add("orders", orderIds);
        d.add("pay", payElement);
        return d;
    }

    // ------------------------------------------------------------------ coupons, address, misc

    private JsonObject validCoupons() {
        List<ShopData.Coupon> list = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (ShopData.Coupon c : data.coupons) {
            if (!usedCoupons.contains(c.id) && now <= c.endTime) {
                list.add(c);
            }
        }
        return couponsBean(list, list.size());
    }

    /** Used and expired coupons, page pindex (from 1) of psize. */
    private JsonObject invalidCoupons(JsonObject p) throws ShopException {
        int page = str(p, "pindex") == null ? 1 : parseInt(str(p, "pindex"), "pindex");
        int size = str(p, "psize") == null ? 20 : parseInt(str(p, "psize"), "psize");
        if (page < 1 || size < 1) {
            throw new ShopException(ERR_BAD_REQUEST, "分页参数错误");
        }
        List<ShopData.Coupon> all = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (ShopData.Coupon c : data.coupons) {
            if (usedCoupons.contains(c.id) || now > c.endTime) {
                all.add(c);
            }
        }
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return couponsBean(all.subList(from, to), all.size());
    }

    /** data is the address itself (the checkout answers carry it as data.address). */
    private JsonObject addressView(JsonObject p) throws ShopException {
        JsonObject address = address(str(p, "address_id"));
        if (address == null) {
            throw new ShopException(ERR_UNKNOWN_ADDRESS, "收货地址不存在");
        }
        return address;
    }

    /** Whether each product (the pid list, or the selected cart goods) reaches the address. */
    private JsonObject delivery(JsonObject p) throws ShopException {
        JsonObject address = address(str(p, "address_id"));
        if (address == null) {
            throw new ShopException(ERR_UNKNOWN_ADDRESS, "收货地址不存在");
        }
        Set<ShopData.Product> products = new LinkedHashSet<>();
        String pids = str(p, "pid");
        if (pids != null) {
            for (String pid : pids.split(",")) {
                ShopData.Product product = pid.trim().matches("\\d+") ? data.products.get(Integer.parseInt(pid.trim())) : null;
                if (product != null) {
                    products.add(product);
                }
            }
        } else {
            for (Line line : cart.values()) {
                if (counted(line)) {
                    products.add(line.product);
                }
            }
        }
        String province = str(address, "province");
        String city = str(address, "city");
        boolean all = true;
        boolean cos = false;
        JsonArray items = new JsonArray();
        for (ShopData.Product product : products) {
            int left = stock.get(product.pid);
            boolean reach = !product.noDelivery.contains(province) && !product.noDelivery.contains(city);
            JsonObject o = new JsonObject();
            o.addProperty("goods_id", String.valueOf(product.goodsId));
            o.addProperty("name", product.name);
            o.addProperty("can_delivery", reach ? 1 : 0);
            o.addProperty("stock_num", Math.max(0, left));
            o.addProperty("is_cos", left <= 0);
            o.addProperty("mihome_id", 0);
            o.addProperty("remark", !reach ? "该地区暂不支持配送" : left <= 0 ? "商品已售罄" : "");
            items.add(o);
            all &= reach;
            cos |= left <= 0;
        }
        JsonObject d = new JsonObject();
        d.addProperty("can_delivery", all ? 1 : 0);
        d.addProperty("is_cos", cos);
        d.add("items", items);
        return d;
    }

    /** data: an array of the listed products that are on sale and not among the caller's goods (gids in "pids"). */
    private JsonArray recommend(JsonObject params) {
        Set<String> given = new HashSet<>();
        if (params.has("pids")) {
            for (JsonElement gid : params.getAsJsonArray("pids")) {
                given.add(gid.getAsString());
            }
        }
        JsonArray list = new JsonArray();
        for (int pid : data.recommend) {
            ShopData.Product p = data.products.get(pid);
            if (p == null || given.contains(p.gid) || !sellable(p) || !p.aloneSale) {
                continue;
            }
            JsonObject o = new JsonObject();
            if (p.gid.matches("\\d{1,9}")) {
                o.addProperty("gid", Integer.parseInt(p.gid));
            }
            o.addProperty("pid", p.pid);
            o.addProperty("iid", "rec_" + p.pid);
            o.addProperty("name", p.name);
            o.addProperty("summary", p.summary);
            o.addProperty("price", p.price / 100.0);
            o.addProperty("market_price", p.marketPrice / 100.0);
            o.addProperty("image_url", p.image);
            o.addProperty("type", 1);
            o.addProperty("url", "detail?gid=" + p.gid + "&pid=" + p.pid);
            list.add(o);
        }
        return list;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject envelope(int code, String message) {
        JsonObject root = new JsonObject();
        root.addProperty("code", code);
        root.addProperty("message", message);
        return root;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject root = envelope(0, "ok");
        root.add("data", data);
        return root;
    }

    /** The first of the keys holding a non-empty value, as text; null when none does. */
    private static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
                return e.getAsString();
            }
        }
        return null;
    }

    private static int parseInt(String text, String name) throws ShopException {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw new ShopException(ERR_BAD_REQUEST, "参数错误：" + name);
        }
    }

    /** Cents as the shop writes money: "199", "19.90", "0". */
    static String money(long cents) {
        if (cents % 100 == 0) {
            return String.valueOf(cents / 100);
        }
        return String.format("%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }
}
