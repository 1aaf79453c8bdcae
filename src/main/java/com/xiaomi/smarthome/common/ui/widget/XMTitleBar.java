/*
 * Builds a page title bar from XML attributes. The constructor reads the XMTitleBar styleable
 * once, then inflates one child per part through addPart in left, title, right order, and each
 * part's layout file places it inside the RelativeLayout. The left and title parts are always
 * added; the right part is added only when an image or text is given. leftView and rightView are
 * kept so the listener setters and getters can reach those parts later. setRightClickListener and
 * getRightTextView add an empty right text part on demand when none was declared.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

/**
 * Page title bar with a left button, a centred title and an optional right button. Each part is
 * an image or a text, picked by the XMTitleBar attributes; isSearch turns the title into a search
 * box. The left part is the back button: without leftText it is an image, by default the back
 * arrow.
 */
public class XMTitleBar extends RelativeLayout {

    /**
     * Obtained once in the constructor; every part is inflated through it by addPart.
     */
    private LayoutInflater inflater;
    private View leftView;
    /**
     * Null until a right image or text is declared, or until getRightTextView adds a text part;
     * setRightClickListener relies on that to fill it before use.
     */
    private View rightView;

    public XMTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflaterManager.getInstance().getLayoutInflater(context);
        // The bar is never shorter than the title bar height dimension, even when its parts are
        // shorter.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.xm_title_bar_height));
        // A background given by the layout is kept.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.xm_title_bar_background));
        }

        // All attributes are read before anything is inflated, and the TypedArray is recycled at
        // once. A missing leftImage falls back to the back arrow and a missing searchIcon to the
        // default search drawable. Missing titleImage and rightImage give 0, which the branches
        // below treat as not given.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XMTitleBar);
        int leftImage = a.getResourceId(R.styleable.XMTitleBar_leftImage, R.drawable.xm_title_bar_back);
        String leftText = a.getString(R.styleable.XMTitleBar_leftText);
        int titleImage = a.getResourceId(R.styleable.XMTitleBar_titleImage, 0);
        String titleText = a.getString(R.styleable.XMTitleBar_titleText);
        int rightImage = a.getResourceId(R.styleable.XMTitleBar_rightImage, 0);
        String rightText = a.getString(R.styleable.XMTitleBar_rightText);
        boolean isSearch = a.getBoolean(R.styleable.XMTitleBar_isSearch, false);
        int searchIcon = a.getResourceId(R.styleable.XMTitleBar_searchIcon, R.drawable.xm_title_bar_search_icon);
        String searchHint = a.getString(R.styleable.XMTitleBar_searchHintText);
        a.recycle();

        // A given leftText wins over leftImage, so the image attribute is then ignored.
        if (leftText != null) {
            leftView = addPart(R.layout.titlebar_left_text);
            ((TextView) leftView).setText(leftText);
        } else {
            leftView = addPart(R.layout.titlebar_left_image);
            ((ImageView) leftView).setImageResource(leftImage);
        }

        // The title is chosen in this order: isSearch, then a non-zero titleImage, else a text
        // part. The text part is added even when titleText is null, so the bar always has a title
        // part.
        if (isSearch) {
            View search = addPart(R.layout.titlebar_search);
            ((ImageView) search.findViewById(R.id.titlebar_search_icon)).setImageResource(searchIcon);
            ((TextView) search.findViewById(R.id.titlebar_search_content)).setHint(searchHint);
        } else if (titleImage != 0) {
            ((ImageView) addPart(R.layout.titlebar_title_image)).setImageResource(titleImage);
        } else {
            ((TextView) addPart(R.layout.titlebar_title_text)).setText(titleText);
        }

        // On the right, an image beats a text, the reverse of the left. With neither, nothing is
        // added and rightView stays null.
        if (rightImage != 0) {
            rightView = addPart(R.layout.titlebar_right_image);
            ((ImageView) rightView).setImageResource(rightImage);
        } else if (rightText != null) {
            rightView = addPart(R.layout.titlebar_right_text);
            ((TextView) rightView).setText(rightText);
        }
    }

    /**
     * Inflates one part; its layout file gives its place in the bar.
     */
    private View addPart(int layoutId) {
        // Inflating with this as parent but without attaching applies the RelativeLayout params
        // from the part's layout file. addView then attaches the part with those params.
        View part = inflater.inflate(layoutId, this, false);
        addView(part);
        return part;
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /**
     * Without a right image or text in the layout, the right text part is added here first.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        // getRightTextView is called only to create the empty text part. If a right image was
        // declared, rightView is already set and the image gets the listener.
        if (rightView == null) {
            getRightTextView();
        }
        rightView.setOnClickListener(listener);
    }

    /**
     * Null when the left part is a text.
     */
    public ImageView getLeftImageView() {
        return leftView instanceof ImageView ? (ImageView) leftView : null;
    }

    /**
     * The right text part. It is added, empty, when the layout gave no right part; null when the
     * right part is an image.
     */
    public TextView getRightTextView() {
        if (rightView == null) {
            rightView = addPart(R.layout.titlebar_right_text);
        }
        // Once rightView holds an image, it is never replaced, and this returns null.
        return rightView instanceof TextView ? (TextView) rightView : null;
    }
}
