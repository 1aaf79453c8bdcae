/*
 * Shows the user's coupons under two tabs. The first tab loads valid coupons in one request, and
 * the second loads invalid coupons page by page as the list is scrolled to its end. The activity
 * is the Callback for its own requests: cached and fresh replies go through handleResult, which
 * checks the status code before calling showCoupons, and onFailure calls showCoupons with null.
 * The scroll listener, tab clicks and showCoupons share page, loadingMore and firstTabSelected.
 * loadingMore is set before a next-page request and cleared after every result, and it decides
 * whether rows are appended or replace the list.
 */
package com.xiaomi.cart;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.cart.adapter.CouponSelectAdapter;
import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.CouponWrapper;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.utils.SpaceItemDecoration;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

public class CommonCouponPageActivity extends XmPluginBaseActivity implements View.OnClickListener, Callback<CouponWrapper> {
    private CouponSelectAdapter adapter;
    private TextView firstTab;
    private TextView secondTab;
    private RecyclerView recyclerView;
    private View loadingView;
    View emptyView;
    /**
     * Starts true to match the tab colours and the first load made in onCreate.
     */
    private boolean firstTabSelected = true;
    /**
     * True only while a next-page request is pending. It blocks a second request, makes the next
     * result append, and is passed negated to the API calls.
     */
    private boolean loadingMore = false;
    /**
     * One-based page number, sent only with invalid-coupon requests.
     */
    private int page = 1;
    private int pageSize = 20;
    private XMTitleBar titleBar;

    @Override
    public void onCache(CouponWrapper data) {
        handleResult(data);
    }

    @Override
    public void onSuccess(CouponWrapper data, boolean fromCache) {
        handleResult(data, fromCache);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_common_page);
        titleBar = (XMTitleBar) findViewById(com.xiaomi.common.R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.loading_view);
        emptyView = findViewById(R.id.empty);
        firstTab = (TextView) findViewById(R.id.tab_first);
        secondTab = (TextView) findViewById(R.id.tab_second);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A next page is requested only on the second tab, when the last row is visible,
                // the list is scrolling down, and no load is pending. For example, with 20 rows, a
                // visible position of 19 is at least 19, so page 2 is requested once.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                if (firstTabSelected) {
                    return;
                }
                if (lastVisibleItemPosition >= itemCount - 1) {
                    if (dy > 0) {
                        if (!loadingMore) {
                            loadingMore = true;
                            page++;
                            loadCoupons(firstTabSelected);
                        }
                    }
                }
            }
        });
        // The adapter is attached before the first load so that the reply has a list to fill.
        adapter = new CouponSelectAdapter(this);
        int space = getResources().getDimensionPixelSize(R.dimen.offset_tiny);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        recyclerView.setAdapter(adapter);
        setTabSelected(firstTab, true);
        setTabSelected(secondTab, false);
        loadCoupons(firstTabSelected);
        // Click listeners are set after the first load starts; a click then reloads from page 1.
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
    }

    private void setTabSelected(TextView tab, boolean selected) {
        if (selected) {
            tab.setTextColor(getResources().getColor(com.xiaomi.common.R.color.common_brand_color));
        } else {
            tab.setTextColor(getResources().getColor(R.color.text_600));
        }
    }

    public void showCoupons(CouponsBean data) {
        loadingView.setVisibility(View.GONE);

        // Null data, from a failure or a non-zero status, empties the list on a first load. A
        // failed load-more keeps the rows shown and asks for the same page again next time.
        if (data == null) {
            if (loadingMore) {
                page--;
            } else {
                adapter.setCoupons(null, null);
            }

        } else {
            if (loadingMore) {
                adapter.appendCoupons(null, data.getList());
            } else {
                adapter.setCoupons(null, data.getList());
            }
        }
        loadingMore = false;

        // The empty view follows the adapter's row count after every update, including after a
        // failed first load that cleared the list.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Valid coupons are fetched without paging, so page and pageSize only affect the second tab.
     */
    private void loadCoupons(boolean valid) {
        if (valid)
            API.getValidCoupons(this, !loadingMore);
        else
            API.getInvalidCoupons(page, pageSize, this, !loadingMore);
    }


    public void handleResult(CouponWrapper data) {
        handleResult(data, false);
    }

    /**
     * fromCache does not change handling. Only a present status with code 0 shows the coupons, and
     * any other status is handled like a failure.
     */
    public void handleResult(CouponWrapper data, boolean fromCache) {
        APIStatusInfoBean statusInfoBean = data.getApiStatusInfoBean();
        CouponsBean couponsBean = data.getCouponsBean();
        if (statusInfoBean != null && statusInfoBean.getCode() == 0) {
            showCoupons(couponsBean);
        } else {
            showCoupons(null);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        showCoupons(null);
    }

    @Override
    public void onClick(View v) {
        // Both tab cases reset page and loadingMore before reloading, so the new tab's first reply
        // replaces the rows instead of being appended.
        switch (v.getId()) {
            case R.id.tab_first:
                setTabSelected(firstTab, true);
                setTabSelected(secondTab, false);
                firstTabSelected = true;
                page = 1;
                loadingMore = false;
                loadCoupons(firstTabSelected);
                break;
            case R.id.tab_second:
                setTabSelected(firstTab, false);
                setTabSelected(secondTab, true);
                firstTabSelected = false;
                page = 1;
                loadingMore = false;
                loadCoupons(firstTabSelected);
                break;
            default:
                // Any other clicked view is read as a coupon row carrying a CouponsBean.Coupon
                // tag. A non-empty target is opened as a route.
                CouponsBean.Coupon coupon = (CouponsBean.Coupon) v.getTag();
                if (!TextUtils.isEmpty(coupon.getTarget())) {
                    CartRouter.openUrl2(coupon.getTarget());
                }
                break;
        }
    }
}
