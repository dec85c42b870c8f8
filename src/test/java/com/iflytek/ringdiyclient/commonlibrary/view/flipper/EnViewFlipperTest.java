/*
 * Tests EnViewFlipper in an Activity built by Robolectric. The first test attaches three banners,
 * reports the window as visible, flips on a 1 s interval with the main looper's clock and checks
 * that stopFlipping halts it. The second calls showNext directly on a flipper never attached to a
 * window and checks that the listener receives each call's boolean argument.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnViewFlipperTest {

    @Test
    public void flipsToTheNextBannerEachIntervalUntilStopped() {
        // Only created here; start and resume follow once the flipper is the content view.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        EnViewFlipper flipper = new EnViewFlipper(activity);
        // Enter and exit animation ids are each given as a pair of resources.
        flipper.setEnterAnimationIds(R.anim.push_left_in, R.anim.push_right_in);
        flipper.setExitAnimationIds(R.anim.push_left_out, R.anim.push_right_out);
        for (int i = 0; i < 3; i++) {
            TextView banner = new TextView(activity);
            banner.setText("banner " + i);
            flipper.addView(banner);
        }
        final List<Integer> shown = new ArrayList<>();
        flipper.setListener(new FlipperListener() {
            @Override
            public void onDisplayedChildChanged(int whichChild, boolean forward) {
                // Records each index the flipper reports as displayed, in order.
                shown.add(whichChild);
            }

            @Override
            public boolean onChildTapped(View child, int whichChild) {
                return false;
            }
        });
        activity.setContentView(flipper);
        controller.start().resume().visible();
        // Robolectric leaves the window visibility of attached views at GONE: report it shown.
        flipper.dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();

        // 3100 ms of looper time: starting reports child 0, then flips happen at 1000, 2000 and
        // 3000 ms, giving 1, 2 and 0 after wrapping past the third child. The extra 100 ms makes
        // sure the 3000 ms flip is included.
        flipper.setFlipInterval(1000);
        flipper.startFlipping();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Starting shows the current banner, then each second the next one, wrapping around.
        assertEquals("[0, 1, 2, 0]", shown.toString());
        assertEquals(0, flipper.getDisplayedChild());

        flipper.stopFlipping();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // Five more seconds pass with no new entries, so no flip was scheduled after stopping.
        assertEquals(4, shown.size());
    }

    @Test
    public void listenerGetsTheFlagOfTheCallThatFlipped() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        EnViewFlipper flipper = new EnViewFlipper(activity);
        flipper.setEnterAnimationIds(R.anim.push_left_in, R.anim.push_right_in);
        flipper.setExitAnimationIds(R.anim.push_left_out, R.anim.push_right_out);
        flipper.addView(new TextView(activity));
        flipper.addView(new TextView(activity));
        final List<Boolean> flags = new ArrayList<>();
        flipper.setListener(new FlipperListener() {
            @Override
            public void onDisplayedChildChanged(int whichChild, boolean forward) {
                flags.add(forward);
            }

            @Override
            public boolean onChildTapped(View child, int whichChild) {
                return false;
            }
        });
        // Two calls with opposite flags; the listener must receive each call's flag in call order.
        flipper.showNext(false);
        flipper.showNext(true);
        assertEquals("[false, true]", flags.toString());
    }
}
