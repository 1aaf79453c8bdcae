/*
 * Fills one row of a bargain list from a BargainBean: name, sale price, bargain description,
 * product image, and an action button whose look and click routing depend on the item's checked
 * and selectable flags. The constructor looks up the row's views once and caches two colors and
 * the image resize options, so each bind only copies data into them. Rows are made through create,
 * and bind runs again with a new item whenever the holder is reused.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.common.R;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;
import com.xiaomi.smarthome.common.ui.widget.PriceView;

public class BargainItemViewHoder extends BaseViewHolder {

    private PriceView bargainDespView;
    private TextView titleView;
    private PriceView salePriceView;
    private SimpleDraweeView imageView;
    private TextView actionButton;

    /**
     * Decode size for the product image, taken from the image view's layout params in the
     * constructor. A layout width or height of match_parent or wrap_content would put -1 or -2
     * here rather than a pixel size.
     */
    private ResizeOptions resizeOptions;
    private int brandColor;
    private int checkedTextColor;

    public BargainItemViewHoder(View itemView) {
        super(itemView);
        bargainDespView = findView(R.id.bargain_desc);
        titleView = findView(R.id.name);
        salePriceView = findView(R.id.sale_price);
        imageView = findView(R.id.goods_image);

        // Both colors are resolved once per holder through the plugin-wide context rather than the
        // row's own resources, then reused on every bind.
        brandColor = PluginUtils.context.getResources().getColor(R.color.common_brand_color);
        checkedTextColor = PluginUtils.context.getResources().getColor(R.color.bargain_checked_text);
        actionButton = findView(R.id.action_add_to_cart);
        resizeOptions = new ResizeOptions(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
    }

    public void bind(RecyclerView.Adapter adapter, BargainBean item, int position, Helper helper) {
        titleView.setText(item.getFullName());
        salePriceView.setText(item.getSalePrice());

        // The description is shown through its toString. A null description clears the view, so a
        // reused row never shows the previous item's text.
        if (item.getBarginDesp() != null) {
            bargainDespView.setText(item.getBarginDesp().toString());
        } else {
            bargainDespView.setText(null);
        }

        // Each bind starts a load for the current item's URL with the cached resize options.
        FrescoUtils.loadImage(imageView, item.getImage_url(), resizeOptions);
        // Every branch sets text color, background and text, so a reused button never keeps
        // another item's look. Only the two unchecked branches tag the button and route its clicks
        // to the helper; a checked item's button drops the listener a reused one may still hold.
        if (item.isChecked()) {
            actionButton.setTextColor(checkedTextColor);
            actionButton.setBackgroundResource(R.drawable.transparent);
            actionButton.setText(R.string.bargain_action_added);
            actionButton.setOnClickListener(null);
        } else if (item.isSelectable()) {
            actionButton.setTextColor(brandColor);
            actionButton.setBackgroundResource(R.drawable.common_brand_button_background);
            actionButton.setText(R.string.bargain_action_choose);
            actionButton.setTag(item);
            actionButton.setOnClickListener(helper);
        } else {
            actionButton.setTextColor(brandColor);
            actionButton.setBackgroundResource(R.drawable.common_brand_button_background);
            actionButton.setText(R.string.bargain_action_add);
            actionButton.setTag(item);
            actionButton.setOnClickListener(helper);
        }

    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches item views itself. The
     * layout must contain every id the constructor looks up.
     */
    public static BargainItemViewHoder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.bargain_list_item, parent, false);

        return new BargainItemViewHoder(root);
    }
}
