/*
 * Checks that CommonRecyclerViewAdapter gives each item a holder from the HolderFactory2
 * registered under the hash code of the item's class, and then binds the item with its position. A
 * RecyclerView is measured and laid out by hand at 400 by 800, so its rows exist without running
 * the looper.
 */
package com.iflytek.uvoice.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The plain Application replaces the manifest's own, so the app's start-up does not run for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonRecyclerViewAdapterTest {

    /**
     * Shows a row as "position:item", for example "1:7", so the test can see what was bound where.
     */
    static class TextHolder extends CommonRecyclerViewHolder<Object> {
        TextHolder(ViewGroup parent) {
            super(new TextView(parent.getContext()));
        }

        @Override
        protected void bindAt(Object item, int position) {
            ((TextView) itemView).setText(position + ":" + item);
        }
    }

    @Test
    public void eachItemGetsAHolderFromTheFactoryOfItsClass() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Keys are Class.hashCode() values, and String and Integer each get their own factory.
        SparseArray<HolderFactory2<Object>> factories = new SparseArray<>();
        factories.put(String.class.hashCode(), new HolderFactory2<Object>() {
            @Override
            public CommonRecyclerViewHolder<Object> createHolder(ViewGroup parent) {
                return new TextHolder(parent);
            }
        });
        factories.put(Integer.class.hashCode(), new HolderFactory2<Object>() {
            @Override
            public CommonRecyclerViewHolder<Object> createViewHolder(ViewGroup parent) {
                TextHolder holder = new TextHolder(parent);
                // The tag tells rows from this factory apart from the String factory's rows.
                holder.itemView.setTag("number");
                return holder;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new CommonRecyclerViewAdapter<Object>(Arrays.<Object>asList("a", 7, "b"), factories));
        activity.setContentView(list);
        // Exact sizes and an explicit layout make the RecyclerView create and bind its children
        // now, before any assert reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        assertEquals(3, list.getChildCount());
        assertEquals("0:a", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("1:7", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("number", list.getChildAt(1).getTag());
        assertEquals("2:b", ((TextView) list.getChildAt(2)).getText().toString());
    }
}
