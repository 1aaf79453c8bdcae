/*
 * Gives every RecyclerView item a top offset equal to the given spacing in pixels, leaving its
 * other offsets as they are.
 */
package com.xiaomi.cart.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top=spacing;
    }
}
