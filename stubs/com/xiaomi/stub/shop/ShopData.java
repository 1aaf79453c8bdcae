// Stands in for the shop's server: the catalog, merchants, add-on offers, coupons, addresses,
// checkout options and pre-sale config that the in-memory replacement (ShopServer) reads from its
// data file at start. Money is kept in cents; times in epoch seconds.
package com.xiaomi.stub.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShopData {

    static class Merchant {
        int id;
        String name;
        String url;
        String icon;
        /** The shop's own store: its goods carry no merchant and check out through Cart/MiCheckout. */
        boolean self;
        long postFee;
        /** Goods money from which postage is free; 0 means always free. */
        long freeThreshold;
    }

    static class Product {
        int pid;
        long goodsId;
        String gid;
        String name;
        String image;
        String styleValue;
        String summary;
        /** "buy" for plain goods; a child type ("insurance", "bargain") for goods added under an item. */
        String showType;
        long price;
        long marketPrice;
        /** Per-unit direct discount, whole yuan only (the cart bean reads the item's total as int). */
        long reduce;
        Merchant merchant;
        int stock;
        int buyLimit;
        boolean onSale;
        boolean expired;
        boolean aloneSale;
        Set<String> noDelivery = new HashSet<>();
        /** Pids of services (e.g. an extended warranty) offered under this product's cart line. */
        List<Integer> services = new ArrayList<>();
    }

    /** An add-on offer: goods sold at salePrice to a buyer who has the parent product in the cart. */
    static class Offer {
        String actId;
        int parentPid;
        String name;
        String styleName;
        long salePrice;
        int maxNum;
        /** "bargain": listed in the cart's "bargains"; "item": listed in the main line's own "bargains". */
        String kind;
        List<Product> goods = new ArrayList<>();
    }

    static class Coupon {
        String id;
        String code;
        String name;
        String scope;
        String target;
        long value;
        long minAmount;
        /** null: any merchant. */
        Integer merchantId;
        /** Empty: any product. */
        Set<Integer> pids = new HashSet<>();
        long startTime;
        long endTime;
        boolean used;
    }

    final long loadTime = System.currentTimeMillis() / 1000;
    final Map<Integer, Merchant> merchants = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Long, Product> productsByGoodsId = new LinkedHashMap<>();
    final List<Offer> offers = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<JsonObject> addresses = new ArrayList<>();
    final List<Integer> recommend = new ArrayList<>();
    final JsonArray presale = new JsonArray();
    JsonObject checkout = new JsonObject();
    /** Initial cart lines: {pid, num, selected}. */
    final List<JsonObject> cart = new ArrayList<>();

    static ShopData load(String path) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("bad shop data file " + path + ": " + e.getMessage(), e);
        }
        try {
            return parse(root);
        } catch (RuntimeException e) {
            throw new IOException("bad shop data file " + path + ": " + e, e);
        }
    }

    private static ShopData parse(JsonObject root) throws IOException {
        ShopData data = new ShopData();
        for (JsonElement e : array(root, "merchants")) {
            JsonObject o = e.getAsJsonObject();
            Merchant m = new Merchant();
            m.id = o.get("id").getAsInt();
            m.name = str(o, "name", "");
            m.url = str(o, "url", "");
            m.icon = str(o, "icon", "");
            m.self = bool(o, "self", false);
            m.postFee = cents(o, "post_fee");
            m.freeThreshold = cents(o, "free_threshold");
            data.merchants.put(m.id, m);
        }
        for (JsonElement e : array(root, "products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.pid = o.get("pid").getAsInt();
            p.goodsId = o.get("goods_id").getAsLong();
            p.gid = str(o, "gid", String.valueOf(p.pid));
            p.name = str(o, "name", "");
            p.image = str(o, "image", "");
            p.styleValue = str(o, "style_value", "");
            p.summary = str(o, "summary", "");
            p.showType = str(o, "show_type", "buy");
            p.price = cents(o, "price");
            p.marketPrice = o.has("market_price") ? cents(o, "market_price") : p.price;
            p.reduce = cents(o, "reduce") / 100 * 100;
            p.merchant = data.merchants.get(o.get("merchant").getAsInt());
            if (p.merchant == null) {
                throw new IOException("product " + p.pid + " names an unknown merchant");
            }
            p.stock = o.has("stock") ? o.get("stock").getAsInt() : 99;
            p.buyLimit = o.has("buy_limit") ? o.get("buy_limit").getAsInt() : 99;
            p.onSale = bool(o, "on_sale", true);
            p.expired = bool(o, "expired", false);
            p.aloneSale = bool(o, "alone_sale", true);
            for (JsonElement r : array(o, "no_delivery")) {
                p.noDelivery.add(r.getAsString());
            }
            for (JsonElement r : array(o, "services")) {
                p.services.add(r.getAsInt());
            }
            data.products.put(p.pid, p);
            data.productsByGoodsId.put(p.goodsId, p);
        }
        for (JsonElement e : array(root, "offers")) {
            JsonObject o = e.getAsJsonObject();
            Offer offer = new Offer();
            offer.actId = str(o, "act_id", "");
            offer.parentPid = o.get("parent_pid").getAsInt();
            offer.name = str(o, "name", "");
            offer.styleName = str(o, "style_name", "");
            offer.salePrice = cents(o, "sale_price");
            offer.maxNum = o.has("max_num") ? o.get("max_num").getAsInt() : 1;
            offer.kind = str(o, "kind", "bargain");
            for (JsonElement g : array(o, "goods")) {
                Product p = data.productsByGoodsId.get(g.getAsLong());
                if (p == null) {
                    throw new IOException("offer " + offer.actId + " names unknown goods " + g);
                }
                offer.goods.add(p);
            }
            data.offers.add(offer);
        }
        for (JsonElement e : array(root, "coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.id = str(o, "coupon_id", "");
            c.code = str(o, "code", c.id);
            c.name = str(o, "name", "");
            c.scope = str(o, "scope", "");
            c.target = str(o, "target", "");
            c.value = cents(o, "value");
            c.minAmount = cents(o, "min_amount");
            c.merchantId = o.has("merchant") && !o.get("merchant").isJsonNull() ? o.get("merchant").getAsInt() : null;
            for (JsonElement p : array(o, "pids")) {
                c.pids.add(p.getAsInt());
            }
            c.startTime = data.loadTime + days(o, "starts_in_days");
            c.endTime = data.loadTime + days(o, "ends_in_days");
            c.used = bool(o, "used", false);
            data.coupons.add(c);
        }
        for (JsonElement e : array(root, "addresses")) {
            data.addresses.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(root, "recommend")) {
            data.recommend.add(e.getAsInt());
        }
        for (JsonElement e : array(root, "presale")) {
            // Windows are given in days from start, the beans read epoch seconds.
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("starttime", data.loadTime + days(o, "starts_in_days"));
            o.addProperty("endtime", data.loadTime + days(o, "ends_in_days"));
            o.remove("starts_in_days");
            o.remove("ends_in_days");
            data.presale.add(o);
        }
        if (root.has("checkout")) {
            data.checkout = root.getAsJsonObject("checkout");
        }
        for (JsonElement e : array(root, "cart")) {
            data.cart.add(e.getAsJsonObject());
        }
        return data;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? e.getAsString() : def;
    }

    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? e.getAsBoolean() : def;
    }

    /** Yuan in the file (e.g. 19.9) to cents. */
    private static long cents(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? Math.round(e.getAsDouble() * 100) : 0;
    }

    private static long days(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? Math.round(e.getAsDouble() * 86400) : 0;
    }
}
