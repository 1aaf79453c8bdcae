/*
 * Runs a subclass's message code only while the target, held by a weak reference, is still usable.
 * An Activity must not be finishing, a Fragment must be added and not detached, and a View must be
 * attached to a window; any other non-null target always gets the message.
 */
package com.xiaomi.cart.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BaseUIHandler<T> extends Handler {
    private WeakReference<T> reference;

    public BaseUIHandler(T t) {
        reference = new WeakReference<>(t);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Once the target has been collected, get() returns null and the message is dropped
        // silently. The weak reference keeps pending messages from holding the target in memory.
        T t = reference.get();
        if (t != null) {
            if (t instanceof Activity) {
                if (!((Activity) t).isFinishing()) {
                    onMessage(t, msg);
                }
            } else if (t instanceof Fragment) {
                if (!((Fragment) t).isDetached() && ((Fragment) t).isAdded()) {
                    onMessage(t, msg);
                }
            } else if (t instanceof View) {
                if (ViewCompat.isAttachedToWindow((View) t)) {
                    onMessage(t, msg);
                }
            } else {
                onMessage(t, msg);
            }
        }
    }

    public abstract void onMessage(T t, Message msg);
}
