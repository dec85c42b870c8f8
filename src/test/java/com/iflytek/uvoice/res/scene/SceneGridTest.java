/*
 * Builds the scene grid's holder on a bare page: an empty Activity hosts a LinearLayout, the
 * factory makes the holder with a click listener that reads the tapped view's tag stored under its
 * own id, and bindData fills it from a model with two scenes. The grid is measured and laid out by
 * hand so its item views exist, then the first item is tapped and both items' enabled state is
 * read.
 */
package com.iflytek.uvoice.res.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualModel;
import com.iflytek.uvoice.res.scene.virtual.CreateSceneVirtualModelFactory;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The synthetic scene grid of the scene select page: a tap hands the scene on as the tapped item's
 * tag, and the "more scenes" entry (scene number -1) can't be chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneGridTest {

    @Test
    public void tappedSceneIsTheItemsTagAndTheMoreEntryIsDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrescoCacheUtil.init(activity.getApplication());
        LinearLayout page = new LinearLayout(activity);
        activity.setContentView(page);
        // A one-slot array lets the listener lambda store the tapped scene, since a lambda can
        // only capture effectively final locals.
        Scene[] tapped = new Scene[1];
        CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) new CreateSceneVirtualModelFactory(activity,
                v -> tapped[0] = (Scene) v.getTag(v.getId())).createViewHolder(page);
        page.addView(holder.itemView);

        CreateSceneVirtualModel model = new CreateSceneVirtualModel();
        model.scenes = new ArrayList<>();
        Scene shop = new Scene();
        shop.setSceneName("Shop advert");
        shop.setSceneNo(1);
        Scene more = new Scene();
        more.setSceneName("More scenes");
        more.setSceneNo(-1);
        model.scenes.add(shop);
        model.scenes.add(more);
        holder.bindData(model, 0);

        RecyclerView grid = holder.itemView.findViewById(R.id.recyclerview);
        // Without a measure and layout pass the RecyclerView creates no item views and
        // findViewHolderForAdapterPosition returns null, so it is sized to 720 by 1000 here.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1000);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertSame(shop, tapped[0]);
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.isEnabled());
        // Scene number -1 marks the more entry, so its item is disabled while scene 1 stays
        // enabled.
        assertFalse(grid.findViewHolderForAdapterPosition(1).itemView.isEnabled());
    }
}
