/*
 * Builds the shared base activities under Robolectric and checks what the user sees and what the
 * activity returns. TitledActivity plugs an inline ActivityController into BaseTitleActivity to
 * check the title, the content, back-with-result and the cancelling of a loading dialog.
 * SamplePage is opened by class name from the intent in BaseTitleFragmentActivity to check the
 * title, the right text, the arguments and recreation. containsText searches the view tree, so
 * content is found without knowing the layout.
 */
package com.iflytek.commonactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uvoice.peiyinsoftware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivitiesTest {

    /** A title activity whose controller shows one text and hands back a result. */
    public static class TitledActivity extends BaseTitleActivity {
        @Override
        protected int getTitleMode() {
            // With mode 2 the tests expect the right text label shown and the right icon hidden.
            return 2;
        }

        @Override
        protected com.iflytek.commonactivity.ActivityController createController() {
            return new com.iflytek.commonactivity.ActivityController(this) {
                @Override
                protected View createContentView() {
                    TextView tv = new TextView(activity);
                    tv.setText("page body");
                    return tv;
                }

                @Override
                public CharSequence getTitle() {
                    return "Page title";
                }

                @Override
                public Intent getResultIntent() {
                    // Back is expected to finish with RESULT_OK and this intent, which the first
                    // test reads back as picked = 7.
                    return new Intent().putExtra("picked", 7);
                }

                @Override
                public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
                }

                @Override
                public void onCancel(android.content.DialogInterface dialog) {
                }
            };
        }

        /**
         * Stays -1 until onDialogCancelled records the id of a cancelled dialog.
         */
        int cancelledId = -1;

        @Override
        protected void onRightNavClick() {
        }

        @Override
        protected void onDialogCancelled(int dialogId) {
            cancelledId = dialogId;
        }
    }

    /** A page hosted by BaseTitleFragmentActivity. */
    public static class SamplePage extends BaseFragment {
        boolean rightClicked;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView tv = new TextView(getContext());
            // word comes from the intent extras, which the host is expected to hand on as the
            // fragment's arguments.
            tv.setText("fragment body " + getArguments().getString("word"));
            return tv;
        }

        @Override
        public String getTitle() {
            return "Fragment title";
        }

        @Override
        public String getSubtitle() {
            // The subtitle appears as the clickable right text, whose click reaches
            // onRightTextClick.
            return "Edit";
        }

        @Override
        public void onRightTextClick() {
            rightClicked = true;
        }
    }

    @Test
    public void titleActivityShowsTitleAndContentAndBackFinishesWithResult() {
        // setup runs the activity through create, start and resume, so its views exist and are
        // filled.
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();

        assertEquals("Page title", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_nav_label).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.right_nav_icon).getVisibility());
        assertTrue(containsText(activity.getRootLayout(), "page body"));

        // The left navigation button acts as back.
        activity.findViewById(R.id.left_nav).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("picked", 0));
    }

    @Test
    public void fragmentActivityHostsNamedFragmentShowsItsTitleAndBackFinishes() throws Exception {
        Intent intent = new Intent().putExtra("fragment_class_name", SamplePage.class.getName()).putExtra("word", "hi");
        ActivityController<BaseTitleFragmentActivity> controller =
                Robolectric.buildActivity(BaseTitleFragmentActivity.class, intent).setup();
        BaseTitleFragmentActivity activity = controller.get();
        TextView title = activity.getTitleTextView();
        // The title is filled after the fragment attaches, so the main looper is run until text
        // appears, giving up after 200 tries of 10 ms.
        for (int i = 0; i < 200 && title.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Fragment title", title.getText().toString());
        TextView rightText = (TextView) activity.findViewById(R.id.right_tv);
        assertEquals(View.VISIBLE, rightText.getVisibility());
        assertEquals("Edit", rightText.getText().toString());
        assertTrue(containsText(activity.findViewById(R.id.fragment_container), "fragment body hi"));

        rightText.performClick();
        // The host is expected to add its fragment under the tag "fragment".
        SamplePage page = (SamplePage) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        assertTrue(page.rightClicked);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentActivityRecreatedAfterRotationShowsOneFragment() {
        Intent intent = new Intent().putExtra("fragment_class_name", SamplePage.class.getName()).putExtra("word", "hi");
        ActivityController<BaseTitleFragmentActivity> controller =
                Robolectric.buildActivity(BaseTitleFragmentActivity.class, intent).setup();

        // recreate destroys the activity and rebuilds it from its saved state, as on rotation.
        controller.recreate();

        BaseTitleFragmentActivity activity = controller.get();
        // The restored fragment must be the only one, and the activity's field must point to it
        // rather than to a second copy.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertSame(activity.fragment, activity.getSupportFragmentManager().findFragmentByTag("fragment"));
    }

    @Test
    public void fragmentActivityWithUnknownFragmentClassFinishesAtOnce() {
        Intent intent = new Intent().putExtra("fragment_class_name", "com.example.NoSuchPage");
        // An unknown class name is expected to finish the activity during setup and add no
        // fragment.
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void cancellingTheLoadingDialogReportsItsId() {
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
        // The third argument is the id later passed to onDialogCancelled.
        activity.showLoadingDialog(-1, true, 3);
        assertTrue(activity.loadingDialog.isShowing());

        activity.loadingDialog.cancel();
        // The looper is run so that any posted cancel callback has happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, activity.cancelledId);
        assertFalse(activity.loadingDialog.isShowing());
    }

    /**
     * Searches depth-first and returns true at the first TextView whose text equals text exactly.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
