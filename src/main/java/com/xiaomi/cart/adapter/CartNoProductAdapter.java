/*
 * Lists products that cannot be ordered, one row per entry. Each row shows the goods image, the
 * name and a status text: sold out when isIs_cos() is true, and no delivery otherwise. Images are
 * loaded with a fixed square resize size, read once from the no_product_image_size dimension.
 */
package com.xiaomi.cart.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;
import com.xiaomi.cart.gson.pojo.bean.ProductDeliveryBean;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;

import java.util.List;

public class CartNoProductAdapter extends BaseAdapter {
    private List<ProductDeliveryBean.ItemsBean> products;
    /**
     * Square resize target with width and height both taken from the same pixel dimension. It is
     * shared by every row's image load.
     */
    ResizeOptions resizeOptions;
    public CartNoProductAdapter(List<ProductDeliveryBean.ItemsBean> products){
        this.products = products;
        int pt = PluginUtils.context.getResources().getDimensionPixelSize(R.dimen.no_product_image_size);
        resizeOptions = new ResizeOptions(pt, pt);
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. A recycled row has its image and both
        // texts rebound below.
        if(convertView == null){
            convertView = PluginUtils.layoutInflater.inflate(R.layout.cart_no_product_item, parent, false);
        }

        ProductDeliveryBean.ItemsBean itemsBean = (ProductDeliveryBean.ItemsBean)getItem(position);

        TextView productName = (TextView) convertView.findViewById(R.id.product_name);
        TextView productType = (TextView) convertView.findViewById(R.id.item_status);
        SimpleDraweeView  productImage= (SimpleDraweeView)convertView.findViewById(R.id.item_image);

        FrescoUtils.loadImage(productImage,itemsBean.getGoodsImage(),resizeOptions);
        productName.setText(itemsBean.getName());
        // Passes a string resource id rather than text, e.g. isIs_cos() true selects
        // product_sold_out.
        productType.setText(itemsBean.isIs_cos() ? R.string.product_sold_out : R.string.product_no_delivery);

        return convertView;
    }
}
