/*
 * Shopping cart screen as a plugin fragment. setupView wires the title bar, the select-all
 * control, the bottom summary, the pull-to-refresh layout and a two-column grid whose span per row
 * comes from the adapter. CartHelper loads the cart and handles the clicks, and results arrive
 * through bindViewModel, showError, refresh and updateItems. In normal mode the bottom bar shows
 * the price and count of the selected goods. When helper.isEnabled() is true the screen is in edit
 * mode, where the selection is tracked by item ids and counted for deletion, and updateViewState
 * switches between the two modes. The started flag and isVisible gate binding, so models that
 * arrive while the fragment is stopped are dropped.
 */
package com.xiaomi.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.cart.adapter.CartViewAdapter;
import com.xiaomi.cart.gson.pojo.bean.CartInfo;
import com.xiaomi.cart.helper.CartHelper;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.cart.widget.XRePtrFrameLayout;
import com.xiaomi.plugin.XmPluginBaseFragmentCacheView;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.smarthome.common.ui.widget.CommonErrorView;
import com.xiaomi.smarthome.common.ui.widget.PriceView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class CartPagerFragment extends XmPluginBaseFragmentCacheView {

    private RecyclerView recyclerView;
    private View loadingView;
    private CartViewAdapter adapter;
    private CartHelper helper;
    private View selectAllView;
    private TextView rightTextView;
    private TextView totalCountView;
    private PriceView priceView;
    private CheckBox selectAllCheckBox;
    private CartViewModel viewModel;
    private XRePtrFrameLayout refreshLayout;
    private View bottomBar;
    private ViewStub errorStub, loginStub;
    private CommonErrorView errorView;
    private TextView subtitleView;
    private TextView discountView;
    private View loginView;
    private View checkoutButton;
    /**
     * Read from the intent's "is_show_back" and handed to the helper's title bar setup.
     */
    private boolean showBack = false;
    /**
     * True until the first onResume with an account; it is passed to loadCart and keeps the
     * loading view's opaque background until then.
     */
    private boolean firstResume = true;
    /**
     * True only between onStart and onStop; bindViewModel ignores results outside that window.
     */
    private boolean started = false;

    public CartPagerFragment(Context context, XmPluginPackage xmPluginPackage, Intent intent) {
        super(context, xmPluginPackage, intent);
        // Created in the constructor so the helper exists before setupView registers it as a click
        // listener.
        helper = new CartHelper(this);
        if (intent != null) showBack = intent.getBooleanExtra("is_show_back", false);
    }

    public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, null);
    }

    protected void setupView(View contentView) {

        XMTitleBar titleBar = (XMTitleBar) contentView.findViewById(com.xiaomi.common.R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);

        loadingView = contentView.findViewById(R.id.loading);
        bottomBar = contentView.findViewById(R.id.confirm);
        checkoutButton = bottomBar.findViewById(R.id.ll_checkout);
        errorStub = (ViewStub) contentView.findViewById(R.id.stub_error);
        loginStub = (ViewStub) contentView.findViewById(R.id.stub_login);

        helper.setupTitleBar(showBack, titleBar);

        rightTextView = titleBar.getRightTextView();
        titleBar.setRightClickListener(helper);
        selectAllView = contentView.findViewById(R.id.btn_select_all);
        selectAllCheckBox = (CheckBox) contentView.findViewById(R.id.cb_item_select);
        selectAllView.setOnClickListener(helper);

        subtitleView = (TextView) contentView.findViewById(R.id.tv_submit_number);
        totalCountView = (TextView) contentView.findViewById(R.id.tv_submit);
        discountView = (TextView) contentView.findViewById(R.id.tv_discount_amount);
        priceView = (PriceView) contentView.findViewById(R.id.tv_submit_price);

        refreshLayout = (XRePtrFrameLayout) contentView.findViewById(R.id.prt_frame);
        // In this pull-to-refresh library, false means a refresh starts on release rather than as
        // soon as the pull passes the threshold; with ratio 1.2 the header must be pulled 1.2
        // times its height.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(300);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Posting defers loadCart to a later pass of the message loop instead of running
                // it inside the refresh callback; false marks it as a later, not first, load.
                frame.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        helper.loadCart(false);
                    }
                });
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        adapter = new CartViewAdapter(this);

        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter decides per row how many of the two columns it fills.
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (XmPluginHostApi.instance().isAccountLogined()) {
            // The loading view is shown only while the list is empty, so reloads of a filled cart
            // keep the items on screen.
            if (adapter.getItemCount() <= 0) {
                setLoading(true);
            }
            // Without an account nothing loads here; onStart shows the login view instead.
            helper.loadCart(firstResume);
            firstResume = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (!XmPluginHostApi.instance().isAccountLogined()) {
            // The login stub is inflated once and reused on later starts.
            if (loginView == null) {
                loginView = loginStub.inflate();
            }
            View toRegisterBtn = loginView.findViewById(R.id.btn_to_register);
            toRegisterBtn.setOnClickListener(helper);
            loginView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.INVISIBLE);
        } else if (loginView != null && loginView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        // Leaving the screen clears the helper's selection.
        helper.resetSelection();
    }

    public CartHelper getHelper() {
        return helper;
    }

    public CartViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Binds only while visible and started. The new model is merged into the current one with
     * mergeModels. If items remain, normal mode fills the summary from CartInfo, while edit mode
     * reapplies the helper's selection and hands off to updateViewState. An empty cart hides the
     * bottom bar and zeroes the summary.
     */
    public void bindViewModel(CartViewModel viewModel) {
        if (isVisible() && started) {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            this.refreshLayout.refreshComplete();
            this.viewModel = CartViewModel.mergeModels(this.viewModel, viewModel);
            setLoading(false);
            if (this.viewModel != null && this.viewModel.hasItemViews()) {
                // Shows the bottom bar and turns pull-to-refresh back on; in edit mode
                // updateViewState then turns pull-to-refresh off again.
                setBottomBarVisible(false);
                if (!helper.isEnabled()) {
                    CartInfo cartInfo = this.viewModel.getCartInfo();
                    priceView.setText(cartInfo.getOrderMoneySelGoods());
                    String priceTotal = cartInfo.getPreTotal();
                    String reduceTotal = cartInfo.getReduceTotal();
                    // The discount line shows only when both totals are real: preTotal "100.00"
                    // with reduceTotal "10" shows it, while reduceTotal "0" or preTotal "0.00"
                    // hides it.
                    if (TextUtils.isEmpty(reduceTotal) || "0".equals(reduceTotal)
                            || TextUtils.isEmpty(priceTotal) || "0.00".equals(priceTotal)) {
                        discountView.setVisibility(View.GONE);
                    } else {
                        discountView.setVisibility(View.VISIBLE);
                        discountView.setText(mContext.getString(R.string.cart_discount_line, priceTotal, reduceTotal));
                    }
                    // Checked only when all non-expired goods are selected and at least one good
                    // is selected, so zero selected leaves it unchecked even if the flag says all.
                    selectAllCheckBox.setChecked(cartInfo.isNoExpiredAllSelect() && cartInfo.getTotalSelGoods() > 0);
                    totalCountView.setTag(cartInfo);
                    totalCountView.setText(mContext.getString(R.string.cart_checkout_count, cartInfo.getTotalSelGoods()));
                    totalCountView.setOnClickListener(helper);
                } else {
                    // Edit mode marks the item ids the helper remembers as selected in the merged
                    // model; the early return skips the clickability updates and the final
                    // setViewModel, since the adapter already has the model.
                    boolean allSelect = this.viewModel.selectItemsByIds(helper.selectedItemIds);
                    adapter.setViewModel(this.viewModel);
                    updateViewState();
                    // Set after updateViewState, which unchecks select-all.
                    selectAllCheckBox.setChecked(allSelect);
                    return;
                }
                rightTextView.setClickable(true);
                selectAllView.setClickable(true);
                rightTextView.setVisibility(View.VISIBLE);
            } else {
                // An empty cart hides the bottom bar, which also disables pull-to-refresh.
                setBottomBarVisible(true);
                resetCartSummary();
                rightTextView.setVisibility(View.INVISIBLE);
            }
            adapter.setViewModel(this.viewModel);
        }
    }

    public void setLoading(boolean loading) {
        if (!firstResume) {
            // After the first resume the loading indicator is shown over a transparent background.
            loadingView.setBackgroundResource(com.xiaomi.common.R.drawable.transparent);
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    public CartViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Rebinds the current model so that the summary and the adapter are rebuilt; this is skipped
     * while the fragment is hidden.
     */
    public void refresh() {
        if (!isVisible()) return;
        setLoading(false);
        this.refreshLayout.refreshComplete();
        bindViewModel(viewModel);
    }

    /**
     * The adapter refresh runs first. Edit mode disables pull-to-refresh, unchecks select-all,
     * hides checkout and shows the count of selected items for deletion. Normal mode deselects
     * everything and rebinds. The two methods do not loop, because bindViewModel calls this method
     * only in edit mode and this method calls bindViewModel only in normal mode.
     */
    public void updateViewState() {
        adapter.refresh();
        if (helper.isEnabled()) {
            this.refreshLayout.setEnabled(false);
            rightTextView.setText(R.string.cart_edit_done);
            selectAllCheckBox.setChecked(false);
            checkoutButton.setVisibility(View.GONE);
            // The title text color changes only when the plugin context is available.
            if (PluginUtils.context != null) {
                rightTextView.setTextColor(PluginUtils.context.getResources().getColor(com.xiaomi.common.R.color.common_brand_color));
            }
            setSelectedCount(adapter.getSelectedNormalCount());
        } else {
            this.refreshLayout.setEnabled(true);
            rightTextView.setText(R.string.cart_edit);
            if (viewModel != null) {
                viewModel.deselectAll();
            }
            bindViewModel(viewModel);
            checkoutButton.setVisibility(View.VISIBLE);
            rightTextView.setBackground(null);
            if (PluginUtils.context != null) {
                rightTextView.setTextColor(PluginUtils.context.getResources().getColor(com.xiaomi.common.R.color.class_V));
            }
        }
    }

    public void setSelectAll(boolean checked) {
        selectAllCheckBox.setChecked(checked);
    }

    /**
     * Shows how many items are selected for deletion in edit mode.
     */
    public void setSelectedCount(int count) {
        totalCountView.setText(mContext.getString(R.string.cart_delete_count, count));
    }

    public boolean isSelectAll() {
        return selectAllCheckBox.isChecked();
    }

    public CheckBox getSelectAllCheckBox() {
        return selectAllCheckBox;
    }

    // true hides the bottom bar and disables pull to refresh
    public void setBottomBarVisible(boolean hide) {
        if (hide) {
            bottomBar.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With items already on screen the list stays and the error view is not shown; only the
     * refresh ends and any edit selection is reset. The error view is inflated once from its stub
     * and reused afterwards.
     */
    public void showError(int errorCode, String error) {
        setLoading(false);
        setBottomBarVisible(false);
        if (adapter.getItemCount() > 0) {
            refreshLayout.refreshComplete();
            if (helper.isEnabled()) {
                helper.resetSelection();
            }
            return;
        }
        if (errorView == null) {
            errorView = (CommonErrorView) errorStub.inflate();
            errorView.setOnRetryClickListener(helper);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.setError(errorCode, error);
        resetCartSummary();
    }

    /**
     * Puts the summary back to its empty state, showing a count of 0, a price of "0" and no
     * discount, makes select-all and the title action unclickable, and clears any edit selection.
     */
    private void resetCartSummary() {
        this.refreshLayout.refreshComplete();
        selectAllView.setClickable(false);
        selectAllCheckBox.setChecked(false);
        totalCountView.setText(mContext.getString(R.string.cart_checkout_count, 0));
        priceView.setText("0");
        discountView.setVisibility(View.GONE);
        rightTextView.setClickable(false);
        if (helper.isEnabled()) {
            helper.resetSelection();
        }
    }

    /**
     * Merges changed item views into the bound model and passes the model to the adapter; nothing
     * happens while no model is bound.
     */
    public void updateItems(ArrayList<CartViewData> itemViews) {
        if (viewModel != null) {
            viewModel.mergeViewData(itemViews);
            adapter.setViewModel(viewModel);
        }
    }
}
