/*
 * Checks that the sample picker loads its samples from the test server and returns the picked one
 * to its caller. The activity is built with tag "1" and the main looper is polled until the list
 * fills. The test asserts there are two rows, clicks the second, and checks that the activity
 * finishes with RESULT_OK. The result must carry a TextTemplate whose text matches that row.
 * findList does a breadth-first walk of the view tree to reach the list without knowing its id.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.stubserver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The create page's "samples" button opens this list; a picked sample goes back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class TextSampleSelectActivityTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test so the request the activity sends on creation has a server to
        // answer it.
        TestServer.start();
    }

    @Test
    public void listsTheServersSamplesAndHandsThePickedOneBack() throws Exception {
        // setup() takes the activity through create, start and resume. The "tag" extra chooses
        // which group of samples the activity requests.
        ActivityController<TextSampleSelectActivity> c = Robolectric.buildActivity(TextSampleSelectActivity.class,
                new Intent().putExtra("tag", "1")).setup();
        TextSampleSelectActivity activity = c.get();
        ListView list = findList(activity);
        // Waits at most 20 s. Each pass idles the main looper so posted callbacks run, then sleeps
        // so the request thread can progress. On timeout the loop just ends and the count
        // assertion below fails.
        long end = System.currentTimeMillis() + 20000;
        while (list.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the server's samples of tag 1
        assertEquals(2, list.getCount());
        // The row is read as a String while the result is a TextTemplate, so the two are compared
        // through the template's text field.
        String text = (String) list.getItemAtPosition(1);
        shadowOf(list).performItemClick(1);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picked template comes back as a Serializable extra under this key.
        TextTemplate picked = (TextTemplate) shadow.getResultIntent().getSerializableExtra("key_textsample_select");
        assertEquals(text, picked.text);
    }

    /**
     * Returns the first ListView in breadth-first order, so one nearer the root wins. If none is
     * found it throws an AssertionError, which fails the test with a readable message instead of a
     * null pointer.
     */
    private static ListView findList(Activity activity) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof ListView) {
                return (ListView) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no list shown");
    }
}
