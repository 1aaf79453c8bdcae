/*
 * Binds a merchant header row: name, select-all checkbox, a link to the merchant page, a
 * free-postage message and an optional coupon action. bind branches on pending-refresh mode for
 * the checkbox and header spacing, and on the merchant's URL for the link. It branches on PostFee
 * for the postage text, and one of those branches also builds a coupon URL. When the helper is
 * enabled, the postage text is hidden and the coupon action is dropped.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.xiaomi.cart.gson.pojo.bean.MerchantBean;
import com.xiaomi.cart.gson.pojo.bean.PostFee;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.utils.Utils;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;
import com.xiaomi.plugin.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class CartMerchantViewHolder extends CartBaseViewHolder {
    private TextView couponText;
    private View headerView;
    private int dividerHeight;
    private TextView nameText;
    private ResizeOptions logoOptions;
    private SimpleDraweeView logoView;
    private CheckBox merchantCheck;
    private View linkArrow;
    private TextView postFeeText;
    /**
     * Horizontal header spacing: spacingDefault is used normally, and spacingSides in
     * pending-refresh mode, when the checkbox is hidden.
     */
    private int spacingDefault;
    private int spacingSides;

    public CartMerchantViewHolder(View itemView) {
        super(itemView);
        this.headerView = findView(R.id.merchant_header);
        this.linkArrow = findView(R.id.link_arrow);
        this.merchantCheck = (CheckBox) findView(R.id.merchant_check);
        this.nameText = (TextView) findView(R.id.merchant_name);
        this.logoView = (SimpleDraweeView) findView(R.id.logo_view);
        this.postFeeText = (TextView) findView(R.id.free_postage_total);
        this.couponText = (TextView) findView(R.id.apply_coupon_action);
        this.logoOptions = new ResizeOptions(this.logoView.getLayoutParams().width, this.logoView.getLayoutParams().height);
        this.dividerHeight = getDimension(R.dimen.settings_item_divider_height);
        this.spacingDefault = getDimension(R.dimen.cart_merchant_header_marginTop);
        this.spacingSides = getDimension(R.dimen.common_left_right_space);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
        MerchantBean bean = item.getMerchant();
        if (bean == null) {
            Log.e("youpin_cart", "error no merchant??");
            return;
        }
        this.nameText.setText(bean.getName());
        String couponUrl = null;
        // Outside pending-refresh mode the header gets the checkbox and a click listener. The
        // checked state follows the view data when the helper is enabled, and the bean's checkAll
        // flag otherwise.
        if (!item.isPendingRefresh()) {
            Utils.setHorizontalSpace(this.headerView, this.spacingDefault);
            if (helper.isEnabled()) {
                this.merchantCheck.setChecked(item.isCheckedAll());
            } else {
                this.merchantCheck.setChecked(bean.isCheckAll());
            }
            this.merchantCheck.setTag(item);
            this.headerView.setOnClickListener(helper);
            this.merchantCheck.setVisibility(View.VISIBLE);
        } else {
            Utils.setHorizontalSpace(this.headerView, this.spacingSides);
            this.merchantCheck.setVisibility(View.GONE);
        }
        // isMISelf merchants and merchants without a URL get no arrow and no row click; the others
        // carry the bean as the row's tag for the helper.
        if (bean.isMISelf() || TextUtils.isEmpty(bean.getUrl())) {
            this.linkArrow.setVisibility(View.GONE);
            this.itemView.setOnClickListener(null);
        } else {
            this.itemView.setTag(bean);
            this.itemView.setOnClickListener(helper);
            this.linkArrow.setVisibility(View.VISIBLE);
        }
        PostFee postFee = bean.getPostFee();
        // A missing PostFee, a null threshold, or a zero written exactly as "0", "0.0" or "0.00"
        // gives the plain free-postage text; other spellings of zero fall through to the later
        // branches.
        if (postFee == null || postFee.getThreshold() == null || "0".equals(postFee.getThreshold()) || "0.0".equals(postFee.getThreshold()) ||
                "0.00".equals(postFee.getThreshold())) {
            this.postFeeText.setText(R.string.free_postage_action);
        } else if (postFee.getPostageType() == 1) {
            this.postFeeText.setText(getFormattedString(R.string.free_postage_mi_code_format, postFee.getPostFee()));
        } else if (postFee.getLeftTotal() != 0.0f) {
            Map<String, Object> params = new HashMap<>();
            params.put("lefttotal", Float.valueOf(postFee.getLeftTotal() * 100.0f));
            params.put("merchantid", bean.getId());
            couponUrl = UrlConstants.generateUrlParams("joinmoregoods", params);
            this.postFeeText.setText(getFormattedString(R.string.free_postage_total_format, Float.valueOf(postFee.getLeftTotal())));
        } else {
            this.postFeeText.setText(getFormattedString(R.string.free_postage_enable_format, postFee.getThreshold()));
        }
        // The tag is the PostFee itself, possibly null, and is set whichever branch ran.
        this.postFeeText.setTag(bean.getPostFee());
        this.postFeeText.setOnClickListener(helper);
        // An enabled helper hides the postage text and clears couponUrl, so the coupon action is
        // never shown in that case.
        if (helper.isEnabled()) {
            this.postFeeText.setVisibility(View.GONE);
            couponUrl = null;
        } else {
            this.postFeeText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(couponUrl)) {
            this.couponText.setText(R.string.apply_coupon_action);
            this.couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_icon, 0);
            // The default tag holds the URL and the tag keyed by the view's own id holds the
            // merchant bean, so both can be read from the tapped view.
            this.couponText.setTag(couponUrl);
            this.couponText.setTag(this.couponText.getId(), bean);
            this.couponText.setOnClickListener(helper);
            this.couponText.setVisibility(View.VISIBLE);
            return;
        }
        // With no coupon, the text, drawable, default tag and listener are cleared so a reused
        // holder cannot fire a previous merchant's coupon.
        this.couponText.setVisibility(View.GONE);
        this.couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        this.couponText.setText(null);
        this.couponText.setTag(null);
        this.couponText.setOnClickListener(null);
    }

    @Override
    public void recycle() {
        this.headerView.setOnClickListener(null);
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cart_merchant, parent, false);
        return new CartMerchantViewHolder(view);
    }
}
