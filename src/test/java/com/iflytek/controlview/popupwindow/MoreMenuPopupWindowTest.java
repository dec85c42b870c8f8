/*
 * Shows a more-menu popup built from two items over a plain activity and checks that its list
 * draws one row per item. It then clicks the second row and checks that the listener gets exactly
 * that item object back, once. The popup's content is measured and laid out by hand, and the main
 * looper is idled, so the RecyclerView has a size and has created its rows before they are read.
 */
package com.iflytek.controlview.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.iflytek.controlview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MoreMenuPopupWindowTest {

    @Test
    public void popupListsItsItemsAndReportsTheClickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<MenuItem> clicked = new ArrayList<>();
        // The first item carries 3 and the second 0 as their last argument, so the rows differ in
        // more than their title; the test reads only the second row's title.
        List<MenuItem> items = Arrays.asList(new MenuItem("1", "My works", null, 3), new MenuItem("2", "Drafts", null, 0));
        MoreMenuPopupWindow popup = MoreMenuPopupWindow.create(activity, items, new MoreMenuPopupWindow.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem menuItem) {
                clicked.add(menuItem);
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        View content = popup.getContentView();
        // The content is given a width of exactly 480 px and a height of at most 800 px, then laid
        // out at that measured size. A RecyclerView with no size lays out no rows, so without
        // these two steps the child count would be 0.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        // Runs work posted to the main looper before the list is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) content.findViewById(R.id.recycler_view);
        assertTrue(popup.isShowing());
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Drafts", ((TextView) second.findViewById(R.id.title)).getText().toString());

        second.performClick();
        assertEquals(1, clicked.size());
        // assertSame requires the listener to receive the very instance that was passed in, not an
        // equal copy.
        assertSame(items.get(1), clicked.get(0));
    }
}
