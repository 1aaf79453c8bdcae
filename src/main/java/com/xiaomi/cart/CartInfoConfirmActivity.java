/*
 * Order confirmation page. onCreate reads a "param" map from the intent and fixes the checkout
 * mode: a non-empty pid sets hasPid, otherwise isMiCheckout is true only for checkout type "MI".
 * It then builds the list and asks CartInfoHelper to load the cart data, and bindViewModel takes
 * the result, reconciles the chosen address, fills the adapter and enables submit.
 * onActivityResult handles three sub-pages by request code: 1 for the address, 2 for a coupon and
 * 3 for payment. The public count, address and coupon fields are changed here before the data is
 * reloaded.
 */
package com.xiaomi.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.cart.adapter.CartConfirmInfoAdapter;
import com.xiaomi.cart.gson.pojo.bean.CartConfirmInfo;
import com.xiaomi.cart.gson.pojo.bean.CouponsBean;
import com.xiaomi.cart.gson.pojo.bean.UserAddress;
import com.xiaomi.cart.helper.CartInfoHelper;
import com.xiaomi.cart.utils.CartRecordUtils;
import com.xiaomi.cart.utils.ToastManager;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.PriceView;

import java.util.HashMap;

/*订单确认页*/
public class CartInfoConfirmActivity extends XmPluginBaseActivity {
    private CartInfoHelper helper;
    private RecyclerView recyclerView;
    private PriceView priceView;
    private TextView submitButton;
    private CartConfirmInfoAdapter adapter;
    private CartViewModel viewModel;
    /**
     * Defaults to true but onCreate always sets it: false when a pid is present, otherwise true
     * only for checkout type "MI".
     */
    public boolean isMiCheckout = true;
    private View loadingView;
    /**
     * True only when the "pid" parameter is non-empty; that mode uses the amount rather than
     * getPrice and keeps a single coupon by its id.
     */
    public boolean hasPid = false;
    public String pid;
    /**
     * Null until an address is known; bindViewModel uses null to tell that delivery for the
     * model's address has not been loaded yet.
     */
    public String addressId = null;
    /**
     * Set through setAddress; when non-null it overrides the model's address on every bind.
     */
    public UserAddress address = null;
    private CouponsBean coupons;
    /**
     * Quantity passed to submitOrder; setCount changes it and reloads.
     */
    public int count = 1;
    /**
     * Single-coupon state for pid or MI checkout: the coupon id with a pid, the coupon code for
     * MI.
     */
    public String couponCode;
    /**
     * 0 after the coupon is cleared, 2 after one is chosen.
     */
    public int couponType;
    /**
     * Merchant id to coupon id, used only for non-MI checkout without a pid, where each merchant
     * may carry its own coupon.
     */
    public HashMap<String, String> couponMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("param");
        // A missing or empty map leaves nothing to check out, so the page closes before the layout
        // is set.
        if (params == null || params.size() <= 0) {
            finish();
            return;
        }
        String checkoutType = params.get("checkout_type_key");
        String quickOrder = params.get("quickOrder");
        pid = params.get("pid");
        if (TextUtils.isEmpty(pid)) {
            // "MI".equals also handles a missing checkout_type_key, giving false.
            isMiCheckout = "MI".equals(checkoutType);
        } else {
            isMiCheckout = false;
            hasPid = true;
        }
        setContentView(R.layout.activity_cart_confirm);
        XmPluginHostApi.instance().setTitleBarPadding(findViewById(com.xiaomi.common.R.id.title_bar));

        helper = new CartInfoHelper(this);
        helper.bindTitleBar();
        initViews();
        // Loaded after initViews, so the adapter and the other views exist before any result is
        // bound.
        helper.loadCartData();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading);
        recyclerView = (RecyclerView) findViewById(R.id.confirm_recycler_view);
        priceView = (PriceView) findViewById(R.id.tv_submit_price);
        submitButton = (TextView) findViewById(R.id.tv_submit);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CartConfirmInfoAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void handleMessage(Message msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Address page: the address and delivery reload even when no address came back, so a
        // cancelled pick still refreshes that data.
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                addressId = data.getStringExtra("addressId");
            }
            helper.loadAddressAndDelivery();
        } else if (requestCode == 2) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                CouponsBean.Coupon coupon = data.getParcelableExtra("key_select_coupon");
                String merchantId = data.getStringExtra("key_select_coupon_merchant");
                // Per-merchant mode: a null coupon removes the merchant's entry, otherwise its
                // coupon id is stored as text. Every other mode keeps one coupon in couponType and
                // couponCode.
                if (!hasPid && !isMiCheckout) {
                    if (!isMiCheckout) {
                        if (coupon == null)
                            couponMap.remove(merchantId);
                        else
                            couponMap.put(merchantId, String.valueOf(coupon.getCoupon_id()));
                    }
                } else {
                    if (coupon == null) {
                        couponType = 0;
                        couponCode = null;
                    } else {
                        couponType = 2;
                        couponCode = hasPid ? coupon.getCoupon_id() : coupon.getCode();
                    }
                }
                // The reload happens only for an OK result with data, so a cancelled coupon page
                // leaves the current coupon unchanged.
                helper.loadCartData();
            }
        } else if (requestCode == 3) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                String orderIds = data.getStringExtra("orders");
                // A missing code reads as -1, so only an explicit 0 counts as a successful
                // payment.
                int resultCode2 = data.getIntExtra("code", -1);
                CartConfirmInfo mCartConfirmInfo = viewModel.getCartConfirmInfo();
                // Same price choice as bindViewModel: the amount for pid orders, otherwise
                // getPrice for the current checkout mode.
                String price = hasPid ? mCartConfirmInfo.getAmount() : mCartConfirmInfo.getPrice(isMiCheckout);
                Pair<String, String> pair = adapter.getPayWayPair();
                if (resultCode2 == 0) {
                    CartRecordUtils.logPaySuccess(pair.first, orderIds, price);
                    // Several order ids arrive comma separated, so "a,b" opens the order list
                    // while a single id opens that order's detail.
                    if (orderIds.contains(",")) {
                        CartRouter.openOrderList();
                    } else {
                        CartRouter.openOrderDetail(orderIds);
                    }
                } else {
                    CartRecordUtils.logPayFailed(pair.first, orderIds, price);
                    // A failed payment opens the pay page again with the same ids and price; the
                    // last argument is "0" for MI checkout and "1" otherwise.
                    CartRouter.openPay(orderIds, price, isMiCheckout ? "0" : "1");
                }
                finish();
            }
        }
    }

    public CartInfoHelper getHelper() {
        return helper;
    }

    public CartConfirmInfoAdapter getAdapter() {
        return adapter;
    }

    /**
     * Hides the loading view, then reconciles the address: an address from setAddress wins and is
     * written into the model; otherwise the model's own address is taken. The adapter always
     * receives the model, even a null one. Submit is enabled only when confirm info exists and the
     * model has more than five view rows; otherwise a load-failed toast shows, the price reads "0"
     * and the page closes.
     */
    public void bindViewModel(CartViewModel viewModel) {
        loadingView.setVisibility(View.GONE);
        this.viewModel = viewModel;
        if (this.viewModel != null) {
            if (address != null) {
                addressId = address.getAddress_id();
                this.viewModel.updateUserAddress(address);
            } else {
                address = this.viewModel.getUserAddress();
                if (address != null) {
                    if (addressId == null) {
                        // Runs only while addressId is still null, before it is set on the next
                        // line, so later binds do not load delivery again.
                        helper.loadDeliveryForAddress(address.getAddress_id());
                    }
                    addressId = address.getAddress_id();
                }
            }
        }
        adapter.setViewModel(viewModel);

        if (this.viewModel != null && this.viewModel.getCartConfirmInfo() != null
                && this.viewModel.getViewDataList().size() > 5) {
            CartConfirmInfo confirmInfo = this.viewModel.getCartConfirmInfo();
            String price;
            if (hasPid) {
                // In pid mode the coupons stored by setCoupons are applied again before the amount
                // is read, so the shown price reflects them.
                this.viewModel.applyCoupon(coupons);
                price = confirmInfo.getAmount();
            } else {
                price = confirmInfo.getPrice(isMiCheckout);
            }
            priceView.setText(price);
            submitButton.setClickable(true);
            // The confirm info rides on the button's tag for the helper, which handles the click.
            submitButton.setTag(confirmInfo);
            submitButton.setOnClickListener(helper);
        } else {
            ToastManager.getInstance().showTextResource(R.string.checkout_load_failed);
            priceView.setText("0");
            submitButton.setClickable(false);
            finish();
        }
    }

    public CartViewModel getViewModel() {
        return viewModel;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs a bound model and an address with a non-empty id; otherwise it logs, shows a toast for
     * the missing address and returns without submitting. The pay way pair supplies the two
     * payment arguments.
     */
    public void submitOrder() {
        if (viewModel == null) {
            Log.e("youpin_cart", "model is null");
            return;
        }
        Pair<String, String> pair = adapter.getPayWayPair();
        UserAddress address = viewModel.getUserAddress();
        if (address == null || TextUtils.isEmpty(address.getAddress_id())) {
            Log.e("youpin_cart", "address is null");
            ToastManager.getInstance().showTextResource(R.string.no_address_toast);
            return;
        }
        helper.submitOrder(pid, count, viewModel.getViewDataList(), address,
                pair.first, pair.second, isMiCheckout);
    }

    public void setCount(int count) {
        this.count = count;
        // Any change of count reloads the cart data.
        helper.loadCartData();
    }

    /**
     * Ignored until a model is bound; when one is, the address is stored and the model is bound
     * again so the address replaces the model's own.
     */
    public void setAddress(UserAddress address) {
        if (viewModel != null) {
            this.address = address;
            bindViewModel(viewModel);
        }
    }

    /**
     * Always stored so pid-mode binds can apply it again; it is applied to the model at once only
     * when one is bound.
     */
    public void setCoupons(CouponsBean coupons) {
        this.coupons = coupons;
        if (viewModel != null) {
            viewModel.applyCoupon(coupons);
        }
    }

}
