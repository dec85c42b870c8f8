/*
 * Runs a login screen with two pages, a password login fragment and an SMS login fragment, shown
 * in a ViewPager under a row of radio-button tabs. initViews wires the title bar and tab strip,
 * buildTabs makes one radio button per tabTitles entry with an id equal to its index, and
 * setupPager fills the fragments list and builds the adapter over it. Checking a tab moves the
 * pager, and selecting a page checks the matching tab and scrolls the strip. currentPage records
 * the selected page so onActivityResult can hand results to that fragment. showFirstLoginDialog is
 * static and works from any Context.
 */
package com.iflytek.uvoice.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AnimationActivity {

    private String[] tabTitles = new String[]{"",""};
    private HorizontalScrollView tabScroll;
    private RadioGroup tabGroup;
    private ViewPager pager;

    private List<Fragment> fragments = new ArrayList<>();

    private boolean pageSelected;
    /**
     * Index of the page last reported by onPageSelected, 0 until the first report;
     * onActivityResult uses it as an index into fragments, whose order matches the page order.
     */
    private int currentPage;

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            pageSelected = true;
            // scrollToTab checks the matching radio button, which fires tabCheckListener and asks
            // the pager for the page it is already showing.
            scrollToTab(position);
        }
    };

    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // checkedId can be used directly as a page index because buildTabs gives each radio
            // button its position as its id.
            pager.setCurrentItem(checkedId);
            if (!pageSelected) {
                pageSelected = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("");
        findViewById(R.id.left_nav).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabScroll = (HorizontalScrollView) findViewById(R.id.tab_scroll);
        // Returning true consumes every touch, so the user cannot drag the tab strip; it moves
        // only through smoothScrollTo in scrollToTab.
        tabScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);

        pager = (ViewPager) findViewById(R.id.pager);
        // The listeners are attached before the tabs and the adapter exist, so the initial tab
        // check and page selection already pass through them.
        pager.addOnPageChangeListener(pageChangeListener);
        buildTabs();
        // With two titles the guard in setupPager lets only 0 and 1 through, so 0 always builds
        // the pager here.
        setupPager(0);

        IDataTracker.reportEvent("", null);
    }


    private void buildTabs() {
        tabGroup.removeAllViews();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each tab is half the screen width, so two tabs fill one screen: a 1080 px wide display
        // gives 540 px per tab.
        int width = dm.widthPixels;

        int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.recommend_tab_rb,
                    tabGroup, false);
            // Using the index as the view id is what lets tabCheckListener and scrollToTab map
            // between tabs and pages without a lookup table.
            rb.setId(i);
            if (tabTitles[i] != null) {
                rb.setText(tabTitles[i]);
            }
            RadioGroup.LayoutParams rbLp = new RadioGroup.LayoutParams((int) (width * 0.5), LayoutParams.MATCH_PARENT);
            // The first tab starts checked, matching the pager's default page 0.
            if (i == 0) {
                rb.setChecked(true);
            }
            tabGroup.addView(rb, rbLp);
        }
    }

    private void setupPager(int listSize) {
        // Returns without building anything when there are no titles or listSize is not a valid
        // tab index; listSize is not used after this check.
        if (tabTitles == null || tabTitles.length <= 0 || listSize < 0 || listSize >= tabTitles.length) {
            return;
        }

        // After a recreation the fragment manager holds the pages the pager shows, under the adapter's tags.
        PasswordLoginFragment passwordLoginFragment = (PasswordLoginFragment) MyFragmentPagerAdapter.findRestored(getSupportFragmentManager(), pager, 0);
        if (passwordLoginFragment == null) {
            // The password page gets fromtype through its constructor, while the SMS page below
            // gets the same value through its arguments Bundle.
            passwordLoginFragment = new PasswordLoginFragment(this, getIntent().getIntExtra("fromtype", 0));
        }
        SmsLoginFragment smsLoginFragment = (SmsLoginFragment) MyFragmentPagerAdapter.findRestored(getSupportFragmentManager(), pager, 1);
        if (smsLoginFragment == null) {
            smsLoginFragment = new SmsLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("fromtype", getIntent().getIntExtra("fromtype", 0));
            smsLoginFragment.setArguments(bundle);
        }
        // The add order fixes the pages: password at 0 and SMS at 1, the same indices as the tab
        // ids.
        fragments.add(passwordLoginFragment);
        fragments.add(smsLoginFragment);

        // The adapter reads the shared fragments list on every call, so getItem and getCount
        // follow whatever that list holds.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        pager.setAdapter(adapter);

    }

    private void scrollToTab(int position) {
        // Ignores positions without a tab, for example a call made before buildTabs has added any
        // buttons.
        if (tabGroup == null || position < 0 || position >= tabGroup.getChildCount()) {
            return;
        }

        RadioButton child = (RadioButton) tabGroup.getChildAt(position);
        child.setChecked(true);
        // getMeasuredWidth is 0 until the button has been through a layout pass.
        int width = child.getMeasuredWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The offset is half the tab width minus half the screen width; for a 540 px tab on a 1080
        // px screen that is 270 - 540 = -270.
        int scrollW = width / 2 - screenWidth / 2;
        tabScroll.smoothScrollTo(scrollW, 0);
    }


    public static void showFirstLoginDialog(final Context context,int number) {
        // Shows nothing for a zero or negative count, so callers can pass the count straight
        // through.
        if(number<=0){
            return;
        }
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_first_login);
        if (dialog.getWindow() != null) {
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background is
            // drawn; the window then spans the full width and wraps its content's height.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        TextView tip0View = (TextView) dialog.findViewById(R.id.tip0);
        TextView tip1View = (TextView) dialog.findViewById(R.id.tip1);
        // The count is first inserted into the string resource with String.format, and the result
        // is then parsed as HTML for styling.
        tip0View.setText(Html.fromHtml(String.format(context.getString(R.string.first_login_tip0), number)));
        tip1View.setText(Html.fromHtml(context.getString(R.string.first_login_tip1)));
        Button goBtn = (Button) dialog.findViewById(R.id.go_to_create);
        goBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CreateWorkActivity.class);
                intent.putExtra("fromtype", 0);
                // An AnimationActivity context gets the animated transition; any other context
                // starts the activity plainly.
                if (context instanceof AnimationActivity) {
                    ((AnimationActivity) context).startActivityWithAnim(intent, R.anim.push_down_in, R.anim.push_up_out);
                } else {
                    context.startActivity(intent);
                }
                // The dialog closes only after the launch request has been made.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dismiss_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("cyli8", "onActivityResult: " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes only to the fragment of the current page; the other page never sees it.
        fragments.get(currentPage).onActivityResult(requestCode, resultCode, data);
    }
}
