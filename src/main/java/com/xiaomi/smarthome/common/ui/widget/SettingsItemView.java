/*
 * Builds one row of a settings list by inflating a single layout into a FrameLayout. The
 * constructor reads styleable attributes for the icon, title, subtitle, info, indicator and an
 * integer type, then passes them through the same public setters callers use later. setType
 * decides which trailing control is visible: an arrow, a switch, a checkbox or a selection mark.
 * For the selectable and checkbox kinds, setType also installs a click handler on the inflated
 * root. Clicks and check changes reach listeners stored in fields, which are read only when an
 * event happens, so those listeners may be set before or after the type.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

/**
 * Implements OnCheckedChangeListener so it can install itself on the switch and checkbox and pass
 * their changes on to checkedChangeListener.
 */
public class SettingsItemView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Selection state for the selectable type. It starts from the item_select attribute and is
     * what isSelected reports.
     */
    private boolean selected = false;

    private View rootView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView indicatorView;
    private SwitchButton switchButton;
    private CheckBox checkBox;
    private ImageView arrowView;
    private TextView infoView;
    private ImageView selectView;
    private ImageView iconView;
    private View titleContainer;

    private View redPointView;
    private TextView redPointLeftView1;
    private TextView redPointLeftView2;

    /**
     * Row kind, one of the codes listed at setType; the item_type attribute defaults it to 1
     * (arrow).
     */
    private int type;
    /**
     * Kept apart from the listener handed to super so the handlers that setType puts on the root
     * can call it with this view as the source.
     */
    private OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public SettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            // Layout previews use the plain inflater; at run time inflation goes through
            // LayoutInflaterManager's inflater for this context.
            rootView = LayoutInflater.from(context).inflate(R.layout.settings_item, null);
        } else {
            rootView = LayoutInflaterManager.getInstance().getLayoutInflater(context).inflate(R.layout.settings_item, null);
        }
        // The inflated row fills this frame in both directions.
        this.addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.titleView = (TextView) rootView.findViewById(R.id.settings_item_title);

        this.subTitleView = (TextView) rootView.findViewById(R.id.settings_item_sub_title);

        this.indicatorView = (TextView) rootView.findViewById(R.id.settings_item_indicator);

        this.switchButton = (SwitchButton) rootView.findViewById(R.id.settings_item_switch_btn);
        this.checkBox = (CheckBox) rootView.findViewById(R.id.settings_item_checkbox);

        this.arrowView = (ImageView) rootView.findViewById(R.id.settings_item_arrow);

        this.infoView = (TextView) rootView.findViewById(R.id.settings_item_info);

        this.selectView = (ImageView) rootView.findViewById(R.id.settings_item_select);

        this.iconView = (ImageView) rootView.findViewById(R.id.settings_item_icon);
        this.titleContainer = rootView.findViewById(R.id.title_container);

        redPointView = rootView.findViewById(R.id.settings_item_redpoint);

        redPointLeftView1 = (TextView) rootView.findViewById(R.id.settings_item_redpoint_left1);
        redPointLeftView2 = (TextView) rootView.findViewById(R.id.settings_item_redpoint_left2);

        // Each size attribute falls back to the size the inflated layout already gives that
        // TextView, so an unset attribute leaves the text size unchanged.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem, 0, 0);
        int iconId = typedArray.getResourceId(R.styleable.SettingsItem_item_icon, 0);
        String title = typedArray.getString(R.styleable.SettingsItem_item_title);
        int titleSize = typedArray.getDimensionPixelSize(R.styleable.SettingsItem_item_title_textSize, (int) titleView.getTextSize());
        String subTitle = typedArray.getString(R.styleable.SettingsItem_item_subtitle);
        int subTitleSize = typedArray.getDimensionPixelSize(R.styleable.SettingsItem_item_subtitle_textSize, (int) subTitleView.getTextSize());

        String indicatorText = typedArray.getString(R.styleable.SettingsItem_item_indicator_text);

        int indicatorBackgroundResId = typedArray.getResourceId(R.styleable.SettingsItem_item_indicator_background, 0);

        String info = typedArray.getString(R.styleable.SettingsItem_item_info);
        int infoSize = typedArray.getDimensionPixelSize(R.styleable.SettingsItem_item_info_textSize, (int) infoView.getTextSize());
        type = typedArray.getInt(R.styleable.SettingsItem_item_type, 1);

        boolean lineNoMargin = typedArray.getBoolean(R.styleable.SettingsItem_item_line_no_margin, false);

        selected = typedArray.getBoolean(R.styleable.SettingsItem_item_select, false);

        boolean hideLine = typedArray.getBoolean(R.styleable.SettingsItem_item_line_hidden, false);

        // getDimensionPixelSize returns pixels, so the sizes are applied with COMPLEX_UNIT_PX; the
        // plain setTextSize(float) takes sp and would scale them a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoSize);

        // Attribute values go through the public setters so that attributes and later calls show
        // or hide parts by the same rules. setType runs last and, for type 3, applies the selected
        // value read above.
        setIndicatorText(indicatorText);
        setIndicatorBackground(indicatorBackgroundResId);
        setIcon(iconId);
        setTitle(title);
        setSubTitle(subTitle);
        setInfo(info);
        setType(type);

        // bottom divider line
        if (!hideLine) {
            // Added after the row so it draws on top of it. It is 1 pixel tall, pinned to the
            // bottom, and inset on both sides by settings_item_margin unless item_line_no_margin
            // is true.
            View line = new View(getContext());
            line.setBackgroundColor(0xffe5e5e5);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lp.gravity = Gravity.BOTTOM;
            if (!lineNoMargin) {
                int margin = getResources().getDimensionPixelSize(R.dimen.settings_item_margin);
                lp.setMargins(margin, 0, margin, 0);
            }
            addView(line, lp);
        }

        // Recycled only after every attribute has been read; the typed array must not be used past
        // this point.
        typedArray.recycle();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is both stored and given to the frame, so it is also reachable from the
        // handlers that types 3 and 4 install on the root, which call it with this view as the
        // source.
        this.clickListener = listener;
        super.setOnClickListener(listener);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * Each control's listener is removed around setChecked so a change made in code does not reach
     * checkedChangeListener. Afterwards this view is attached as listener on both controls,
     * whatever the type, so later user toggles are passed on.
     */
    public void setChecked(boolean b) {
        if (switchButton != null) {
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(b);
            switchButton.setOnCheckedChangeListener(this);
        }
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(b);
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    public TextView getInfoView() {
        return this.infoView;
    }

    public TextView getRedpointerLeftView1() {
        return redPointLeftView1;
    }

    public TextView getRedpointerLeftView2() {
        return redPointLeftView2;
    }

    public void setIndicatorText(String text) {
        // Empty or null text hides the indicator; the text is set in both cases.
        if (TextUtils.isEmpty(text)) {
            indicatorView.setVisibility(View.GONE);
        } else {
            indicatorView.setVisibility(View.VISIBLE);
        }
        indicatorView.setText(text);
    }

    public void setIndicatorBackground(int resId) {
        // getResourceId returns 0 when the attribute is missing, so in that case the layout's
        // background is left as it is.
        if (resId > 0) {
            indicatorView.setBackgroundResource(resId);
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setIcon(int resId) {
        // A resource id of 0 hides the icon instead of clearing its image.
        if (resId != 0) {
            iconView.setImageResource(resId);
            iconView.setVisibility(View.VISIBLE);
        } else iconView.setVisibility(View.GONE);
    }

    public void setSubTitle(String subTitle) {
        // An empty subtitle hides the view without clearing its previous text; setInfo follows the
        // same rule.
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            this.subTitleView.setText(subTitle);
            subTitleView.setVisibility(VISIBLE);
        }
    }

    public void setInfo(String info) {
        if (!TextUtils.isEmpty(info)) {
            infoView.setText(info);
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * Unselected hides the mark with INVISIBLE rather than GONE, so it keeps its space in the row.
     * The title colour switches between std_word_008 and settings_title_text_color.
     */
    public void setSelect(boolean selected) {
        this.selected = selected;
        if (selected) {
            this.selectView.setVisibility(View.VISIBLE);
            this.titleView.setTextColor(this.getResources().getColor(R.color.std_word_008));
        } else {
            this.titleView.setTextColor(this.getResources().getColor(R.color.settings_title_text_color));
            this.selectView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    // 0: plain, 1: arrow, 2: switch, 3: selectable, 4: checkbox
    public void setType(int type) {
        // Values outside 0 to 4 only store the type and leave every control as the layout defined
        // it.
        this.type = type;
        if (this.type == 0) {
            this.switchButton.setVisibility(View.GONE);
            this.checkBox.setVisibility(View.GONE);
            this.arrowView.setVisibility(View.GONE);
            this.selectView.setVisibility(View.GONE);
        } else if (this.type == 1) {
            this.switchButton.setVisibility(View.GONE);
            this.checkBox.setVisibility(View.GONE);
            this.arrowView.setVisibility(View.VISIBLE);
            this.selectView.setVisibility(View.GONE);
        } else if (this.type == 2) {
            this.arrowView.setVisibility(View.GONE);
            this.switchButton.setVisibility(View.VISIBLE);
            // Registering this view lets user toggles of the switch reach checkedChangeListener
            // through onCheckedChanged.
            this.switchButton.setOnCheckedChangeListener(this);
            this.checkBox.setVisibility(View.GONE);
            this.selectView.setVisibility(View.GONE);
        } else if (this.type == 3) {
            this.switchButton.setVisibility(View.GONE);
            this.checkBox.setVisibility(View.GONE);
            this.arrowView.setVisibility(View.GONE);
            // Replaces any click listener on the root. A click only ever selects: an already
            // selected row stays selected. onSelectedListener fires only on the change from
            // unselected to selected, while clickListener fires on every click. Example: two
            // clicks on an unselected row give one onItemSelected call and two onClick calls.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selected) {
                        selected = true;
                        setSelect(selected);
                        if (onSelectedListener != null) {
                            onSelectedListener.onItemSelected(SettingsItemView.this);
                        }
                    }
                    if (clickListener != null) {
                        clickListener.onClick(SettingsItemView.this);
                    }
                }
            });
            // selectView is not touched above; setSelect shows or hides it and colours the title
            // from the current selected value.
            this.setSelect(this.selected);
        } else if (this.type == 4) {
            this.switchButton.setVisibility(View.GONE);
            this.checkBox.setVisibility(View.VISIBLE);
            this.arrowView.setVisibility(View.GONE);
            this.selectView.setVisibility(View.GONE);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is toggled in code with this view's own listener off, as in
                    // setChecked, and checkedChangeListener is called directly, once, with the
                    // new state.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(!checkBox.isChecked());
                    checkBox.setOnCheckedChangeListener(SettingsItemView.this);
                    if (checkedChangeListener != null) {
                        // The state is read after the toggle, so a box that was checked reports
                        // false.
                        checkedChangeListener.onCheckedChanged(checkBox, checkBox.isChecked());
                    }
                    if (clickListener != null) {
                        clickListener.onClick(SettingsItemView.this);
                    }
                }
            });
        }
    }

    public void setRedpointerViewVisible(boolean State) {
        // Guards against a layout without the red point view, since findViewById returns null when
        // the id is absent.
        if (redPointView != null)
            redPointView.setVisibility(State ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        }

    }


    /**
     * Set by setOnSelectedListener and called only from the type 3 click handler.
     */
    OnSelectedListener onSelectedListener;

    public interface OnSelectedListener {
        void onItemSelected(View view);
    }
}
