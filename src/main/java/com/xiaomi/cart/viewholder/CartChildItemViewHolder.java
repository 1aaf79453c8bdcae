/*
 * Binds one cart goods row from the CartItem inside a CartViewData: check box, image, name with an
 * optional limit-buy tag, total price, a quantity stepper or a fixed count, label, status and
 * dividers. Clicks, long clicks and count changes all go to the same Helper, with the CartItem or
 * the CartViewData as view tags so the helper can tell which row acted. When helper.isEnabled() is
 * true, the check box follows the view data and the helper's selected ids; otherwise it follows
 * the item's own state. bind sets the main fields, then calls bindLabel and bindStatus, and
 * recycle drops every listener that bind installs.
 */
package com.xiaomi.cart.viewholder;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.PropertiesBean;
import com.xiaomi.cart.helper.CartHelper;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.utils.Utils;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.widget.CartGoodsCountView;
import com.xiaomi.common.R;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;
import com.xiaomi.smarthome.common.ui.widget.PriceView;

public class CartChildItemViewHolder extends CartBaseViewHolder {
    private View goodsArea;
    private View checkArea;
    private CheckBox checkBox;
    private SimpleDraweeView imageView;
    private TextView statusView;
    private TextView nameView;
    private PriceView totalPriceView;
    private TextView labelView;
    private TextView selCountView;

    private View itemContainer;

    private CartGoodsCountView goodsCountView;
    private View bottomLine;
    private View divider;

    private ResizeOptions resizeOptions;
    /**
     * Limit-buy tag text, read once in the constructor and put in front of the names of limit-buy
     * items.
     */
    String limitBuyTag;
    private int spacing;
    /**
     * Horizontal margin given to bottomLine for gift, bargain and insurance rows.
     */
    private int dividerPadding;

    public CartChildItemViewHolder(View itemView) {
        super(itemView);
        goodsArea = findView(R.id.goods_area);
        itemContainer = findView(R.id.item_container);
        checkArea = findView(R.id.select_item);
        checkBox = findView(R.id.child_check);
        imageView = findView(R.id.item_image);
        statusView = findView(R.id.item_status);
        nameView = findView(R.id.name);
        totalPriceView = findView(R.id.sale_price);
        labelView = findView(R.id.item_label);
        selCountView = findView(R.id.sel_count);
        goodsCountView = findView(R.id.number);
        bottomLine = findView(R.id.bottom_line);
        divider = findView(R.id.child_divider);

        Resources resources = itemView.getResources();
        dividerPadding = resources.getDimensionPixelSize(R.dimen.cart_child_divider_padding);
        spacing = resources.getDimensionPixelSize(R.dimen.settings_item_margin);
        // Decode size for the item image, taken from its layout params once per holder.
        resizeOptions = new ResizeOptions(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
        limitBuyTag = getString(R.string.limit_buy_tag);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData data, int position, Helper helper) {
        CartItem cartItem = data.getCartItem();

        if (cartItem == null) {
            Log.e("youpin_cart", "cart item is null??");
            return;
        }

        // The default check background is restored first because the invalid-item branch below
        // swaps it. Without this, a reused holder could keep the disabled look.
        checkBox.setBackgroundResource(R.drawable.cart_check_bg);
        // In this mode the helper must be a CartHelper, or the cast below throws
        // ClassCastException.
        if (helper.isEnabled()) {
            boolean can_delete = cartItem.isCan_delete();
            final CartHelper cartHelper = (CartHelper) helper;
            // A non-normal item whose parent item id is in the helper's selected set gets a
            // disabled box even when isCan_delete is true. For example, a child with parent_itemId
            // X, while X is selected, ends up with can_delete false.
            if (!cartItem.isNormalType()) {
                PropertiesBean propertiesBean = cartItem.getProperties();
                if (propertiesBean != null && cartHelper.selectedItemIds.contains(propertiesBean.getParent_itemId())) {
                    can_delete = false;
                }
            }

            // Here the box shows the view data's checkedAll flag, not the item's own checked
            // state.
            checkBox.setChecked(data.isCheckedAll());
            checkBox.setEnabled(can_delete);
            checkArea.setEnabled(can_delete);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(cartItem.isChecked());
            // Outside that mode, the box is usable only if the item allows checking and is valid.
            // Invalid items also get the disabled icon.
            checkBox.setEnabled(cartItem.isCheckedEnable() && !cartItem.isCartItemInValid());
            checkArea.setEnabled(cartItem.isCheckedEnable() && !cartItem.isCartItemInValid());
            if (cartItem.isCartItemInValid()) {
                checkBox.setBackgroundResource(R.drawable.icon_checkbox_unchecked_disable);
            }
        }
        // The tag goes on the box, but the listener goes on checkArea, the hit area around it.
        checkBox.setTag(data);
        checkArea.setOnClickListener(helper);

        FrescoUtils.loadImage(imageView, cartItem.getImage_url(), resizeOptions);

        // The color span covers only the tag text. The space and the product name appended
        // afterwards fall outside it, because a SPAN_EXCLUSIVE_EXCLUSIVE span does not grow over
        // text inserted at its end.
        if (cartItem.isLimitBuy()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(limitBuyTag);
            //setting color.
            ssb.setSpan(new ForegroundColorSpan(0xffdfaf7e), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(' ');
            ssb.append(cartItem.getProduct_name());
            nameView.setText(ssb);
        } else {
            nameView.setText(cartItem.getProduct_name());
        }
        itemContainer.setTag(cartItem);
        itemContainer.setOnClickListener(helper);
        totalPriceView.setText(cartItem.getTotalPrice());

        // This checks the item's own isCan_delete, not the parent-adjusted value used for the box.
        // Non-deletable items have both long-click listeners cleared, so a reused row does not
        // keep the previous handler.
        if (cartItem.isCan_delete()) {
            goodsArea.setTag(cartItem);
            goodsArea.setOnLongClickListener(helper);

            itemContainer.setTag(cartItem);
            itemContainer.setOnLongClickListener(helper);
        } else {
            itemContainer.setOnLongClickListener(null);
            goodsArea.setOnLongClickListener(null);
        }

        // The stepper gets the current count, 1 and the buy limit. selCountView's text is set in
        // both branches so that bindStatus can show it if the item turns out to be disabled.
        if (cartItem.isCan_change_num()) {
            goodsCountView.setRange(cartItem.getNum(), 1, cartItem.getBuy_limit());
            goodsCountView.setTag(cartItem);
            goodsCountView.setOnGoodsCountChangeListener(helper);
            goodsCountView.setVisibility(View.VISIBLE);
            selCountView.setVisibility(View.GONE);
            selCountView.setText(cartItem.getDisplaySelCount());
        } else {
            goodsCountView.setOnGoodsCountChangeListener(null);
            selCountView.setText(cartItem.getDisplaySelCount());
            goodsCountView.setVisibility(View.GONE);
            selCountView.setVisibility(View.VISIBLE);
        }

        // Editing hides the bottom line; the select-all flag below controls the child divider.
        if (data.isEditing()) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }

        if (data.isSelectAll()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        // bindStatus runs last because, for disabled items, it overrides the count views set above
        // and swaps the stepper for the fixed count.
        bindLabel(cartItem);
        bindStatus(cartItem, helper);


    }


    /**
     * Picks one label in priority order: gift, then bargain, then insurance (no label), then Fcode
     * for ordinary items. The first three call setHorizontalMargins on bottomLine with
     * dividerPadding and 0. Ordinary items reset the left margin to 0, so a reused row loses any
     * earlier indent.
     */
    private void bindLabel(CartItem cartItem) {
        if (cartItem.isGiftType()) {
            labelView.setText(R.string.item_label_gift);
            labelView.setVisibility(View.VISIBLE);
            labelView.setBackgroundResource(R.drawable.common_label_red);
            Utils.setHorizontalMargins(bottomLine, dividerPadding, 0);
        } else if (cartItem.isBarginType()) {
            labelView.setText(R.string.item_label_bargain);
            labelView.setBackgroundResource(R.drawable.common_label_orange);
            labelView.setVisibility(View.VISIBLE);
            Utils.setHorizontalMargins(bottomLine, dividerPadding, 0);
        } else if (cartItem.isInsurance()) {
            labelView.setVisibility(View.GONE);
            Utils.setHorizontalMargins(bottomLine, dividerPadding, 0);
        } else {
            if (cartItem.isFcode()) {
                labelView.setBackgroundResource(R.drawable.common_label_red);
                labelView.setText(R.string.item_label_fcode);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
            Utils.setLeftMargin(bottomLine, 0);
        }

    }

    /**
     * Expired is tested before isIs_cos, and both before not-on-sale, so an item matching several
     * conditions shows only the first status string. A disabled item shows its status and the
     * fixed count instead of the stepper, and its name is disabled. An active item only re-enables
     * the name and hides the status, leaving the count views as bind set them.
     */
    private void bindStatus(CartItem cartItem, Helper helper) {
        boolean disabled = false;
        if (cartItem.isExpired()) {
            statusView.setText(R.string.item_status_expired);
            disabled = true;
        } else if (cartItem.isIs_cos()) {
            statusView.setText(R.string.item_status_sold_out);
            disabled = true;
        } else if (!cartItem.isIs_on_sale()) {
            statusView.setText(R.string.item_status_off_shelf);
            disabled = true;
        }

        if (disabled) {
            selCountView.setVisibility(View.VISIBLE);
            goodsCountView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            nameView.setEnabled(false);
        } else {
            nameView.setEnabled(true);
            statusView.setVisibility(View.GONE);
        }
    }


    /**
     * Drops every listener that bind installed, so a pooled holder no longer reaches the helper
     * through them. Tags are left in place.
     */
    @Override
    public void recycle() {
        checkArea.setOnClickListener(null);
        itemContainer.setOnClickListener(null);
        itemContainer.setOnLongClickListener(null);
        goodsArea.setOnLongClickListener(null);
        goodsCountView.setOnGoodsCountChangeListener(null);
    }

    /**
     * Inflates the row without attaching it. The listeners come from the helper passed to bind,
     * not from the helper given here.
     */
    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent, Helper helper) {
        View root = inflater.inflate(R.layout.cart_child_item, parent, false);

        return new CartChildItemViewHolder(root);
    }
}
