/*
 * Quantity stepper for a cart item: a minus button, a count text and a plus button, built in code
 * from styled attributes. setRange sets the count and its bounds and also attaches the click
 * listener, so clicks do nothing before it is called. Each minus or plus click changes the count
 * at once and reports a step. A delayed message reports the final count 500 ms after the last
 * click, so quick taps produce a single count change. After a count is reported, the view ignores
 * clicks until it is detached from the window.
 */
package com.xiaomi.cart.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.cart.R;
import com.xiaomi.cart.utils.BaseUIHandler;
import com.xiaomi.cart.utils.ToastManager;

public class CartGoodsCountView extends LinearLayout implements View.OnClickListener {
    private TextView plusView;
    private TextView countText;
    private TextView minusView;

    private Drawable plusDrawable;
    private Drawable minusDrawable;
    private Drawable plusDisabledDrawable;
    private Drawable minusDisabledDrawable;

    private int count;
    private int minCount;
    private int maxCount;
    private GoodHandler handler;
    /**
     * Set when a count change is reported and cleared only on detach; while it is set, every click
     * is ignored.
     */
    private boolean busy = false;

    private OnGoodsCountChangeListener listener = null;

    public interface OnGoodsCountChangeListener {
        void onCountChanged(View view, int newCount);

        void onCountStepped(View view, boolean plus);//false -,true +
    }

    private static class GoodHandler extends BaseUIHandler<CartGoodsCountView> {
        /**
         * The only message code onMessage acts on; any other code is ignored.
         */
        final static int MSG_COUNT_CHANGED = 3;

        public GoodHandler(CartGoodsCountView cartGoodsCountView) {
            super(cartGoodsCountView);
        }

        @Override
        public void onMessage(CartGoodsCountView view, Message msg) {
            switch (msg.what) {
                case MSG_COUNT_CHANGED:
                    view.notifyCountChanged();
                    break;
            }
        }
    }

    public CartGoodsCountView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CartGoodsCountView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        handler = new GoodHandler(this);
        setOrientation(HORIZONTAL);
        // The width is MATCH_PARENT when no width attribute is given. Height copies width, so the
        // buttons are square.
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        int tsize = 0;
        int tcolor = Color.BLACK;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CartGoodsCountView);
            width = a.getDimensionPixelSize(R.styleable.CartGoodsCountView_android_layout_width, LayoutParams.MATCH_PARENT);
            minusDrawable = a.getDrawable(R.styleable.CartGoodsCountView_minus_button_icon);
            plusDrawable = a.getDrawable(R.styleable.CartGoodsCountView_plus_button_icon);
            height = width;
            tsize = a.getDimensionPixelSize(R.styleable.CartGoodsCountView_count_text_size, 0);
            tcolor = a.getColor(R.styleable.CartGoodsCountView_count_text_color, Color.BLACK);
            a.recycle();
        }

        minusView = new TextView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
        llp.gravity = Gravity.LEFT;
        minusView.setLayoutParams(llp);
        minusView.setBackground(minusDrawable);
        // Tags 1, 0 and 2 mark the minus, count and plus views for the switch in onClick.
        minusView.setTag(1);
        addView(minusView);

        countText = new TextView(context);
        countText.setTag(0);
        countText.setBackground(null);
        countText.setInputType(InputType.TYPE_CLASS_NUMBER);
        countText.setGravity(Gravity.CENTER);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
        countText.setTextColor(tcolor);
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
        llp.weight = 1;
        llp.gravity = Gravity.CENTER;
        addView(countText, llp);
        plusView = new TextView(context);
        llp = new LinearLayout.LayoutParams(width, height);
        llp.gravity = Gravity.RIGHT;
        plusView.setLayoutParams(llp);
        plusView.setBackground(plusDrawable);
        plusView.setTag(2);
        addView(plusView);

        // Disabling both buttons first switches each background drawable to its disabled state,
        // and getCurrent captures that state's drawable to use later as the disabled look. The
        // buttons are then enabled again so they stay clickable.
        minusView.setEnabled(false);
        plusView.setEnabled(false);

        minusDisabledDrawable = minusDrawable.getCurrent();
        plusDisabledDrawable = plusDrawable.getCurrent();
        minusView.setEnabled(true);
        plusView.setEnabled(true);
    }

    /**
     * Values are stored as given and then clamped by updateButtons. For example, setRange(0, 1,
     * 10) shows 1 with the minus button greyed out.
     */
    public void setRange(int count, int min, int max) {
        this.count = count;
        minCount = min;
        maxCount = max;
        countText.setText(String.valueOf(this.count));
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        countText.setOnClickListener(this);
        updateButtons();
    }

    /**
     * Clamps count into the range from minCount to maxCount and shows the disabled icon on any
     * button whose limit is reached. If min exceeds max, the second check wins and the count ends
     * at max.
     */
    public void updateButtons() {
        if (count <= minCount) {
            count = minCount;
            countText.setText(String.valueOf(minCount));
            minusView.setBackground(minusDisabledDrawable);
        } else {
            minusView.setBackground(minusDrawable);
        }
        if (count >= maxCount) {
            count = maxCount;
            countText.setText(String.valueOf(maxCount));
            plusView.setBackground(plusDisabledDrawable);
        } else {
            plusView.setBackground(plusDrawable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending report so no count change reaches the listener after the view leaves
        // the window, and clears busy so a reattached view accepts clicks again.
        handler.removeMessages(GoodHandler.MSG_COUNT_CHANGED);
        busy = false;
    }

    @Override
    public void onClick(View v) {
        if (busy) {
            return;
        }
        // The count text's tag 0 falls to the default branch, so tapping it does nothing.
        switch ((Integer) v.getTag()) {
            case 1:
                // Testing for equality is enough because updateButtons keeps count inside the
                // bounds. At a limit, a toast appears and no step or report is sent.
                if (count == minCount) {
                    ToastManager.getInstance().showTextResource(R.string.goods_item_reach_min_count);
                    return;
                }
                count--;
                countText.setText(String.valueOf(count));
                notifyStep(false);
                break;
            case 2:
                if (count == maxCount) {
                    ToastManager.getInstance().showTextResource(R.string.goods_item_reach_max_count);
                    return;
                }
                count++;
                countText.setText(String.valueOf(count));
                notifyStep(true);
                break;
            default:
                return;
        }
        // The 500 ms delay restarts on every click, so only the last click of a burst reaches
        // notifyCountChanged. For example, three taps 200 ms apart give one report, 500 ms after
        // the third, with the count raised by three.
        handler.removeMessages(GoodHandler.MSG_COUNT_CHANGED);
        handler.sendEmptyMessageDelayed(GoodHandler.MSG_COUNT_CHANGED, 500);
        updateButtons();
    }

    void notifyStep(boolean plus) {
        if (listener != null) {
            listener.onCountStepped(this, plus);
        }
    }

    void notifyCountChanged() {
        if (listener != null) {
            // Clicks stay blocked from here on. Without a listener, busy stays false and the count
            // change is not reported.
            busy = true;
            listener.onCountChanged(this, count);
        }
    }

    public void setOnGoodsCountChangeListener(OnGoodsCountChangeListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
