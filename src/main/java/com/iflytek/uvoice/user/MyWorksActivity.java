/*
 * Shows the user's works in two tabs over a NoScrollViewPager: page 0 holds a
 * VirtualMyWorksViewFragment and page 1 an AudioWorksFragment. The tab text views drive the pager,
 * and the pager's page listener updates currentTab and the tab styling, so the two stay in step
 * through currentTab. The right nav puts the title bar into an edit layout and locks swiping. Back
 * and the left nav both go through handleBack, which lets the current fragment leave its edit
 * state and finishes only when nothing was being edited. For some launches it first asks for VIP
 * info and then for a free-works count, which may end in a VipFreeDialog.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.utils.VipUtil;
import com.iflytek.widget.VipFreeDialog;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 *我的作品
 */
public class MyWorksActivity extends AnimationActivity {
    /**
     * setNoScroll on this pager locks swiping while an edit layout is shown and unlocks it when
     * leaving.
     */
    private NoScrollViewPager pager;
    private TextView rightNavLabel,cancelBtn,showTitleTv;
    private TextView virtualTab, anchorTab;
    /**
     * Position in this array equals the page index, which lets tabClickListener map a clicked view
     * to a page.
     */
    private TextView[] tabViews = new TextView[2];
    /**
     * Set only by setEditMode; handleBack finishes the activity only while this is false.
     */
    private boolean editing = false;
    /**
     * Starts at -1 so the first selectTab(0) is not dropped by its "already selected" check.
     */
    private int currentTab = -1;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ImageView leftNavIv;
    /**
     * Read from the "from_type" extra with -1 when absent; 10 enables the VIP check, and the value
     * is passed on to both fragments.
     */
    private int fromType = -1;
    private View normalTitle;
    private UserVipInfoRequest vipInfoRequest;
    private FreeWorksQueryRequest freeWorksRequest;


    /**
     * Static, so every instance shares it; each onCreate overwrites it from the "from.key" extra,
     * or -1 when the extra is missing.
     */
    public static int  fromKey = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_works);
        Intent intent = getIntent();
        Speaker speaker = (Speaker) intent.getSerializableExtra("anchor");
        fromType = intent.getIntExtra("from_type", -1);
        // The VIP request runs only when the launch is not a paid ring order, the speaker is
        // virtual and fromType is 10; otherwise no loading dialog appears.
        if (!isRingOrderPaid(intent, (Scene) intent.getSerializableExtra(Scene.KEY))) {
            if (VipUtil.isVirtualSpeaker(speaker)) {
                if (fromType == 10) {
                    requestVipInfo();
                }
            }
        }
        // initViews must run first because initFragments attaches the adapter to the pager it
        // looks up.
        initViews();
        initFragments();

        fromKey = getIntent().getIntExtra("from.key",-1);
    }

    private void initViews() {
        pager = (NoScrollViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(pageChangeListener);
        rightNavLabel = (TextView) findViewById(R.id.right_nav_label);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        showTitleTv = (TextView) findViewById(R.id.show_title);
        leftNavIv = (ImageView) findViewById(R.id.left_nav_iv);
        normalTitle = findViewById(R.id.normal_title);
        findViewById(R.id.right_nav).setOnClickListener(rightNavListener);
        findViewById(R.id.left_nav).setOnClickListener(leftNavListener);
        virtualTab = (TextView) findViewById(R.id.virtual_myworks_tv);
        anchorTab = (TextView) findViewById(R.id.anchor_myworks_tv);
        tabViews[0] = virtualTab;
        tabViews[1] = anchorTab;
        for (int i = 0; i < 2; i++) {
            tabViews[i].setOnClickListener(tabClickListener);
        }

        // Styles tab 0 as selected; the setEditMode call below then puts the title bar into its
        // normal, non-editing layout.
        selectTab(0);
        setEditMode(false);
    }

    private void initFragments(){
        Intent intent = getIntent();
        // After a recreation the fragment manager holds the pages the pager shows, under the adapter's tags.
        Fragment audioWorksFragment = MyFragmentPagerAdapter.findRestored(getSupportFragmentManager(), pager, 1);
        Fragment virtualWorksFragment = MyFragmentPagerAdapter.findRestored(getSupportFragmentManager(), pager, 0);
        // The indices 1 and 0 used above are the positions these fragments take in the list below.
        if (audioWorksFragment == null) {
            audioWorksFragment = Fragment.instantiate(this, AudioWorksFragment.class.getName());
        }
        if (virtualWorksFragment == null) {
            virtualWorksFragment = Fragment.instantiate(this, VirtualMyWorksViewFragment.class.getName());
        }
        // Without a launch intent both fragments are left with no arguments.
        if (intent != null) {
            Bundle bundle = new Bundle();
            bundle.putString("work_id", intent.getStringExtra("key_work_id"));
            bundle.putInt("from_type", fromType);
            bundle.putSerializable(Scene.KEY,intent.getSerializableExtra(Scene.KEY));
            bundle.putInt("",2);
            // The audio page gets a copy taken before loc_video is added, so only the virtual page
            // receives loc_video.
            audioWorksFragment.setArguments(new Bundle(bundle));
            bundle.putInt("loc_video",intent.getIntExtra("loc_video",-1));
            virtualWorksFragment.setArguments(bundle);
        }
        // The list positions define the pages: virtual works at 0 and audio works at 1, matching
        // tabViews.
        fragments.add(0,virtualWorksFragment);
        fragments.add(1,audioWorksFragment);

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


    /**
     * ViewPager中的fragment响应返回
     */
    private void handleBack() {
        switch (currentTab) {
            case 0:
                // isInEditMode returns a Boolean that may be null; the check below treats null as
                // not editing.
                Boolean virtualEditing = ((VirtualMyWorksViewFragment)(fragments.get(0))).isInEditMode();
                // The normal title bar and swiping are restored whether or not the activity then
                // finishes.
                updateTitleBar(true);
                pager.setNoScroll(false);
                if (!editing && !(virtualEditing ==null ? false : virtualEditing)) {
                    finish();
                }
                break;
            case 1:
                // exitEditMode is called for its effect as well as its result; the activity stays
                // open when it returns true.
                boolean anchorEditing = ((AudioWorksFragment)(fragments.get(1))).exitEditMode();
                updateTitleBar(true);
                pager.setNoScroll(false);
                if (!editing && !anchorEditing) {
                    finish();
                }
                break;
            // Any other currentTab value closes the screen at once.
            default:
                finish();
                break;
        }
    }

    private void selectTab(int tabId) {
        // Repeat selections are ignored, which is why currentTab starts at -1.
        if (currentTab == tabId) {
            return;
        }
        currentTab = tabId;
        // Only ids 0 and 1 restyle the tabs; any other id still updates currentTab but leaves the
        // styling as it was.
        if (tabId == 0) {
            tabViews[0].setTextColor(getResources().getColor(R.color.client_color));
            tabViews[0].setBackgroundResource(R.drawable.av_tab_bg_left_sel);
            tabViews[1].setTextColor(getResources().getColor(R.color.white));
            tabViews[1].setBackgroundResource(R.drawable.av_tab_bg_right_nor);
        } else if (tabId == 1) {
            tabViews[0].setTextColor(getResources().getColor(R.color.white));
            tabViews[0].setBackgroundResource(R.drawable.av_tab_bg_left_nor);
            tabViews[1].setTextColor(getResources().getColor(R.color.client_color));
            tabViews[1].setBackgroundResource(R.drawable.av_tab_bg_right_sel);
        }

    }

    /**
     * Swaps the normal title view for the plain title text; leftNavListener swaps them back.
     */
    private void setTitleText(String s){
        showTitleTv.setText(s);
        normalTitle.setVisibility(View.GONE);
        showTitleTv.setVisibility(View.VISIBLE);
    }

    private OnClickListener rightNavListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (currentTab){
                case 0:
                    // For the virtual page the edit layout is always entered and swiping locked;
                    // the title text then depends on which inner tab the fragment is on.
                    updateTitleBar(false);
                    pager.setNoScroll(true);
                    /**更新正确的titleBar内容*/
                    switch (((VirtualMyWorksViewFragment)(fragments.get(0))).getCurrentTab()){
                        case 0:
                            setTitleText("\u97f3\u9891\u914d\u97f3\u4f5c\u54c1");
                            break;
                        case 1:
                            setTitleText("");
                            break;
                        case 2:
                            setTitleText("\u89c6\u9891\u914d\u97f3\u4f5c\u54c1");
                            break;
                        // For an inner tab other than 0, 1 or 2 no title text is set, so the
                        // normal title stays visible.
                        default:break;
                    }
                    ((VirtualMyWorksViewFragment)(fragments.get(0))).handleBack();
                    break;
                case 1:
                    // For the audio page the plain title is always shown, but the edit layout and
                    // swipe lock follow only when the fragment says it can be edited.
                    showTitleTv.setText("\u771f\u4eba\u914d\u97f3\u4f5c\u54c1");
                    normalTitle.setVisibility(View.GONE);
                    showTitleTv.setVisibility(View.VISIBLE);
                    if(((AudioWorksFragment)(fragments.get(1))).canEdit()){
                        updateTitleBar(false);
                        pager.setNoScroll(true);
                        ((AudioWorksFragment)(fragments.get(1))).enterEditMode();
                    }else{
                        ((AudioWorksFragment)(fragments.get(1))).setEditMode(false);
                    }
                    break;
                default:break;
            }
        }
    };

    private OnClickListener leftNavListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restores the normal title before handleBack, which may close the activity.
            normalTitle.setVisibility(View.VISIBLE);
            showTitleTv.setVisibility(View.GONE);
            handleBack();
        }
    };

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < 2; i++) {
                if (tabViews[i] == v) {
                    // Only the pager is moved here; tab styling follows through onPageSelected
                    // calling selectTab.
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    private OnClickListener tipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isFree = getIntent().getBooleanExtra("free", false);
            // Used as the action of the free-works dialog and opens the VIP page.
            VipUtil.startVipPage(v.getContext(),3);
        }
    };

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The only path that updates currentTab after startup, for both swipes and tab taps.
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int position, float a, int c) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    public void setEditMode(boolean edit) {
        editing = edit;
        // Editing shows the delete label, locks swiping and hides the navigation; leaving editing
        // shows the edit label and restores them.
        rightNavLabel.setText(getString(edit ? R.string.btn_delete : R.string.create_edit));
        pager.setNoScroll(edit);
        updateTitleBar(!edit);
    }

    /**
     * true enables both tabs, shows the back icon and hides cancel; false does the reverse, so
     * exactly one of back and cancel is visible.
     */
    private void updateTitleBar(boolean showingNav) {
        virtualTab.setEnabled(showingNav);
        anchorTab.setEnabled(showingNav);
        leftNavIv.setVisibility(showingNav ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility((!showingNav) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rules as the left nav, but leaves the title views
        // as they are.
        handleBack();
    }

    /**
     * 铃声作品且带有qry_order_state标记
     */
    private boolean isRingOrderPaid(Intent intent, Scene scene) {
        // A null scene or an isRing value other than 1 gives false before the extra is read.
        return (scene != null && scene.getIsRing() == 1) && intent.getBooleanExtra("qry_order_state", false);
    }

    private void requestVipInfo() {
        // The loading dialog opened here is closed by vipInfoCallback, or by freeWorksCallback
        // when the flow goes on to the free-works query.
        showLoadingDialog(-1, false, 1);
        // Cancels any earlier request before replacing the field, so only one VIP request is held
        // at a time.
        cancelVipRequest();
        vipInfoRequest = new UserVipInfoRequest(vipInfoCallback);
        vipInfoRequest.start(this);
    }

    private void cancelVipRequest() {
        if (vipInfoRequest != null) {
            vipInfoRequest.cancelRequest();
        }
    }

    private void requestFreeWorks() {
        // Same replace-after-cancel rule as the VIP request.
        cancelFreeWorksRequest();
        freeWorksRequest = new FreeWorksQueryRequest(freeWorksCallback);
        freeWorksRequest.start(this);
    }

    private void cancelFreeWorksRequest() {
        if (freeWorksRequest != null) {
            freeWorksRequest.cancelRequest();
        }
    }

    private ResultCallback vipInfoCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int errCode) {
            // errCode 0 means the call completed; a VIP user ends the flow, while a failed result
            // or a non-VIP user goes on to the free-works query with the loading dialog still
            // shown.
            if (errCode == 0) {
                UserVipInfoRequestResult userVipInfo = (UserVipInfoRequestResult) result;
                if (userVipInfo.requestSuccess() && VipUtil.isVip(userVipInfo)) {
                    dismissLoadingDialog();
                } else {
                    requestFreeWorks();
                }
            } else {
                // On a transport error the flow stops without a dialog.
                dismissLoadingDialog();
            }
        }
    };

    private ResultCallback freeWorksCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int errCode) {
            if (errCode == 0) {
                FreeWorksQueryResult freeWorksQuery = (FreeWorksQueryResult) result;
                // The dialog appears only when the call completed and the result reports success;
                // the loading dialog is closed in every case.
                if (freeWorksQuery.requestSuccess()) {
                    showFreeWorksDialog(freeWorksQuery.count);
                }
            }
            dismissLoadingDialog();
        }
    };

    private void showFreeWorksDialog(int count) {
        // The "free" launch extra is handed to the dialog together with the count.
        boolean isFree = getIntent().getBooleanExtra("free", false);
        VipFreeDialog dialog = new VipFreeDialog(this, tipClickListener, count, isFree);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Any VIP or free-works request still in flight is cancelled when the screen is destroyed.
        super.onDestroy();
        cancelVipRequest();
        cancelFreeWorksRequest();
    }
}
