/*
 * Shows the VIP center: a list whose three header views (user card, horizontal featured-speaker
 * strip, purchase title bar) sit above the price plans. Loading fires three requests in parallel
 * (VIP status, price list, speaker list). The shared pendingRequests countdown and the
 * failedRequests tally decide, when the last one finishes, whether to show the list or the error
 * view. Buying a plan generates a pay order and opens VipRechargeActivity for a result. On return
 * the screen reloads everything or forwards a stored intent, and a scroll listener fades the title
 * background in as the first header scrolls away.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TimeUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.SlantedTextView;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.http.request.SpeakerListRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.VipPriceListRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.VipPriceListRequestResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.iflytek.uvoice.user.adapter.VipPriceAdapter;
import com.iflytek.uvoice.utils.LinkUtil;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VipCenterActivity extends AnimationActivity implements View.OnClickListener, VipPriceAdapter.OnBuyClickListener {

    private final int pageSize = 5;
    private final int initialPage = 1;

    private PayOrderGenRequest payOrderRequest;

    private View titleBarView;
    private ImageView leftNav;

    private View vipTitleView;
    private ListView vipListView;
    private View headerVipView, headerTitleView;
    private RecyclerView greatSpeakerList;
    VipPriceAdapter vipPriceAdapter;
    CommonRecyclerViewAdapter<Speaker> speakerAdapter;

    private UserVipInfoRequest vipInfoRequest;
    private VipPriceListRequest priceRequest;
    private SpeakerListRequest speakerRequest;
    /**
     * Requests still outstanding in the current load round; loadData sets it to 3 and each
     * callback counts it down once through onRequestDone.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);

    private View loadingView, errorView;
    /**
     * Requests in the current round that came back with a non-zero code, or were skipped; reaching
     * 3 means nothing loaded and the error view is shown; reset at the start and end of each
     * round.
     */
    int failedRequests = 0;

    private SimpleDraweeView headerImage;
    private TextView callerName;
    private ImageView callerVipIcon;
    private TextView buyStatusText, feeStatusText;
    SlantedTextView activityTag;

    private Pay_order_genResult payOrderResult;
    private AnimationDrawable loadingAnimation;
    private View.OnClickListener licenseClickListener;

    /**
     * Last speaker list that loaded successfully and was non-empty; onSpeakerClick uses it to find
     * the tapped index and to pass the whole list to the detail screen.
     */
    SpeakersQryByCategResult speakersResult;

    /**
     * Opens the detail screen for a tapped speaker, passing the full loaded list plus the tapped
     * position so the detail screen knows where to start.
     */
    private View.OnClickListener onSpeakerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Speaker is read from a tag stored under the view's own id, so the tag must be
            // set with that same key.
            Speaker speaker = (Speaker) v.getTag(v.getId());
            if (speakersResult == null) {
                return;
            }
            // Finds the position by matching speaker_code, e.g. with speakers A, B, C and B
            // tapped, i goes 0 then 1 and breaks at 1; with an empty list the loop never runs, i
            // stays -1 and the tap is ignored.
            int i = -1;
            for (Speaker s : speakersResult.speakers) {
                ++i;
                if (s.speaker_code == speaker.speaker_code) {
                    break;
                }
            }
            if (i < 0) {
                return;
            }
            if (speaker.speaker_type == 1) {
                Intent intent = new Intent(VipCenterActivity.this, VirtualAnchorDetailActivity.class);
                intent.putExtra("speakers", speakersResult.speakers);
                intent.putExtra("index", i);
                startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
            } else {
                Intent intent = new Intent(VipCenterActivity.this, VirtualAnchorDetailActivity.class);
                intent.putExtra("speakers", speakersResult.speakers);
                intent.putExtra("index", i);
                startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);

        initViews();

        // Values 1 to 4 become the "from" parameter of the tracked event; any other value,
        // including -1 when the extra is missing, reports the event with no parameters.
        int from = getIntent().getIntExtra("from.key", -1);
        Map<String, String> params = new HashMap<>();
        if (from == 1) {
            params.put("from", "1");
        } else if (from == 2) {
            params.put("from", "2");
        } else if (from == 3) {
            params.put("from", "3");
        } else if (from == 4) {
            params.put("from", "4");
        }
        IDataTracker.reportEvent("", params);
    }

    /**
     * Adds the three header views in display order before the list gets its adapter, which is set
     * only in onRequestDone once loading finishes; ends by starting the first load.
     */
    private void initViews() {

        vipPriceAdapter = new VipPriceAdapter(null);
        vipPriceAdapter.setOnBuyClickListener(this);

        leftNav = (ImageView) findViewById(R.id.left_nav);
        leftNav.setOnClickListener(this);
        vipTitleView = findViewById(R.id.vip_title);
        // mutate() gives this view its own drawable state, so the alpha changes made while loading
        // and scrolling don't leak into other users of title_bg.
        ViewCompat.setBackground(vipTitleView, ResourcesCompat.getDrawable(getResources(), R.drawable.title_bg, getTheme()).mutate());

        vipListView = (ListView) findViewById(R.id.vip_lv);
        headerVipView = LayoutInflater.from(vipListView.getContext()).inflate(R.layout.vip_header1_layout, vipListView, false);
        headerImage = (SimpleDraweeView) headerVipView.findViewById(R.id.header_img);
        callerName = (TextView) headerVipView.findViewById(R.id.caller);
        callerVipIcon = (ImageView) headerVipView.findViewById(R.id.caller_vip);
        buyStatusText = (TextView) headerVipView.findViewById(R.id.buy_status);
        feeStatusText = (TextView) headerVipView.findViewById(R.id.fee_status);
        // Fills avatar and name from the session before the header is shown; reloadAll calls it
        // again after a purchase.
        refreshUserCard();
        vipListView.addHeaderView(headerVipView);

        headerTitleView = LayoutInflater.from(vipListView.getContext()).inflate(R.layout.vip_header2_layout, vipListView, false);
        greatSpeakerList = (RecyclerView) headerTitleView.findViewById(R.id.great_speaker_rv);
        greatSpeakerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // One view-holder factory is registered under the Speaker class hash code, and it is
        // handed onSpeakerClick so every speaker item routes its taps there.
        SparseArray factorySparseArray = new SparseArray<>(1);
        factorySparseArray.put(Speaker.class.hashCode(), new VipAnchorViewHolderFactory(onSpeakerClick));
        speakerAdapter = new CommonRecyclerViewAdapter<>(null, factorySparseArray);
        greatSpeakerList.addItemDecoration(new SpacingDecoration());
        greatSpeakerList.setAdapter(speakerAdapter);
        vipListView.addHeaderView(headerTitleView);

        titleBarView = LayoutInflater.from(vipListView.getContext()).inflate(R.layout.buy_vip_title, vipListView, false);
        titleBarView.findViewById(R.id.vip_license).setOnClickListener(licenseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CommonH5Activity.class);
                String linkUrl = LinkUtil.buildLink(getString(R.string.vip_license_url), v.getContext());
                intent.putExtra("link_url", linkUrl);
                intent.putExtra("title", "");

                startActivityDefaultAnim(intent);
            }
        });

        activityTag = (SlantedTextView) titleBarView.findViewById(R.id.act_tv);
        vipListView.addHeaderView(titleBarView);

        loadingView = findViewById(R.id.layout_loading);
        errorView = findViewById(R.id.layout_networking_error);
        // Retry shows the loading view again and restarts all three requests as a fresh round.
        errorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadData();
            }
        });

        // The hourglass background animation is started by showLoading and stopped in
        // onRequestDone.
        loadingAnimation = (AnimationDrawable) loadingView.findViewById(R.id.hourglass).getBackground();

        showLoading();
        loadData();
    }

    /**
     * The null check on errorView guards against calls before initViews has assigned the views.
     */
    private void showLoading() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    /**
     * Starts one load round; the counter is set to 3 before any request starts, so an early
     * callback can't bring it to zero while others are still pending, and requests left from a
     * previous round are cancelled first.
     */
    private void loadData() {
        failedRequests = 0;
        // The title stays opaque while loading; onRequestDone makes it transparent afterwards so
        // the scroll listener can fade it in.
        vipTitleView.getBackground().setAlpha(255);
        pendingRequests.set(3);// 声库/套餐列表/查找caller信息
        if (vipInfoRequest != null) {
            vipInfoRequest.cancel();
        }
        if (priceRequest != null) {
            priceRequest.cancel();
        }
        if (speakerRequest != null) {
            speakerRequest.cancel();
        }
        vipInfoRequest = new UserVipInfoRequest(vipInfoCallback);
        vipInfoRequest.start(this);

        priceRequest = new VipPriceListRequest(priceListCallback);
        priceRequest.start(this);

        if (UserSession.getInstance().userInfo != null) {
            speakerRequest = new SpeakerListRequest(0, UserSession.getInstance().userInfo.vip_speaker_count, speakerListCallback, null, 1, 0, 0, 1, 0, 1);
            speakerRequest.start(this);
        } else {
            // 无用户信息时不请求声库，按未加载计
            failedRequests += 1;
            // Counting down here, synchronously, keeps the total at three completions so the round
            // can still finish without a speaker request.
            onRequestDone();
        }
    }

    /**
     * Applies the round once the last request reports in. Example: two failures and one success
     * leave failedRequests at 2, so the list and scroll listener are set and the title goes
     * transparent (alpha 0); three failures show the error view, keep the title opaque and attach
     * no scroll listener.
     */
    private void onRequestDone() {
        if (pendingRequests.decrementAndGet() < 1) {
            vipListView.setAdapter(vipPriceAdapter);
            vipListView.setOnScrollListener(failedRequests == 3 ? null : scrollListener);

            loadingView.setVisibility(View.GONE);
            loadingAnimation.stop();
            errorView.setVisibility(failedRequests == 3 ? View.VISIBLE : View.GONE);
            vipTitleView.getBackground().setAlpha(failedRequests == 3 ? 255 : 0);
            failedRequests = 0;
        }
    }

    /**
     * Handles the pay-order reply for the plan that was tapped; the plan is kept so it can be
     * forwarded with the order to the recharge screen.
     */
    private class PayResultCallback implements ResultCallback {

        private final VipPrice price;

        private PayResultCallback(VipPrice price) {
            this.price = price;
        }

        @Override
        public void onResult(BaseHttpResult result, int code) {
            // The request is finished, so it is cancelled and dropped, leaving nothing for
            // onDestroy to cancel.
            cancelPayOrder();
            // Codes 1 and 2 show the network-exception and timeout messages; any other code is
            // treated as a response body to check.
            if (code == 1) {
                dismissLoadingDialog();
                ToastUtil.show(VipCenterActivity.this, getResources().getString(R.string.network_exception_retry_later));
            } else if (code == 2) {
                dismissLoadingDialog();
                ToastUtil.show(VipCenterActivity.this, getResources().getString(R.string.network_timeout));
            } else {
                payOrderResult = (Pay_order_genResult) result;
                if (!payOrderResult.requestSuccess()) {
                    dismissLoadingDialog();
                    ToastUtil.show(VipCenterActivity.this, payOrderResult.getMessage());
                } else {
                    dismissLoadingDialog();
                    Intent intent = new Intent(VipCenterActivity.this, VipRechargeActivity.class);
                    intent.putExtra("VIPPRICE", price);
                    intent.putExtra("payorder", payOrderResult);
                    // Request code 1 brings the outcome back to onActivityResult, which reloads
                    // the screen or forwards a stored intent.
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    /**
     * The avatar is loaded only when user info exists, while the name is always taken from the
     * session.
     */
    private void refreshUserCard() {
        UserSession session = UserSession.getInstance();
        UserInfo userInfo = session.userInfo;
        if (userInfo != null) {
            FrescoCacheUtil.load((DraweeView) headerImage, userInfo.poster);
        }
        callerName.setText(session.getDisplayName());
        callerName.requestLayout();
    }

    private void reloadAll() {
        refreshUserCard();
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v == leftNav) {
            finish();
        }
    }

    /**
     * Clears any earlier order, starts an asynchronous order request for this plan and shows the
     * dialog that PayResultCallback later dismisses.
     */
    @Override
    public void onBuyClick(VipPrice price) {
        payOrderResult = null;
        payOrderRequest = new PayOrderGenRequest(new PayResultCallback(price), String.valueOf(price.getVip_desc()), String.valueOf(price.id), DeviceUtils.getDeviceId(), 5, null, 1, -1);
        payOrderRequest.start(this);
        showLoadingDialog();
    }

    private void showLoadingDialog() {
        // Returns early so a second tap while an order is pending doesn't stack another dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        int delayDismiss = -1;
        boolean showCancel = false;
        int cancelResId = 0;
        showLoadingDialog(delayDismiss, showCancel, cancelResId);
    }

    private void cancelPayOrder() {
        if (payOrderRequest != null) {
            payOrderRequest.cancel();
            payOrderRequest = null;
        }
    }

    /**
     * Any result other than RESULT_OK reloads the page; on RESULT_OK, an Intent stored in the
     * launching intent's "intent" extra is started instead, and without one the page reloads;
     * requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            reloadAll();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Intent schemeIntent = intent.getParcelableExtra("intent");
                if (schemeIntent != null) {
                    startActivity(schemeIntent);
                } else {
                    reloadAll();
                }
            } else {
                reloadAll();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancels the pay order and all three loads so no callback updates views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPayOrder();
        if (vipInfoRequest != null) {
            vipInfoRequest.cancel();
        }
        if (priceRequest != null) {
            priceRequest.cancel();
        }
        if (speakerRequest != null) {
            speakerRequest.cancel();
        }
    }

    /**
     * Puts a 10dp gap before every item except the first, e.g. 20px on a screen with density 2.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, parent.getContext().getResources().getDisplayMetrics());
            }
        }
    }

    /**
     * Shows the grey icon; status 0 shows the expired text and any other value (vipInfoCallback
     * passes 2 on a failed response) shows the not-bought text.
     */
    final void showNotVip(int vipStatus) {
        callerVipIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_gray));
        if (vipStatus == 0) {
            buyStatusText.setText(getString(R.string.vip_already_expire));
        } else {
            buyStatusText.setText(getResources().getString(R.string.vip_no_buy));
        }
        buyStatusText.setTextColor(getResources().getColor(R.color.white));
        feeStatusText.setVisibility(View.GONE);
    }

    /**
     * Shows the gold icon; with member data it shows the end date, and when 10 or fewer days
     * remain (a negative count included) both labels use the warning colour and the expiring text.
     */
    private void showVipStatus(VipUser user) {
        callerVipIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_golden));
        if (user != null) {
            feeStatusText.setVisibility(View.VISIBLE);
            feeStatusText.setText(getResources().getString(R.string.vip_expire_date, TimeUtil.format("yyyy-MM-dd", user.getEnd_at())));
            int day = TimeUtil.daysBetween(TimeUtil.currentTime(), TimeUtil.parseTime(user.getEnd_at()));
            buyStatusText.setText(getResources().getString(day <= 10 ? R.string.vip_expire : R.string.vip_already_buy));
            buyStatusText.setTextColor(ResourcesCompat.getColor(getResources(), day <= 10 ? R.color.pay_tips_color : R.color.white, getTheme()));
            feeStatusText.setTextColor(ResourcesCompat.getColor(getResources(), day <= 10 ? R.color.pay_tips_color : R.color.white, getTheme()));
        } else {
            feeStatusText.setVisibility(View.GONE);
            buyStatusText.setText(getResources().getString(R.string.vip_already_buy));
            buyStatusText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()));
        }
    }

    /**
     * Updates the user card from the VIP status reply; statuses 1 and 0 put the price list in
     * renew mode. super.onResult runs last in every path, so the countdown happens only after the
     * card is updated.
     */
    private final ResultCallback vipInfoCallback = new RequestCallback() {

        @Override
        public void onResult(BaseHttpResult result, int code) {
            if (code == 0) {
                UserVipInfoRequestResult userVipInfoRequestResult = (UserVipInfoRequestResult) result;
                if (userVipInfoRequestResult.requestSuccess()) {
                    if (userVipInfoRequestResult.vipStatus == 1) {
                        VipUser vipUser = userVipInfoRequestResult.vipUser;
                        showVipStatus(vipUser);
                    } else {
                        showNotVip(userVipInfoRequestResult.vipStatus);
                    }
                    vipPriceAdapter.setRenew(userVipInfoRequestResult.vipStatus == 1 || userVipInfoRequestResult.vipStatus == 0);
                    vipPriceAdapter.notifyDataSetChanged();
                } else {
                    showNotVip(2);
                    vipPriceAdapter.setRenew(false);
                    vipPriceAdapter.notifyDataSetChanged();
                }
            } else {
                failedRequests += 1;
            }
            super.onResult(result, code);
        }
    };

    /**
     * Replaces the shown plans only when the reply succeeds with a non-empty list, so an empty
     * list keeps the previous plans; an empty activity description hides the slanted tag.
     */
    private final ResultCallback priceListCallback = new RequestCallback() {

        @Override
        public void onResult(BaseHttpResult result, int code) {
            if (code == 0) {
                VipPriceListRequestResult vipPriceListRequestResult = (VipPriceListRequestResult) result;
                if (vipPriceListRequestResult.requestSuccess()) {
                    ArrayList<VipPrice> vipPrices = vipPriceListRequestResult.vipPrices;
                    if (!vipPrices.isEmpty()) {
                        ArrayList<VipPrice> temp = new ArrayList<>();
                        for (VipPrice price : vipPrices) {
                            System.out.println("price: " + price.getVip_desc());
                            temp.add(price);
                        }
                        vipPriceAdapter.getVipPrices().clear();
                        vipPriceAdapter.getVipPrices().addAll(temp);
                        vipPriceAdapter.notifyDataSetChanged();
                    }
                    if (StringUtils.isEmpty(vipPriceListRequestResult.vipPriceActivityDesc)) {
                        activityTag.setVisibility(View.GONE);
                    } else {
                        activityTag.setText(vipPriceListRequestResult.vipPriceActivityDesc);
                    }
                }
            } else {
                failedRequests += 1;
            }
            super.onResult(result, code);
        }
    };

    /**
     * Base for the three load callbacks: calling super.onResult performs the single countdown each
     * request owes onRequestDone.
     */
    abstract class RequestCallback implements ResultCallback {

        @Override
        public void onResult(BaseHttpResult result, int code) {
            onRequestDone();
        }
    }

    /**
     * Replaces the speaker strip and speakersResult only on a successful, non-empty reply; a
     * network failure counts toward failedRequests.
     */
    public ResultCallback speakerListCallback = new RequestCallback() {

        @Override
        public void onResult(BaseHttpResult result, int code) {
            if (code == 0) {
                SpeakersQryByCategResult speakersByCategResult = (SpeakersQryByCategResult) result;
                if (speakersByCategResult.requestSuccess() && speakersByCategResult.size() > 0) {
                    speakerAdapter.getItems().clear();
                    speakerAdapter.getItems().addAll(speakersByCategResult.speakers);
                    speakerAdapter.notifyDataSetChanged();

                    speakersResult = speakersByCategResult;
                }
            } else {
                failedRequests += 1;
            }
            super.onResult(result, code);
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While the first header is at the top, opacity follows how far it has scrolled up,
            // times 4. Example: height 400, list top 0, child top -50 gives 50*4/400 = 0.5, so
            // alpha 127; past 90 pixels the ratio exceeds 0.9 and the background becomes fully
            // opaque.
            if (firstVisibleItem == 0) {
                View firstVisibleItemView = view.getChildAt(0);
                if (firstVisibleItemView != null) {
                    int height = firstVisibleItemView.getHeight();
                    float alpha = ((view.getTop() - firstVisibleItemView.getTop()) * 4f) / height ;
                    int value = alpha > 0.9f ? 255 : (int) (alpha * 255);
                    vipTitleView.getBackground().setAlpha(value);
                }
            } else {
                // Once the first header has scrolled out of view, the title is fully opaque.
                vipTitleView.getBackground().setAlpha(255);
            }
        }
    };
}
