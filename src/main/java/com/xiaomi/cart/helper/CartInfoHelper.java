/*
 * Runs the checkout confirmation screen of CartInfoConfirmActivity. It handles taps on the back
 * button, address row, option rows, payment-method rows and submit button. It loads checkout,
 * address, delivery, coupon and pre-sale data through API, using the callback fields declared
 * below. It also turns the screen's row list into the order parameters passed to
 * CartRouter.openPayOrders. Three checkout modes run through both loading and submitting: a quick
 * order when the activity has a pid, a Mi checkout, and a per-merchant cart. Results flow back
 * into the activity through bindViewModel, setAddress and setCoupons, or open a dialog of products
 * that cannot be delivered.
 */
package com.xiaomi.cart.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.cart.CartCouponPageActivity;
import com.xiaomi.cart.CartInfoConfirmActivity;
import com.xiaomi.cart.CartRouter;
import com.xiaomi.cart.adapter.CartNoProductAdapter;
import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.constants.Constants;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.CouponWrapper;
import com.xiaomi.cart.gson.pojo.bean.MerchantBean;
import com.xiaomi.cart.gson.pojo.bean.PreSaleBean;
import com.xiaomi.cart.gson.pojo.bean.ProductDeliveryBean;
import com.xiaomi.cart.gson.pojo.bean.SubmitMiCartBean;
import com.xiaomi.cart.gson.pojo.bean.SubmitMijiaInfoBean;
import com.xiaomi.cart.gson.pojo.bean.SubmitQuickCartBean;
import com.xiaomi.cart.gson.pojo.bean.UserAddress;
import com.xiaomi.cart.utils.CartRecordUtils;
import com.xiaomi.cart.utils.ToastManager;
import com.xiaomi.cart.viewbean.CartConfigInfo;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.common.R;
import com.xiaomi.plugin.Callback;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;
import com.xiaomi.youpin.setting.GlobalSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is reachable only through the weak reference kept by Helper, so most methods and
 * callbacks here check getActivity() for null before touching it.
 */
public class CartInfoHelper extends Helper<CartInfoConfirmActivity> {

    private MLAlertDialog alertDialog = null;

    /**
     * One shared instance is passed to API.getPreSaleConfig on every loadCartData call; its
     * results end up in the inherited preSaleBeans field.
     */
    private CartPreSaleCallback preSaleCallback = new CartPreSaleCallback();

    public CartInfoHelper(CartInfoConfirmActivity activity) {
        super(activity);
    }

    /**
     * Registers this helper as the title bar's left-click listener, so those clicks arrive in
     * onClick below.
     */
    public void bindTitleBar() {
        if (getActivity() == null) {
            return;
        }

        XMTitleBar titleBar = (XMTitleBar) getActivity().findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(this);
    }

    @Override
    public boolean isQuickOrder() {
        // Once the activity has been collected this reports false, which sends any later
        // submitOrder call down one of the cart branches instead.
        return getActivity() == null ? false : getActivity().hasPid;
    }

    @Override
    public void onCountChanged(View view, int count) {
        // Only the activity keeps the quantity; it reads it back when building a quick order.
        if (getActivity() != null) {
            getActivity().setCount(count);
        }
    }

    @Override
    public void onCountStepped(View view, boolean increase) {

    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        // Clickable rows carry their data object in the view tag, and each case casts the tag to
        // the type it expects for that view id.
        switch (v.getId()) {
            case R.id.title_bar_return:
                getActivity().onBackPressed();
                break;
            case R.id.content_container: {
                // The tag is null when no address has been chosen yet; openAddressPage then opens
                // the page for entering a new address instead of editing one.
                UserAddress addr = (UserAddress) v.getTag();
                CartRecordUtils.logCheckoutAddress(getActivity().getUrl());
                openAddressPage(addr);
            }
            break;
            case R.id.cart_config_container: {
                final CartConfigInfo config = (CartConfigInfo) v.getTag();
                if (config != null) {
                    final int type = config.getPayType();
                    String title = config.getTitle();
                    final int selectedIndex = config.getSelectedIndex();
                    // Type 1 is the coupon row. It opens CartCouponPageActivity with request code
                    // 2, preselecting the activity's single couponCode in Mi or quick mode, or the
                    // row's own tag in the per-merchant cart. The break leaves the switch, so no
                    // choice dialog opens.
                    if (1 == type) {
                        CartRecordUtils.logCheckoutCoupon(getActivity().getUrl());
                        Intent intent = new Intent();
                        intent.putExtra("key_select_coupon", config.getCoupon());
                        if (getActivity().isMiCheckout || isQuickOrder()) {
                            intent.putExtra("key_select_coupon_key", getActivity().couponCode);
                        } else {
                            intent.putExtra("key_select_coupon_key", config.getTag());
                        }
                        getActivity().startActivityForResult(intent, CartCouponPageActivity.class, 2);
                        break;
                    }

                    // Type 2 lists payment descriptions, while types 3 and 4 both list choice
                    // descriptions. Any other type leaves items null, and the tap does nothing.
                    String[] items = null;
                    if (2 == type) {
                        items = config.getPaymentDescs();
                    } else if (3 == type) {
                        items = config.getChoiceDescs();
                    } else if (4 == type) {
                        items = config.getChoiceDescs();
                    }

                    if (items != null) {
                        new MLAlertDialog.Builder(getActivity())
                                .setMessage(title)
                                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A tap changes the config at once, before confirm is
                                        // pressed: type 2 moves the payment selection and every
                                        // other listed type moves the choice selection. This is
                                        // why the cancel paths below must restore selectedIndex.
                                        if (2 == type) {
                                            config.selectPayment(which);
                                        } else {
                                            config.selectChoice(which);
                                        }
                                    }
                                })
                                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirm only redraws the list, because the config
                                        // already holds the selection made by the taps.
                                        getActivity().getAdapter().notifyDataSetChanged();
                                    }
                                })
                                // cancelling, by the button, back or an outside tap, restores
                                // the selection the dialog was opened with
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (2 == type) {
                                            config.selectPayment(selectedIndex);
                                        } else {
                                            config.selectChoice(selectedIndex);
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (2 == type) {
                                            config.selectPayment(selectedIndex);
                                        } else {
                                            config.selectChoice(selectedIndex);
                                        }
                                    }
                                }).setCancelable(true).show2();
                    }
                }
            }
            break;
            case R.id.item_pay_way:
            case R.id.check_state_container: {
                CartConfigInfo config2 = (CartConfigInfo) v.getTag();
                if (config2 != null) {
                    // Tapping the row that is already checked sets it checked again and changes
                    // nothing else, so one payment method always stays selected.
                    if (config2.isChecked()) {
                        ((SettingsItemView) v).setChecked(true);
                        break;
                    }
                    CartRecordUtils.logCheckoutMethod(getActivity().getUrl());
                    CartViewModel model = getActivity().getViewModel();
                    if (model != null) {
                        // Acts like a radio group over all pay-method rows. Each one is unchecked,
                        // and only the row whose config is the same object as the tapped one is
                        // checked again.
                        for (CartViewData data : model.getViewDataList()) {
                            if (data.getViewType() == Constants.VIEW_TYPE_PAY_METHOD) {
                                CartConfigInfo config = data.getPayConfig();
                                config.setChecked(false);
                                if (config == config2) {
                                    config2.setChecked(true);
                                }
                            }
                        }
                    }
                    getActivity().getAdapter().notifyDataSetChanged();
                }
            }
            break;
            case R.id.confirm_btn_container:
            case R.id.tv_submit:
                // Logs the items selected for the current mode before handing off to the
                // activity's own submitOrder.
                CartViewModel model = getActivity().getViewModel();
                CartRecordUtils.logCheckoutPay(getActivity().getUrl(),
                        model.getSelectedItems(getActivity().isMiCheckout));
                getActivity().submitOrder();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Builds a parameter map and opens the payment page. The map holds "parameters" (a JSON string
     * whose shape depends on the mode), a mode flag, and "bank" set to bankTitle, while the bank
     * code goes inside the JSON. addr must be non-null because its id is read in every mode. pid
     * and count are used only for a quick order. An empty or null list closes the screen instead.
     * If an invoice of value 2 has no title, a toast is shown and the method returns without
     * opening payment.
     */
    public void submitOrder(String pid, int count, ArrayList<CartViewData> list, UserAddress addr, String bank, String bankTitle, boolean isMi) {
        if (getActivity() == null) {
            return;
        }

        if (list != null && list.size() > 0) {
            HashMap<String, Object> params = null;
            // A quick order fills a single SubmitQuickCartBean. Option rows are told apart by pay
            // type: 1 coupon, 3 delivery time, 4 invoice, 5 note. Logs pass -1 as the merchant id.
            if (isQuickOrder()) {
                SubmitQuickCartBean bean = new SubmitQuickCartBean();
                CartItem item = null;
                for (CartViewData data : list) {
                    if (data.getViewType() == Constants.VIEW_TYPE_GOODS) {
                        // If several goods rows exist, the last one wins; item is used only to log
                        // the count.
                        item = data.getCartItem();
                    }
                    // The config is fetched for every row, but it is read only for option and note
                    // rows, which must carry one.
                    CartConfigInfo config = data.getPayConfig();
                    if (data.getViewType() == Constants.VIEW_TYPE_CONFIG) {
                        if (config.getPayType() == 1) {
                            if (!TextUtils.isEmpty(getActivity().couponCode)) {
                                bean.setCouponCode(getActivity().couponCode);
                            }
                        } else if (config.getPayType() == 3) {
                            // The selected delivery value is written to both bestTime and
                            // delivertime.
                            int delivertime = config.getSelectedChoice().getValue();
                            bean.setBestTime(delivertime);
                            bean.setDelivertime(delivertime);
                            CartRecordUtils.logCheckoutDeliver(getActivity().getUrl(), -1, delivertime);
                        } else if (config.getPayType() == 4) {
                            int type = config.getSelectedChoice().getValue();
                            CartRecordUtils.logCheckoutInvoice(getActivity().getUrl(), -1, type);
                            bean.setInvoiceType(type);
                            // An invoice value of 2 needs a title from the row's remark. A missing
                            // title abandons the whole submission, and nothing is sent.
                            if (type == 2) {
                                String invoiceTitle = config.getRemark();
                                if (TextUtils.isEmpty(invoiceTitle)) {
                                    ToastManager.getInstance().showTextResource(R.string.invoice_title_required);
                                    return;
                                }

                                bean.setInvoiceTitle(invoiceTitle);
                            }
                        }
                    } else if (data.getViewType() == Constants.VIEW_TYPE_NOTE) {
                        if (config.getPayType() == 5) {
                            String note = config.getNote();
                            bean.setDescr(note);
                            if (!TextUtils.isEmpty(note)) {
                                CartRecordUtils.logCheckoutDescr(getActivity().getUrl(), -1, note);
                            }
                        }
                    }
                }
                bean.setAddressId(addr.getAddress_id());
                bean.setBank(bank);
                bean.setPid(pid);
                bean.setCount(String.valueOf(count));
                if (item != null) {
                    CartRecordUtils.logCheckoutCount(getActivity().getUrl(), item.getGid(),
                            item.getPid(), count);
                }

                Gson gson = new Gson();
                JsonElement element = gson.toJsonTree(bean);
                params = new HashMap<String, Object>();
                // The bean is serialized to a JSON string. "isQuickOrder" marks this shape for the
                // payment page.
                params.put("parameters", element.toString());
                params.put("isQuickOrder", "1");
                params.put("bank", bankTitle);
            } else if (isMi) {
                // In Mi mode, each merchant row starts a new SubmitMiCartBean, and later option
                // rows fill the bean from the most recent merchant row.
                SubmitMiCartBean bean = null;
                MerchantBean merchant = null;
                for (CartViewData data : list) {
                    if (data.getViewType() == Constants.VIEW_TYPE_MERCHANT) {
                        bean = new SubmitMiCartBean();
                        merchant = data.getMerchant();
                    } else if (data.getViewType() == Constants.VIEW_TYPE_CONFIG) {
                        CartConfigInfo config = data.getPayConfig();
                        // An option row that comes before any merchant row is logged, and break
                        // ends the whole loop, not just this row.
                        if (bean == null) {
                            Log.e("youpin_cart", "error sort, so must fix it!!");
                            break;
                        }

                        if (config.getPayType() == 1) {
                            if (!TextUtils.isEmpty(getActivity().couponCode)) {
                                // Mi mode sends the activity's single coupon type and code, and
                                // only when the code is non-empty.
                                bean.setCouponType(getActivity().couponType);
                                bean.setCoupon(getActivity().couponCode);
                            }
                        } else if (config.getPayType() == 3) {
                            int delivertime = config.getSelectedChoice().getValue();
                            bean.setBestTime(delivertime);
                            bean.setDelivertime(delivertime);
                            CartRecordUtils.logCheckoutDeliver(getActivity().getUrl(), merchant.getId(), delivertime);
                        } else if (config.getPayType() == 4) {
                            int invoice = config.getSelectedChoice().getValue();
                            CartRecordUtils.logCheckoutInvoice(getActivity().getUrl(), merchant.getId(), invoice);
                            bean.setInvoice(invoice);
                            if (invoice == 2) {
                                String invoiceTitle = config.getRemark();
                                if (TextUtils.isEmpty(invoiceTitle)) {
                                    ToastManager.getInstance().showTextResource(R.string.invoice_title_required);
                                    return;
                                }

                                bean.setInvoiceTitle(invoiceTitle);
                            }
                        }
                    }
                }
                Gson gson = new Gson();
                JsonElement elment = gson.toJsonTree(bean);
                // Address id and bank are added as extra properties beside the bean's own fields
                // in the same JSON object. "isMI" is "1".
                JsonObject obj = elment.getAsJsonObject();
                obj.addProperty("address", addr.getAddress_id());
                obj.addProperty("bank", bank);
                params = new HashMap<String, Object>();
                params.put("parameters", obj.toString());
                params.put("isMI", "1");
                params.put("bank", bankTitle);
            } else {
                // The per-merchant cart builds one SubmitMijiaInfoBean per merchant row, in list
                // order, and option and note rows fill the most recent one. For example, the rows
                // [merchant A, coupon, note, merchant B, invoice] give items [A with coupon and
                // note, B with invoice].
                ArrayList<SubmitMijiaInfoBean> items = new ArrayList<SubmitMijiaInfoBean>();
                SubmitMijiaInfoBean item = null;
                for (CartViewData data : list) {
                    CartConfigInfo config = data.getPayConfig();
                    if (data.getViewType() == Constants.VIEW_TYPE_MERCHANT) {
                        item = new SubmitMijiaInfoBean();
                        items.add(item);
                        MerchantBean merchant = data.getMerchant();
                        item.setMerchant(merchant.getId());
                    } else if (data.getViewType() == Constants.VIEW_TYPE_CONFIG) {
                        if (item == null) {
                            Log.e("youpin_cart", "error sort, so must fix it!!");
                            break;
                        } else {
                            if (config.getPayType() == 1) {
                                // The coupon comes from couponMap, keyed by the merchant id as a
                                // string, so each merchant can carry its own coupon.
                                item.setCoupon(getActivity().couponMap.get(String.valueOf(item.getMerchant())));
                            } else if (config.getPayType() == 3) {
                                int delivertime = config.getSelectedChoice().getValue();
                                item.setBestTime(delivertime);
                                item.setDelivertime(delivertime);
                                CartRecordUtils.logCheckoutDeliver(getActivity().getUrl(), item.getMerchant(), delivertime);
                            } else if (config.getPayType() == 4) {
                                int invoice = config.getSelectedChoice().getValue();
                                CartRecordUtils.logCheckoutInvoice(getActivity().getUrl(), item.getMerchant(), invoice);
                                item.setInvoice(invoice);
                                if (invoice == 2) {
                                    String invoiceTitle = config.getRemark();
                                    if (TextUtils.isEmpty(invoiceTitle)) {
                                        ToastManager.getInstance().showTextResource(R.string.invoice_title_required);
                                        return;
                                    }

                                    item.setInvoiceTitle(invoiceTitle);
                                }
                            }
                        }
                    } else if (data.getViewType() == Constants.VIEW_TYPE_NOTE) {
                        // A note row before any merchant row ends the loop the same way an early
                        // option row does.
                        if (item == null) {
                            Log.e("youpin_cart", "error sort, so must fix it!!");
                            break;
                        }

                        if (config.getPayType() == 5) {
                            String note = config.getNote();
                            item.setDescr(config.getNote());
                            if (!TextUtils.isEmpty(note)) {
                                CartRecordUtils.logCheckoutDescr(getActivity().getUrl(), item.getMerchant(), note);
                            }
                        }
                    }
                }
                Gson gson = new Gson();
                JsonElement elment = gson.toJsonTree(items);
                // Here the beans go into an "items" array inside a new object that also holds
                // address and bank, and "isMI" is "0".
                JsonObject obj = new JsonObject();
                obj.addProperty("address", addr.getAddress_id());
                obj.addProperty("bank", bank);
                obj.add("items", elment);
                params = new HashMap<String, Object>();
                params.put("parameters", obj.toString());
                params.put("isMI", "0");
                params.put("bank", bankTitle);
            }

            CartRouter.openPayOrders(getActivity(), params);
        } else {
            // With nothing to submit, the screen is closed rather than opening payment.
            Log.e("youpin_cart", "data is null");
            getActivity().finish();
        }
    }

    private void openAddressPage(UserAddress addr) {
        if (getActivity() == null) {
            return;
        }

        // A null address opens the page for creating a new address; otherwise the existing address
        // is opened by its id.
        if (addr == null) {
            CartRouter.openAddressDetail(getActivity());
        } else {
            CartRouter.openAddress(getActivity(), addr.getAddress_id());
        }
    }

    /**
     * Before showing the dialog, fills each item's image from the view model's goods-id-to-image
     * map. Items whose goods id is missing from the map get a null image. Change address reopens
     * the activity's current address, back-to-cart calls onBackPressed, and cancelling closes the
     * checkout.
     */
    public void showNoProductDialog(List<ProductDeliveryBean.ItemsBean> items) {
        if (getActivity() == null) {
            return;
        }

        CartViewModel model = getActivity().getViewModel();
        HashMap<String, String> goodsIdsImageMap = null;
        if (model != null) {
            goodsIdsImageMap = model.getGoodsIdImageMap();
        }

        if (goodsIdsImageMap != null) {
            for (ProductDeliveryBean.ItemsBean bean : items) {
                bean.setGoodsImage(goodsIdsImageMap.get(bean.getGoods_id()));
            }
        }

        new MLAlertDialog.Builder(getActivity())
                .setMessage(R.string.no_delivery_message)
                .setAdapter(new CartNoProductAdapter(items), null)
                .setPositiveButton(R.string.change_address, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAddressPage(getActivity().address);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        }).setNegativeButton(R.string.back_to_cart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
            }
        }).show2();
    }

    public void loadCartData() {
        if (getActivity() == null) {
            return;
        }

        // The load mode mirrors submitOrder. A quick order sends pid and count. A Mi
        // checkout sends one coupon type and code. The per-merchant cart sends couponMap and gets
        // no couponCallback. Pre-sale config is requested in every mode.
        if (getActivity().hasPid) {
            API.checkoutQuickOrder(getActivity().pid, getActivity().count,
                    getActivity().couponType, getActivity().couponCode, cartCallback, couponCallback);
        } else {
            if (getActivity().isMiCheckout) {
                API.checkoutCart(getActivity().addressId, getActivity().couponType,
                        getActivity().couponCode, cartCallback, couponCallback);
            } else {
                API.checkoutWithCoupons(getActivity().addressId, getActivity().couponMap, cartCallback);
            }
        }

        // The pre-sale request runs alongside the cart request in every mode, so its result can
        // arrive before or after the cart is bound.
        API.getPreSaleConfig(preSaleCallback);
    }

    public void loadAddressAndDelivery() {
        if (getActivity() == null) {
            return;
        }

        // Does nothing until the activity has an address id. Outside Mi checkout, the pid list is
        // read from the view model, so the model must already be bound.
        if (getActivity().addressId != null) {
            API.getAddressAndDelivery(getActivity().addressId,
                    getActivity().isMiCheckout ? null : getActivity().getViewModel().getPidList(),
                    addressCallback, deliveryCallback);
        }
    }

    public void loadDeliveryForAddress(String address) {
        if (getActivity() == null) {
            return;
        }

        // Uses the same pid-list rule as loadAddressAndDelivery, but for the address passed in and
        // with only the delivery callback.
        API.getDeliveryInfo(address, getActivity().isMiCheckout ? null : getActivity().getViewModel().getPidList(),
                deliveryCallback);
    }

    /**
     * Receives the checkout model for all three load modes. A null model means parsing failed; it
     * is always logged but shown as a toast only in debug builds. A model without status info is
     * ignored. Status code 0 binds the model.
     */
    public Callback<CartViewModel> cartCallback = new Callback<CartViewModel>() {

        @Override
        public void onCache(CartViewModel model) {
            if (model == null) {
                if (GlobalSetting.DEBUG) {
                    ToastManager.getInstance().showText("error parse!!");
                }
                Log.e("youpin_cart", "error parse!!");
            } else {
                APIStatusInfoBean bean = model.getApiStatusInfo();
                if (bean != null && getActivity() != null) {
                    if (bean.getCode() == 0) {
                        getActivity().bindViewModel(model);
                    } else {
                        getActivity().refresh();
                        Log.e("youpin_cart", "code:" + bean.getCode() + " msg:" + bean.getMessage());
                    }
                }
            }
        }

        @Override
        public void onSuccess(CartViewModel model, boolean isCache) {
            if (model == null) {
                if (GlobalSetting.DEBUG) {
                    ToastManager.getInstance().showText("error parse!!");
                }
                Log.e("youpin_cart", "error parse!!");
            } else {
                APIStatusInfoBean bean = model.getApiStatusInfo();
                if (bean != null && getActivity() != null) {
                    if (bean.getCode() == 0) {
                        getActivity().bindViewModel(model);
                    } else {
                        // A fresh response with an error code shows the server message and closes
                        // the checkout.
                        ToastManager.getInstance().showText(bean.getMessage());
                        getActivity().finish();
                        Log.e("youpin_cart", "code:" + bean.getCode() + " msg:" + bean.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            Log.e("youpin_cart", "onFailure" + msg);
            if (getActivity() != null) {
                getActivity().refresh();
            }
            ToastManager.getInstance().showTextResource(R.string.checkout_load_failed);
        }
    };

    /**
     * Only fresh results are used: cached values and failures are ignored, and a non-null address
     * replaces the activity's address.
     */
    public Callback<UserAddress> addressCallback = new Callback<UserAddress>() {

        @Override
        public void onCache(UserAddress model) {

        }

        @Override
        public void onSuccess(UserAddress model, boolean isCache) {
            if (model != null && getActivity() != null) {
                getActivity().setAddress(model);
            }
        }

        @Override
        public void onFailure(int code, String msg) {

        }
    };

    /**
     * The no-product dialog opens only when the response asks for it and has a non-null item list;
     * cached values and failures are ignored.
     */
    public Callback<ProductDeliveryBean> deliveryCallback = new Callback<ProductDeliveryBean>() {

        @Override
        public void onCache(ProductDeliveryBean model) {

        }

        @Override
        public void onSuccess(ProductDeliveryBean model, boolean isCache) {
            if (model != null && model.isNeedShowNoProductDialog()) {
                List<ProductDeliveryBean.ItemsBean> items = model.getItems();
                if (items != null) {
                    showNoProductDialog(items);
                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {

        }
    };

    /**
     * Keeps a non-null result in the inherited preSaleBeans, where getPreSaleBean reads it, and
     * redraws the list. A null result keeps the earlier list.
     */
    private class CartPreSaleCallback implements Callback<ArrayList<PreSaleBean>> {

        @Override
        public void onCache(ArrayList<PreSaleBean> preSaleBeans) {

        }

        @Override
        public void onSuccess(ArrayList<PreSaleBean> preSaleBeans, boolean isCache) {
            if (getActivity() != null) {
                if (preSaleBeans != null) {
                    CartInfoHelper.this.preSaleBeans = preSaleBeans;
                    getActivity().getAdapter().notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {

        }
    }

    /**
     * Registered only by the quick-order and Mi checkout loads. Coupons are passed to the activity
     * only when the status code is 0 and the activity still exists. A null wrapper is logged as a
     * parse error.
     */
    public final Callback<CouponWrapper> couponCallback = new Callback<CouponWrapper>() {

        @Override
        public void onCache(CouponWrapper wrapper) {

        }

        @Override
        public void onSuccess(CouponWrapper wrapper, boolean isCache) {
            if (wrapper != null) {
                APIStatusInfoBean bean = wrapper.getApiStatusInfoBean();
                if (bean != null && bean.getCode() == 0 && getActivity() != null) {
                    getActivity().setCoupons(wrapper.getCouponsBean());
                }
            } else {
                if (GlobalSetting.DEBUG) {
                    ToastManager.getInstance().showText("error parse!!");
                }
                Log.e("youpin_cart", "error parse!!");
            }
        }

        @Override
        public void onFailure(int code, String msg) {

        }
    };
}
