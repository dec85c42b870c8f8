/*
 * Runs the "mine" tab: a ListView whose header shows avatar, name, coins, VIP badge and works,
 * favorites and drafts counts, above a list of MinetabItem rows drawn by MinetabAdapter. Each
 * onResume redraws the header from UserSession and starts two requests, VIP info and user stats.
 * Their callbacks update the header and the first list row, and they share a pending counter and a
 * failure count so a single retry toast appears only when both fail. An optional ad request can
 * insert an ad row, and cache size is measured through CacheForEverHelper and posted back through
 * the fragment handler. Header and row clicks open other screens, and a user who is not logged in
 * is sent to LoginActivity with a mapped from-type.
 */
package com.iflytek.uvoice.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TimeUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseNoTitleFragmentActivity;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.dialog.rxdialog.ConfirmListener;
import com.iflytek.controlview.dialog.rxdialog.RxConfirmDialog;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.create.diyh5.works.H5RecommedFragment;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.http.request.AdsRequest;
import com.iflytek.uvoice.http.request.UserAgentRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.user.UserDataStatRequest;
import com.iflytek.uvoice.http.result.AdsResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.iflytek.uvoice.http.result.user.User_data_statResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.MinetabItem.ItemStatus;
import com.iflytek.uvoice.user.adapter.MinetabAdapter;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;
import com.iflytek.uvoice.utils.LinkUtil;
import com.iflytek.uvoice.utils.VipUtil;
import com.uvoice.peiyinsoftware.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the click listener for the header's views and as the item listener for the list rows;
 * because the header is added as a list header, row positions seen by onItemClick are one higher
 * than indexes into menuItems.
 */
public class MineTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Header child views are looked up from the inflated header layout in onViewCreated, except
     * titleBar, which comes from the fragment's own layout; all are null until then.
     */
    private View headerView, titleBar, loginButton, arrowView, myWorksView, myStoreView, myDraftView, newWorksBadge, newStoreBadge;

    /**
     * Built in initMenuItems over menuItems; the request callbacks and refreshUserInfo cast
     * adapter.getItem(0) to MinetabItem and change its VIP state, so they rely on the VIP row
     * being added first.
     */
    MinetabAdapter adapter;

    private View loginInfoView, logoutInfoView, coinsInfoView;

    private SimpleDraweeView avatarImage;

    private TextView nameText, coinsText, buyVipText;

    private ImageView vipIcon;

    TextView workNumberText, storeNumberText, draftNumberText;

    private CoinsReceiver coinsReceiver;

    /**
     * Held so a new request can cancel the previous one and so onDestroyView can cancel it; null
     * when none is held.
     */
    private UserVipInfoRequest vipInfoRequest = null;

    private UserDataStatRequest userStatRequest = null;

    /**
     * Number of the two header requests still outstanding in the current round; reloadData sets it
     * to 2 and each callback lowers it through onRequestDone.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);

    /**
     * Count of callbacks in the current round that reported a nonzero resultCode; reset by
     * reloadData and again once the round ends in onRequestDone.
     */
    int failedRequestCount = 0;

    /**
     * Initial order is VIP, recharge, unfinished orders, consumption, feedback, clear cache,
     * about; an ad row, when one arrives, is inserted at index 5, which puts it just ahead of the
     * clear cache row.
     */
    ArrayList<MinetabItem> menuItems;

    /**
     * Makes the ad impression URLs go out once per fragment instance, on the first visible hint
     * after the ad has loaded.
     */
    private boolean adImpressionReported = false;

    /**
     * Set only after the ad row has been inserted; setUserVisibleHint, openDeepLink and
     * openLandingPage read it and do nothing ad-related while it is null.
     */
    AdsResult adsResult;

    /**
     * Rows kept in fields so their red point, tip or style can be changed later without searching
     * menuItems.
     */
    private MinetabItem recommendFdsItem;

    private MinetabItem recruitItem;

    private MinetabItem clearCacheItem;

    private MinetabItem aboutItem;

    MinetabItem recommendCodeItem;

    MinetabItem adItem;

    /**
     * The from-type passed to the latest openLoginForResult call, stored before it is mapped by
     * toLoginFromType.
     */
    private int loginFromType;

    /**
     * Applies the VIP response to the header badge and the VIP row, then calls the base onResult
     * last so onRequestDone already sees this callback's failure increment.
     */
    private final ResultCallback vipInfoCallback = new BaseRequestCallback() {
        @Override
        public void onResult(BaseHttpResult result, int resultCode) {
            // Counted before the login check, so a failed request counts toward the retry toast
            // whether or not the user is logged in.
            if (resultCode != 0) {
                failedRequestCount++;
            }
            // A logged-out session overrides whatever the server returned and shows the
            // not-logged-in row state.
            if (!UserSession.getInstance().isLoggedIn()) {
                ((MinetabItem) adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.NOTLOGIN);//set未登录状态，控件显示当前用户未登录
                adapter.notifyDataSetChanged();
            } else {
                UserVipInfoRequestResult userVipInfoRequestResult = (UserVipInfoRequestResult) result;
                // Gold badge only when the transport code is 0, the payload reports success and
                // VipUtil judges the user a VIP; any other combination falls through to the gray
                // branch.
                if (resultCode == 0 && userVipInfoRequestResult.requestSuccess() && VipUtil.isVip(userVipInfoRequestResult)) {//已经正常登陆且是在请求成功的情况下evaluate vip状态
                    VipUser vipUser = userVipInfoRequestResult.vipUser;
                    showGoldenVip();
                    // Days from now to the VIP end time as TimeUtil computes them; for example an
                    // end date 7 days ahead gives 7 and takes the countdown branch, while 30 days
                    // ahead shows the formatted end date.
                    int days = TimeUtil.daysBetween(TimeUtil.now(), TimeUtil.parseTime(vipUser.getEnd_at()));
                    // Ten or fewer days, zero and negative values included, shows the countdown
                    // state with the day count instead of the end date.
                    if (days <= 10) {
                        //支持十天内过期倒计时
                        ((MinetabItem) adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.EXPIREVIP);//set过期状态
                        ((MinetabItem) adapter.getItem(0)).setExpiredDay(days);//设置天数
                    } else {
                        ((MinetabItem) adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.NORMALVIP);//set正常vip状态
                        ((MinetabItem) adapter.getItem(0)).setVipDesc(getResources().getString(R.string.vip_expire_date, TimeUtil.format("yyyy-MM-dd", vipUser.getEnd_at())));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Not a VIP, or the request failed: gray badge, visible buy button and the
                    // non-VIP row state.
                    showGrayVip();
                    ((MinetabItem) adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.NOTVIP);//setVIP控件
                    adapter.notifyDataSetChanged();
                }
                // Stores VipUtil's verdict on the session user; this runs for failed results as
                // well as successful ones.
                UserInfo currentUserInfo = UserSession.getInstance().userInfo;
                if (currentUserInfo != null) {
                    currentUserInfo.isVip = VipUtil.isVip(userVipInfoRequestResult);
                }
            }
            // Called last so the pending counter drops only after the row and badge have been
            // updated.
            super.onResult(result, resultCode);
        }
    };

    /**
     * Fills the works, favorites and drafts counts, and for users who are logged out or not VIP
     * writes a promotional description on the VIP row.
     */
    private final ResultCallback userStatCallback = new BaseRequestCallback() {
        @Override
        public void onResult(BaseHttpResult result, int resultCode) {
            if (resultCode == 0) {
                User_data_statResult userDataStatResult = (User_data_statResult) result;
                // Real counts appear only for a successful payload with a logged-in session;
                // otherwise all three show the placeholder string.
                if (userDataStatResult.requestSuccess() && UserSession.getInstance().isLoggedIn()) {
                    workNumberText.setText(String.valueOf(userDataStatResult.works_count));
                    storeNumberText.setText(String.valueOf(userDataStatResult.fav_count));
                    draftNumberText.setText(String.valueOf(userDataStatResult.drafts_count));
                } else {
                    workNumberText.setText(getContext().getString(R.string.mine_no_work));
                    storeNumberText.setText(getContext().getString(R.string.mine_no_work));
                    draftNumberText.setText(getContext().getString(R.string.mine_no_work));
                }
                // Checked on its own, separate from the count branch above, so a logged-out user
                // still gets the promotional row text from a successful payload.
                if (userDataStatResult.requestSuccess()) {
                    MinetabItem item = (MinetabItem) adapter.getItem(0);
                    if (!UserSession.getInstance().isLoggedIn()) {
                        item.setVipStatus(MinetabItem.VipStatus.NOTLOGIN);
                        // A value divisible by 100 uses integer division, so 500 shows as 5; any
                        // other positive value is divided as a double, so 95 shows as 0.95 and 250
                        // as 2.5.
                        if (userDataStatResult.most_present_coins > 0) {
                            if (userDataStatResult.most_present_coins % 100 == 0) {
                                item.setVipDesc(userDataStatResult.vip_speaker_count + "大主播免费使用，最高领取" + userDataStatResult.most_present_coins / 100 + "");
                            } else {
                                //vaule是95或有小数的话，需要处理一下。
                                item.setVipDesc(userDataStatResult.vip_speaker_count + "大主播免费使用，最高领取" + (double) userDataStatResult.most_present_coins / 100 + "");
                            }
                        } else {
                            // Zero or negative values leave the amount off and show only the
                            // speaker count.
                            item.setVipDesc(userDataStatResult.vip_speaker_count + "大主播免费使用");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // For a logged-in user, copies the speaker count onto the session user and
                        // persists it through saveUserInfo before deciding the row text.
                        UserInfo userInfo = UserSession.getInstance().userInfo;
                        if (userInfo != null) {
                            userInfo.vip_speaker_count = userDataStatResult.vip_speaker_count;
                        }
                        UserSession.getInstance().saveUserInfo(activity, userInfo);
                        // Only non-VIP users get the promotional text; for a VIP the row keeps
                        // whatever vipInfoCallback set, whichever of the two callbacks arrives
                        // first.
                        if (!UserSession.getInstance().isVip()) {
                            item.setVipStatus(MinetabItem.VipStatus.NOTVIP);
                            if (userDataStatResult.most_present_coins > 0) {
                                if (userDataStatResult.most_present_coins % 100 == 0) {
                                    item.setVipDesc(userDataStatResult.vip_speaker_count + "大主播免费使用，最高领取" + userDataStatResult.most_present_coins / 100 + "");
                                } else {
                                    //vaule是95或有小数的话，需要处理一下。
                                    item.setVipDesc(userDataStatResult.vip_speaker_count + "大主播免费使用，最高领取" + (double) userDataStatResult.most_present_coins / 100 + "");
                                }
                            } else {
                                item.setVipDesc(userDataStatResult.vip_speaker_count + "大主播免费使用");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // A transport failure counts toward the retry toast and shows placeholders in
                // place of all three counts.
                failedRequestCount++;
                workNumberText.setText(getContext().getString(R.string.mine_no_work));
                storeNumberText.setText(getContext().getString(R.string.mine_no_work));
                draftNumberText.setText(getContext().getString(R.string.mine_no_work));
            }
            // Called last, as in vipInfoCallback, so the round's failure count is complete when
            // onRequestDone checks it.
            super.onResult(result, resultCode);
        }
    };

    /**
     * Fades the title bar in as the header row scrolls up and holds it at 0.9 opacity once the
     * header has left the screen.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Position 0 is the header view added in onViewCreated, so child 0 is the header while
            // this branch runs.
            if (firstVisibleItem == 0) {// 判断是否滚动到顶部
                View firstVisibleItemView = view.getChildAt(0);
                if (null != firstVisibleItemView) {
                    int itemHeight = firstVisibleItemView.getHeight();
                    // Alpha grows with how far the header's top sits above the list's top and
                    // reaches 1 after a quarter of the header's height; with the list at 0 and a
                    // 400 px header scrolled 50 px, 50 × 4 / 400 = 0.5, and 100 px or more is
                    // capped at 0.9.
                    float alpha = (view.getTop() - firstVisibleItemView.getTop()) * 4.0f / (float) itemHeight;
                    titleBar.setAlpha(alpha > 0.90f ? 0.90f : alpha);
                }
            } else {
                titleBar.setAlpha(0.90f);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        return inflater.inflate(R.layout.minetab_layout, container, false);
    }

    /**
     * Wires the header views and their listeners, adds the header, then builds the rows and starts
     * the ad request; the header is added before initMenuItems sets the adapter, since older
     * Android versions throw if a header is added after setAdapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.tablist);
        // Inflated with no parent because the ListView takes it as a header view rather than a
        // layout child.
        headerView = LayoutInflater.from(activity).inflate(R.layout.minetab_header_layout, null);
        avatarImage = (SimpleDraweeView) headerView.findViewById(R.id.header_img);
        avatarImage.setOnClickListener(this);
        nameText = (TextView) headerView.findViewById(R.id.caller);
        vipIcon = (ImageView) headerView.findViewById(R.id.caller_vip);
        coinsText = (TextView) headerView.findViewById(R.id.shengbi);
        buyVipText = (TextView) headerView.findViewById(R.id.buy_vip);
        buyVipText.setOnClickListener(this);
        workNumberText = (TextView) headerView.findViewById(R.id.my_work_number);
        storeNumberText = (TextView) headerView.findViewById(R.id.my_store_number);
        draftNumberText = (TextView) headerView.findViewById(R.id.my_draft_number);
        titleBar = view.findViewById(R.id.minetab_title);
        // Starts fully transparent; scrollListener raises the opacity as the list scrolls.
        titleBar.setAlpha(0.00f);
        loginButton = headerView.findViewById(R.id.loginbtn);
        loginButton.setOnClickListener(this);
        arrowView = headerView.findViewById(R.id.arrow);
        arrowView.setOnClickListener(this);
        myWorksView = headerView.findViewById(R.id.myworks);
        myStoreView = headerView.findViewById(R.id.mystore);
        myDraftView = headerView.findViewById(R.id.mydraft);
        myWorksView.setOnClickListener(this);
        myStoreView.setOnClickListener(this);
        myDraftView.setOnClickListener(this);
        newWorksBadge = headerView.findViewById(R.id.newworks);
        newStoreBadge = headerView.findViewById(R.id.newstore);
        loginInfoView = headerView.findViewById(R.id.login_info);
        logoutInfoView = headerView.findViewById(R.id.logout_info);
        coinsInfoView = headerView.findViewById(R.id.shengbi_info);

        headerView.setOnClickListener(this);
        listView.addHeaderView(headerView);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);

        // Must run after addHeaderView; it creates adapter, which the request callbacks and
        // refreshUserInfo dereference.
        initMenuItems();

        // The ad request starts here, once per view creation, and not from onResume like the
        // header requests.
        tryLoadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The coins receiver is registered here and unregistered only in onDestroy, so it outlives
        // individual views; the null guard in registerCoinsReceiver stops a second registration.
        super.onActivityCreated(savedInstanceState);
        registerCoinsReceiver();
    }

    /**
     * Fills menuItems and builds the adapter; red points on promotional rows come from preferences
     * and stay shown until the matching open method writes false.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<MinetabItem>();
        menuItems.add(new MinetabItem(OpID.OPID_VIP, R.drawable.minetab_vip, getString(R.string.minetab_vip), ItemStatus.VIPTIME));
        menuItems.add(new MinetabItem(OpID.OPID_RECHARGE, R.drawable.minetab_recharge, getString(R.string.minetab_recharge), ItemStatus.MIDITEM));
        menuItems.add(new MinetabItem(OpID.OPID_UNCOMPLETE_DEALS, R.drawable.minetab_deals, getString(R.string.minetab_uncomplete_deals), ItemStatus.MIDITEM));
        menuItems.add(new MinetabItem(OpID.OPID_CONSUMPTION, R.drawable.minetab_cosumption, getString(R.string.minetab_comsumption), ItemStatus.ENDITEM));
        recommendFdsItem = new MinetabItem(OpID.OPID_RECOMMEND_FDS, R.drawable.minetab_recommendfds, getString(R.string.minetab_recommendfds), ItemStatus.STARTITEM);
        SharedPreferences sp = PrefsUtil.getPrefs(activity, "recommend_make_coin");
        // The key defaults to true, so a fresh install shows the red point until openRecommendFds
        // clears it.
        boolean isFirstTime = sp.getBoolean("key_make_coin", true);
        if (isFirstTime) {
            recommendFdsItem.hasRedPoint = true;
        } else {
            recommendFdsItem.hasRedPoint = false;
        }
        //邀请码
        recommendCodeItem = new MinetabItem(OpID.OPID_RECOMMEND_CODE, R.drawable.minetab_recommendcode, getString(R.string.minetab_recommendcode), ItemStatus.ENDITEM);
        //主播招募
        recruitItem = new MinetabItem(OpID.OPID_ANCHOR_RECRUIT, R.drawable.recruit, getString(R.string.settings_recruit), ItemStatus.STARTITEM);
        SharedPreferences spAnchorRecruit = PrefsUtil.getPrefs(activity, "anchor_recruit");
        // Same pattern as above: the red point shows until openAnchorRecruit stores false under
        // this key.
        boolean isClickAnchorTask = spAnchorRecruit.getBoolean("key_anchor_recruit", true);
        if (isClickAnchorTask) {
            recruitItem.hasRedPoint = true;
        } else {
            recruitItem.hasRedPoint = false;
        }
        menuItems.add(new MinetabItem(OpID.OPID_FEEDBACK, R.drawable.minetab_feedback, getString(R.string.settings_feedback), ItemStatus.MIDITEM));
        // Kept in a field so updateCacheSize and showClearCacheDialog can rewrite its tip text.
        clearCacheItem = new MinetabItem(OpID.OPID_CLEAR_CACHE, R.drawable.minetab_clear, getString(R.string.settings_clearcache), ItemStatus.MIDITEM);
        menuItems.add(clearCacheItem);
        // Kept in a field so the upgrade red point can be set in setUserVisibleHint and cleared in
        // openSettings.
        aboutItem = new MinetabItem(OpID.OPID_ABOUT, R.drawable.minetab_about, getString(R.string.minetab_about), ItemStatus.ENDITEM);
        menuItems.add(aboutItem);
        adapter = new MinetabAdapter(activity, menuItems);
        listView.setAdapter(adapter);


    }

    /**
     * Skips the ad request only when a cached base config exists, its ext5_field is present and
     * xfad is not 1; with no cached config the request still goes out.
     */
    public void tryLoadData() {
        AppBaseConfigResult result = CacheForEverHelper.getAppBaseConfig();
        if (result != null && result.ext5_field != null && result.ext5_field.xfad != 1) {
            return;
        }
        new AdsRequest(new ResultCallback() {
            @Override
            public void onResult(BaseHttpResult result, int resultCode) {
                try {
                    AdsResult adsResult = (AdsResult) result;
                    // Only result code 70200, together with an image, a title and a landing page
                    // or deep link, produces an ad row; any other response leaves the list as it
                    // is.
                    if (adsResult.rc == 70200) {
                        if (StringUtils.isNotEmpty(adsResult.image) && StringUtils.isNotEmpty(adsResult.title) &&
                                (StringUtils.isNotEmpty(adsResult.landing) || StringUtils.isNotEmpty(adsResult.deep_link))) {
                            adItem = new MinetabItem(OpID.OPID_AD, adsResult.image, adsResult.title, ItemStatus.ENDITEM);
                            adItem.setTip(adsResult.text != null ? adsResult.text : "");
                            adItem.needReload = true;
                            // Inserted at index 5, just ahead of the clear cache row in the
                            // initial order, and shown after notifyDataSetChanged below.
                            menuItems.add(5, adItem);
                            recommendCodeItem.setItemStatus(ItemStatus.MIDITEM);
                            recommendCodeItem.needReload = true;
                            adapter.notifyDataSetChanged();
                            // The local variable shadows the field, so the outer field is written
                            // explicitly; it is set only after the row has been added.
                            MineTabFragment.this.adsResult = adsResult;
                        }
                    }
                } catch (Exception e) {
                    // A failed cast or missing field in the response is logged and leaves the list
                    // without an ad row.
                    e.printStackTrace();
                }
            }
        }).start(activity);
    }

    /**
     * Sends one UserAgentRequest per reporting URL; URLs that StringUtils treats as empty are
     * skipped.
     */
    public void reportUrl(String url) {
        if (!StringUtils.isNotEmpty(url))
            return;
        new UserAgentRequest(url).start(activity);
    }

    public void reportUrls(List<String> url) {
        if (url == null || url.size() == 0)
            return;
        for (String s : url) {
            reportUrl(s);
        }
    }

    /**
     * Reports each URL after putting the given code in place of the ERROR_CODE placeholder; for
     * example a URL ending in err=ERROR_CODE is reported as err=3 when openDeepLink falls back.
     */
    public void reportUrlsWithCode(List<String> url, String code) {
        if (url == null || url.size() == 0)
            return;
        for (String s : url) {
            reportUrl(replaceErrorCode(s, code));
        }
    }

    /**
     * replaceAll treats its arguments as a regular expression and a replacement string, so a code
     * containing $ or a backslash would be read as group syntax; the codes passed here are plain
     * digits.
     */
    public String replaceErrorCode(String url, String code) {
        if (url == null)
            return null;
        return url.replaceAll("ERROR_CODE", code);
    }

    /**
     * Does nothing until the view is built, since adapter is null before then; on a visible hint
     * it reports the ad impression once and refreshes the upgrade red point on the about row.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (adapter != null) {
                if (!adImpressionReported && adsResult != null) {
                    reportUrls(adsResult.impr_url);
                    adImpressionReported = true;
                }
                App_upgradeResult appUpgradeResult = UVoiceApplication.getInstance().getHelper().appUpgradeResult;
                // With no upgrade info or no upgrade needed, the method returns and leaves the
                // about row's red point as it was.
                if (appUpgradeResult == null || appUpgradeResult.is_need_upgrade == 0) {
                    return;
                }
                SharedPreferences sp = PrefsUtil.getPrefs(activity, "upgrade_sp");
                String lastRequestUpgradeInfoTargetVersionNo = sp.getString("key_upgrade_target_no", "");
                // The red point shows when the target version last acknowledged in openSettings
                // differs from the server's target; the stored default is empty, so any target
                // version shows it until openSettings is first used.
                if (lastRequestUpgradeInfoTargetVersionNo != null && appUpgradeResult.target_version_no != null
                        && !lastRequestUpgradeInfoTargetVersionNo.equals(appUpgradeResult.target_version_no)) {
                    aboutItem.hasRedPoint = true;
                    adapter.notifyDataSetChanged();
                } else {
                    aboutItem.hasRedPoint = false;
                }
            }
        }
    }

    /**
     * On confirm, hands deletion of the image cache, the works directories and the video zip cache
     * to CacheForEverHelper.execute, then posts the toast and tip change back through the fragment
     * handler; cancelling does nothing.
     */
    private void showClearCacheDialog() {
        RxConfirmDialog.show(activity, "", "").subscribe(new ConfirmListener() {
            @Override
            public void onConfirm() {
                CacheForEverHelper.execute(new Runnable() {
                    @Override
                    public void run() {
                        FrescoCacheUtil.clearCache();

                        StorageDirs dirs = StorageDirs.getInstance();
                        dirs.deleteRecursive(new File(dirs.getWorksDir()));
                        dirs.deleteRecursive(new File(dirs.getWorksCacheDir(activity)));

                        FileUtil.deletePath(dirs.getVideoZipCacheDir(activity));

                        // View updates go through the fragment handler rather than running on the
                        // deletion runnable's thread.
                        handler.postTask(new Runnable() {
                            @Override
                            public void run() {
                                showToastWithLog(R.string.clear_cache_complete, "");

                                if (clearCacheItem != null) {
                                    // Sets the tip to the empty format directly rather than
                                    // measuring the directories again.
                                    clearCacheItem.tip = activity.getString(R.string.clear_cache_empty_format);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Adds up the sizes of the works directory, the works cache, the image cache and the video zip
     * cache through CacheForEverHelper.execute, then posts the formatted tip to the clear cache
     * row.
     */
    private void updateCacheSize() {
        CacheForEverHelper.execute(new Runnable() {
            @Override
            public void run() {
                final float cacheSize;
                StorageDirs dirs = StorageDirs.getInstance();
                cacheSize = dirs.getSizeRecursive(new File(dirs.getWorksDir())) +
                        dirs.getSizeRecursive(new File(dirs.getWorksCacheDir(activity))) +
                        FrescoCacheUtil.getCacheSize() +
                        dirs.getSizeRecursive(new File(dirs.getVideoZipCacheDir(activity)));

                handler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        String tip;
                        // Under 100 shows the empty text, under 1024 × 1024 the K format and
                        // anything larger the M format; for example 51200 gives 50.0 in the K
                        // format and 2621440 gives 2.5 in the M format.
                        if (cacheSize < 100.0f) {
                            tip = activity.getString(R.string.clear_cache_empty_format);
                        } else if (cacheSize < 1024.0f * 1024.0f) {
                            float cacheSizeInK = cacheSize / 1024.0f;
                            tip = activity.getString(R.string.clear_cache_in_k_format, cacheSizeInK);
                        } else {
                            float cacheSizeInM = cacheSize / (1024.0f * 1024.0f);
                            tip = activity.getString(R.string.clear_cache_in_m_format, cacheSizeInM);
                        }

                        if (clearCacheItem != null) {
                            clearCacheItem.tip = tip;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Redraws the header from UserSession, then starts a new round of the two requests through
     * reloadData, so each onResume refreshes both the header and the VIP row.
     */
    private void refreshUserInfo() {
        UserSession userSession = UserSession.getInstance();
        UserInfo userInfo = userSession.userInfo;
        if (userInfo != null) {
            // The avatar loads whenever user info exists, whether the session counts as logged in
            // or not.
            FrescoCacheUtil.loadImage(avatarImage, userInfo.poster);
        }
        if (userSession.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            logoutInfoView.setVisibility(View.GONE);
            loginInfoView.setVisibility(View.VISIBLE);
            nameText.setText(userSession.getDisplayName());
            // A coins value of -1 shows "--" in place of an amount.
            if (userInfo != null && userInfo.coins != -1) {
                coinsText.setText(String.format(getString(R.string.my_shengbi), userSession.getCoinsYuan()));
            } else {
                coinsText.setText(String.format(getString(R.string.my_shengbi), "--"));
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            logoutInfoView.setVisibility(View.VISIBLE);
            loginInfoView.setVisibility(View.GONE);
            // Logged out: placeholder counts and the not-logged-in VIP row state are set at once,
            // before the requests return.
            workNumberText.setText(getContext().getString(R.string.mine_no_work));
            storeNumberText.setText(getContext().getString(R.string.mine_no_work));
            ((MinetabItem) adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.NOTLOGIN);
            adapter.notifyDataSetChanged();
        }
        //last work/store,是否有红点。
        if (FeatureHelper.getInstance().hasNewWorks() || FeatureHelper.getInstance().hasUnreadWorks()) {
            newWorksBadge.setVisibility(View.VISIBLE);
        } else {
            newWorksBadge.setVisibility(View.GONE);
        }
        if (FeatureHelper.getInstance().hasNewStore()) {
            newStoreBadge.setVisibility(View.VISIBLE);
        } else {
            newStoreBadge.setVisibility(View.GONE);
        }
        reloadData();
    }

    /**
     * Resets the round before starting either request so a quick callback decrements a counter
     * that already holds 2.
     */
    private void reloadData() {
        failedRequestCount = 0;
        // Must equal the number of requests started below; onRequestDone ends the round when the
        // counter reaches zero.
        pendingRequests.set(2);
        requestVipInfo();
        requestUserStat();
    }

    private void requestVipInfo() {
        // Cancels and drops any request still held before starting a new one, so at most one VIP
        // request is held at a time.
        cancelVipInfoRequest();

        vipInfoRequest = new UserVipInfoRequest(vipInfoCallback);
        vipInfoRequest.start(getContext());
    }

    private void cancelVipInfoRequest() {
        if (vipInfoRequest != null) {
            vipInfoRequest.cancel();
            vipInfoRequest = null;
        }
    }

    private void requestUserStat() {
        // Same cancel-then-restart pattern as requestVipInfo, for the stats request.
        cancelUserStatRequest();

        userStatRequest = new UserDataStatRequest(userStatCallback, 1, 0, 0, 0);
        userStatRequest.start(getContext());
    }

    private void cancelUserStatRequest() {
        if (userStatRequest != null) {
            userStatRequest.cancel();
            userStatRequest = null;
        }
    }

    /**
     * Called from each callback's base onResult; when the counter drops to zero or below, the
     * retry toast shows only if both callbacks failed, so one success and one failure shows
     * nothing, and the failure count is then reset.
     */
    private void onRequestDone() {
        if (pendingRequests.decrementAndGet() < 1) {

            if (failedRequestCount == 2) {
                // 个人统计和个人vip信息请求都失败了
                ToastUtil.show(getActivity(), getResources().getString(R.string.network_exception_retry_later), 1);
            }
            failedRequestCount = 0;
        }
    }

    /**
     * Gold badge for a VIP; the buy button is hidden because there is nothing to buy.
     */
    final void showGoldenVip() {
        vipIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_golden));
        buyVipText.setVisibility(View.GONE);
    }

    /**
     * Gray badge with the buy button shown, used when the user is not a VIP or the VIP request
     * failed.
     */
    final void showGrayVip() {
        vipIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_gray));
        buyVipText.setVisibility(View.VISIBLE);
    }

    /**
     * Triggered by CoinsReceiver; it always formats the session's yuan value, without the "--"
     * fallback that refreshUserInfo uses.
     */
    private void updateCoins() {
        coinsText.setText(String.format(getString(R.string.my_shengbi), UserSession.getInstance().getCoinsYuan()));
    }

    /**
     * The null guard makes repeated calls harmless; unregisterCoinsReceiver clears the field so
     * the receiver can be registered again.
     */
    private void registerCoinsReceiver() {
        if (coinsReceiver == null) {
            coinsReceiver = new CoinsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("reqcoins_success");
            LocalBroadcastManager.getInstance(activity).registerReceiver(coinsReceiver, filter);
        }
    }

    private void unregisterCoinsReceiver() {
        if (coinsReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(coinsReceiver);
            coinsReceiver = null;
        }
    }

    /**
     * Delegates to the base class's onBackClicked hook, the same call made when the tab becomes
     * visible.
     */
    @Override
    protected void onLazyLoad() {
        onBackClicked();
    }

    /**
     * When the tab becomes visible it asks UVoiceService for the user's extra info and calls
     * onBackClicked; when it is hidden it calls the base onRightBtnClicked hook.
     */
    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        //可见
        if (isVisibleToUser) {
            UVoiceService.requestUserExtInfo(activity);
            onBackClicked();
        } else {
            //不可见
            onRightBtnClicked();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UVoiceService.requestUserExtInfo(activity);
        refreshUserInfo();
        updateCacheSize();
    }

    /**
     * Cancels both header requests when the view goes away, since their callbacks write to header
     * views and the adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelVipInfoRequest();
        cancelUserStatRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCoinsReceiver();
    }

    /**
     * Subtracts one for the header; for example tapping position 1 opens menuItems[0], the VIP
     * row, and position 0, the header, matches nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int itemPosition = position - 1;
        if (menuItems != null && itemPosition >= 0 && itemPosition < menuItems.size()) {
            handleItemClick(menuItems.get(itemPosition));
        }
    }

    /**
     * Routes a row by its type; a type with no case does nothing.
     */
    private void handleItemClick(MinetabItem item) {
        if (item == null) {
            return;
        }
        switch (item.type) {
            case OpID.OPID_VIP://会员中心
                openVipCenter();
                break;
            case OpID.OPID_MY_WORKS://我的作品
                openMyWorks();
                break;
            case OpID.OPID_RECHARGE://充值中心
                openRecharge();
                break;
            case OpID.OPID_CONSUMPTION://收支记录
                openConsumptionRecords(false);
                break;
            case OpID.OPID_ABOUT://设置
                openSettings();
                break;
            case OpID.OPID_RECOMMEND_FDS://推荐有赏
                openRecommendFds();
                break;
            case OpID.OPID_RECOMMEND_CODE://输入邀请码
                openRecommendCode();
                break;
            case OpID.OPID_FEEDBACK://投诉建议
                openFeedback();
                break;
            case OpID.OPID_ANCHOR_RECRUIT://主播招募
                openAnchorRecruit();
                break;
            case OpID.OPID_CLEAR_CACHE://清理缓存
                showClearCacheDialog();
                break;
            case OpID.OPID_AD:
                openDeepLink();
                break;
            case OpID.OPID_UNCOMPLETE_DEALS://未结算订单
                IDataTracker.reportEvent("", null);
                openConsumptionRecords(true);
                break;
            case OpID.OPID_HONOR_H5:
                openHonorH5();
                break;
        }
    }

    /**
     * Reports the ad's click URLs first, then tries the deep link; if that starts, the monitor
     * URLs go out with code 0, and any exception from parsing or starting reports code 3 and falls
     * back to the landing page.
     */
    private void openDeepLink() {
        if (adsResult != null) {
            reportUrls(adsResult.click_url);
        }
        if (adsResult != null && StringUtils.isNotEmpty(adsResult.deep_link)) {
            try {
                Uri uri = Uri.parse(adsResult.deep_link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityDefaultAnim(intent);
                if (adsResult != null) {
                    reportUrlsWithCode(adsResult.deep_link_monitor_url, "0");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (adsResult != null) {
                    reportUrlsWithCode(adsResult.deep_link_monitor_url, "3");
                }
                openLandingPage();
            }
        } else {
            openLandingPage();
        }
    }

    /**
     * Opens the landing page in CommonH5Activity only when both title and landing are non-empty;
     * otherwise the click does nothing further.
     */
    private void openLandingPage() {
        if (adsResult == null) return;
        if (StringUtils.isNotEmpty(adsResult.title) && StringUtils.isNotEmpty(adsResult.landing)) {
            Intent intent = new Intent(activity, CommonH5Activity.class);
            intent.putExtra("link_url", adsResult.landing);
            intent.putExtra("title", adsResult.title);
            startActivityDefaultAnim(intent);
        }
    }

    /**
     * Hosts H5RecommedFragment inside BaseNoTitleFragmentActivity, which receives the fragment's
     * class name as an extra.
     */
    private void openHonorH5() {
        Intent intent = new Intent(getContext(), BaseNoTitleFragmentActivity.class);
        intent.putExtra("fragment_class_name", H5RecommedFragment.class.getName());
        intent.putExtra("", "http://dubbing.example/medal/honorh5/");
        startActivity(intent);
        IDataTracker.reportEvent("", null);
    }

    /**
     * Request code 4 makes onActivityResult post message 100010 after 200 ms when feedback returns
     * with an OK result.
     */
    private void openFeedback() {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        startActivityForResultWithAnim(intent, 4, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Logged-in users go to the VIP center with from.key 4; others are sent to login with
     * from-type 1, which toLoginFromType maps to 0.
     */
    private void openVipCenter() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, VipCenterActivity.class);
            intent.putExtra("from.key", 4);
            startActivityDefaultAnim(intent);
        } else {
            openLoginForResult(1);
        }
    }

    /**
     * Logged-out users go to login with from-type 2, which toLoginFromType maps to 3.
     */
    private void openMyWorks() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, MyWorksActivity.class);
            intent.putExtra("from.key", 1);
            startActivityDefaultAnim(intent);
        } else {
            openLoginForResult(2);
        }
    }

    /**
     * From-type 7 has no case in toLoginFromType, so the login screen receives the default 0.
     */
    private void openMyStore() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, MyStoreActivity.class);
            startActivityDefaultAnim(intent);
        } else {
            openLoginForResult(7);
        }
    }

    private void openDraftBox() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, DraftBoxActivity.class);
            intent.putExtra("from.key", 1);
            startActivityDefaultAnim(intent);
        } else {
            openLoginForResult(7);
        }
    }

    /**
     * After starting the recharge screen, reports a tracking event with from set to 1; logged-out
     * users go to login with from-type 3, which maps to 2.
     */
    private void openRecharge() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, RechargeActivity.class);
            startActivityDefaultAnim(intent);
            Map<String, String> idataMap = new HashMap<>();
            idataMap.put("from", "1");
            IDataTracker.reportEvent("", idataMap);
        } else {
            openLoginForResult(3);
        }
    }

    /**
     * The boolean extra picks whether the records screen shows unfinished orders; the unfinished
     * orders row passes true and the consumption row passes false.
     */
    private void openConsumptionRecords(boolean showUnfinishedOrders) {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, ConsumptionRecordActivity.class);
            intent.putExtra("show_unfinished_orders", showUnfinishedOrders);
            startActivityDefaultAnim(intent);
        } else {
            openLoginForResult(4);
        }
    }

    /**
     * Storing the current upgrade target version clears the about row's red point, and
     * setUserVisibleHint will not show it again until the server reports a different target.
     */
    private void openSettings() {
        // 设置页面消除升级红点
        if (aboutItem != null && aboutItem.hasRedPoint) {
            App_upgradeResult appUpgradeResult = UVoiceApplication.getInstance().getHelper().appUpgradeResult;
            if (appUpgradeResult != null && appUpgradeResult.target_version_no != null) {
                PrefsUtil.getPrefs(activity, "upgrade_sp").edit().putString("key_upgrade_target_no", appUpgradeResult.target_version_no).apply();
            }
            aboutItem.hasRedPoint = false;
            adapter.notifyDataSetChanged();
        }

        Intent intent = new Intent(activity, SettingsActivity.class);
        startActivityDefaultAnim(intent);
    }

    /**
     * The preference is cleared and the red point removed before the login check, so the point
     * goes away even if the user then backs out of login.
     */
    private void openRecommendFds() {
        //红点后页逻辑
        PrefsUtil.getPrefs(activity, "recommend_make_coin").edit().putBoolean("key_make_coin", false).apply();
        if (recommendFdsItem != null && adapter != null) {
            recommendFdsItem.hasRedPoint = false;
            adapter.notifyDataSetChanged();
        }

        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, RecommendFdsActivity.class);
            // Request code 2 makes onActivityResult ask the service for fresh user info on an OK
            // result.
            startActivityForResultWithAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            openLoginForResult(5);
        }
    }

    private void openRecommendCode() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, RecommendCodeActivity.class);
            // Request code 3 is handled like 2 in onActivityResult.
            startActivityForResultWithAnim(intent, 3, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            openLoginForResult(6);
        }
    }

    /**
     * Clears the recruit red point the same way as openRecommendFds, then opens the recruit page
     * built by LinkUtil for logged-in users.
     */
    private void openAnchorRecruit() {
        //红点后页逻辑
        PrefsUtil.getPrefs(activity, "anchor_recruit").edit().putBoolean("key_anchor_recruit", false).apply();
        if (recruitItem != null && adapter != null) {
            recruitItem.hasRedPoint = false;
            adapter.notifyDataSetChanged();
        }

        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, CommonH5Activity.class);
            intent.putExtra("link_url", LinkUtil.buildUrl(getString(R.string.to_be_anchor), activity));
            intent.putExtra("title", "真人主播招募");
            startActivityDefaultAnim(intent);
        } else {
            // From-type 8 has no case in toLoginFromType, so the login screen receives the default
            // 0.
            openLoginForResult(8);
        }
    }

    /**
     * The avatar, arrow and login button all lead to openAccountEdit, which sends logged-out users
     * to login; views without a branch do nothing here.
     */
    @Override
    public void onClick(View view) {
        if (view == avatarImage || view == arrowView || view == loginButton) {
            openAccountEdit();
        } else if (view == buyVipText) {
            openVipCenter();
        } else if (view == myWorksView) {
            openMyWorks();
        } else if (view == myStoreView) {
            openMyStore();
        } else if (view == myDraftView) {
            openDraftBox();
        }
    }

    private void openAccountEdit() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, UserAccountEditActivity.class);
            startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            openLoginForResult(1);
        }
    }

    /**
     * Every login is started with request code 1, so onActivityResult handles every login return
     * the same way whichever screen was asked for; the from-type only changes the extra.
     */
    private void openLoginForResult(int fromType) {
        loginFromType = fromType;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("fromtype", toLoginFromType(loginFromType));
        startActivityForResultWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        // Message 100010 comes from onActivityResult 200 ms after the feedback screen returns with
        // an OK result.
        if (msg.what == 100010) {
            showToast("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MineTab", "onActivityResult: " + requestCode + " " + resultCode);
        // -1 is Activity.RESULT_OK; canceled or other results are ignored.
        if (resultCode == -1) {
            if (requestCode == 1) {
                UserSession session = UserSession.getInstance();
                // After a successful login, the first-login dialog with the gifted coins shows
                // only when the session's new-user flag was set; consumeNewUserFlag is called once
                // here.
                if (session.consumeNewUserFlag()) {
                    LoginActivity.showFirstLoginDialog(getActivity(), session.userInfo.presentCoins);
                }
            } else if (requestCode == 2
                    || requestCode == 3) {
                UVoiceService.requestUserExtInfo(activity);
            } else if (requestCode == 4) {
                handler.sendEmptyMessageDelayed(100010, 200);
            }
        }
    }

    /**
     * Maps the tab's internal from-type to the value LoginActivity receives; for example 3
     * (recharge) becomes 2 and 5 (recommend) becomes 4, while any value without a case, such as 7
     * or 8, becomes 0.
     */
    private int toLoginFromType(int fromType) {
        switch (fromType) {
            case 0:
                return 10;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
                return 7;
            case 5:
                return 4;
            case 6:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Refreshes the coins text when a local broadcast with the reqcoins_success action arrives;
     * the action is checked again even though the filter already limits it.
     */
    private class CoinsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "reqcoins_success".equals(intent.getAction())) {
                updateCoins();
            }
        }
    }

    /**
     * Base for the two header callbacks: its onResult only calls onRequestDone, and subclasses
     * call super.onResult after their own work so the round's counters stay in step.
     */
    abstract class BaseRequestCallback implements ResultCallback {
        @Override
        public void onResult(BaseHttpResult result, int resultCode) {
            onRequestDone();
        }
    }

    /**
     * Row type constants matched by handleItemClick; the private constructor keeps the holder from
     * being instantiated.
     */
    private static class OpID {

        static final int OPID_VIP = 0;

        static final int OPID_MY_WORKS = 1;

        static final int OPID_RECHARGE = 2;

        static final int OPID_CONSUMPTION = 3;

        static final int OPID_ABOUT = 4;

        static final int OPID_RECOMMEND_FDS = 5;

        static final int OPID_RECOMMEND_CODE = 6;

        static final int OPID_FEEDBACK = 7;

        static final int OPID_ANCHOR_RECRUIT = 8;

        static final int OPID_CLEAR_CACHE = 9;

        static final int OPID_AD = 10;

        static final int OPID_UNCOMPLETE_DEALS = 11;

        static final int OPID_HONOR_H5 = 12;

        private OpID() {
        }
    }
}
