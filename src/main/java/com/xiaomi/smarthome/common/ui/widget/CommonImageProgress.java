/*
 * Spins its image with one reusable rotation that starts when the view becomes shown and stops
 * when it is hidden or detached. The attach and visibility callbacks both lead into
 * updateRotation, which checks isShown each time.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.xiaomi.common.R;

/**
 * Progress shown as an image that turns round while the view is on screen. Without an image from
 * the layout it shows the image_progress_ring placeholder.
 */
public class CommonImageProgress extends ImageView {

    private RotateAnimation rotation;

    public CommonImageProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A src from XML is set by the superclass constructor first, so the placeholder fills in
        // only when none was given.
        if (getDrawable() == null) {
            setImageResource(R.drawable.image_progress_ring);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The rotation stops on detach even if the view is still marked visible.
        clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRotation();
    }

    /**
     * Turns while shown (this view and its parents visible, attached), stops otherwise.
     */
    private void updateRotation() {
        if (isShown()) {
            if (rotation == null) {
                // Pivots at half the width and half the height, so the image turns about its
                // centre, one full turn per 1000 ms at constant speed.
                rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotation.setDuration(1000);
                rotation.setRepeatCount(Animation.INFINITE);
                rotation.setInterpolator(new LinearInterpolator());
            }
            // Skipping a restart when the rotation is already running keeps repeated visibility
            // callbacks from snapping the image back to 0 degrees.
            if (getAnimation() != rotation) {
                startAnimation(rotation);
            }
        } else {
            clearAnimation();
        }
    }
}
