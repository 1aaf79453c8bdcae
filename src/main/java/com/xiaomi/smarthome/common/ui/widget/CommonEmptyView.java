/*
 * A full-size placeholder view that inflates the common_empty layout into itself and exposes its
 * message text, image and optional action button. XML attributes set the message, the image
 * (defaulting to the empty drawable) and the button text, and the button is hidden when no button
 * text is given.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

public class CommonEmptyView extends RelativeLayout {

    private TextView mainContentView;
    private ImageView imageView;
    private TextView buttonView;

    public CommonEmptyView(Context context) {
        this(context, null);

    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, so the findViewById calls below find them here.
        LayoutInflaterManager.getInstance().getLayoutInflater(getContext()).inflate(R.layout.common_empty, this, true);
        mainContentView = (TextView) findViewById(R.id.common_empty_main);
        imageView = (ImageView) findViewById(R.id.common_empty_img);
        buttonView = (TextView) findViewById(R.id.common_empty_btn);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_empty_background_color));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // When built from code without attributes, none of the image, message or button setup
        // below runs, so the layout's own values remain.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonEmptyView);
            String mainContent = typedArray.getString(R.styleable.CommonEmptyView_mainContent);
            String buttonContent = typedArray.getString(R.styleable.CommonEmptyView_buttonContent);
            int imgResId = typedArray.getResourceId(R.styleable.CommonEmptyView_img, R.drawable.empty);
            setImage(imgResId);
            setMainContent(mainContent);
            if(TextUtils.isEmpty(buttonContent)) {
                setButtonVisibility(GONE);
            }else {
                setButtonText(buttonContent);
            }
            typedArray.recycle();
        }
    }

    public void setImage(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void setMainContent(String str) {
        mainContentView.setText(str);
    }

    /**
     * Setting the text also makes the button visible, so calling this brings back a button that
     * was hidden.
     */
    public void setButtonText(String str) {
        buttonView.setText(str);
        buttonView.setVisibility(VISIBLE);
    }

    public void setButtonVisibility(int visibility) {
        buttonView.setVisibility(visibility);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }
}
