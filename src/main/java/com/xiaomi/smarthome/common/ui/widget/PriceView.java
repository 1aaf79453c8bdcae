/*
 * A price label built from the inflated price_view layout, with four parts: a unit header text, a
 * unit text, the price text and an optional line. The constructor reads text, sizes and colors
 * from XML, where the header and unit fall back to the price's size and color. It then positions
 * the unit according to unitPosition and pushes every value through the public setters. setText
 * hides the whole view when the price is empty, and the price text gets a font from the host API.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.pluginbase.LayoutInflaterManager;

public class PriceView extends RelativeLayout {

    /**
     * One dp in pixels, used as the unit's right margin when a unit is shown.
     */
    private int unitMargin;
    TextView unitHeaderView;
    TextView unitView;
    TextView priceView;
    View lineView;

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflaterManager.getInstance().getLayoutInflater(context).inflate(R.layout.price_view, this, true);
        unitHeaderView = (TextView) findViewById(R.id.price_unit_header);
        unitView = (TextView) findViewById(R.id.price_unit);
        priceView = (TextView) findViewById(R.id.price);
        lineView = findViewById(R.id.line);
        unitMargin = getResources().getDimensionPixelSize(R.dimen.size_1dp);

        // Defaults used without attributes: sizes and colors are 0, with no text, no unit and no
        // line, so setText(null) below then hides the view.
        int textSize = 0;
        int textColor = 0;
        String text = null;
        boolean hasLine = false;
        int unitHeaderSize = 0;
        int unitHeaderColor = 0;
        String unitHeaderText = null;
        int unitSize = 0;
        int unitColor = 0;
        int unitPosition = 3;
        boolean hasUnit = false;
        int lineColor = 0;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PriceView);
            text = typedArray.getString(R.styleable.PriceView_android_text);

            // 24 is a pixel fallback, because getDimensionPixelSize defaults are in pixels rather
            // than dp.
            textSize = typedArray.getDimensionPixelSize(R.styleable.PriceView_android_textSize, 24);
            textColor = typedArray.getColor(R.styleable.PriceView_android_textColor, Color.WHITE);
            unitHeaderSize = typedArray.getDimensionPixelSize(R.styleable.PriceView_unitHeaderSize, textSize);
            unitHeaderColor = typedArray.getColor(R.styleable.PriceView_unitHeaderColor, textColor);
            unitHeaderText = typedArray.getString(R.styleable.PriceView_unitHeaderText);
            unitSize = typedArray.getDimensionPixelSize(R.styleable.PriceView_unitSize, textSize);
            unitPosition = typedArray.getInt(R.styleable.PriceView_unitPosition, 3);
            unitColor = typedArray.getColor(R.styleable.PriceView_unitColor, textColor);
            // From XML, hasUnit defaults to true, while a view built without attributes keeps it
            // false.
            hasUnit = typedArray.getBoolean(R.styleable.PriceView_hasUnit, true);
            hasLine = typedArray.getBoolean(R.styleable.PriceView_hasLine, false);
            // lineColor is read only when a line is requested; otherwise it stays 0 and is not
            // applied.
            if (hasLine) {
                lineColor = typedArray.getColor(R.styleable.PriceView_lineColor, textColor);
            }
            typedArray.recycle();
        }

        // The unit's existing layout params are changed in place; the rules added below modify
        // this same object.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) unitView.getLayoutParams();
        if (hasUnit) {
            unitView.setText(R.string.unit);
            // Position 1 drops the baseline rule. Position 2 also centers the unit vertically.
            // Position 3, the default, aligns the unit's baseline
            // with the header's.
            if (unitPosition == 1) {
                layoutParams.addRule(ALIGN_BASELINE, 0);
            } else if (unitPosition == 2) {
                layoutParams.addRule(ALIGN_BASELINE, 0);
                layoutParams.addRule(CENTER_VERTICAL, TRUE);
            } else if (unitPosition == 3) {
                layoutParams.addRule(ALIGN_BASELINE, unitHeaderView.getId());
            }
            layoutParams.rightMargin = unitMargin;
            unitView.setLayoutParams(layoutParams);
        } else {
            // Without a unit, both the margin and the text are cleared, so the unit adds neither
            // text nor a gap.
            layoutParams.rightMargin = 0;
            unitView.setText(null);
        }
        // These calls run on both paths, so a view built without attributes still gets 0-pixel
        // sizes and 0 colors applied.
        setUnitHeaderTextSize(unitHeaderSize);
        setUnitHeaderTextColor(unitHeaderColor);
        setUnitHeaderText(unitHeaderText);
        setUnitTextSize(unitSize);
        setUnitTextColor(unitColor);
        setPriceTextSize(textSize);
        setPriceTextColor(textColor);
        setText(text);
        if (!hasLine) {
            lineView.setVisibility(GONE);
        } else {
            setLineColor(lineColor);
        }
        XmPluginHostApi.instance().setTextViewFont(4, priceView);
    }

    /**
     * Sizes in this class are raw pixels (COMPLEX_UNIT_PX), matching the getDimensionPixelSize
     * values read in the constructor.
     */
    public void setUnitHeaderTextSize(int size) {
        unitHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    public void setUnitHeaderTextColor(@ColorInt int color) {
        unitHeaderView.setTextColor(color);
    }

    public void setUnitHeaderText(String text) {
        unitHeaderView.setText(text);
    }

    public void setUnitTextSize(int size) {
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    public void setUnitTextColor(@ColorInt int color) {
        unitView.setTextColor(color);
    }
    /**
     * A resId of 0 clears the unit text instead of being looked up as a string resource.
     */
    public void setUnitText(@StringRes int resId) {
        if (resId == 0) {
            unitView.setText(null);
        } else {
            unitView.setText(resId);
        }
    }

    public void setPriceTextSize(int textSize) {
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setPriceTextColor(@ColorInt int textColor) {
        priceView.setTextColor(textColor);
    }

    /**
     * An empty or null price hides the whole PriceView, not just the price text; any non-empty
     * text makes it visible again.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        priceView.setText(text);
    }

    /**
     * Also makes the line visible, which undoes the GONE set in the constructor when hasLine is
     * false.
     */
    public void setLineColor(@ColorInt int color) {
        lineView.setBackgroundColor(color);
        lineView.setVisibility(VISIBLE);
    }
}
