/*
 * A settings row with a title, a single-line EditText and an arrow, inflated from
 * settings_input_item and optionally underlined by a 1 px divider at the bottom. The type sets the
 * behavior: 0 is a plain input with the arrow hidden, and 1 makes the field a non-editable picker.
 * In type 1, clicks on the input or arrow go to the listener given to setOnClickListener, with
 * this view as the source. Constructor attributes set the title, text, hint, sizes, input type and
 * maximum length through the same public setters.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

public class SettingsItemInputView extends FrameLayout implements View.OnClickListener {

    /**
     * Stored here because setOnClickListener is overridden; only onClick reads it.
     */
    View.OnClickListener clickListener;

    View contentView;
    TextView titleView;
    EditText inputView;
    ImageView arrowView;


    /**
     * Only 0 and 1 have an effect in setType; any other value leaves the arrow as the layout set
     * it.
     */
    int type;


    /**
     * Registers no listener on this frame; clicks reach the stored listener only in type 1,
     * through the input and the arrow.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public SettingsItemInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // isInEditMode selects the standard LayoutInflater in the layout editor and the plugin's
        // inflater otherwise. Inflating with a null parent drops the root's layout params, so the
        // MATCH_PARENT params below are used.
        contentView = (isInEditMode() ? LayoutInflater.from(getContext()) : LayoutInflaterManager.getInstance().getLayoutInflater(context)).inflate(R.layout.settings_input_item, null);
        addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = (TextView) contentView.findViewById(R.id.settings_item_title);
        inputView = (EditText) contentView.findViewById(R.id.settings_item_input);
        arrowView = (ImageView) contentView.findViewById(R.id.settings_item_arrow);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemInput, 0, 0);
        String title = typedArray.getString(R.styleable.SettingsItemInput_item_input_title);
        // Size defaults come from the inflated views' current sizes, so a missing attribute keeps
        // the size set by the layout.
        int titleSize = typedArray.getDimensionPixelSize(R.styleable.SettingsItemInput_item_input_title_textSize, (int) titleView.getTextSize());
        String inputContent = typedArray.getString(R.styleable.SettingsItemInput_item_input_text);
        int inputTextSize = typedArray.getDimensionPixelSize(R.styleable.SettingsItemInput_item_input_textSize, (int) inputView.getTextSize());
        String inputHint = typedArray.getString(R.styleable.SettingsItemInput_item_input_hint);
        type = typedArray.getInt(R.styleable.SettingsItemInput_item_input_type, 0);

        boolean line_no_margin = typedArray.getBoolean(R.styleable.SettingsItemInput_item_input_line_no_margin, false);
        boolean line_hidden = typedArray.getBoolean(R.styleable.SettingsItemInput_item_input_line_hidden, false);
        // The input type is applied before setType, so type 1 can then replace it with TYPE_NULL.
        int inputType = typedArray.getInt(R.styleable.SettingsItemInput_android_inputType, InputType.TYPE_CLASS_TEXT);
        setInputType(inputType);

        // A maxLength of 0 or less adds no filter; setMaxLength replaces any existing filters with
        // a single length filter.
        int maxLength = typedArray.getInt(R.styleable.SettingsItemInput_android_maxLength, 0);
        if(maxLength > 0) {
            setMaxLength(maxLength);
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
        inputView.setSingleLine();
        inputView.setMaxLines(1);
        setTitle(title);
        setInputText(inputContent);
        setInputHint(inputHint);
        setType(type);

        // The divider is a 1 px view in a fixed light gray, added after the content so it draws
        // over the content's bottom edge. Unless line_no_margin is set, it is inset by
        // settings_item_margin on both sides.
        if (!line_hidden) {
            View lineView = new View(getContext());
            lineView.setBackgroundColor(0xffe5e5e5);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.gravity = Gravity.BOTTOM;
            if (!line_no_margin) {
                int margin = getResources().getDimensionPixelSize(R.dimen.settings_item_margin);
                layoutParams.setMargins(margin, 0, margin, 0);
            }
            addView(lineView, layoutParams);
        }
        typedArray.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setInputType(int inputType) {
        inputView.setInputType(inputType);
    }

    public void setMaxLength(int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        inputView.setFilters(filters);
    }

    public void setInputText(String content) {
        inputView.setText(content);
    }

    /**
     * Trims surrounding whitespace, so a field holding only spaces reads as an empty string.
     */
    public String getInputText() {
        return inputView.getText().toString().trim();
    }

    public void setInputHint(String hint) {
        inputView.setHint(hint);
    }

    /**
     * Type 1 sets TYPE_NULL so no keyboard opens on focus, and clears the hint. Setting 0
     * afterwards only hides the arrow; the input type, hint and click handlers stay as type 1 left
     * them.
     */
    public void setType(int type) {
        this.type = type;
        if (this.type == 0) {//普通编辑框
            arrowView.setVisibility(GONE);
        } else if (this.type == 1) {//带下拉
            inputView.setInputType(InputType.TYPE_NULL);
            inputView.setHint(null);
            arrowView.setVisibility(VISIBLE);
            arrowView.setOnClickListener(this);
            inputView.setOnClickListener(this);
        }
    }

    /**
     * Reports this view as the clicked view, not the inner input or arrow.
     */
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    /**
     * Watchers attach to the inner EditText, so they see the raw untrimmed text, unlike
     * getInputText.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        inputView.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        inputView.removeTextChangedListener(watcher);
    }
}
