/*
 * Shows a short status indicator built from one inflated layout. The loading modes show it in a
 * centered modal Dialog, and the error, complete and stall hints show it in a centered Toast.
 * Callers chain the setters to choose the mode, message, toast duration and cancel behavior, then
 * call show, which closes whatever this instance showed before and attaches the same root view to
 * a new window. Because the views are created once and reused, visibility changes made by one show
 * call stay in effect for later calls.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.smarthome.common.ui.widget.CommonImageProgress;

public class IndicatorDialog {

    /**
     * Used to inflate the layout, resolve string resources and build each Dialog and Toast.
     */
    private Context context;
    private LinearLayout rootLayout;
    private TextView titleView;
    private View iconTextSpaceView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private CommonImageProgress imageProgress;

    /**
     * Read only by show. It defaults to MODE_LOADING, which equals MODE_SHORT_LOADING (1), so an
     * unconfigured instance shows the short loading dialog.
     */
    private int displayMode = MODE_LOADING;

    private boolean cancelable = true;
    /**
     * Each show call creates a Dialog or a Toast, never both, and keeps it here so dismiss can
     * close it.
     */
    private Dialog dialog;

    /**
     * Passed to Toast.setDuration, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG; it has
     * no effect in the Dialog modes.
     */
    private int toastDuration = Toast.LENGTH_SHORT;
    private Toast toast;

    private int reserved = 0;

    public static final int MODE_SHORT_LOADING = 1;          //短时长菊花
    public static final int MODE_LONG_LOADING = 2;          //长时长菊花
    public static final int MODE_ERROR = 3;                //错误提示
    public static final int MODE_COMPLETE = 4;             //完成状态
    public static final int MODE_CARTON = 5;               //网络相关的卡顿提示
    public static final int MODE_CARTON_LOADING = 6;       //网络相关的卡顿进度条
    public static final int MODE_LOADING = MODE_SHORT_LOADING;          //菊花转

    public IndicatorDialog(Context context) {
        this.context = context;

        // Inflated with a null parent, so the root has no parent until show hands it to a Dialog
        // or Toast; every view field below comes from this one tree.
        rootLayout = (LinearLayout)LayoutInflaterManager.getInstance().getLayoutInflater(context).inflate(R.layout.common_loading, null);
        titleView = (TextView)rootLayout.findViewById(R.id.title);
        iconTextSpaceView = rootLayout.findViewById(R.id.icon_text_space);
        iconView = (ImageView)rootLayout.findViewById(R.id.icon);
        progressBar = (ProgressBar)rootLayout.findViewById(R.id.progress_bar);
        imageProgress = (CommonImageProgress)rootLayout.findViewById(R.id.image_progress);
    }

    /**
     * 设置显示方式
     */
    public IndicatorDialog setDisplayMode(int mode) {
        // Takes effect only on the next show call, and the value is not checked here.
        displayMode = mode;
        return this;
    }

    /**
     * 设置提示文案
     */
    public IndicatorDialog setMessageRes(int messageRes) {
        // messageRes must be a string resource id valid for the stored context, or getString
        // throws.
        return setMessage(context.getString(messageRes));
    }

    public IndicatorDialog setMessage(String message) {
        // Setting any message makes the title visible, so text appears even in short loading mode,
        // which does not change the title itself.
        if (titleView.getVisibility() != View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(message);
        return this;
    }

    public IndicatorDialog setToastDuration(int duration) {
        toastDuration = duration;
        return this;
    }

    /**
     * In the Dialog modes this one flag controls both back-key cancelling and cancelling on an
     * outside touch; toasts ignore it.
     */
    public IndicatorDialog setCancelable(boolean cancel) {
        cancelable = cancel;
        return this;
    }

    public void show() {
        // The shared root view can sit in only one window at a time, so any earlier dialog or
        // toast is closed, and the view taken out of a dialog that closed by itself, before the
        // view is attached again. An unknown mode still closes the old one but shows nothing.
        dismiss();
        if (rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }

        // 菊花模式，展示dialog
        // 提示模式，展示toast
        switch (displayMode) {
            case MODE_SHORT_LOADING:
            case MODE_LONG_LOADING:
                // Long loading differs from short loading only in forcing the title and the
                // icon-text spacer visible; both modes then show the spinner in a Dialog.
                if (displayMode == MODE_LONG_LOADING) {
                    titleView.setVisibility(View.VISIBLE);
                    iconTextSpaceView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.VISIBLE);

                dialog = new Dialog(context, R.style.NoFrameDimDialog);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.setContentView(rootLayout);

                // 设置Dialog为屏幕中央
                Window window = dialog.getWindow();
                // getWindow can return null, and in that case the dialog is shown without centered
                // gravity.
                if (null != window) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.CENTER;
                    window.setAttributes(layoutParams);
                }

                dialog.show();
                break;
            case MODE_ERROR:
            case MODE_COMPLETE:
            case MODE_CARTON:
                // Title and icon start visible and are then narrowed per mode: MODE_ERROR (3)
                // keeps text only, MODE_COMPLETE (4) keeps the icon only, and MODE_CARTON (5)
                // keeps both plus the spacer.
                titleView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                if (displayMode == MODE_ERROR) {
                    iconView.setVisibility(View.GONE);
                } else if (displayMode == MODE_COMPLETE) {
                    titleView.setVisibility(View.GONE);
                } else {
                    iconTextSpaceView.setVisibility(View.VISIBLE);
                }
                // The toast uses the shared root as its custom view, centered with zero offsets,
                // and is kept so dismiss can cancel it early.
                toast = new Toast(context);
                toast.setDuration(toastDuration);
                toast.setView(rootLayout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case MODE_CARTON_LOADING:
                // Shows the image-based progress view instead of progressBar; the Dialog is
                // otherwise built as in the loading modes.
                imageProgress.setVisibility(View.VISIBLE);

                dialog = new Dialog(context, R.style.NoFrameDimDialog);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.setContentView(rootLayout);

                // 设置Dialog为屏幕中央
                Window cartonLoadingWindow = dialog.getWindow();
                if (null != cartonLoadingWindow) {
                    WindowManager.LayoutParams layoutParams = cartonLoadingWindow.getAttributes();
                    layoutParams.gravity = Gravity.CENTER;
                    cartonLoadingWindow.setAttributes(layoutParams);
                }

                dialog.show();
                break;
        }
    }

    public void dismiss() {
        // A dialog that is no longer showing is left alone and its reference kept.
        if (null != dialog
                && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            dialog = null;
        }
        // The toast is cancelled whether or not it is still on screen, then dropped.
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }
}
