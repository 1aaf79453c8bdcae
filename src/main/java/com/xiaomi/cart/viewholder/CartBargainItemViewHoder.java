/*
 * Binds one bargain offer tile: sale-price text, bargain text and image, plus a check mark shown
 * only while the item is checked. The whole tile carries the BargainBean as its tag and sends
 * clicks to the helper. Toggling therefore happens outside this class and appears on the next
 * bind.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.common.R;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;

@Deprecated
public class CartBargainItemViewHoder extends BaseViewHolder {

    private TextView salePriceDespView;
    private TextView bargainDespView;
    private SimpleDraweeView imageView;
    private View checkMarkView;

    private ResizeOptions resizeOptions;

    public CartBargainItemViewHoder(View itemView) {
        super(itemView);
        salePriceDespView = findView(R.id.sale_price_desc);
        bargainDespView = findView(R.id.bargain_desc);
        imageView = findView(R.id.goods_image);
        checkMarkView = findView(R.id.check_mark);
        // Decode size comes from the image view's layout params, read once when the holder is
        // built.
        resizeOptions = new ResizeOptions(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
    }

    public void bind(RecyclerView.Adapter adapter, BargainBean item, int position, Helper helper) {
        // Tag and listener are set on every bind, so a reused tile reports the item bound now, not
        // the previous one.
        itemView.setTag(item);
        itemView.setOnClickListener(helper);

        salePriceDespView.setText(item.getSalePriceDesp());
        bargainDespView.setText(item.getBarginDesp());
        FrescoUtils.loadImage(imageView, item.getImage_url(), resizeOptions);
        // Both branches set the visibility, so a reused tile never keeps the previous item's check
        // mark.
        if (item.isChecked()) {
            checkMarkView.setVisibility(View.VISIBLE);
        } else {
            checkMarkView.setVisibility(View.GONE);
        }
    }

    public static CartBargainItemViewHoder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.cart_bargain_item, parent, false);

        return new CartBargainItemViewHoder(root);
    }
}
