// Stands in for the payment cashier (billing) that API.getAlipayPayInfo posts to: a small HTTP
// server on this machine. It creates trades (kept in memory) and answers the sign request for a
// known trade; no money moves, and the pay provider that gets the pay info answers unpaid.
// start() points the setting cart.cashier.url at it.
package com.xiaomi.stub.cashier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CashierServer {

    /** The setting API.java reads the cashier's base address from. */
    public static final String URL_PROPERTY = "cart.cashier.url";

    private static CashierServer sRunning;

    private final HttpServer server;
    private final Map<String, Trade> trades = new HashMap<String, Trade>();
    private int tradeCount = 0;

    private static class Trade {
        final String tradeId;
        final String deviceId;
        final JsonElement order;
        String status = "created";

        Trade(String tradeId, String deviceId, JsonElement order) {
            this.tradeId = tradeId;
            this.deviceId = deviceId;
            this.order = order;
        }
    }

    private CashierServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/trade/create", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, true);
            }
        });
        server.createContext("/api/trade/doPay", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, false);
            }
        });
    }

    /** Starts the cashier (once) and points cart.cashier.url at it. */
    public static synchronized CashierServer start() throws IOException {
        if (sRunning == null) {
            sRunning = new CashierServer();
            sRunning.server.start();
            System.setProperty(URL_PROPERTY, sRunning.getUrl());
        }
        return sRunning;
    }

    /** Stops the cashier, forgets its trades and puts the setting back to its default. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.server.stop(0);
            sRunning = null;
            System.clearProperty(URL_PROPERTY);
        }
    }

    /** The base address, e.g. "http://127.0.0.1:40123". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange, boolean create) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, error("POST only"));
                return;
            }
            Map<String, String> form;
            try {
                form = parseForm(readBody(exchange.getRequestBody()));
            } catch (IllegalArgumentException e) {
                reply(exchange, 400, error("malformed form"));
                return;
            }
            if (create) {
                createTrade(exchange, form.get("order"));
            } else {
                doPay(exchange, form.get("tradeId"), form.get("deviceId"), form.get("payType"));
            }
        } finally {
            exchange.close();
        }
    }

    /** Makes a trade from the order JSON: its id and the device id the sign request must send. */
    private void createTrade(HttpExchange exchange, String orderText) throws IOException {
        if (orderText == null || orderText.trim().isEmpty()) {
            reply(exchange, 400, error("no order"));
            return;
        }
        JsonElement order;
        try {
            order = JsonParser.parseString(orderText);
        } catch (JsonSyntaxException e) {
            reply(exchange, 400, error("order is not JSON"));
            return;
        }
        if (order.isJsonNull()) {
            reply(exchange, 400, error("no order"));
            return;
        }
        Trade trade;
        synchronized (trades) {
            tradeCount++;
            trade = new Trade(String.format("T%010d", tradeCount), UUID.randomUUID().toString(), order);
            trades.put(trade.tradeId, trade);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("tradeId", trade.tradeId);
        answer.addProperty("deviceId", trade.deviceId);
        answer.addProperty("status", trade.status);
        answer.add("order", order);
        reply(exchange, 200, answer);
    }

    /** Signs a known trade's pay info for the pay type; the trade stays unpaid. */
    private void doPay(HttpExchange exchange, String tradeId, String deviceId, String payType) throws IOException {
        if (isEmpty(tradeId) || isEmpty(deviceId) || isEmpty(payType)) {
            reply(exchange, 400, error("tradeId, deviceId and payType are needed"));
            return;
        }
        Trade trade;
        synchronized (trades) {
            trade = trades.get(tradeId);
        }
        if (trade == null) {
            reply(exchange, 404, error("unknown trade " + tradeId));
            return;
        }
        if (!trade.deviceId.equals(deviceId)) {
            reply(exchange, 403, error("device does not match the trade"));
            return;
        }
        String content = "trade_no=" + encode(trade.tradeId)
                + "&device_id=" + encode(trade.deviceId)
                + "&pay_type=" + encode(payType)
                + "&biz_content=" + encode(trade.order.toString());
        String payInfo = content + "&sign=" + sha256(content);
        synchronized (trades) {
            trade.status = "signed";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("tradeId", trade.tradeId);
        answer.addProperty("status", trade.status);
        answer.addProperty("payInfo", payInfo);
        reply(exchange, 200, answer);
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Reads an application/x-www-form-urlencoded body. */
    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String sha256(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
