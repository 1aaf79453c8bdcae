/*
 * Binds a single cart product row: checkbox, image, name, unit and total price, quantity,
 * long-press target, validity status and pre-sale mask. bind first sets up selection, image, name,
 * price, long-press, quantity and divider, then calls updateTypeLabel and updateStatus, and
 * finally resets and reapplies the pre-sale mask. Later steps override parts of earlier ones, so
 * the order matters. The Helper is attached as the click, long-click and count-change listener and
 * supplies the mode flags and pre-sale data. create chooses between two layouts, and only holders
 * it builds get imageMargin and, for the plain cart layout, expireText.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.xiaomi.cart.gson.pojo.bean.PreSaleBean;
import com.xiaomi.cart.gson.pojo.bean.PropertiesBean;
import com.xiaomi.cart.helper.CartHelper;
import com.xiaomi.cart.helper.CartInfoHelper;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.utils.Utils;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.widget.CartGoodsCountView;
import com.xiaomi.common.R;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;
import com.xiaomi.smarthome.common.ui.widget.PriceView;

public class CartItemViewHolder extends CartBaseViewHolder {
    private View checkArea;
    private CheckBox checkBox;
    private TextView countText;
    private CartGoodsCountView countView;
    /**
     * Assigned only by create, and only for the plain cart layout; it stays null for the info
     * layout, so every use checks for null.
     */
    private TextView expireText;
    private View extraDivider;
    private View extraView;
    /**
     * Margin around the image for insurance items; set only by create, from a dimension that
     * depends on the chosen layout.
     */
    private int imageMargin;
    private View imageFrame;
    private SimpleDraweeView imageView;
    /**
     * Prefix shown before the name of limit-buy items; loaded once from label_format and coloured
     * in bind.
     */
    String labelPrefix;
    private View itemContainer;
    private TextView maskText;
    private TextView nameText;
    private View priceArea;
    private PriceView priceView;
    private View selectArea;
    private ResizeOptions resizeOptions;
    private TextView statusText;
    private TextView tagText;
    private TextView tipText;
    private PriceView totalPriceView;
    private View dividerView;
    private int dividerWidth;

    public CartItemViewHolder(View itemView) {
        super(itemView);
        this.selectArea = itemView.findViewById(R.id.selectable_layout);
        this.itemContainer = itemView.findViewById(R.id.item_container);
        this.priceArea = itemView.findViewById(R.id.price_area);
        this.checkArea = itemView.findViewById(R.id.check_area);
        this.checkBox = (CheckBox) itemView.findViewById(R.id.item_check);
        this.imageFrame = itemView.findViewById(R.id.image_frame);
        this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_pic_img);
        this.maskText = (TextView) itemView.findViewById(R.id.sale_mask_text);
        this.tipText = (TextView) itemView.findViewById(R.id.sale_tip_text);
        this.statusText = (TextView) itemView.findViewById(R.id.item_off_sale);
        this.nameText = (TextView) itemView.findViewById(R.id.item_name);
        this.totalPriceView = (PriceView) itemView.findViewById(R.id.item_total_price);
        this.tagText = (TextView) itemView.findViewById(R.id.item_type);
        this.priceView = (PriceView) itemView.findViewById(R.id.item_price);
        this.countText = (TextView) itemView.findViewById(R.id.item_select_count);
        this.countView = (CartGoodsCountView) itemView.findViewById(R.id.goodsCount);
        this.dividerView = itemView.findViewById(R.id.item_divider);
        this.extraDivider = itemView.findViewById(R.id.extra_divider);
        this.extraView = itemView.findViewById(R.id.extra_layout);
        this.dividerWidth = itemView.getResources().getDimensionPixelSize(R.dimen.cart_item_name_space);
        // Fresco decodes the image at the width and height of the image view's layout params.
        this.resizeOptions = new ResizeOptions(this.imageView.getLayoutParams().width, this.imageView.getLayoutParams().height);
        this.labelPrefix = getString(R.string.label_format);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData item, int position, Helper helper) {
        CartItem bean = item.getCartItem();
        if (bean == null) {
            Log.e("youpin_cart", "cart item is null??");
            return;
        }
        // The isPendingRefresh flag is what this method calls submitting mode. In that mode the
        // checkbox is hidden, and outside quick order the price is hidden and the quantity is
        // read-only.
        boolean isSubmitting = item.isPendingRefresh();
        if (!isSubmitting) {
        	
            // Resets the normal drawable first, because an invalid item bound earlier to this
            // holder may have left the disabled one.
            this.checkBox.setBackgroundResource(R.drawable.youpin_check_bg_select);
            // With an enabled helper, the checked state follows the view data and the box is
            // usable only for a deletable item. The cast assumes that an enabled helper is a
            // CartHelper.
            if (helper.isEnabled()) {
                boolean canCheck=bean.isCan_delete();
                CartHelper ch = (CartHelper) helper;
                // An item that is not of normal type is locked while its parent, named by
                // parent_itemId, is already in the helper's selectedItemIds.
                if (!bean.isNormalType()) {
                    PropertiesBean shadowBean = bean.getProperties();
                    if (shadowBean != null && ch.selectedItemIds.contains(shadowBean.getParent_itemId())) {
                    	canCheck=false;
                    }
                }
                checkBox.setChecked(item.isCheckedAll());
                checkBox.setEnabled(canCheck);
                checkArea.setEnabled(canCheck);                
            } else {
                // Otherwise the state comes from the bean, and the box is enabled only when
                // checking is allowed and the item is still valid.
                this.checkBox.setChecked(bean.isChecked());
                this.checkBox.setEnabled(bean.isCheckedEnable()&&!bean.isCartItemInValid());
                this.checkArea.setEnabled(bean.isCheckedEnable()&&!bean.isCartItemInValid());
                if(bean.isCartItemInValid()){
                	this.checkBox.setBackgroundResource(R.drawable.icon_checkbox_unchecked_disable);
                }
            }
            // The checkbox carries the whole view data as its tag, while the click itself is
            // handled on checkArea through the helper.
            this.checkBox.setTag(item);
            this.checkArea.setOnClickListener(helper);
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            this.checkBox.setVisibility(View.GONE);
        }
        FrescoUtils.loadImage(this.imageView, bean.getImage_url(), this.resizeOptions);
        if (bean.isLimitBuy()) {
            // The span is applied before the name is appended, and
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing, so only the prefix is coloured.
            SpannableStringBuilder builder = new SpannableStringBuilder(this.labelPrefix);
            builder.setSpan(new ForegroundColorSpan(0xffdfaf7e), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
            builder.append(bean.getProduct_name());
            this.nameText.setText(builder);
        } else {
            this.nameText.setText(bean.getProduct_name());
        }
        boolean isQuickOrder = helper.isQuickOrder();
        // Quick order always sets the price but hides it; INVISIBLE plus zero width keeps it
        // from taking space.
        if (!isSubmitting || isQuickOrder) {
            this.priceView.setText(bean.getDisplayPrice());
            if (!isQuickOrder) {
                this.priceView.setVisibility(View.VISIBLE);
                this.priceArea.setTag(bean);
                this.priceArea.setOnClickListener(helper);
            } else {
                this.priceView.setVisibility(View.INVISIBLE);
                Utils.setViewWidth(this.priceView, 0);
            }
        } else {
            this.priceView.setVisibility(View.GONE);
        }
        this.totalPriceView.setText(bean.getTotalPrice());
        // Long press is offered only for deletable items; otherwise the listeners are cleared so a
        // reused holder does not keep the previous item's.
        if (bean.isCan_delete()) {
            this.itemContainer.setTag(bean);
            this.itemContainer.setOnLongClickListener(helper);
            this.priceArea.setTag(bean);
            this.priceArea.setOnLongClickListener(helper);
        } else {
            this.priceArea.setOnLongClickListener(null);
            this.itemContainer.setOnLongClickListener(null);
        }
        // The quantity is read-only when the count cannot change or in submitting mode, unless
        // quick order is on. For example, can_change_num false with quick order off shows
        // countText, while the same item with quick order on shows countView.
        if ((!bean.isCan_change_num() || isSubmitting) && !isQuickOrder) {
            this.countView.setOnGoodsCountChangeListener(null);
            this.countText.setText(bean.getDisplaySelCount());
            this.countView.setVisibility(View.GONE);
            this.countText.setVisibility(View.VISIBLE);
        } else {
            // The stepper gets the current num, 1 and buy_limit, and is tagged with the bean for
            // the helper's change callback.
            this.countView.setRange(bean.getNum(), 1, bean.getBuy_limit());
            this.countView.setTag(bean);
            this.countView.setOnGoodsCountChangeListener(helper);
            this.countView.setVisibility(View.VISIBLE);
            this.countText.setVisibility(View.GONE);
            // countText is filled even while hidden, so updateStatus can show it for an invalid
            // item without setting its text.
            this.countText.setText(bean.getDisplaySelCount());
        }
        // The divider margin set here is final only in submitting mode; otherwise updateTypeLabel,
        // called below, replaces it according to the item type.
        if (item.isLoaded()) {
            this.dividerView.setVisibility(View.GONE);
        } else {
            if (isSubmitting || isQuickOrder) {
                Utils.setLeftMargin(this.dividerView, this.dividerWidth);
            } else {
                Utils.setLeftMargin(this.dividerView, 0);
            }
            this.dividerView.setVisibility(View.VISIBLE);
        }
        if (item.isSelectAll()) {
            this.extraDivider.setVisibility(View.VISIBLE);
        } else {
            this.extraDivider.setVisibility(View.GONE);
        }
        // item.isSubmitting() is separate from the isPendingRefresh-based local above. When it is
        // true, the extra layout shows and extraDivider is forced visible, whatever the select-all
        // check chose.
        if (item.isSubmitting()) {
            this.extraView.setVisibility(View.VISIBLE);
            this.extraDivider.setVisibility(View.VISIBLE);
        } else {
            this.extraView.setVisibility(View.GONE);
        }
        // These calls must follow the quantity setup, because for an invalid item outside
        // submitting mode updateStatus swaps the stepper for countText.
        updateTypeLabel(bean, isSubmitting);
        updateStatus(bean, helper, isSubmitting);
        
        // Mask and tip are hidden first so a reused holder never shows a previous item's pre-sale
        // state. tipText is null-checked because findViewById may have found no such view.
        this.maskText.setVisibility(View.GONE);
        if (this.tipText != null) {
            this.tipText.setVisibility(View.GONE);
        }
        // Pre-sale data is looked up by the product id converted to a string; the mask and tip
        // colours come from precomputed int fields.
        PreSaleBean preSaleBean = helper.getPreSaleBean(String.valueOf(bean.getPid()));
        if (preSaleBean != null) {
            this.maskText.setText(preSaleBean.getMasktext());
            this.maskText.setTextColor(preSaleBean.masktextcolorInt);
            this.maskText.setBackgroundColor(preSaleBean.maskbgInt);
            this.maskText.setVisibility(View.VISIBLE);
            if (this.tipText != null) {
                this.tipText.setTextColor(preSaleBean.tipcolorInt);
                this.tipText.setText(preSaleBean.getTips());
                this.tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Outside submitting mode, picks the type tag and divider inset. Gift and bargain items show
     * their flag with the inset, insurance hides the tag but keeps the inset, and other items show
     * the fcode flag only when isFcode, with no inset. In submitting mode the tag is left as it
     * was, but the image margin is applied in every mode.
     */
    private void updateTypeLabel(CartItem bean, boolean submit) {
        if (!submit) {
            if (bean.isGiftType()) {
                this.tagText.setText(R.string.flag_youpin_gift);
                this.tagText.setVisibility(View.VISIBLE);
                Utils.setLeftMargin(this.dividerView, this.dividerWidth);
            } else if (bean.isBarginType()) {
                this.tagText.setText(R.string.flag_bargain);
                this.tagText.setVisibility(View.VISIBLE);
                Utils.setLeftMargin(this.dividerView, this.dividerWidth);
            } else if (bean.isInsurance()) {
                this.tagText.setVisibility(View.GONE);
                Utils.setLeftMargin(this.dividerView, this.dividerWidth);
            } else {
                if (bean.isFcode()) {
                    this.tagText.setText(R.string.flag_fcode);
                    this.tagText.setVisibility(View.VISIBLE);
                } else {
                    this.tagText.setVisibility(View.GONE);
                }
                Utils.setLeftMargin(this.dividerView, 0);
            }
        }
        // Insurance images use imageMargin, which stays zero unless create set it; all other
        // images are fitted to imageFrame.
        if (bean.isInsurance()) {
            Utils.setMargin(this.imageView, this.imageMargin);
        } else {
            Utils.fitToFrame(this.imageFrame, this.imageView);
        }
    }

    /**
     * Shows the expiry hint when present, then picks a status message by priority: expired, then
     * is_cos, then not on sale. A valid item, or any item in submitting mode, ends with the name
     * enabled and the status hidden. Otherwise the row is marked invalid: the expiry hint and
     * stepper are hidden and the name is disabled.
     */
    private void updateStatus(CartItem bean, Helper helper, boolean submit) {
        boolean invalid = false;
        if (this.expireText != null) {
            String info = bean.getExpireDesp();
            if (!TextUtils.isEmpty(info)) {
                this.expireText.setText(info);
                this.expireText.setVisibility(View.VISIBLE);
            } else {
                this.expireText.setVisibility(View.GONE);
            }
        }
        // Only the first matching case sets the text, so an expired item that is also off sale
        // shows the expired tip.
        if (bean.isExpired()) {
        	this.statusText.setText(R.string.buy_expired_tip);
        	invalid = true;
        }else if (bean.isIs_cos()) {
            this.statusText.setText(R.string.buy_sold_fast_tip);
            invalid = true;
        } else if (!bean.isIs_on_sale()) {
            this.statusText.setText(R.string.buy_down_shelf_tip);
            invalid = true;
        }
        if (submit || !invalid) {
            this.nameText.setEnabled(true);
            this.statusText.setVisibility(View.GONE);
            return;
        }
        // 失效
        if (this.expireText != null) {
            this.expireText.setVisibility(View.GONE);
        }
        // Overrides the stepper that bind may have shown; countText already holds the count text
        // set there.
        this.countText.setVisibility(View.VISIBLE);
        this.countView.setVisibility(View.GONE);
        this.statusText.setVisibility(View.VISIBLE);
        this.nameText.setEnabled(false);
    }

    @Override
    public void recycle() {
        this.checkArea.setOnClickListener(null);
        this.itemContainer.setOnLongClickListener(null);
        this.priceArea.setOnLongClickListener(null);
        this.countView.setOnGoodsCountChangeListener(null);
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent, Helper helper) {
    	// True for a CartInfoHelper or for any quick-order helper; the non-short-circuit or calls
    	// isQuickOrder in both cases. The result selects the info layout and its image margin.
    	boolean isCartHelper =  (helper instanceof CartInfoHelper) | helper.isQuickOrder(); 
        View view = inflater.inflate(isCartHelper ? R.layout.cart_info_item : R.layout.cart_item, parent, false);
        CartItemViewHolder holder = new CartItemViewHolder(view);
        int marginRes = isCartHelper ? R.dimen.cart_info_image_margin : R.dimen.cart_image_margin;
        holder.imageMargin = view.getResources().getDimensionPixelSize(marginRes);
        if (!isCartHelper) {
            holder.expireText = (TextView) view.findViewById(R.id.item_expire_tip);
        }
        return holder;
    }
}
