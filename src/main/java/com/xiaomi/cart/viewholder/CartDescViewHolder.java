/*
 * Shows an editable note for the cart's pay config and writes each edit back into that config.
 * Each bind swaps the text watcher. The old watcher is removed, the stored note is set, and then a
 * new watcher tied to the current config is added.
 */
package com.xiaomi.cart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xiaomi.cart.helper.Helper;
import com.xiaomi.cart.viewbean.CartConfigInfo;
import com.xiaomi.cart.viewbean.CartViewData;
import com.xiaomi.common.R;

public class CartDescViewHolder extends CartBaseViewHolder {
    private EditText descInput;
    // watcher of the last bound config, removed before binding another one
    private TextWatcher noteWatcher;

    public CartDescViewHolder(View itemView) {
        super(itemView);
        descInput = findView(R.id.note_input);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, CartViewData data, int position, Helper helper) {
        final CartConfigInfo config = data.getPayConfig();
        if (config == null) {
            Log.e("youpin_cart", "error no config??");
            return;
        }

        // noteWatcher is null only on the first bind. Without this removal, setText below would
        // make the previous config's watcher copy this config's note into that previous config.
        if (noteWatcher != null) {
            descInput.removeTextChangedListener(noteWatcher);
        }
        descInput.setText(config.getNote());
        noteWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit replaces the whole note with the field's current text.
                config.setNote(s.toString());
            }
        };
        descInput.addTextChangedListener(noteWatcher);
    }

    public static CartBaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.cart_desc_item, parent, false);
        return new CartDescViewHolder(root);
    }
}
