/*
 * Seeds the media-store provider with three coloured JPEGs in two folders, then drives
 * SelectPhotoListFragment through the whole pick. It grants the permissions, waits for the scan,
 * switches album from the title popup, selects within a limit of 1 and confirms. It then decodes
 * the returned crop to check its size and colour. Views in popups and lists are measured and laid
 * out by hand, because no real window draws them and RecyclerView creates no view holders without
 * a layout.
 */
package com.iflytek.uvoice.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Album list: scan the media store, switch album, select within the limit, confirm with crops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectListTest {

    /**
     * Writes a 640 by 480 JPEG of one solid colour and inserts its media row through the content
     * resolver, so the fake provider must already be registered.
     */
    static File photo(File dir, String name, int color, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        // The bucket id and the bucket display name are both the folder name, so each folder
        // becomes one album titled by that name.
        v.put("bucket_id", dir.getName());
        v.put("bucket_display_name", dir.getName());
        v.put("_size", 20000);
        // The modified time is the only ordering value given. In this test, times 3, 2 and 1 put
        // a.jpg first.
        v.put("date_modified", modified);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Reuses the polling wait of the crop test, which runs the looper until the condition
        // holds.
        PhotoEditCropTest.waitFor(done);
    }

    /**
     * The width is exactly 720 and the height at most 1280. The view is then laid out at its
     * measured size, so findViewHolderForAdapterPosition finds bound rows.
     */
    static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    @Test
    public void scansSwitchesAlbumSelectsWithinLimitAndReturnsCrops() throws Exception {
        // The authority media is the one MediaStore URIs use, so both the inserts below and the
        // fragment's scan reach this provider.
        Robolectric.setupContentProvider(PhotoMediaStoreProvider.class, "media");
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        photo(new File(root, "Camera"), "a.jpg", Color.RED, 3);
        photo(new File(root, "Camera"), "b.jpg", Color.GREEN, 2);
        photo(new File(root, "Screenshots"), "c.jpg", Color.BLUE, 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseTitleFragmentActivity.class);
        intent.putExtra("fragment_class_name", SelectPhotoListFragment.class.getName());
        // A limit of 1 and a crop of 320 by 180, checked against the decoded result at the end.
        intent.putExtra(SelectPhotoListFragment.SELECT_PARAMS, new SelectPhotoParams(1, 320, 180));
        final BaseTitleFragmentActivity activity =
                Robolectric.buildActivity(BaseTitleFragmentActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // The fragment asks for permissions when it starts. Answering with grants is what lets the
        // scan begin.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Three rows means the initial view shows the photos from both albums.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        final TextView title = activity.getTitleTextView();
        // The title is clicked again on each poll, because the popup only appears once the album
        // list exists.
        waitFor(() -> { title.performClick(); return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null; });

        // The popup lists "all" first, then the albums; picking "Camera" shows its two photos.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup content is never attached to a window, so it is laid out here before its menu
        // can be searched and bound.
        RecyclerView menu = layout(popup.getContentView()).findViewById(R.id.recycler_view);
        layout(menu);
        // One all entry plus the two albums gives 3.
        assertEquals(3, menu.getAdapter().getItemCount());
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Camera", title.getText().toString());
        // Only a.jpg and b.jpg are in Camera.
        assertEquals(2, list.getAdapter().getItemCount());

        // The adapter changed with the album, so a fresh layout binds the two new rows.
        layout(list);
        View first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_status_iv);
        View second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_status_iv);
        first.performClick();
        second.performClick();
        assertTrue(first.isSelected());
        assertFalse(second.isSelected()); // limit 1: the second pick is refused
        Button confirm = activity.findViewById(R.id.confirm_select_btn);
        // The button counts the selection against the limit: one of one.
        assertEquals("确定(1/1)", confirm.getText().toString());

        confirm.performClick();
        // Confirming crops the selection and then finishes, so the wait keeps the looper running
        // until the activity is finishing.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries one crop file path for each selected photo.
        ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra("select_photo_result");
        assertEquals(1, paths.size());
        Bitmap crop = BitmapFactory.decodeFile(paths.get(0));
        assertEquals(320, crop.getWidth());
        assertEquals(180, crop.getHeight());
        // Position (160, 90) is the centre of the 320 by 180 crop.
        int px = crop.getPixel(160, 90); // the newest photo, a.jpg, is red
        // The loose bounds allow for JPEG colour drift while still telling red from green and
        // blue.
        assertTrue(Color.red(px) > 200 && Color.green(px) < 60 && Color.blue(px) < 60);
    }
}
