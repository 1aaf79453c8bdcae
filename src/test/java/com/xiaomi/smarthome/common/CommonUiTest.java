/*
 * Robolectric tests for three widgets of the common UI library. Each test builds its widgets in a
 * fresh plain Activity that has been taken through its start-up lifecycle. The tests check three
 * behaviours: the loading indicator shows again after the user cancels it, the wrapping select
 * group replaces its items and measures tall enough for them, and the checkbox row reports one tap
 * exactly once.
 */
package com.xiaomi.smarthome.common;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xiaomi.smarthome.common.ui.dialog.IndicatorDialog;
import com.xiaomi.smarthome.common.ui.widget.AutoWrapSelectGroupView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The UI library's widgets the pages build on: the loading indicator, the style group, the checkbox row. */
@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity has a window that the dialog can
        // attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void indicatorShowsAgainAfterTheUserClosedIt() {
        IndicatorDialog indicator = new IndicatorDialog(activity).setDisplayMode(IndicatorDialog.MODE_LONG_LOADING);
        indicator.show();
        // Cancelling the latest dialog stands in for the user closing the indicator with back or
        // an outside tap.
        ShadowDialog.getLatestDialog().cancel();
        indicator.show();
        // The test accepts either the same dialog shown again or a new one, since it only checks
        // the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void styleGroupReplacesItsItemsAndWrapsToTheirHeight() {
        AutoWrapSelectGroupView<TextView> group = new AutoWrapSelectGroupView<>(activity);
        group.setItems(styles(2), 0);
        // Three children and not five means the second setItems removed the first two views
        // instead of appending.
        group.setItems(styles(3), 0);
        assertEquals(3, group.getChildCount());

        // wrap content in a vertical scroll: width at most 300 px, height left open
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The group must be at least as tall as its first child, so the measured height wraps the
        // items.
        assertTrue(group.getMeasuredHeight() >= group.getChildAt(0).getMeasuredHeight());
        // Without this check, a child measured at 0 would let the previous assertion pass
        // trivially as 0 >= 0.
        assertTrue(group.getChildAt(0).getMeasuredHeight() > 0);
    }

    @Test
    public void checkboxRowReportsEachTapOnce() {
        // A null AttributeSet builds the row from code alone, with the defaults its constructor
        // picks.
        SettingsItemView row = new SettingsItemView(activity, null);
        // The test relies on type 4 giving a row whose first child toggles the check on
        // performClick.
        row.setType(4);
        final List<Boolean> reported = new ArrayList<>();
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                reported.add(checked);
            }
        });
        // The listener is already set, so the expected [true] requires that this call reports
        // nothing. That way the single tap below is the only reported change.
        row.setChecked(false);
        row.getChildAt(0).performClick();
        // List.equals compares by elements, so the ArrayList equals List.of(true) only when it
        // holds exactly one true.
        assertEquals(List.of(true), reported);
    }

    /**
     * Each call makes new, unparented views, so the second setItems never gets views that still
     * belong to the group. The text gives each view content to measure.
     */
    private ArrayList<TextView> styles(int count) {
        ArrayList<TextView> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TextView view = new TextView(activity);
            view.setText("style " + i);
            views.add(view);
        }
        return views;
    }
}
