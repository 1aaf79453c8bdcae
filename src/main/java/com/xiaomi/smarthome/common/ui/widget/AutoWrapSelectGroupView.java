/*
 * A flow layout that places children left to right and starts a new row when the space left is
 * narrower than the next child. It puts columnSpace between items and rowSpace between rows, and
 * onMeasure and onLayout apply the same wrap rule so the measured height matches where children
 * are placed. It also works as a single-choice selector: setItems replaces the children with a
 * list, tags each with its index and sends its clicks to one shared listener. That listener calls
 * setSelection and then notifies the OnSelectionChangedListener. setSelection switches between the
 * selected, unselected and disabled backgrounds read from XML and keeps Checkable children in
 * step.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.xiaomi.common.R;

import java.util.ArrayList;

/**
 * 自动换行的viewgroup，当一行放不下所有Child views的时候，自动换行
 *
 * @param <T> the child type
 */
public class AutoWrapSelectGroupView<T extends View> extends ViewGroup {
    /**
     * The 30 px defaults apply only when the view is built without attributes; with attributes, a
     * spacing that is not set becomes 0.
     */
    private int columnSpace = 30;
    private int rowSpace = 30;
    private Drawable unSelectBackground;
    private Drawable selectBackground;
    private Drawable disableBackground;
    /**
     * -1 means nothing is selected, and it stays -1 until setSelection is called.
     */
    private int selection = -1;
    /**
     * The same list object passed to setItems, indexed like the children; setSelection loops over
     * it, so setItems must be called first.
     */
    private ArrayList<T> views;
    private OnSelectionChangedListener selectionListener;

    /**
     * The tag read here is the Integer index stored by setItems. The listener runs after the
     * backgrounds are updated and receives the clicked view and its index.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            setSelection((Integer) view.getTag());
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(view, selection);
            }
        }
    };

    public AutoWrapSelectGroupView(Context context) {
        this(context, null);
    }

    public AutoWrapSelectGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoWrapSelectGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoWrapSelectGroupView);
            rowSpace = a.getDimensionPixelSize(R.styleable.AutoWrapSelectGroupView_rowSpace, 0);
            columnSpace = a.getDimensionPixelSize(R.styleable.AutoWrapSelectGroupView_columnSpace, 0);
            // Any of the three drawables may be null; setSelection switches the selected and
            // unselected backgrounds only when both are present.
            unSelectBackground = a.getDrawable(R.styleable.AutoWrapSelectGroupView_unSelectBackground);
            selectBackground = a.getDrawable(R.styleable.AutoWrapSelectGroupView_selectBackground);
            disableBackground = a.getDrawable(R.styleable.AutoWrapSelectGroupView_disableBackground);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int totalHeight = 0;
        int rowTop = 0;
        int childCount = getChildCount();
        int totalWidth = 0;
        int eachRowHeight = -1;

        // Each child is measured AT_MOST the full spec width, so no child is asked to be wider
        // than the group; the height spec is passed through unchanged.
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            child.measure(makeAtMostSpec(widthSpecSize), heightMeasureSpec);
            final int childW = child.getMeasuredWidth();
            final int childH = child.getMeasuredHeight();
            // A new row starts when the remaining width cannot fit the child. Example with width
            // 300, columnSpace 30 and children 120 wide: the first child fits and makes totalWidth
            // 150, the second fits and makes it 300, and the third sees 0 left, so rowTop grows by
            // that row's height plus rowSpace.
            if (widthSpecSize - totalWidth < childW) {
                rowTop += eachRowHeight + rowSpace;
                totalWidth = 0;
                eachRowHeight = -1;
            }
            // eachRowHeight starts at -1, so the first child of each row always replaces it.
            eachRowHeight = Math.max(eachRowHeight, childH);
            totalWidth += childW + columnSpace;

            // the last row is as tall as its tallest child
            totalHeight = rowTop + eachRowHeight;
        }

        // The width is always the spec size. The height is the spec size only when width is
        // AT_MOST and height is EXACTLY; otherwise it is the computed totalHeight, which is 0 with
        // no children.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, totalHeight);
        } else if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, totalHeight);
        } else {
            setMeasuredDimension(widthSpecSize, totalHeight);
        }
    }

    /**
     * Limits a child to maxSize pixels while still letting it be smaller.
     */
    private int makeAtMostSpec(int maxSize) {
        return MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.AT_MOST);
    }

    /**
     * Applies the same wrap test and spacing as onMeasure, but against r - l, the final width;
     * children are placed from this view's own 0,0 corner.
     */
    @SuppressWarnings("all")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int widthSize = r - l;
        int eachRowHeight = -1;
        int layoutLeft = 0;
        int layoutTop = 0;
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            final int childW = child.getMeasuredWidth();
            final int childH = child.getMeasuredHeight();
            if (widthSize - layoutLeft < childW) {
                layoutLeft = 0;
                layoutTop += eachRowHeight + rowSpace;
                eachRowHeight = -1;
            }
            eachRowHeight = Math.max(eachRowHeight, childH);
            child.layout(layoutLeft, layoutTop, layoutLeft + childW, layoutTop + childH);
            layoutLeft += childW + columnSpace;
        }
    }

    /**
     * Stores the index and restyles every item. A disabled item gets disableBackground when one is
     * set; otherwise the selected or unselected background applies when both exist. Checkable
     * items are checked only at the selected index, so -1 or an out-of-range value unchecks them
     * all.
     */
    public void setSelection(int select) {
        selection = select;
        for (int index = 0, size = views.size(); index < size; index++) {
            View v = views.get(index);
            if (disableBackground != null && !v.isEnabled()) {
                v.setBackground(disableBackground);
            } else if (selectBackground != null && unSelectBackground != null) {
                if (select == index) {
                    v.setBackground(selectBackground);
                } else {
                    v.setBackground(unSelectBackground);
                }
            }

            if (v instanceof Checkable) {
                ((Checkable) v).setChecked(select == index);
            }
        }
    }

    /**
     * Replaces the shown items. Tags are assigned 0..n-1 in list order for the click listener. A
     * defaultSelect of -1 leaves the backgrounds and checked states untouched.
     */
    public void setItems(ArrayList<T> list, int defaultSelect) {
        int i = 0;
        removeAllViews();
        views = list;
        for (T v : views) {
            v.setTag(i++);
            v.setOnClickListener(clickListener);
            addView(v);
        }
        requestLayout();
        if (defaultSelect != -1) {
            setSelection(defaultSelect);
        }
    }

    /**
     * Returns -1 until a selection is made; any value passed to setSelection is returned as given,
     * even if it is out of range.
     */
    public int getSelection() {
        return selection;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    /**
     * Called only for item clicks, never from setSelection or setItems.
     */
    public interface OnSelectionChangedListener {

        /**
         * On selection changed.
         *
         * @param item  the item
         * @param index the index
         */
        void onSelectionChanged(View item, int index);
    }
}
