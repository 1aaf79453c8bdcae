/*
 * Draws its own switch in onDraw instead of CompoundButton's button drawable, and measures to
 * fixed dimension resources plus padding. CompoundButton's click handling toggles the checked
 * state, and the setChecked override redraws so the new colour and thumb position appear.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.xiaomi.common.R;

/**
 * On/off switch: a rounded track, coloured by state, with a round thumb at the right when checked
 * and at the left when not. A tap toggles it and reports through the checked-change listener.
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No button style is applied, so the view is made clickable here.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        // invalidate forces a redraw, since onDraw reads isChecked each time.
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getResources().getDimensionPixelSize(R.dimen.switch_button_width) + getPaddingLeft() + getPaddingRight();
        int height = getResources().getDimensionPixelSize(R.dimen.switch_button_height) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the track height as the corner radius makes both ends semicircles.
        float radius = track.height() / 2;
        paint.setColor(ContextCompat.getColor(getContext(),
                isChecked() ? R.color.switch_button_on : R.color.switch_button_off));
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb sits inside the track with a small inset.
        float inset = radius / 8;
        // With a 32px-high track the radius is 16, the inset 2 and the thumb radius 14, and the
        // thumb is centred 16px in from the right end when checked and from the left end when not.
        float cx = isChecked() ? track.right - radius : track.left + radius;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.switch_button_thumb));
        canvas.drawCircle(cx, track.centerY(), radius - inset, paint);
    }
}
