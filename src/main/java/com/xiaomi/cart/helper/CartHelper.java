/*
 * Drives the cart page of a CartPagerFragment. It acts as the click, long-click and count listener
 * for the page's views, and sends each view id to local selection, a cart API request or
 * navigation through CartRouter. Select, edit, delete and flush requests pass cartCallback, which
 * binds the returned CartViewModel, updates the red point count, unchecks expired items that came
 * back checked, then asks for recommendations. Add-to-cart requests use their own callbacks and
 * reload the list through cartCallback on success. Views carry their data in tags, so each handler
 * reads the bean set on the clicked view or its child CheckBox.
 */
package com.xiaomi.cart.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.cart.CartPagerFragment;
import com.xiaomi.cart.CartRouter;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.adapter.CartCheckoutAdapter;
import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.CartInfo;
import com.xiaomi.cart.gson.pojo.bean.CartItem;
import com.xiaomi.cart.gson.pojo.bean.InsuranceBean;
import com.xiaomi.cart.gson.pojo.bean.MerchantBean;
import com.xiaomi.cart.gson.pojo.bean.PostFee;
import com.xiaomi.cart.gson.pojo.bean.PreSaleBean;
import com.xiaomi.cart.gson.pojo.bean.Recommend;
import com.xiaomi.cart.gson.pojo.bean.YouPinBargainItemBean;
import com.xiaomi.cart.gson.pojo.parser.XMCartModel;
import com.xiaomi.cart.utils.CartRecordUtils;
import com.xiaomi.cart.utils.ToastManager;
import com.xiaomi.cart.utils.Utils;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.cart.widget.BargainSelectRootView;
import com.xiaomi.common.R;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Handles clicks, counts, long clicks and network replies for the cart page. In edit mode
 * (enabled) selection stays local to the adapter. Otherwise every check or uncheck is sent to the
 * server through API.selectCartItems, and the page is updated from cartCallback.
 */
public class CartHelper extends Helper<CartPagerFragment> {

    /**
     * Holds the one MLAlertDialog on screen: the checkout split, shipping-fee or delete alert. Its
     * cancel and negative handlers and dismissDialog set it back to null, so a later dismissDialog
     * never acts on a stale dialog.
     */
    private MLAlertDialog dialog = null;
    /**
     * Item ids gathered in edit mode. collectSelectedIds fills it when select-all is checked.
     * Unchecking select-all clears it, and so does resetSelection.
     */
    public HashSet<String> selectedItemIds = new HashSet<String>();

    /**
     * Shared by every select, edit, delete and flush request, by loadCart and by the add-to-cart
     * reloads. Each reply that returns the whole cart therefore rebinds the page by the same path.
     */
    public CartCallback cartCallback = new CartCallback();
    /**
     * Receives recommended products, which are requested after each successful cart load; its
     * items reach the page only when the list is non-empty.
     */
    CartRecommendCallback recommendCallback = new CartRecommendCallback();
    /**
     * Receives the pre-sale config that loadCart requests, and stores it in the inherited
     * preSaleBeans before the adapter is redrawn.
     */
    private CartPreSaleCallback preSaleCallback = new CartPreSaleCallback();

    public CartHelper(CartPagerFragment container) {
        super(container);
    }

    // 重置选择模式，并刷新下当前activity的状态
    public void resetSelection() {
        // The inherited enabled flag is cleared before updateViewState runs, so the redraw already
        // sees edit mode off.
        enabled = false;
        selectedItemIds.clear();
        // getActivity() can return null, so the redraw is skipped then, but the flag and the id
        // set are reset anyway.
        if (getActivity() != null) {
            getActivity().updateViewState();
        }
    }

    @Override
    public void onFlagChanged(boolean flag) {
        // Mirrors the all-selected flag into the page's select-all control; does nothing while no
        // page is attached.
        if (getActivity() != null) {
            getActivity().setSelectAll(flag);
        }
    }

    @Override
    public void onIndexChanged(int selectedCount) {
        // Pushes the selected count to the page. The select-all branch of onClick also calls this
        // directly, with 0 when unchecking.
        if (getActivity() != null) {
            getActivity().setSelectedCount(selectedCount);
        }
    }

    /**
     * Rebuilds selectedItemIds from the view model's data list, not from the adapter. Only rows
     * where isSpecialType and isCheckedAll both hold add their cart item's id. The set is cleared
     * first, so repeated calls never pile up old ids, and a null list leaves it empty.
     */
    private void collectSelectedIds() {
        if (getActivity() != null) {
            ArrayList<CartViewData> mCartDatas = getActivity().getViewModel().getViewDataList();
            selectedItemIds.clear();
            if (mCartDatas != null) {
                for (CartViewData viewBean : mCartDatas) {
                    CartItem item = viewBean.getCartItem();
                    if (viewBean.isSpecialType()
                            && viewBean.isCheckedAll()) {
                        selectedItemIds.add(item.getItemId());
                    }
                }
            }
        }
    }

    public void setupTitleBar(boolean showBackBtn, XMTitleBar titleBar) {
        // When the back image is shown, the title bar's left click is routed to this helper's
        // onClick. When hidden, the image is only set to GONE and no listener is set.
        if (showBackBtn) {
            titleBar.setLeftClickListener(this);
            titleBar.getLeftImageView().setVisibility(View.VISIBLE);
        } else {
            titleBar.getLeftImageView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch below uses the page, so clicks that arrive with no page attached are
        // dropped.
        if (getActivity() == null) return;

        switch (v.getId()) {
        // 点击标题右边的“编辑”按钮
            case R.id.title_right:
                // With an empty adapter the button can only leave edit mode; it never enters it,
                // because there are no rows to edit.
                if (getActivity().getAdapter().getItemCount() == 0) {
                    if (enabled) {
                        resetSelection();
                    }
                } else {
                    if (enabled) {
                        resetSelection();
                    } else {
                        // Entering edit mode is logged with the page url, then the flag is set and
                        // the page redraws.
                        CartRecordUtils.logEdit(getActivity().getUrl());
                        enabled = true;
                        getActivity().updateViewState();
                    }
                }
                break;
            case R.id.title_bar_return:
                // The first getActivity() returns the fragment; the second reaches its host
                // Activity, which is finished.
                getActivity().getActivity().finish();
                break;
            case R.id.logo:
            case R.id.action_text:
                // The logo and action_text views carry different beans in their plain tag, and the
                // runtime type picks the action: open insurance, add a bargain activity's goods,
                // or add a single bargain item.
                Object tag = v.getTag();
                if (tag != null) {
                    if (tag instanceof InsuranceBean) {
                        InsuranceBean insurance = (InsuranceBean) v.getTag();
                        // The cart item that owns the insurance is stored under a keyed tag whose
                        // key is the view's own id.
                        CartItem item = (CartItem) v.getTag(v.getId());
                        if (insurance != null && item != null) {
                            CartRecordUtils.logInsuranceClick(getActivity().getUrl(), String.valueOf(item.getPid()));
                            CartRouter.openInsurance(insurance, item.getItemId());
                        }
                    } else if (tag instanceof BargainBean) {
                        BargainBean bargainBean = (BargainBean) tag;
                        // Bargain taps are ignored while a request is loading, so repeated taps
                        // during a pending add send nothing.
                        if (!getActivity().isLoading()) {
                            List<String> goodsIds = bargainBean.getGoodsId();
                            if (goodsIds != null && goodsIds.size() != 0) {
                                // A non-selectable bargain adds its first goods id straight away
                                // with the act id. A selectable one opens the bottom selector so
                                // the user picks the goods. A null or empty goods list does
                                // nothing.
                                if (!bargainBean.isSelectable()) {
                                    String goodsId = goodsIds.get(0);
                                    submitBargainGoodsWithActId(goodsId, bargainBean.getActId());
                                } else {
                                    showBargainSelector(bargainBean);
                                }
                            }
                        }
                    } else if (tag instanceof YouPinBargainItemBean) {
                        YouPinBargainItemBean bargainGoodsBean = (YouPinBargainItemBean) tag;
                        if (!getActivity().isLoading()) {
                            // Goes through the plain add-to-cart call using the bean's add-cart
                            // pid and parent item id; its own pid is used only for logging.
                            submitBargainGoods(bargainGoodsBean.getPid(),
                                    bargainGoodsBean.getAddCartPid(),
                                    bargainGoodsBean.getParent_item_id());
                        }
                    }
                }
                break;
            case R.id.select_merchant:
            case R.id.merchant_header:
                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) v;
                    // The clicked container's first child is taken as the CheckBox, and the
                    // CheckBox's tag holds the row's CartViewData.
                    CheckBox cb = (CheckBox) vg.getChildAt(0);
                    if (cb != null) {
                        // The box is toggled before anything is sent. In server mode it is toggled
                        // back below when there is no id to send.
                        cb.setChecked(!cb.isChecked());
                        CartViewData userData = (CartViewData) cb.getTag();
                        if (userData != null) {
                            // In edit mode the merchant's rows change only in the adapter, with
                            // this helper passed along, and nothing goes to the server.
                            if (isEnabled()) {
                                getActivity().getAdapter().updateMerchantSelection(this,
                                        userData, cb.isChecked());
                            } else {
                                String[] ids = null;
                                // Checking sends the merchant's getNoExpiredItemIds and unchecking
                                // sends getNormalItemIds. For example, if the first returns [a,
                                // b], the request is selectCartItems([a, b], true).
                                if (cb.isChecked()) {
                                    ArrayList<String> normalIds = userData
                                        .getMerchant().getNoExpiredItemIds();
                                    if (normalIds != null) {
                                        ids = normalIds.toArray(new String[0]);
                                    }
                                } else {
                                    ids = userData.getMerchant()
                                            .getNormalItemIds();
                                }
                                // When no ids are left to send, the toggle is undone so the box
                                // matches the last server state. Otherwise the page shows loading
                                // until cartCallback rebinds it.
                                if (ids != null && ids.length > 0) {
                                    getActivity().setLoading(true);
                                    API.selectCartItems(ids, cb.isChecked(),
                                            cartCallback);
                                } else {
                                    cb.setChecked(!cb.isChecked());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.select_item:
            case R.id.check_area:
                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) v;
                    CheckBox cb = (CheckBox) vg.getChildAt(0);
                    if (cb != null) {
                        // Same up-front toggle as the merchant case, read from the row container's
                        // first child.
                        cb.setChecked(!cb.isChecked());
                        CartViewData userData = (CartViewData) cb.getTag();
                        if (userData != null) {
                            if (isEnabled()) {
                                getActivity().getAdapter().updateItemSelection(this,
                                        userData, cb.isChecked());
                            } else {
                                // Server mode sends a one-element array holding this row's item
                                // id, together with the new checked value.
                                ArrayList<String> itemIds = new ArrayList<String>();
                                itemIds.add(userData.getCartItem().getItemId());
                                String[] ids = itemIds.toArray(new String[0]);
                                getActivity().setLoading(true);
                                API.selectCartItems(ids, cb.isChecked(),
                                        cartCallback);
                            }
                        }
                    }
                }
                break;
            case R.id.price_area:
            case R.id.item_container: {
                CartItem cartItem = (CartItem) v.getTag();
                // Tapping a row opens its detail page by gid and pid. A gid of "0" instead opens a
                // search by product name, except for insurance rows, which open nothing.
                if (cartItem != null) {
                    if ("0".equals(cartItem.getGid())) {
                        if (!cartItem.isInsurance()) {
                            CartRouter.openSearch(cartItem.getProduct_name());
                        }
                    } else {
                        CartRouter.openDetail(cartItem.getGid(), cartItem.getPid());
                    }
                }
                break;
            }
            case R.id.select_all:
            case R.id.btn_select_all:
                // Ignored while loading, so the select-all box cannot fall out of step with a
                // request still in flight.
                if (!getActivity().isLoading()) {
                    CheckBox cb = getActivity().getSelectAllCheckBox();
                    cb.setChecked(!cb.isChecked());
                    if (isEnabled()) {
                        boolean checked = cb.isChecked();
                        getActivity().getAdapter().selectAll(checked);
                        // When checked, the count is read from the adapter after selectAll has
                        // run; unchecking reports 0 without asking the adapter.
                        onIndexChanged((checked) ? getActivity().getAdapter().getSelectedCount() : 0);
                        if (checked) {
                            // Only check-all fills selectedItemIds here. Single-row edits go
                            // through the adapter's updateItemSelection and do not touch this set
                            // in this class.
                            collectSelectedIds();
                        } else {
                            selectedItemIds.clear();
                        }
                    } else {
                        if (cb.isChecked()) CartRecordUtils.logCheckAll(getActivity().getUrl());
                        // enabled is false in this branch and is passed along with the new checked
                        // state. An empty or null result undoes the toggle, as in the merchant
                        // case.
                        String[] ids = getActivity().getAdapter().getMerchantItemIds(enabled, cb.isChecked());
                        if (ids != null && ids.length > 0) {
                            getActivity().setLoading(true);
                            API.selectCartItems(ids, cb.isChecked(), cartCallback);
                        } else {
                            cb.setChecked(!cb.isChecked());
                        }
                    }
                }
                break;
            case R.id.common_error_retry:
                // Retry passes false, which skips binding the cached cart and goes straight to the
                // network list and pre-sale requests.
                loadCart(false);
                break;
            case R.id.info_login:
            case R.id.btn_to_register:
                // Both the login view and the register view start the host login for the host
                // Activity.
                XmPluginHostApi.instance().login(getActivity().getActivity());
                break;
            case R.id.buy_button:
            case R.id.tv_submit:
                // Without a logged-in account the button does nothing. In edit mode the same
                // button deletes the selection through showClearCartDialog instead of checking
                // out.
                if (XmPluginHostApi.instance().isAccountLogined()) {
                    if (isEnabled()) {
                        showClearCartDialog();
                    } else {
                        if (!getActivity().isLoading()) {
                            CartInfo info = (CartInfo) v.getTag();
                            if (info != null) {

                                // Any open alert is closed before the checks, so a new checkout
                                // dialog never stacks on an old one.
                                dismissDialog();

                                // The checks run in this order: expired products block checkout,
                                // then an empty selection shows a toast. A selection from only one
                                // group goes straight to that group's checkout. Only a mix of both
                                // groups reaches the split dialog. For example, MiSelGoods 2 and
                                // MijiaSelGoods 0 give isMi true, so openCheck is called.
                                if (info.isHasExpiredProduct()) {
                                    ToastManager.getInstance()
                                            .showTextWithCheck(R.string.notice_expired_buy_prohibited, true);
                                    return;
                                } else if (info.getTotalSelGoods() == 0) {
                                    ToastManager.getInstance()
                                            .showTextResource(R.string.cart_no_goods_selected);
                                    return;
                                } else if (info.getMiSelGoods() == 0
                                        || info.getMijiaSelGoods() == 0) {

                                    // Both counts zero while the total selection is nonzero
                                    // returns with no message, since the total was already checked
                                    // above.
                                    if (info.getMiSelGoods() == 0
                                            && info.getMijiaSelGoods() == 0) {
                                        return;
                                    }
                                    // Whichever group has selected goods decides both the items
                                    // logged and which checkout screen opens.
                                    boolean isMi = info.getMiSelGoods() != 0;
                                    CartViewModel viewModel = getActivity().getViewModel();
                                    ArrayList<CartItem> checkoutItems = viewModel
                                            .getSelectedItems(isMi);
                                    CartRecordUtils.logCheckout(getActivity().getUrl(),
                                            checkoutItems, isMi);
                                    if (isMi) {
                                        CartRouter.openCheck();
                                    } else {
                                        CartRouter.openCheckoutNew();
                                    }

                                    return;
                                }
                                // The adapter receives this helper and the view model, and the
                                // list gets no item-click listener, so a choice is handled through
                                // the views the adapter builds.
                                CartCheckoutAdapter adapter = new CartCheckoutAdapter(
                                        this, info, getActivity().getViewModel());
                                MLAlertDialog.Builder builder = new MLAlertDialog.Builder(getActivity().getContext());

                                builder.setCancelable(true);
                                builder.setAdapter(adapter, null);
                                builder.setMessage(PluginUtils.context
                                        .getString(R.string.dialog_title_checkout_in_part));
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        CartHelper.this.dialog = null;
                                    }
                                });
                                builder.setNegativeButton(
                                        PluginUtils.context.getString(R.string.dialog_negative_checkout_in_part),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                CartHelper.this.dialog = null;
                                            }
                                        });
                                // Kept in dialog so the payment case below can close it through
                                // dismissDialog. List dividers are removed after create and before
                                // show.
                                dialog = builder.create();
                                dialog.getListView().setDivider(null);
                                dialog.show();
                            }
                        }
                    }
                }
                break;
            case R.id.payment:
                dismissDialog();
                // The payment row stores its group flag in a keyed tag. "MI" chooses openCheck;
                // any other value, including null, chooses openCheckoutNew.
                String paymentFlag = (String) v.getTag(v.getId());
                CartViewModel viewModel = getActivity().getViewModel();
                boolean isMi = ("MI".equals(paymentFlag));
                ArrayList<CartItem> checkoutItems = viewModel
                        .getSelectedItems(isMi);
                CartRecordUtils.logCheckout(getActivity().getUrl(), checkoutItems, isMi);
                if (isMi) {
                    CartRouter.openCheck();
                } else {
                    CartRouter.openCheckoutNew();
                }
                break;
            case R.id.post_fee:
            case R.id.free_postage_total:
                PostFee postFee = (PostFee) v.getTag();
                // The dialog only opens when the PostFee tag has a non-empty description, which
                // becomes the third title line under the fixed shipping-fee message.
                if (postFee != null) {
                    String description = postFee.getDescription();
                    if (!TextUtils.isEmpty(description)) {
                        CartRecordUtils.recordPostFeeClick(getActivity().getUrl());
                        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(getActivity().getContext());
                        builder.setCancelable(true);
                        builder.setMessage(PluginUtils.context.getString(R.string.shipping_fee_descriptions));
                        builder.setTitle3(description);
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                CartHelper.this.dialog = null;
                            }
                        });
                        builder.setPositiveButton(
                                PluginUtils.context.getString(R.string.dialog_know),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        CartHelper.this.dialog = null;
                                    }
                                });
                        dialog = builder.create();
                        dialog.show();
                        // Window changes are made after show: animations off, centred, horizontal
                        // padding from cart_dialog_padding while the vertical padding is kept, and
                        // the message view left-aligned.
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setWindowAnimations(0);
                            window.setGravity(Gravity.CENTER);
                            View view = window.getDecorView();
                            int padding = view.getResources().getDimensionPixelSize(
                                    R.dimen.cart_dialog_padding);
                            view.setPadding(padding, view.getPaddingTop(),
                                    padding, view.getPaddingBottom());
                            TextView titleView = (TextView) view
                                    .findViewById(R.id.message);
                            titleView.setGravity(Gravity.LEFT);
                        }
                    }
                }
                break;
            case R.id.search:
                // An empty query opens the search page with no prefilled text.
                CartRouter.openSearch("");
                break;
            case R.id.buy_now_action:
                // The empty cart's "Go shopping" opens the shop's main page.
                CartRouter.openMain();
                break;
            case R.id.redpoint:
            case R.id.recommend_list_goods:
                // Recommendation cells and the red point both carry a Recommend tag. The touch is
                // logged by iid before its url opens.
                Recommend recommend = (Recommend) v.getTag();
                if (recommend != null) {
                    CartRecordUtils.logRecommendationTouch(recommend.getIid());
                    CartRouter.openUrl2(recommend.getUrl());
                }
                break;
            case R.id.merchant:
                MerchantBean merchantBean = (MerchantBean) v.getTag();
                if (merchantBean != null) {
                    CartRouter.openUrl2(merchantBean.getUrl());
                }
                break;
            case R.id.product:
            case R.id.apply_coupon_action:
                // The url is the plain tag. A MerchantBean under the view-id key switches logging
                // to the merchant form with the merchant's name, but the same url opens either
                // way.
                String url = (String) v.getTag();
                Object obj = v.getTag(v.getId());
                if (obj instanceof MerchantBean) {
                    MerchantBean merchant = (MerchantBean) obj;
                    CartRecordUtils.recordMerchantProductClick(getActivity().getUrl(),
                            url, merchant.getName());
                } else {
                    CartRecordUtils.recordProductClick(getActivity().getUrl(), url);
                }
                CartRouter.openUrl2(url);
                break;
            default:
                break;
        }

    }

    private void dismissDialog() {
        // Works when no dialog exists or it is already hidden, and it always nulls the field.
        // Calling it from a dialog's own button therefore both closes that dialog and forgets it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onCountChanged(View v, int count) {
        // Only the two count widgets send edits. The count passed in is sent for the tagged item,
        // and cartCallback rebinds the cart from the reply.
        if (v.getId() == R.id.number || v.getId() == R.id.goodsCount) {
            CartItem item = (CartItem) v.getTag();
            if (item != null && getActivity() != null) {
                getActivity().setLoading(true);
                API.editCartItem(item.getItemId(), count, cartCallback);
            }
        }
    }

    @Override
    public void onCountStepped(View v, boolean isStepping) {
        // Logs the step direction and the item's pid only; no request is sent from here.
        CartItem item = (CartItem) v.getTag();
        if (item != null && getActivity() != null) {
            CartRecordUtils.logCountButtonClick(getActivity().getUrl(),
                    isStepping,
                    String.valueOf(item.getPid()));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on a view tagged with a CartItem offers to delete that one item. Returning
        // true consumes the press; with no tag, false lets other handlers run.
        final CartItem item = (CartItem) v.getTag();
        if (item != null && getActivity() != null) {
            // The field holds only one alert, so any earlier one is closed before the new one
            // replaces it.
            dismissDialog();
            dialog = new MLAlertDialog.Builder(getActivity()
                    .getContext())
                    .setMessage(R.string.cart_delete_item_msg)
                    .setTitle2(R.string.dialog_title)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Closing through dismissDialog also clears the field before
                                    // loading starts and the single-item delete is sent.
                                    dismissDialog();
                                    getActivity().setLoading(true);
                                    CartRecordUtils.logDeleteItem(getActivity().getUrl(), item);
                                    API.deleteCartItem(item.getItemId(), cartCallback);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissDialog();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissDialog();
                        }
                    }).setCancelable(true).create();
            dialog.show();
            return true;
        }
        return false;
    }

    private void showClearCartDialog() {
        if (getActivity() != null) {
            // The selection is captured when the dialog opens, so a confirmed delete sends these
            // items even if rows change while the dialog is up.
            final ArrayList<CartItem> list = getActivity().getAdapter().getSelectedItems();
            // With select-all off and nothing selected, only a toast appears and no dialog is
            // created.
            if (!getActivity().isSelectAll() && list.size() <= 0) {
                ToastManager.getInstance().showTextResource(
                        R.string.cart_no_goods_to_remove);
            } else {
                dialog = new MLAlertDialog.Builder(getActivity()
                        .getContext())
                        .setMessage(R.string.cart_delete_item_msg)
                        .setTitle2(R.string.dialog_title)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dismissDialog();
                                        getActivity().setLoading(true);
                                        // Select-all is read again at confirm time and wins: the
                                        // whole cart is flushed in one request. Otherwise the
                                        // captured list is deleted in one request.
                                        if (getActivity().isSelectAll()) {
                                            CartRecordUtils.logClearCart(getActivity().getUrl());
                                            API.flushCart(cartCallback);
                                        } else if (list.size() > 0) {
                                            CartRecordUtils.logDeleteItems(getActivity().getUrl(), list);
                                            API.deleteCartItems(list, cartCallback);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dismissDialog();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dismissDialog();
                            }
                        }).setCancelable(true).create();
                dialog.show();
            }
        }
    }

    public void loadCart(boolean showLoading) {
        // With showLoading true, cached cart JSON is parsed and bound at once, so the page has
        // content before the network reply. Malformed JSON only logs.
        if (showLoading) {
            String cache = Utils.getCartCache();
            if (!TextUtils.isEmpty(cache)) {
                JsonParser parser = new JsonParser();
                try {
                    // doCacheParse is called on the shared list parser before the cache string is
                    // parsed with it.
                    XMCartModel.GET_CART_LIST_PARSER
                            .doCacheParse();
                    CartViewModel cacheModel = XMCartModel.GET_CART_LIST_PARSER
                            .parse(parser.parse(cache));
                    // Bound through the same path as a cache callback, which only binds when the
                    // cached status code is 0.
                    cartCallback.onCartCache(cacheModel);
                } catch (JsonSyntaxException e) {
                    Log.e("youpin_cart", "cache error");
                }
            }
        }
        // The network list and the pre-sale config are requested on every call, whether or not a
        // cache was shown.
        API.getCartList(cartCallback, false);

        // 载入预售数据
        API.getPreSaleConfig(preSaleCallback);
    }

    /**
     * Receives every full-cart reply. Only onSuccess replies drive the follow-up requests.
     */
    private class CartCallback implements Callback<CartViewModel> {

        @Override
        public void onCache(CartViewModel data) {
            onCartCache(data);
        }

        @Override
        public void onSuccess(CartViewModel data, boolean fromCache) {
            onCartLoaded(data, fromCache);
        }

        @Override
        public void onFailure(int errCode, String msg) {
            // Failures are logged and handed to the page's error view with the code and message.
            Log.e("youpin_cart", "onFailure" + msg);
            if (getActivity() != null) {
                getActivity().showError(errCode, msg);
            }
        }

        /**
         * Binds only when status info exists and its code is 0. Unlike onCartLoaded, it leaves the
         * red point, expired items and recommendations alone.
         */
        public void onCartCache(CartViewModel data) {
            APIStatusInfoBean apiStatusInfo = data.getApiStatusInfo();
            if (apiStatusInfo != null && getActivity() != null) {
                int code = apiStatusInfo.getCode();
                if (code == 0) {
                    getActivity().bindViewModel(data);
                }
            }
        }

        public void onCartLoaded(CartViewModel data, boolean fromCache) {
            if (data != null) {
                APIStatusInfoBean apiStatusInfo = data.getApiStatusInfo();
                if (apiStatusInfo != null && getActivity() != null) {
                    int code = apiStatusInfo.getCode();
                    // Code 0 means the reply holds a usable cart; any other code is treated as a
                    // server-side refusal.
                    if (code == 0) {
                        getActivity().bindViewModel(data);
                        CartInfo cartInfo = data.getCartInfo();
                        if (cartInfo != null) {
                            try {
                                // The total arrives as a string. A value that is not a number
                                // leaves the red point count as it was and only logs.
                                int num = Integer.parseInt(cartInfo.getTotal());
                                XmPluginHostApi.instance().getRedpointManager().setRedPoint(2, num);
                            } catch (NumberFormatException err) {
                                Log.e("youpin_cart", "cart number error");
                            }
                        }

                        // Expired items that came back checked are unchecked by a follow-up
                        // request that reuses this callback, so its reply rebinds the page through
                        // this same method.
                        ArrayList<String> ids = data.getCheckedExpiredItemIds();
                        if (ids != null && ids.size() > 0) {
                            String[] itemIds = ids.toArray(new String[ids.size()]);
                            API.selectCartItems(itemIds, false, this);
                        }

                        // Recommendations are fetched again for the cart's gids after every
                        // successful load.
                        API.getRecommendProducts(data.getGids(), recommendCallback);
                    } else {
                        // A non-zero code shows the server's message, refreshes the page and logs
                        // the code with the message.
                        ToastManager.getInstance().showText(apiStatusInfo.getMessage());
                        getActivity().refresh();
                        Log.e("youpin_cart", "code:" + code + " msg:" + apiStatusInfo.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Failures and cached copies are ignored; only a live, non-empty result changes the page.
     */
    private class CartRecommendCallback implements Callback<ArrayList<CartViewData>> {

        @Override
        public void onCache(ArrayList<CartViewData> data) {
            onRecommendCache(data);
        }

        @Override
        public void onSuccess(ArrayList<CartViewData> data, boolean fromCache) {
            onRecommendLoaded(data, fromCache);
        }

        @Override
        public void onFailure(int errCode, String msg) {
        }

        public void onRecommendCache(ArrayList<CartViewData> data) {

        }

        public void onRecommendLoaded(ArrayList<CartViewData> data, boolean fromCache) {
            // A null or empty result leaves the page's items unchanged.
            if (getActivity() != null && data != null) {
                if (data.size() > 0) {
                    getActivity().updateItems(data);
                }
            }
        }
    }

    /**
     * Pre-sale errors and cached copies are ignored, so the cart still shows without pre-sale
     * data.
     */
    private class CartPreSaleCallback implements Callback<ArrayList<PreSaleBean>> {

        @Override
        public void onCache(ArrayList<PreSaleBean> data) {
            onPreSaleCache(data);
        }

        @Override
        public void onSuccess(ArrayList<PreSaleBean> data, boolean fromCache) {
            onPreSaleLoaded(data, fromCache);
        }

        @Override
        public void onFailure(int errCode, String msg) {
            // ignore presale error
        }

        public void onPreSaleCache(ArrayList<PreSaleBean> data) {
        }

        public void onPreSaleLoaded(ArrayList<PreSaleBean> data, boolean fromCache) {
            if (getActivity() != null && data != null) {
                // Stored in the field inherited from Helper, then the whole adapter is redrawn.
                preSaleBeans = data;
                getActivity().getAdapter().notifyDataSetChanged();
            }
        }
    }

    /*
     * Request for bargain goods.
     */
    private void submitBargainGoods(String pid, String addCartPid, String parentItemId) {
        // Loading is set, the add is logged by pid, then quantity "1" is sent with addCartPid and
        // parentItemId.
        if (getActivity() != null) {
            getActivity().setLoading(true);
        }
        CartRecordUtils.logAddCart(getActivity().getUrl(), pid);
        API.addToCart(addCartPid, parentItemId, "1", new Callback<APIStatusInfoBean>() {
            @Override
            public void onCache(APIStatusInfoBean data) {
                onStatusCache(data);
            }

            @Override
            public void onSuccess(APIStatusInfoBean data, boolean fromCache) {
                onStatusLoaded(data, fromCache);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // A transport failure clears loading, shows the generic failure text and refreshes
                // the page.
                if (getActivity() != null) {
                    getActivity().setLoading(false);
                    ToastManager.getInstance().showTextResource(R.string.add_cart_failed);
                    getActivity().refresh();
                }
            }

            public void onStatusCache(APIStatusInfoBean data) {

            }

            public void onStatusLoaded(APIStatusInfoBean data, boolean fromCache) {
                // Loading is turned off before either branch. On code 0 the bargain is logged and
                // the cart list reloads through cartCallback. Otherwise the server's message is
                // shown, or the generic text when it is empty, and the page refreshes.
                if (getActivity() != null) {
                    getActivity().setLoading(false);
                    if (data != null && data.getCode() == 0) {
                        CartRecordUtils.recordBargainAdded(getActivity().getUrl(), pid);
                        API.getCartList(cartCallback, false);
                    } else {
                        if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                            ToastManager.getInstance().showText(data.getMessage());
                        } else {
                            ToastManager.getInstance().showTextResource(R.string.add_cart_failed);
                        }
                        getActivity().refresh();
                    }
                }
            }
        });
    }

    /*
     * Request for bargain goods with an act id.
     */
    private void submitBargainGoodsWithActId(String goodsId, String actId) {

        // Same flow as submitBargainGoods, but through addToCartWithPromotion, with no parent item
        // and the act id added.
        if (getActivity() != null) {
            getActivity().setLoading(true);
        }
        CartRecordUtils.logAddCart(getActivity().getUrl(), goodsId);

        API.addToCartWithPromotion(goodsId, null, "1", actId,
                new Callback<APIStatusInfoBean>() {
                    @Override
                    public void onCache(APIStatusInfoBean data) {
                        onStatusCache(data);
                    }

                    @Override
                    public void onSuccess(APIStatusInfoBean data, boolean fromCache) {
                        onStatusLoaded(data, fromCache);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        if (getActivity() != null) {
                            getActivity().setLoading(false);
                            ToastManager.getInstance().showTextResource(R.string.add_cart_failed);
                            getActivity().refresh();
                        }
                    }

                    public void onStatusCache(APIStatusInfoBean data) {
                    }

                    public void onStatusLoaded(APIStatusInfoBean data, boolean fromCache) {
                        // Results are handled as in submitBargainGoods; the goods id is what gets
                        // recorded as the added bargain.
                        if (getActivity() != null) {
                            getActivity().setLoading(false);
                            if (data != null && data.getCode() == 0) {
                                CartRecordUtils.recordBargainAdded(getActivity().getUrl(), goodsId);
                                API.getCartList(cartCallback, false);
                            } else {
                                if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                                    ToastManager.getInstance().showText(data.getMessage());
                                } else {
                                    ToastManager.getInstance().showTextResource(R.string.add_cart_failed);
                                }
                                getActivity().refresh();
                            }
                        }
                    }
                });
    }

    /*
     * Show bargain goods Selector.
     * @param bargainBean
     */

    private void showBargainSelector(BargainBean bargainBean) {
        // The selector layout is inflated without a parent and its root is cast to
        // BargainSelectRootView. Picking goods dismisses the sheet first, then submits that goods
        // id with its act id.
        if (getActivity() != null) {
            View view = PluginUtils.layoutInflater.inflate(R.layout.bargain_select_view, null);
            final Dialog selectDialog = new Dialog(getActivity().getContext(), R.style.CartSelectDialog);
            ((BargainSelectRootView) view).bindData(bargainBean, new BargainSelectRootView.OnGoodsAddToCartListener() {
                @Override
                public void onAddToCart(String goodsId, String actId) {
                    selectDialog.dismiss();
                    submitBargainGoodsWithActId(goodsId, actId);
                }
            });
            selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            // The content is as wide as the screen in pixels, and the window sits at the bottom
            // centre, so the selector appears as a bottom sheet; touching outside cancels it.
            selectDialog.setContentView(view,
                    new ViewGroup.LayoutParams(getActivity().getResources().getDisplayMetrics().widthPixels,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            selectDialog.setCanceledOnTouchOutside(true);
            selectDialog.show();
            Window window = selectDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            }
        }
    }
}
