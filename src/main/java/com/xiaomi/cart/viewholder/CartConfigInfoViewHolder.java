/*
 * Binds one checkout option row from the CartViewData's CartConfigInfo. The row has a settings
 * line with title, info and indicator, and in one case a remark input whose edits are written back
 * into the config. payType 1 adds installment and coupon indicator text, and payType 4 with a
 * "company" choice shows the remark field. Clicks on selectable rows go to the helper, with the
 * config as the tag.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartConfigInfo;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemInputView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

public class CartConfigInfoViewHolder extends CartBaseViewHolder {
    private SettingsItemView settingsView;
    private SettingsItemInputView inputView;
    private TextWatcher remarkWatcher;

    public CartConfigInfoViewHolder(View itemView) {
        super(itemView);
        settingsView = findView(R.id.cart_config_container);
        inputView = findView(R.id.remark_input);
    }


    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData data, int position, Helper helper) {
        final CartConfigInfo config = data.getPayConfig();
        if (config == null) {
            Log.e("youpin_cart", "error no config??");
            return;
        }

        final int payType = config.getPayType();
        // setType gets 1 for selectable configs and 0 otherwise.
        settingsView.setType(config.isSelectable() ? 1 : 0);
        settingsView.setTitle(config.getTitle());
        settingsView.setInfo(config.getDesc2());

        // For payType 1, the indicator shows the installment text, with a red background when
        // installments is above 0 and a gray one at 0 or below.
        if (1 == payType) {
            settingsView.setIndicatorText(config.getInstallmentText());
            if (config.getInstallments() > 0) {
                settingsView.setIndicatorBackground(R.drawable.common_label_red);

            } else {
                settingsView.setIndicatorBackground(R.drawable.common_label_gray);

            }
            String couponsSum = config.getSubtitle();
            // A coupon subtitle other than null or "0" overrides both info and indicator. For
            // example, subtitle "5" makes the info coupon_saved_format filled with "5", and the
            // indicator coupon_used_count with a count fixed at 1.
            if (couponsSum != null && !"0".equals(couponsSum)) {
                settingsView.setInfo(getFormattedString(R.string.coupon_saved_format, couponsSum));
                settingsView.setIndicatorText(getFormattedString(R.string.coupon_used_count, 1));
            }

        } else {
            settingsView.setIndicatorText(null);
        }

        // setOnClickListener makes the view clickable, so setClickable(false) has to come after it
        // for payType 1 configs without coupons.
        if (config.isSelectable()) {
            settingsView.setTag(config);
            settingsView.setOnClickListener(helper);
            if (1 == payType && !config.hasCoupons()) {
                settingsView.setClickable(false);
            }
        } else {
            settingsView.setClickable(false);
        }
        // The remark input appears only for payType 4 with a selected choice of type "company".
        // The watcher of the config bound before is removed, and the default text is set before
        // the new watcher is added, so it is not echoed back.
        inputView.removeTextChangedListener(remarkWatcher);
        if (config.getPayType() == 4 && config.getSelectedChoice() != null && "company".equals(config.getSelectedChoice().getType())) {
            inputView.setVisibility(View.VISIBLE);
            inputView.setInputText(config.getRemark());//setting default input value
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            // A new watcher per bind captures this config, so edits are written to the config
            // bound now.
            remarkWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    config.setRemark(s.toString());
                }
            };
            inputView.addTextChangedListener(remarkWatcher);
        } else {
            inputView.setVisibility(View.GONE);
        }

    }


    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.cart_config_item, parent, false);
        return new CartConfigInfoViewHolder(root);
    }
}
