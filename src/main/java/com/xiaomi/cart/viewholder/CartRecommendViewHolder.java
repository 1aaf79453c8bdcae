/*
 * Shows one recommended product in the cart's grid. bind copies a Recommend into a GridData, lets
 * non-empty custom names and summaries from the extra attributes replace the defaults, and shows a
 * tag image for type 2. It sets the cell borders from the item's index so the cells form a
 * two-column grid. The Recommend is stored as the view's tag and the Helper is the click listener,
 * so a tap can be traced back to its product.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.cart.R;
import com.xiaomi.cart.gson.pojo.bean.Recommend;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.smarthome.common.goods.data.pojo.GridData;
import com.xiaomi.smarthome.common.goods.widget.GoodsView;

public class CartRecommendViewHolder extends CartBaseViewHolder {

    private GoodsView goodsView;
    private ImageView tagImage;

    public CartRecommendViewHolder(View itemView) {
        super(itemView);
        goodsView = (GoodsView) itemView.findViewById(R.id.recommend_list_goods);
        tagImage = (ImageView) itemView.findViewById(R.id.recommend_item_tag);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData bean, int positionInAdapter, Helper helper) {
        Recommend recommend = bean.getRecommend();
        // A row without a Recommend is only logged, and its views keep whatever the recycled
        // holder showed before.
        if (recommend == null) {
            Log.e("shop_cart", "error no Recommend??");
        } else {
            GridData gridData = new GridData();
            gridData.mGid = recommend.getGid();
            gridData.mTitle = recommend.getName();
            gridData.mPrice = recommend.getPrice();
            gridData.mImageUrl = recommend.getImage_url();
            gridData.mSubtitle = recommend.getSummary();
            Recommend.AttrExtBean attrExt = recommend.getAttr_ext();
            if (attrExt != null) {
                String customName = attrExt.getCustom_name();
                // Null or empty custom text keeps the plain name or summary copied above.
                if (!TextUtils.isEmpty(customName)) {
                    gridData.mTitle = customName;
                }
                String customSummary = attrExt.getCustom_summary();
                if (!TextUtils.isEmpty(customSummary)) {
                    gridData.mSubtitle = customSummary;
                }
                // Only the exact string "1" turns on the minimum-price tag; when attrExt is null
                // the flag is left unset.
                gridData.mShowMinTag = "1".equals(attrExt.getPrice_tag());
            }
            // Type 2 shows the group-buy tag, and every other type hides it, so a recycled row
            // never keeps a stale tag.
            if (recommend.getType() == 2) {
                tagImage.setImageResource(R.drawable.group_buy_goods_tag);
                tagImage.setVisibility(View.VISIBLE);
            } else {
                tagImage.setVisibility(View.GONE);
            }
            int index = recommend.getIndex();
            // Indices 0 and 1 form the first row and get a top border, even indices sit in the
            // left column and get a left border, and every cell draws its own right and bottom
            // border, so adjacent cells do not draw the same line twice. Index 3, for example,
            // draws only right and bottom.
            goodsView.setTopBorderVisible(index == 0 || index == 1);
            goodsView.setBottomBorderVisible(true);
            goodsView.setRightBorderVisible(true);
            goodsView.setLeftBorderVisible(index % 2 == 0);
            goodsView.bindData(gridData);
            // The tag carries the Recommend to the Helper's click handling.
            goodsView.setTag(recommend);
            goodsView.setOnClickListener(helper);
        }
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cart_view_item_recommend, parent, false);
        return new CartRecommendViewHolder(view);
    }

}
