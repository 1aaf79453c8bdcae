/*
 * Shows the bargain (add-on purchase) items of the cart in a vertical list, using a BargainHelper
 * for the title bar, the list adapter and data loading. On each onResume with a logged-in account
 * it shows the loading view and asks the helper to refresh the cart, telling it whether this is
 * the first load; without an account the page closes. Results reach the page through the public
 * bindViewModel, showError and refresh methods, which all end by hiding the loading view. The
 * firstLoad flag is shared by onResume and setLoading.
 */
package com.xiaomi.cart;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.xiaomi.cart.adapter.BargainListAdapter;
import com.xiaomi.cart.helper.BargainHelper;
import com.xiaomi.cart.utils.ToastManager;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.CommonErrorView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

/**
 * 加价购商品列表界面
 */
public class BargainListActivity extends XmPluginBaseActivity {

    private RecyclerView recyclerView;
    private BargainListAdapter adapter;
    /**
     * True until the first onResume that refreshes; it is passed to refreshCart and also keeps the
     * loading view's own background until then.
     */
    private boolean firstLoad = true;
    private View loadingView;
    private CartViewModel viewModel;
    private CommonErrorView errorView;
    private ViewStub errorStub, secondaryStub;
    private BargainHelper bargainHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain_list);
        // Created before the title bar is bound and before initViews, because both the title bar
        // binding and the adapter take this helper.
        bargainHelper = new BargainHelper(this);
        XMTitleBar titleBar = (XMTitleBar) findViewById(com.xiaomi.common.R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        bargainHelper.bindTitleBar(titleBar);
        initViews();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading);
        recyclerView = (RecyclerView) findViewById(R.id.bargain_recycler_view);
        errorStub = (ViewStub) findViewById(R.id.stub_error);
        secondaryStub = (ViewStub) findViewById(R.id.tip_secondary);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BargainListAdapter(bargainHelper);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (XmPluginHostApi.instance().isAccountLogined()) {
            setLoading(true);
            // firstLoad is read before it is cleared, so only the first resume passes true;
            // setLoading just above also still sees true and keeps the opaque background.
            bargainHelper.refreshCart(firstLoad);
            firstLoad = false;
        } else {
            finish();
        }
    }

    /**
     * Returns early while finishing so a late result does not touch a closing page. A null model,
     * or one with no bargain beans, counts as failure: a toast says there are no add-on items and
     * the page closes.
     */
    public void bindViewModel(CartViewModel viewModel) {
        if (isFinishing()) return;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        setLoading(false);
        this.viewModel = viewModel;
        if (this.viewModel != null && this.viewModel.getBargainBeans() != null) {
            adapter.setBargains(this.viewModel.getBargainBeans());
        } else {
            Log.e("youpin_cart", "error state!");
            ToastManager.getInstance().showText("暂无加价购商品");
            finish();
        }

    }

    /**
     * A ViewStub can be inflated only once, so the error view is inflated on the first error and
     * only made visible again on later ones; retry clicks go to the helper.
     */
    public void showError(int errorCode, String errorMsg) {
        if (errorView == null) {
            errorView = (CommonErrorView) errorStub.inflate();
            errorView.setOnRetryClickListener(bargainHelper);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.setError(errorCode, errorMsg);
        setLoading(false);
    }


    /**
     * After the first load the background is set to transparent, so later loads show the indicator
     * without the opaque backdrop used for the first load.
     */
    public void setLoading(boolean loading) {
        if (!firstLoad) {
            loadingView.setBackgroundResource(com.xiaomi.common.R.drawable.transparent);
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The loading state has no flag of its own; it is read from the loading view's visibility.
     */
    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Redraws every row from the adapter's current data and hides the loading view.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        setLoading(false);
    }

}
