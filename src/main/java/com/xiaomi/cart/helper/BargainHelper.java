/*
 * Handles taps on a bargain-list screen, adds a chosen goods item to the cart under its activity
 * id, and reloads cart data. A tap on an add-to-cart view reads a BargainBean from the view's tag.
 * A bean that is not selectable adds its first goods id directly; a selectable one opens a bottom
 * dialog, which hands the picked goods and activity id back to addToCart. refreshCart can first
 * parse a cached cart JSON, then requests the cart list, and CartCallback passes the result to the
 * activity and the host red-point badge.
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

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.cart.BargainListActivity;
import com.xiaomi.cart.PluginUtils;
import com.xiaomi.cart.R;
import com.xiaomi.cart.constants.API;
import com.xiaomi.cart.gson.pojo.bean.APIStatusInfoBean;
import com.xiaomi.cart.gson.pojo.bean.BargainBean;
import com.xiaomi.cart.gson.pojo.bean.CartInfo;
import com.xiaomi.cart.gson.pojo.parser.XMCartModel;
import com.xiaomi.cart.utils.ToastManager;
import com.xiaomi.cart.utils.Utils;
import com.xiaomi.cart.viewbean.CartViewModel;
import com.xiaomi.cart.widget.BargainSelectRootView;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

import java.util.List;

/**
 * Works through the activity held by Helper, and re-checks getActivity() for null before each use,
 * since network callbacks can arrive late.
 */
public class BargainHelper extends Helper<BargainListActivity> {

    /**
     * One callback instance serves both the cached-JSON path in refreshCart and the network
     * request.
     */
    public CartCallback cartCallback = new CartCallback();
    private MLAlertDialog alertDialog = null;

    public BargainHelper(BargainListActivity activity) {
        super(activity);
    }

    public void bindTitleBar(XMTitleBar titleBar) {
        // Registers this helper as the left button's listener, so its taps reach onClick.
        titleBar.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_bar_return:
                getActivity().finish();
                break;
            case R.id.common_error_retry:

                // Passing false skips the cached cart, so a retry only issues the network request.
                refreshCart(false);

                break;
            case R.id.action_add_to_cart:

                BargainBean bargainBean = (BargainBean) v.getTag();

                if (bargainBean == null) {
                    return;
                }
                // Ignores taps while the activity reports loading, so an add already in flight is
                // not sent twice.
                if(getActivity().isLoading()){
                    return;
                }
                List<String> goodsIds = bargainBean.getGoodsId();
                // A null or empty goods list leaves nothing to add, so the tap is dropped.
                if (goodsIds == null || goodsIds.size() == 0) {
                    return;
                }
                if (!bargainBean.isSelectable()) {
                    // Only the first id is used here: goods ids [a, b] add only a.
                    addToCart(goodsIds.get(0), bargainBean.getActId());
                } else {
                    showSelectDialog(bargainBean);
                }

                break;

        }
    }

    private void addToCart(String goodsId, String actId) {

        if(getActivity() != null) {
            getActivity().setLoading(true);
        }
        // Requests one unit (the "1" argument) of the goods under the given promotion activity id.
        API.addToCartWithPromotion(goodsId, null, "1", actId, new Callback<APIStatusInfoBean>() {


            @Override
            public void onCache(APIStatusInfoBean data) {
                // Cached responses go to onResultLoaded, which has an empty body, so only
                // onSuccess and onFailure change the screen.
                onResultLoaded(data);
            }

            @Override
            public void onSuccess(APIStatusInfoBean data, boolean isCache) {
                handleResult(data, isCache);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getActivity() != null) {
                    ToastManager.getInstance().showTextResource(R.string.add_to_cart_failed);
                    getActivity().refresh();
                }
            }


            // Code 0 counts as success and leaves the screen through onBackPressed. Any other code
            // shows the server message, or the generic failure text if it is blank, and then
            // refreshes.
            public void handleResult(APIStatusInfoBean bean, boolean isCache) {
                if (getActivity() != null) {
                    if (bean == null || bean.getCode() != 0) {
                        if (bean == null || TextUtils.isEmpty(bean.getMessage())) {
                            ToastManager.getInstance().showTextResource(R.string.add_to_cart_failed);
                        } else {
                            ToastManager.getInstance().showText(bean.getMessage());
                        }
                        getActivity().refresh();
                    } else {
                        getActivity().onBackPressed();
                    }

                }
            }

            public void onResultLoaded(APIStatusInfoBean bean) {


            }
        });
    }

    public void refreshCart(boolean forceRefresh) {
        if (forceRefresh) {
            String cacheCartResult = Utils.getCartCache();
            // With forceRefresh set, a non-empty cached cart string is parsed and handed over
            // before the network result arrives.
            if (!TextUtils.isEmpty(cacheCartResult)) {
                JsonParser parser = new JsonParser();
                try {
                    // doCacheParse is called on the shared parser before parse reads the cached
                    // tree.
                    XMCartModel.GET_CART_LIST_PARSER.doCacheParse();
                    CartViewModel cartViewModel = (XMCartModel.GET_CART_LIST_PARSER).parse(parser.parse(cacheCartResult));
                    cartCallback.onCartLoaded(cartViewModel);
                } catch (JsonSyntaxException e) {
                    Log.e("youpin_cart", "cache error");
                }
            }
        }
        API.getCartList(cartCallback, false);
    }

    private class CartCallback implements Callback<CartViewModel> {


        @Override
        public void onCache(CartViewModel data) {
            // Cached data takes the same onCartLoaded hook that refreshCart uses for its parsed
            // cache.
            onCartLoaded(data);
        }

        @Override
        public void onSuccess(CartViewModel data, boolean isCache) {
            handleCartResult(data, isCache);
        }

        /**
         * 默认cache也是这个方法
         */
        public void onCartLoaded(CartViewModel data) {

        }

        /**
         * Responses without a model or status info are dropped silently.
         */
        public void handleCartResult(CartViewModel model, boolean isCache) {
            if (model != null) {
                APIStatusInfoBean statusInfo = model.getApiStatusInfo();
                if (statusInfo != null) {
                    if (getActivity() != null) {
                        int code = statusInfo.getCode();
                        // The model is bound even when the code is non-zero, but the badge is
                        // updated only for code 0.
                        getActivity().bindViewModel(model);
                        if (code == 0) {
                            CartInfo info = model.getCartInfo();
                            if (info != null) {
                                try {
                                    // Sets red-point slot 2 to the parsed cart total. For example,
                                    // a total of "3" gives 3, while a non-numeric total is only
                                    // logged.
                                    XmPluginHostApi.instance().getRedpointManager()
                                            .setRedPoint(2, Integer.parseInt(info.getTotal()));
                                } catch (NumberFormatException e) {
                                    Log.e("youpin_cart", "cart number error");
                                }
                            }
                        } else {
                            Log.e("youpin_cart", "code:" + statusInfo.getCode() + " msg:" + statusInfo.getMessage());
                        }

                    }
                }
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            Log.e("youpin_cart", "onFailure" + msg);
            if (getActivity() != null) {
                // Hands the error code and message to the activity's error view, whose retry
                // button reaches onClick.
                getActivity().showError(error, msg);
            }
        }


    }

    public void showSelectDialog(BargainBean item) {
        if(getActivity() != null) {
            // Inflates through the plugin's own layout inflater with no parent, so the dialog
            // supplies the layout params below.
            final BargainSelectRootView selectRootView = (BargainSelectRootView) PluginUtils.layoutInflater.inflate(R.layout.bargain_select_content, null);
            final Dialog dialog = new Dialog(getActivity(), R.style.dialogStyle);
            selectRootView.bindData(item, new BargainSelectRootView.OnGoodsAddToCartListener() {
                @Override
                public void onAddToCart(String goodsId, String actId) {
                    // Dismisses the dialog first, then starts the add for the goods picked in the
                    // dialog.
                    dialog.dismiss();
                    addToCart(goodsId, actId);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Dismisses the dialog when it is cancelled by a back press or an outside
                    // touch.
                    dialogInterface.dismiss();
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                // Anchors the sheet to the bottom centre of the screen.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            // Sets the content width to the full display width in pixels and the height to wrap
            // content.
            dialog.setContentView(selectRootView, new ViewGroup.LayoutParams(getActivity().getResources().getDisplayMetrics().widthPixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
