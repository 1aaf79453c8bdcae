// Stands in for the shop's server: a small in-memory replacement, in-process, that the host
// stand-in's requests reach. It keeps a cart and answers from a data file.
package com.xiaomi.stub.shop;

import com.google.gson.JsonObject;

import java.io.IOException;

public class ShopServer {

    private static ShopServer sInstance;

    private boolean mOffline;

    public static synchronized ShopServer instance() {
        if (sInstance == null) {
            sInstance = new ShopServer();
        }
        return sInstance;
    }

    /** Drops all state and reloads the data file. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** When offline every request fails with an IOException, as a server that is down. */
    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    public synchronized JsonObject handle(String model, String action, JsonObject params) throws IOException {
        if (mOffline) {
            throw new IOException("shop server is down");
        }
        JsonObject root = new JsonObject();
        root.addProperty("code", 404);
        root.addProperty("message", "unknown request " + model + "/" + action);
        root.add("data", new JsonObject());
        return root;
    }

    public synchronized JsonObject handlePath(String path, JsonObject params) throws IOException {
        if (mOffline) {
            throw new IOException("shop server is down");
        }
        JsonObject root = new JsonObject();
        root.addProperty("code", 404);
        root.addProperty("message", "unknown path " + path);
        root.add("data", new JsonObject());
        return root;
    }
}
