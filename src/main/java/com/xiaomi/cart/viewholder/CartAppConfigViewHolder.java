/*
 * Shows one line of app-configuration text taken from the CartViewData's AppConfigBean.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.cart.gson.pojo.bean.AppConfigBean;
import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartAppConfigViewHolder extends CartBaseViewHolder {
    private TextView descView;

    public CartAppConfigViewHolder(View itemView) {
        super(itemView);
        descView = findView(R.id.app_config_desc);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData data, int position, Helper helper) {
        AppConfigBean appConfigBean = data.getAppConfig();
        // A missing config is only logged, and the method returns before touching the view.
        if (appConfigBean == null) {
            Log.e("youpin_cart", "error no merchant??");
            return;
        }
        // Only the description is bound, and the row has no click handling.
        descView.setText(appConfigBean.getAppConfigDesp());
    }

    /**
     * Inflated without attaching to the parent, because RecyclerView adds the view itself.
     */
    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.cart_app_config_item, parent, false);
        return new CartAppConfigViewHolder(root);
    }

}
