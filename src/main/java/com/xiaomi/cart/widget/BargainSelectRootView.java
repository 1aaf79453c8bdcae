/*
 * Panel that shows a bargain product with its style choices and an add-to-cart button.
 * onFinishInflate finds the child views and fixes the image decode size, so bindData works only
 * after inflation. bindData builds one checkable button per SelectInfoBean and preselects the
 * first. A selection change swaps the shown name and image, and a click on the button passes the
 * selected style's goods id and the bargain's act id to the listener.
 */
package com.xiaomi.cart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.SelectInfoBean;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;
import com.xiaomi.smarthome.common.ui.widget.AutoWrapSelectGroupView;
import com.xiaomi.smarthome.common.ui.widget.PriceView;

import java.util.ArrayList;
import java.util.List;

public class BargainSelectRootView extends RelativeLayout {
    public BargainSelectRootView(Context context) {
        super(context);
    }

    public BargainSelectRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BargainSelectRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SimpleDraweeView imageView;
    private TextView nameText;
    private PriceView priceView;
    private TextView addToCartButton;
    private TextView styleText;
    private AutoWrapSelectGroupView styleGroup;
    /**
     * Decode size read from the image view's layout parameters and passed to every image load,
     * including those made when the selection changes.
     */
    private ResizeOptions imageSize;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (SimpleDraweeView) findViewById(R.id.iconUrl);
        nameText = (TextView) findViewById(R.id.name);
        priceView = (PriceView) findViewById(R.id.price);
        addToCartButton = (TextView) findViewById(R.id.action);
        styleText = (TextView) findViewById(R.id.style_title);
        styleGroup = (AutoWrapSelectGroupView) findViewById(R.id.style_colors);
        imageSize = new ResizeOptions(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
    }

    public void bindData(final BargainBean bargain, final OnGoodsAddToCartListener listener) {
        FrescoUtils.loadImage(imageView, bargain.getImage_url(), imageSize);
        nameText.setText(bargain.getProduct_name());
        priceView.setText(bargain.getSalePrice());
        styleText.setText(bargain.getStyle_name());
        final List<SelectInfoBean> infos = bargain.getSelecInfo();
        ArrayList<View> items = new ArrayList<View>();
        // A new button list is built on each bind in the same order as infos, so a selection index
        // from the group maps directly to an entry of infos.
        for (int i = 0; i < infos.size(); i++) {
            SelectInfoBean info = infos.get(i);
            CheckedTextView textView = (CheckedTextView) PluginUtils.layoutInflater.inflate(R.layout.mhs_alter_style_button, this, false);
            textView.setText(info.getStyle_value());
            items.add(textView);
        }
        // Selection 0 starts on the first style, matching the bargain's own name and image set
        // above.
        styleGroup.setItems(items, 0);
        styleGroup.setOnSelectionChangedListener(new AutoWrapSelectGroupView.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(View v, int selection) {
                // Only the name and image follow the selected style; the price and style title
                // stay as the bargain's.
                SelectInfoBean info = infos.get(selection);
                nameText.setText(info.getProduct_name());
                FrescoUtils.loadImage(imageView, info.getImage_url(), imageSize);
            }
        });
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read when the button is pressed, so the goods id sent is the
                // style selected at that moment.
                int index = styleGroup.getSelection();
                SelectInfoBean info = infos.get(index);
                listener.onAddToCart(info.getGoodsId(), bargain.getActId());
            }
        });
    }

    public interface OnGoodsAddToCartListener {
        void onAddToCart(String goodId, String actId);
    }
}
