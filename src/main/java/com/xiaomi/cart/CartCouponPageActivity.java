/*
 * Lets the user pick a coupon from the CouponsBean passed in the starting intent under
 * "key_select_coupon", with "key_select_coupon_key" naming the code already selected. The coupons
 * are shown in a vertical list with spacing between items. The activity is also the click listener
 * for the description view; a click returns the clicked view's tag as the chosen coupon, or null
 * for none, plus the merchant id as an OK result, and closes the page.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xiaomi.cart.adapter.CouponSelectAdapter;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.utils.SpaceItemDecoration;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

import java.util.ArrayList;

/**
 * 优惠券选择页面
 */
public class CartCouponPageActivity extends XmPluginBaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private CouponSelectAdapter adapter;
    private CouponsBean coupons;
    private XMTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_coupon);
        coupons = getIntent().getParcelableExtra("key_select_coupon");
        String selectCode = getIntent().getStringExtra("key_select_coupon_key");
        // Without coupons there is nothing to list, so the page closes before any view setup;
        // onClick later depends on coupons being non-null.
        if (coupons == null) {
            finish();
            return;
        }
        recyclerView = (RecyclerView) findViewById(R.id.coupon_recycler_view);
        titleBar = (XMTitleBar) findViewById(com.xiaomi.common.R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The description view shares this listener, so what its click returns depends on its tag;
        // with no tag the result is "no coupon".
        findViewById(R.id.tv_coupon_desc).setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        int space = getResources().getDimensionPixelSize(R.dimen.coupon_item_space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        adapter = new CouponSelectAdapter(this);
        ArrayList<CouponsBean.Coupon> cs = coupons.getList();
        adapter.setCoupons(selectCode, cs);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        CouponsBean.Coupon coupon = (CouponsBean.Coupon) v.getTag();
        if (coupon == null) {
            // The typed cast picks the Parcelable overload, so the key is present with a null
            // value; the confirm page treats a null coupon as clearing the selection.
            data.putExtra("key_select_coupon", (CouponsBean.Coupon) null);
        } else {
            data.putExtra("key_select_coupon", coupon);
        }
        // The merchant id lets the confirm page know which merchant's coupon changed when coupons
        // are kept per merchant.
        data.putExtra("key_select_coupon_merchant", coupons.getMerchantId());
        activity().setResult(Activity.RESULT_OK, data);
        finish();
    }
}
