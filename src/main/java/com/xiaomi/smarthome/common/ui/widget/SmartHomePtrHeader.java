/*
 * Supplies the pull-to-refresh header for a PtrFrameLayout: a text label while the user pulls and
 * a looping Lottie animation while the refresh runs. When attached, the view registers itself as a
 * PtrUIHandler with its parent, so it must sit directly inside a PtrFrameLayout. The library then
 * drives the prepare, begin and complete callbacks, which switch between the two modes.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class SmartHomePtrHeader extends FrameLayout implements PtrUIHandler {

    private View headerView;
    private TextView headerText;
    private LottieAnimationView lottieView;

    public SmartHomePtrHeader(Context context) {
        super(context);
        init(context, null);
    }

    public SmartHomePtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartHomePtrHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        // The animation comes from the assets file pull_refresh.json, with its images in the
        // images assets folder. It is set to loop so it plays until onUIRefreshComplete. The
        // header starts in text mode.
        headerView = LayoutInflaterManager.getInstance().getLayoutInflater(context).inflate(R.layout.pull_header_ptr, null);
        headerText = (TextView) headerView.findViewById(R.id.pull_header_text);
        lottieView = (LottieAnimationView) headerView.findViewById(R.id.pull_header_lottie);
        lottieView.loop(true);
        lottieView.setImageAssetsFolder("images");
        lottieView.setAnimation("pull_refresh.json");
        addView(headerView);
        showTextMode();
    }

    public void showTextMode() {
        if (headerView != null) {
            headerView.setBackgroundResource(R.color.transparent);
            headerText.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is cast without a type check, so attaching this header anywhere but inside a
        // PtrFrameLayout throws ClassCastException.
        ViewParent parent = getParent();
        if (null != parent) {
            PtrFrameLayout ptrFrameLayout = (PtrFrameLayout) parent;
            ptrFrameLayout.addPtrUIHandler(this);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        headerText.setVisibility(View.VISIBLE);
        lottieView.setVisibility(View.GONE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Skipping when the animation is already running keeps a repeated begin from restarting
        // it. Progress is reset to 0 so each refresh starts from the first frame, since completion
        // only pauses.
        if (!lottieView.isAnimating()) {
            lottieView.setProgress(0.0f);
            headerText.setVisibility(View.GONE);
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Pausing keeps the current frame; onUIRefreshBegin rewinds it next time, and
        // onUIRefreshPrepare brings the text back for the next pull.
        lottieView.pauseAnimation();
        lottieView.setVisibility(View.GONE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrUIHandlerHolder) {
    }
}
