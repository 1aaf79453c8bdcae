/*
 * Pull-to-refresh frame that stops intercepting a touch once the finger has moved horizontally
 * more than the touch slop plus 60 pixels from where it went down. This keeps horizontal gestures
 * in its content from being taken as a pull.
 */
package com.xiaomi.cart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class XRePtrFrameLayout extends PtrFrameLayout {

    private int touchSlop;
    private float lastTouchX;

    public XRePtrFrameLayout(Context context) {
        this(context, null);
    }

    public XRePtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRePtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is the reference for every later move and is not updated while
                // moving, so the distance checked is the total horizontal drift since the press.
                lastTouchX = e.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = e.getX();
                // A clearly horizontal move is not taken for pull-to-refresh
                if (Math.abs(lastTouchX - moveX) > (touchSlop + 60)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }
}
