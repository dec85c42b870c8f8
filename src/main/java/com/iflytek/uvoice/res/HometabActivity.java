/*
 * Runs the four-tab main screen. A pager with swiping turned off shows one fragment per tab, and
 * tab clicks, push links and onNewIntent all go through selectTab, which moves the pager and
 * restyles the tab labels. onCreate sets up views before tabs, then starts background requests and
 * registers a local receiver for synthesis broadcasts. The red dot on the fourth tab follows
 * shared FeatureHelper flags, which are checked on resume, on tab change and when a broadcast
 * arrives. The back key closes tip overlays first and otherwise needs a second press within three
 * seconds to exit.
 */
package com.iflytek.uvoice.res;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.upgrade.UpdateManager;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.ChannelResources;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.adapter.ClazzFragmentStatePagerAdapter;
import com.iflytek.uvoice.res.home.HomeFragment;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.MineTabFragment;
import com.iflytek.uvoice.utils.SpUtils;
import com.iflytek.uvoice.utils.UpgradeUtil;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HometabActivity extends AnimationActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, BaseFragment.FragmentAnimationCallback {
    /**
     * Tab labels in pager order; index i here matches page i of viewPager and entry i of
     * fragmentClasses.
     */
    private TextView[] tabViews = new TextView[4];

    SimpleDraweeView splashImage;

    /**
     * Set by loadSplash when the launch intent asked for the splash; hideSplash reads it on the
     * next resume to delay the hide, then clears it so later resumes hide at once.
     */
    private boolean pendingSplash;

    private NoScrollViewPager viewPager;

    /**
     * Filled by initTabs with one fragment class per tab; the pager adapter builds its pages from
     * this list, so the list order fixes the tab indexes.
     */
    private List<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();

    /**
     * Shown tab, -1 until initTabs sets 0; selectTab compares against it to skip reselecting, and
     * the synth receiver reads it to keep the dot hidden while the fourth tab is shown.
     */
    private int currentTab = -1;

    private FragmentManager fragmentManager;

    private View bgView;

    private View newMsgDot;
    private View bottomLine;

    /**
     * Selected-label color; 0 means not loaded yet, so updateTabStyle reads it from resources on
     * first use.
     */
    private int tabColor;

    /**
     * Kept so unregisterSynthReceiver removes the exact instance registered; null means not
     * registered.
     */
    private SynthSuccessReceiver synthReceiver;

    /**
     * unregisterLocation skips this helper when it is null.
     */
    private com.iflytek.common.location.LocationHelper locationHelper;

    /**
     * Tip overlays: closing the audio tip reveals the service tip, and the back key closes
     * whichever one is visible before doing anything else.
     */
    private View audioTipLayout;
    private View serviceTipLayout;

    private List<String> deniedPermissionList = new ArrayList<String>();

    /**
     * Storage permissions that checkPermissions tests on each onCreate.
     */
    private String[] requiredPermissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Passed to UpgradeUtil in onCreate; see CheckUpdateListener for what each result does.
     */
    UpdateManager.UpdateCallback updateCallback = new CheckUpdateListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_tab_activity_layout);

        splashImage = (SimpleDraweeView) findViewById(R.id.weicome_imageview);
        // On a restore, loadSplash is skipped, pendingSplash stays false, and hideSplash only
        // hides the image if it is visible.
        if (savedInstanceState == null) {
            loadSplash();
        }

        // 26dp icon edge in pixels; updateTabStyle bounds every tab icon with it, so it must be
        // set before initTabs calls that method.
        ic_iconSize = DensityUtils.dip2px(26.0F, this);
        // initViews must run before initTabs, which uses viewPager and tabViews.
        initViews();
        initTabs();
        if (UserSession.getInstance().isLoggedIn()) {
            UVoiceService.refreshUserInfo(this);
            UVoiceService.requestUserExtInfo(this);
        }
        UpgradeUtil.getInstance().checkUpgrade(this, updateCallback);
        UVoiceService.requestResAtStart(this);

        UVoiceService.requestSynthServer(this, null);
        // Registered during creation so a synthesis that finishes while this screen is alive can
        // raise the dot; onDestroy removes it.
        registerSynthReceiver();

        // 初始化讯飞SDK
        SpeechUtility.createUtility(getApplicationContext(), "appid=" + getString(R.string.msc_appid));

        // 华为渠道, 请求华为SDK
        if (ChannelResources.isHuaweiChannel()) {
            // The update check is chained inside the connect callback, so it only runs after
            // connect reports its result code.
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.d(HometabActivity.class.getSimpleName(), "HMSAgent.connect rst: " + rst);

                    // 华为版本更新
                    HMSAgent.checkUpdate(HometabActivity.this, new CheckUpdateHandler() {
                        @Override
                        public void onResult(int rst) {
                            Log.d(HometabActivity.class.getSimpleName(), "check app update rst: " + rst);
                        }
                    });
                }
            });
        }

        // 处理push跳转，usercenter直接切到“我”
        try {
            // For a push launch that has a link, a link containing usercenter switches straight to
            // the fourth tab, and any other link is handed to StartUpClientTransitActivity; an
            // exception here is logged and startup continues.
            boolean ispush = getIntent().getBooleanExtra("isPush", false);
            if (ispush) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    if (uri.toString().contains("usercenter")) {
                        selectTab(3);
                    } else {
                        Intent intent = new Intent(this, StartUpClientTransitActivity.class);
                        intent.setData(getIntent().getData());
                        startActivityDefaultAnim(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 检测权限
        checkPermissions();

        // 需要READ_PHONE_STATE权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager
                .PERMISSION_GRANTED) {
            // Telephony info is loaded only when READ_PHONE_STATE is already granted; this method
            // does not request it.
            DeviceInfo.getInstance().loadTelephonyInfo(this);
        }

        // 用户活跃统计
        boolean isFirst = PrefsUtil.getPrefs(this, "common_sp_name")
                .getBoolean("request_user_active", true);
        // The preference defaults to true when absent, so without a stored value the net IP query
        // is sent.
        if (isFirst) {
            UVoiceService.qryNetIp(this);
        }
    }

    /**
     * For each required storage permission that is not granted, shows a tip dialog that has only
     * its confirm button; it does not request the permission itself, and exceptions are logged and
     * swallowed.
     */
    public void checkPermissions() {
        try {
            // 弹窗式检查
            for (String requiredPermission : requiredPermissions) {
                // 如果检查到权限不足
                if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                    com.iflytek.controlview.dialog.TipDialog dialog = new com.iflytek.controlview.dialog.TipDialog(
                            this, getString(R.string.sd_permission_dlg_tip), "", false);
                    dialog.hideCancelButton();
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the splash only when the launch intent carries the launch-info flag. The image is the
     * first cached splash picture if the base config has any; otherwise the view keeps whatever it
     * already shows.
     */
    private void loadSplash() {
        boolean showSplash = getIntent().getBooleanExtra("INTENT_KEY_LANUCHINFO", false);
        if (showSplash) {
            splashImage.setVisibility(View.VISIBLE);
            splashImage.setClickable(true);
            AppBaseConfigResult helper = CacheForEverHelper.getAppBaseConfig();
            if (helper != null && helper.splash_pics != null && helper.splash_pics.length > 0) {
                splashImage.setImageURI(Uri.parse(helper.splash_pics[0]));
            }

            pendingSplash = true;
        }
    }

    /**
     * On the first resume after a splash, the hide is posted 3500 ms later on the activity handler
     * and the flag is cleared; on later resumes a splash that is still visible is hidden at once.
     */
    private void hideSplash() {
        if (pendingSplash) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashImage.setVisibility(View.GONE);
                }
            }, 3500L);
            pendingSplash = false;
        } else if (splashImage.getVisibility() == View.VISIBLE) {
            splashImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideSplash();

        //显示红点,音频/视频 已合成好,未查看，显示红点
        if (FeatureHelper.getInstance().hasUnreadWorks()
                || FeatureHelper.getInstance().audioSynthSuccess
                || FeatureHelper.getInstance().hasUnreadNotice()) {
            newMsgDot.setVisibility(View.VISIBLE);
        } else {
            newMsgDot.setVisibility(View.GONE);
        }

        // 显示推荐提示，本地存储用户id
        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().userInfo != null) {
            // The key recommend.key plus the user id limits the tip to once per user on this
            // device; the flag is written right after the dialog is shown, and userInfo is known
            // to be non-null from the check above.
            boolean shown = (boolean) SpUtils.get(this, "recommend.key" + UserSession.getInstance().userInfo.id, false);
            if ("1".equals(UserSession.getInstance().userInfo.recommend_tip) && shown == false) {
                com.iflytek.widget.RecommendTipDialog dlg = new com.iflytek.widget.RecommendTipDialog(this);
                dlg.show();
                SpUtils.put(this, "recommend.key" + UserSession.getInstance().userInfo.id, true);
            }
        }
    }

    private int ic_iconSize;

    /**
     * Swiping is disabled so only tab clicks change pages; an offscreen limit of 3 with four pages
     * keeps every page alive once it has been created.
     */
    private void initViews() {

        audioTipLayout = findViewById(R.id.rl_audio_tip);
        serviceTipLayout = findViewById(R.id.rl_service_tip);

        audioTipLayout.setOnClickListener(this);
        serviceTipLayout.setOnClickListener(this);

        viewPager = ((NoScrollViewPager) findViewById(R.id.home_tab_viewpager));
        viewPager.setOffscreenPageLimit(3); // 预留出fragment
        viewPager.addOnPageChangeListener(this);
        viewPager.setNoScroll(true);

        tabViews[0] = (TextView) findViewById(R.id.tab_1_tx);
        tabViews[1] = (TextView) findViewById(R.id.tab_2_tx);
        tabViews[2] = (TextView) findViewById(R.id.tab_3_tx);
        tabViews[3] = (TextView) findViewById(R.id.tab_4_tx);
        newMsgDot = findViewById(R.id.tab_4_newmsg);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(this);
        }

        bottomLine = findViewById(R.id.bottom_line);

        Drawable drawable = getResources().getDrawable(R.drawable.tab_3);
        drawable.setBounds(0, 0, ic_iconSize, ic_iconSize);

        bgView = findViewById(R.id.bgview);

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        // Top margin of bgView is two title heights plus 0.7dp; e.g. a 48px title height and 2px
        // for 0.7dp give 48*2+2 = 98px.
        p.topMargin =
                getResources().getDimensionPixelSize(R.dimen.title_height) * 2 + DensityUtils.dip2px(0.7f, this);
    }

    /**
     * Indexes outside 0..3 are ignored. The selected tab gets its _select icon and tabColor, and
     * every other tab gets its normal icon and the tabTextColor state list. Icons are bounded to
     * an ic_iconSize square because setCompoundDrawables draws them at their bounds.
     */
    private void updateTabStyle(int index) {
        if (index < 0 || index > 3)
            return;

        if (tabColor == 0) {
            this.tabColor = getResources().getColor(R.color.client_color);
        }

        // These arrays are in tab order and their length of 4 drives the loop, so they must match
        // tabViews.
        int[] icNormal = new int[] { R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_3, R.drawable.tab_4 };

        int[] icSelected = new int[] {
                R.drawable.tab_1_select,
                R.drawable.tab_2_select,
                R.drawable.tab_3_select,
                R.drawable.tab_4_select };

        // The state list is loaded once and reused.
        if (tabTextColor == null) {
            this.tabTextColor = getResources().getColorStateList(R.color.tab_text_color);
        }

        TextView[] tabs = this.tabViews;

        for (int i = 0; i < icNormal.length; i++) {
            if (index == i) {
                //tab底部icon选中后的状态
                Drawable drawable = getResources().getDrawable(icSelected[i]);
                if (drawable != null) {
                    int w = ic_iconSize;
                    drawable.setBounds(0, 0, w, w);
                    tabs[i].setCompoundDrawables(null, drawable, null, null);
                }
                tabs[i].setTextColor(tabColor);
            } else {
                Drawable drawable = getResources().getDrawable(icNormal[i]);
                if (drawable != null) {
                    int w = ic_iconSize;
                    drawable.setBounds(0, 0, w, w);
                    tabs[i].setCompoundDrawables(null, drawable, null, null);
                }
                tabs[i].setTextColor(tabTextColor);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Also fires for setCurrentItem calls from selectTab, which keeps currentTab in step with
        // the pager even when the page changes from code.
        currentTab = position;
        updateTabStyle(currentTab);
        onTabChangedHook();
    }

    /**
     * Empty hook run after every page change.
     */
    public void onTabChangedHook() {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Each tab click goes through selectTab, reports an analytics event and returns; the third tab
     * adds from=1 to the event. Clicks on the tip overlays fall through to their close handlers.
     */
    @Override
    public void onClick(View v) {
        if (v == tabViews[0]) {
            selectTab(0);
            IDataTracker.reportEvent("", null);
            return;
        }

        if (v == tabViews[1]) {
            selectTab(1);
            IDataTracker.reportEvent("", null);
            return;
        }

        if (v == tabViews[2]) {
            selectTab(2);
            Map<String, String> param = new HashMap<String, String>();
            param.put("from", "1");
            IDataTracker.reportEvent("", param);
            return;
        }

        if (v == tabViews[3]) {
            selectTab(3);
            IDataTracker.reportEvent("", null);
            return;
        }

        if (v == audioTipLayout) {
            hideAudioTipShowService();
        }

        if (v == serviceTipLayout) {
            hideServiceTip();
        }
    }

    private void hideServiceTip() {
        serviceTipLayout.setVisibility(View.GONE);
    }

    /**
     * Persists key_service_tip=false in the video_service_tip prefs and then reveals the service
     * tip, so the two tips appear one after the other.
     */
    private void hideAudioTipShowService() {
        audioTipLayout.setVisibility(View.GONE);

        PrefsUtil.getPrefs(this, "video_service_tip").edit().putBoolean("key_service_tip", false).apply();
        serviceTipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Selecting the fourth tab always clears the dot, even when that tab is already current.
     * Reselecting the current tab returns false and changes nothing else. Moving to any other tab
     * shows the dot again if an unread flag is set. Returns true only when the pager moved; with a
     * null viewPager, currentTab is still updated but false is returned.
     */
    private boolean selectTab(int i) {
        if (i == 3) {
            newMsgDot.setVisibility(View.GONE);
        }
        if (currentTab == i) {
            return false;
        }
        //显示红点,音频/视频 已合成好,未查看，显示红点
        if ((FeatureHelper.getInstance().audioSynthSuccess
                || FeatureHelper.getInstance().hasUnreadWorks()
                || FeatureHelper.getInstance().hasUnreadNotice()) && i != 3) {
            newMsgDot.setVisibility(View.VISIBLE);
        }

        currentTab = i;
        if (viewPager == null) {
            return false;
        }
        viewPager.setCurrentItem(currentTab, false);
        updateTabStyle(i);
        return true;
    }

    private void initTabs() {
        // The order of these adds fixes tab indexes 0 to 3, which tabViews, the icon arrays and
        // selectTab(3) all rely on.
        fragmentClasses.add(0, HomeFragment.class);
        fragmentClasses.add(1, AVSampleTabFragment.class);
        fragmentClasses.add(2, AnchorTabFragment.class);
        fragmentClasses.add(3, MineTabFragment.class);

        fragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new ClazzFragmentStatePagerAdapter(fragmentManager, this, fragmentClasses));
        // currentTab is set before setCurrentItem so the first page starts out styled as selected.
        currentTab = 0;
        updateTabStyle(currentTab);
        viewPager.setCurrentItem(currentTab);
    }

    private ColorStateList tabTextColor = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // When the running activity is reused, an intent with key_switch_tab_mine set jumps to
            // the fourth tab.
            if (intent.getBooleanExtra("key_switch_tab_mine", false)) {
                selectTab(3);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterLocation();
        unregisterSynthReceiver();
    }

    /**
     * Starting at -1 makes the first back press always more than 3000 ms after it, so that press
     * shows the toast.
     */
    private long lastBackPressTime = -1;

    /**
     * Back closes the audio tip first, then the service tip. Otherwise, a press more than 3000 ms
     * after the recorded time shows the exit toast and records the new time, and a press within
     * 3000 ms exits. E.g. presses at t=10000 and t=12500 exit; at t=10000 and t=13500 the second
     * only shows the toast again. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (audioTipLayout.getVisibility() == View.VISIBLE) {
                hideAudioTipShowService();
                return true;
            } else if (serviceTipLayout.getVisibility() == View.VISIBLE) {
                hideServiceTip();
                return true;
            } else {
                long t = System.currentTimeMillis();
                if (t - lastBackPressTime > 3000) {
                    lastBackPressTime = t;
                    this.showToast(String.format(getString(R.string.press_back_exit), getString(R.string.app_name)));
                } else {
                    exitApp();
                }
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stops UVoiceService and then finishes this activity; used by the double back press and by
     * the upgrade callback's onUpdate.
     */
    public void exitApp() {
        Intent intent = new Intent(this, UVoiceService.class);
        stopService(intent);
        this.finish();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);

        switch (msg.what) {
            // Message 11 stops location updates and requests the synth server; onEventMainThread
            // removes a pending 11 when a location arrives first.
            case 11: {
                unregisterLocation();
                UVoiceService.requestSynthServer(this, null);
            }
            break;

            default:
                break;
        }
    }

    /**
     * onUpdate exits the app, onDismiss clears the upgradeInfo cached on the application helper,
     * and status reports are ignored.
     */
    private class CheckUpdateListener implements UpdateManager.UpdateCallback {

        @Override
        public void onStatus(int status) {

        }

        @Override
        public void onUpdate() {
            exitApp();
        }

        @Override
        public void onDismiss() {
            UVoiceApplication.getInstance().getHelper().upgradeInfo = null;
        }
    }

    private void unregisterLocation() {
        if (locationHelper != null) {
            locationHelper.stopLocation(this);
            locationHelper.unregister((Object) this);
        }
    }

    /**
     * Event-bus handler for a location result. It removes a pending message 11 so that path does
     * not request the server a second time, stops listening, then requests the synth server.
     */
    public void onEventMainThread(com.iflytek.common.location.LocationEvent event) {
        this.handler.removeMessages(11);
        locationHelper.unregister((Object) this);
        UVoiceService.requestSynthServer(this, null);
    }

    @Override
    public void onFragmentAnimationEnd(BaseFragment who) {

    }

    @Override
    public void onFragmentAnimationStart(BaseFragment who) {
    }

    /**
     * Sets the FeatureHelper flag for the video or audio action received and shows the dot unless
     * the fourth tab is current.
     */
    private class SynthSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("action_video_synth_success")) {

                    FeatureHelper.getInstance().videoSynthSuccess = true;
                    //tab 正在我tab时,不显示
                    if (currentTab != 3) {
                        newMsgDot.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getAction().equals("action_audio_synth_success")) {
                    FeatureHelper.getInstance().audioSynthSuccess = true;
                    if (currentTab != 3) {
                        newMsgDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The null guard stops repeated calls from registering twice; because LocalBroadcastManager is
     * used, only broadcasts sent through it inside this process arrive.
     */
    private void registerSynthReceiver() {
        if (synthReceiver == null) {
            synthReceiver = new SynthSuccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_video_synth_success");
            filter.addAction("action_audio_synth_success");
            LocalBroadcastManager.getInstance(this).registerReceiver(synthReceiver, filter);
        }
    }

    /**
     * Nulls the field so that a second call does nothing and a later register can run again.
     */
    private void unregisterSynthReceiver() {
        if (synthReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(synthReceiver);
            synthReceiver = null;
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden view takes no layout space.
     */
    public void setBgVisible(boolean visible) {
        if (visible) {
            bgView.setVisibility(View.VISIBLE);
        } else {
            bgView.setVisibility(View.GONE);
        }
    }
}
