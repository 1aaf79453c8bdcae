// Stands in for the host app's plug-in API: what the host app offers a loaded plug-in (pages,
// shop requests, sign-in, payment providers, records). Requests go to the shop server
// replacement; payment providers are billing stand-ins that answer unpaid.
package com.xiaomi.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.miot.store.api.IPayProvider;
import com.xiaomi.stub.cashier.BillingPayProvider;
import com.xiaomi.stub.shop.ShopServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmPluginHostApi {

    /** The routes the plug-in itself opens; the host hands them back to its receiver. */
    private static final List<String> PLUGIN_ROUTES =
            Arrays.asList("cart", "check", "checkoutnew", "payorders", "coupon", "bargains");
    /** The pay keys the host has providers for. */
    private static final List<String> PAY_KEYS = Arrays.asList("wxpay", "alipay", "mipay", "unionpay");
    /** The message type the host sends with a url to open. */
    private static final int MSG_OPEN_URL = 1;
    private static final String DEFAULT_ACCOUNT = "10000001";

    private static XmPluginHostApi sInstance;

    private final Context appContext;
    /** The loaded plug-in; its pages read it when they are created. */
    final XmPluginPackage pluginPackage;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, JsonObject> answerCache = new HashMap<String, JsonObject>();
    private final List<String> openedUrls = new ArrayList<String>();
    private final List<String> records = new ArrayList<String>();
    private final RedpointManager redpointManager = new RedpointManager();
    private String accountId = DEFAULT_ACCOUNT;
    /** The request code of the url being opened for an activity's result, or -1. */
    private int pendingRequestCode = -1;

    private XmPluginHostApi(Context appContext, XmPluginPackage pluginPackage) {
        this.appContext = appContext;
        this.pluginPackage = pluginPackage;
    }

    /**
     * Host side: starts the host afresh with the plug-in loaded (signed in, no records, payments
     * unpaid) and initialises Fresco for the plug-in's images.
     */
    public static synchronized XmPluginHostApi init(Context appContext, XmPluginPackage pluginPackage) {
        if ("robolectric".equals(Build.FINGERPRINT)) {
            SoLoader.setInTestMode();
        }
        Fresco.initialize(appContext);
        BillingPayProvider.reset();
        sInstance = new XmPluginHostApi(appContext.getApplicationContext(), pluginPackage);
        return sInstance;
    }

    /** The host; one with no context and no plug-in until init is called. */
    public static synchronized XmPluginHostApi instance() {
        if (sInstance == null) {
            sInstance = new XmPluginHostApi(null, null);
        }
        return sInstance;
    }

    public Context context() {
        return appContext;
    }

    // ---------------------------------------------------------------- pages

    /**
     * Starts the plug-in's page cls with the intent's extras. Opened through openUrl for an
     * activity's result, the page is started for that result.
     */
    public void startActivity(Context context, XmPluginPackage xmPluginPackage, Class<?> cls, Intent intent) {
        Intent start = new Intent(context, cls);
        if (intent != null) {
            start.putExtras(intent);
        }
        if (context instanceof Activity) {
            if (pendingRequestCode >= 0) {
                ((Activity) context).startActivityForResult(start, pendingRequestCode);
            } else {
                context.startActivity(start);
            }
        } else {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }

    public void openUrl(String url) {
        openUrl(appContext, url, -1);
    }

    /** Opens url for the activity's result under requestCode. */
    public void openUrl(Activity activity, String url, int requestCode) {
        openUrl((Context) activity, url, requestCode);
    }

    /**
     * The plug-in's own routes go back into its receiver with the url as the "url" extra; any
     * other url is a host page, which is only recorded here.
     */
    private void openUrl(Context context, String url, int requestCode) {
        Pair<String, HashMap<String, Object>> pair = UrlConstants.parseUrlAndParams(url);
        if (pluginPackage == null || !PLUGIN_ROUTES.contains(pair.first)) {
            synchronized (openedUrls) {
                openedUrls.add(url);
            }
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("url", url);
        pendingRequestCode = requestCode;
        try {
            pluginPackage.messageReceiver.handleMessage(context, pluginPackage, MSG_OPEN_URL, intent);
        } finally {
            pendingRequestCode = -1;
        }
    }

    /** Host side: the host pages opened so far, oldest first. */
    public List<String> getOpenedUrls() {
        synchronized (openedUrls) {
            return new ArrayList<String>(openedUrls);
        }
    }

    /** "" for either name means no animation. */
    public void overridePendingTransition(Activity activity, String enterAnim, String exitAnim) {
        activity.overridePendingTransition(animId(activity, enterAnim), animId(activity, exitAnim));
    }

    private static int animId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /** Moves the title bar below the status bar. */
    public void setTitleBarPadding(View titleBar) {
        if (titleBar == null) {
            return;
        }
        Resources res = titleBar.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int top = id > 0 ? res.getDimensionPixelSize(id) : 0;
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + top,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    /** The host's own fonts are not here: the view keeps its font. */
    public void setTextViewFont(int fontType, TextView textView) {
    }

    // ---------------------------------------------------------------- shop requests

    public <T> void sendBrideDorRequest2(String model, String action, Callback<T> callback, Parser<T> parser,
                                         boolean useCache) {
        sendBrideDorRequest2(new RequestParams(model, action, new JsonObject()), callback, parser, useCache);
    }

    public <T> void sendBrideDorRequest2(final RequestParams params, Callback<T> callback, Parser<T> parser,
                                         boolean useCache) {
        final JsonObject body = params.params == null ? new JsonObject() : params.params;
        send(params.model + "/" + params.action + " " + body, new Call() {
            @Override
            public JsonObject call() throws Exception {
                return ShopServer.instance().handle(params.model, params.action, body);
            }
        }, callback, parser, useCache);
    }

    /** Sends the requests one after another, each to its own callback. */
    public void sendBrideDorRequest2(List<Request> requests, boolean useCache) {
        for (Request<?> request : requests) {
            sendRequest(request, useCache);
        }
    }

    private <T> void sendRequest(Request<T> request, boolean useCache) {
        sendBrideDorRequest2(request.params, request.callback, request.parser, useCache);
    }

    /** A request by server path, e.g. "/shopv3/config?k=…". */
    public <T> void sendBrideDorRequest(final String path, JsonObject params, Callback<T> callback,
                                        Parser<T> parser, boolean useCache) {
        final JsonObject body = params == null ? new JsonObject() : params;
        send(path + " " + body, new Call() {
            @Override
            public JsonObject call() throws Exception {
                return ShopServer.instance().handlePath(path, body);
            }
        }, callback, parser, useCache);
    }

    private interface Call {
        JsonObject call() throws Exception;
    }

    /**
     * Asks the server and parses on the calling thread; the callback runs on the main thread.
     * With useCache, the last good answer to the same request goes to onCache first.
     */
    private <T> void send(String key, Call call, final Callback<T> callback, Parser<T> parser, boolean useCache) {
        if (useCache) {
            JsonObject cached;
            synchronized (answerCache) {
                cached = answerCache.get(key);
            }
            if (cached != null) {
                try {
                    final T result = parser.parse(cached.deepCopy());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCache(result);
                        }
                    });
                } catch (Exception e) {
                    Log.e("youpin_cart", "cached answer not parsed: " + key, e);
                }
            }
        }
        try {
            JsonObject answer = call.call();
            JsonElement code = answer.get("code");
            if (code != null && code.isJsonPrimitive() && code.getAsJsonPrimitive().isNumber()
                    && code.getAsInt() == 0) {
                synchronized (answerCache) {
                    answerCache.put(key, answer.deepCopy());
                }
            }
            final T result = parser.parse(answer);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result, false);
                }
            });
        } catch (final Exception e) {
            Log.e("youpin_cart", "request failed: " + key, e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(-1, String.valueOf(e.getMessage()));
                }
            });
        }
    }

    // ---------------------------------------------------------------- sign-in

    public boolean isAccountLogined() {
        return accountId != null;
    }

    /** The signed-in account, or null when signed out. */
    public String getAccountId() {
        return accountId;
    }

    /** The host's sign-in: signs the host's user in. */
    public void login(Context context) {
        if (accountId == null) {
            accountId = DEFAULT_ACCOUNT;
        }
    }

    /** Host side: signs in the given account, or signs out with null. */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    // ---------------------------------------------------------------- payment

    /** The host's pay provider for the key, or null for a key it has none for. */
    public IPayProvider getPay(String key) {
        return PAY_KEYS.contains(key) ? new BillingPayProvider(key) : null;
    }

    public List<String> supportPayList() {
        return new ArrayList<String>(PAY_KEYS);
    }

    // ---------------------------------------------------------------- records and shared state

    public void addTouchRecord(String... fields) {
        record("touch", fields);
    }

    public void addVisibleRecord(String type, String domain, String extra) {
        record("visible", type, domain, extra);
    }

    public void addPaySuccessRecord(String payType, String pid, String orderId) {
        record("paySuccess", payType, pid, orderId);
    }

    public void addPayFailedRecord(String payType, String pid, String orderId) {
        record("payFailed", payType, pid, orderId);
    }

    private void record(String kind, String... fields) {
        StringBuilder sb = new StringBuilder(kind).append(':');
        for (int i = 0; i < fields.length; i++) {
            sb.append(i == 0 ? "" : ",").append(fields[i] == null ? "" : fields[i]);
        }
        synchronized (records) {
            records.add(sb.toString());
        }
    }

    /** Host side: the records so far, e.g. "touch:$Cart$,page,edit,", oldest first. */
    public List<String> getRecords() {
        synchronized (records) {
            return Collections.unmodifiableList(new ArrayList<String>(records));
        }
    }

    public RedpointManager getRedpointManager() {
        return redpointManager;
    }

    public long getServerTime() {
        return System.currentTimeMillis();
    }

    /** Values the host shares between its pages; none are shared here. */
    public Object getSharedValue(String type, String key) {
        return null;
    }

    /** The numbers the host shows on its tabs' badges. */
    public static class RedpointManager {
        private final Map<Integer, Integer> points = new HashMap<Integer, Integer>();

        public synchronized void setRedPoint(int type, int count) {
            points.put(type, count);
        }

        /** Host side: the number on the badge, 0 when none. */
        public synchronized int getRedPoint(int type) {
            Integer count = points.get(type);
            return count == null ? 0 : count;
        }
    }
}
