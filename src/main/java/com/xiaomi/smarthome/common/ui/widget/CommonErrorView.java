/*
 * Builds its children by inflating common_page_error into itself, then reads the view's XML
 * attributes once to set the image, the texts and the image margin. After that, setError replaces
 * the main text at run time and setOnRetryClickListener wires the retry button; both rely on the
 * views the constructor found.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

/**
 * Page-wide error state: an image, the error text and a retry button, centred. The CommonErrorView
 * attributes set the image, the default text, the button text and the image's top margin.
 */
public class CommonErrorView extends LinearLayout {

    private ImageView imageView;
    private TextView mainContentView;
    private TextView retryView;

    public CommonErrorView(Context context, AttributeSet attrs) {
        // Passing 0 as defStyleAttr means no theme default style is applied.
        this(context, attrs, 0);
    }

    public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.common_error_background));
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below can find them.
        LayoutInflaterManager.getInstance().getLayoutInflater(context).inflate(R.layout.common_page_error, this, true);
        imageView = (ImageView) findViewById(R.id.common_error_img);
        mainContentView = (TextView) findViewById(R.id.common_error_main);
        retryView = (TextView) findViewById(R.id.common_error_retry);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonErrorView);
        // Without errorImg the common_error drawable is used.
        imageView.setImageResource(a.getResourceId(R.styleable.CommonErrorView_errorImg, R.drawable.common_error));
        String mainContent = a.getString(R.styleable.CommonErrorView_errorMainContent);
        // A null attribute keeps whatever text the inflated layout set.
        if (mainContent != null) {
            mainContentView.setText(mainContent);
        }
        String buttonContent = a.getString(R.styleable.CommonErrorView_errorButtonContent);
        if (buttonContent != null) {
            retryView.setText(buttonContent);
        }
        // Without the attribute the layout's own margin stays.
        if (a.hasValue(R.styleable.CommonErrorView_imgMarginTop)) {
            // The cast needs the image's direct parent to be a LinearLayout, or a
            // ClassCastException is thrown.
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            lp.topMargin = a.getDimensionPixelSize(R.styleable.CommonErrorView_imgMarginTop, 0);
            imageView.setLayoutParams(lp);
        }
        // The TypedArray is recycled once all values are read; it must not be read afterwards.
        a.recycle();
    }

    /**
     * Shows the error's message, or the default text with its code when the message is empty.
     */
    public void setError(int errorCode, String error) {
        if (TextUtils.isEmpty(error)) {
            // For code 404 with an empty message, the text is common_error_hint formatted with
            // 404.
            mainContentView.setText(getResources().getString(R.string.common_error_hint, errorCode));
        } else {
            mainContentView.setText(error);
        }
    }

    /**
     * The listener gets the retry button (id common_error_retry) as the clicked view.
     */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        retryView.setOnClickListener(listener);
    }
}
