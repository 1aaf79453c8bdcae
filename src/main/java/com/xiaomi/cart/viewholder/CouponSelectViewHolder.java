/*
 * Binds one coupon into a row of the coupon picker. The constructor looks up the views and loads
 * two tiled backgrounds once per holder. bindData then repaints every part of the row from a
 * CouponsBean.Coupon: the usable or unusable look, the texts, the number taken from the value
 * text, the validity period, an expiring or status label and the check mark. The adapter supplies
 * the number pattern, whether selection is allowed, and the click listener, which receives the
 * coupon through the row's tag.
 */
package com.xiaomi.cart.viewholder;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.cart.R;
import com.xiaomi.cart.adapter.CouponSelectAdapter;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CouponSelectViewHolder extends BaseViewHolder {

    private View leftStripe;
    private View backgroundView;
    private View expiringTag;
    private TextView timeText;
    private TextView scopeText;
    private TextView nameText;
    private TextView valueText;
    private TextView valueTagText;
    private TextView statusText;
    private View checkedIcon;
    /**
     * Loaded once per holder and reused for every coupon it shows. The casts require both
     * drawables to be bitmaps.
     */
    private BitmapDrawable usableBackground;
    private BitmapDrawable unusableBackground;

    public CouponSelectViewHolder(View view) {
        super(view);
        leftStripe = findView(R.id.stripe);
        backgroundView = findView(R.id.main);
        expiringTag = findView(R.id.expiring);
        timeText = (TextView) findView(R.id.time);
        scopeText = (TextView) findView(R.id.scope);
        nameText = (TextView) findView(R.id.name);
        valueText = (TextView) findView(R.id.value);
        valueTagText = (TextView) findView(R.id.value_tag);
        statusText = (TextView) findView(R.id.status);
        checkedIcon = findView(R.id.selected);
        usableBackground = (BitmapDrawable) getDrawable(R.drawable.coupon_select_background);
        unusableBackground = (BitmapDrawable) getDrawable(R.drawable.coupon_select_background_unusable);
        // REPEAT tiles the bitmap horizontally, so the background fills any row width without
        // stretching.
        usableBackground.setTileModeX(Shader.TileMode.REPEAT);
        unusableBackground.setTileModeX(Shader.TileMode.REPEAT);
    }

    public void bindData(CouponSelectAdapter adapter, CouponsBean.Coupon coupon, int index) {
        if (coupon.isCouponCanUse()) {
            backgroundView.setBackgroundDrawable(usableBackground);
            leftStripe.setBackgroundResource(R.drawable.coupon_stripe_usable_color);
        } else {
            backgroundView.setBackgroundDrawable(unusableBackground);
            leftStripe.setBackgroundResource(R.drawable.coupon_stripe_unusable_color);
        }
        // Every optional view is reset to visible first, because a recycled holder may have hidden
        // some of them for a previous coupon.
        nameText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        scopeText.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.VISIBLE);
        valueTagText.setVisibility(View.VISIBLE);

        nameText.setText(coupon.getName_desc());
        scopeText.setText(coupon.getScope_desc());
        String valueDesc = coupon.getValue_desc();
        // Without value text, both the value and its tag are hidden.
        if (TextUtils.isEmpty(valueDesc)) {
            valueTagText.setVisibility(View.GONE);
            valueText.setVisibility(View.GONE);
        } else {
            valueTagText.setVisibility(View.VISIBLE);
            valueText.setVisibility(View.VISIBLE);
            // The value comes as text; show only the number found in it, or the whole text if none.
            Pattern p = adapter.getNumberPattern();
            Matcher m = p.matcher(valueDesc);
            if (m.find()) {
                valueText.setText(m.group());
            } else {
                valueText.setText(valueDesc);
            }
        }

        String startTimeStr = Utils.formatTime(coupon.getStart_time());
        String endTimeStr = Utils.formatTime(coupon.getEnd_time());
        timeText.setText(getFormattedString(R.string.cart_coupon_time_format, startTimeStr, endTimeStr));

        // Both labels start hidden and are shown below only when they apply.
        expiringTag.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        if (coupon.isCouponCanUse()) {
            // The end time is in seconds, so the clock is divided by 1000, and integer division
            // turns the difference into whole hours. For example, 90000 seconds left gives 25 and
            // no tag, while 86399 gives 23 and shows it. An end time already passed gives zero or
            // less, which also shows the tag.
            int leftTime = (int) (coupon.getEnd_time() - System.currentTimeMillis() / 1000) / 3600;
            if (leftTime <= 24) {
                expiringTag.setVisibility(View.VISIBLE);
            }
        } else {
            // An unusable coupon always shows a status: "used" takes precedence over "expired",
            // and any other reason shows empty text.
            if (coupon.isCouponUsed()) {
                statusText.setText("已使用");
            } else if (coupon.isCouponExpired()) {
                statusText.setText("已过期");
            } else {
                statusText.setText("");
            }
            statusText.setVisibility(View.VISIBLE);
        }

        // The adapter's click handler reads the coupon back from this tag.
        itemView.setTag(coupon);
        itemView.setOnClickListener(adapter);

        // The check mark follows the coupon's checked flag only when the adapter allows selection;
        // otherwise it is always hidden.
        if (adapter.isSelectable()) {
            checkedIcon.setVisibility(coupon.isChecked() ? View.VISIBLE : View.GONE);
        } else {
            checkedIcon.setVisibility(View.GONE);
        }
    }

    public static CouponSelectViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.cart_view_item_coupon_select, parent, false);
        return new CouponSelectViewHolder(rootView);
    }
}
