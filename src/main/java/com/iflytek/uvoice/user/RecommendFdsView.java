/*
 * Shows the signed-in user's own recommend code and QR image, a banner with its text, and how many
 * users they referred and coins earned. Tapping the code shares it. onContentReady loads cached
 * banners and the cached recommend list, then posts message 1510. handleMessage2 renders that
 * cache and starts three requests: banners, user detail and recommend list. Banner replies go to
 * requestCallback. User detail, recommend list and sharing config replies all arrive at onResult,
 * which tells them apart by comparing each result's request with the fields. Sharing text comes
 * from a config cached under key 5, which prepareShare reads lazily and refreshes in the
 * background. onDestroyController cancels all four request types.
 */
package com.iflytek.uvoice.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.ClipboardHelper;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.config.AppCfgSharingRequest;
import com.iflytek.uvoice.http.request.user.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.request.user.UserDetailRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.uvoice.peiyinsoftware.R;

public class RecommendFdsView extends ActivityController implements View.OnClickListener, ResultCallback {
   private SimpleDraweeView bannerImage;
   private ScrollView textScroll;
   private TextView bannerText;

   private TextView codeText;
   private View copyCodeTips;

   private SimpleDraweeView qrCodeImage;

   private View recommendCountLayout;
   private TextView recommendCountText;

   /**
    * bannerResult and recommendList start as cached copies and are replaced by successful server
    * replies; hasBanners checks only bannerResult.
    */
   private Banners_qryResult bannerResult;
   private Recharge_recommend_listResult recommendList;

   private BannersRequest recommendRequest;
   private UserDetailRequest userInfoRequest;
   private RechargeRecommendListRequest recommendListRequest;
   private AppCfgSharingRequest sharingRequest;
   /**
    * Stays null until prepareShare loads it from the cache or a sharing request succeeds; a config
    * with size 0 is treated the same as null everywhere.
    */
   private App_cfg_sharingResult sharingConfig;

   private final ResultCallback requestCallback = new ResultCallback() {
      @Override
      public void onResult(BaseHttpResult result, int errorCode) {
         // Clears the request field and any progress dialog before looking at the result.
         cancelRecommendRequest();
         dismissDialog();

         // Error toasts appear only when no banners are shown, so a failed refresh over cached
         // content stays silent.
         if (errorCode == 1) {
            if (!hasBanners()) {
               showToastRes(R.string.network_exception_retry_later);
            }
         } else if (errorCode == 2) {
            if (!hasBanners()) {
               showToastRes(R.string.network_timeout);
            }
         } else {
            Log.d("RecommendFdsViewEntity", "onRequestResponse() called with: response = [" + result + "], httpError = [" + errorCode + "]");
            Banners_qryResult qryResult = (Banners_qryResult) result;
            if (qryResult.requestSuccess()) {
               bannerResult = qryResult;
               showBanner();

               // Written under the same key that onContentReady reads, and the same key
               // RecommendCodeView uses; this screen reads index 0 and that one reads index 1.
               CacheForEverHelper.cacheBanners(qryResult, 200026);
            } else if (!hasBanners()) {
               showToast(qryResult.getMessage());
            }
         }
      }
   };

   public RecommendFdsView(AnimationActivity activity) {
      super(activity);
   }

   @Override
   protected View createContentView() {
      View view = LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.recommendfds_layout, null);
      bannerImage = (SimpleDraweeView) view.findViewById(R.id.banner);
      textScroll = (ScrollView)view.findViewById(R.id.text_scroll);
      bannerText = (TextView) view.findViewById(R.id.banner_text);

      codeText = (TextView) view.findViewById(R.id.code);
      copyCodeTips = view.findViewById(R.id.copycode_tips);
      codeText.setOnClickListener(this);
      copyCodeTips.setOnClickListener(this);

      qrCodeImage = (SimpleDraweeView)view.findViewById(R.id.qrcode);

      recommendCountLayout = view.findViewById(R.id.recommend_count_layout);
      recommendCountLayout.setOnClickListener(this);

      recommendCountText = (TextView) view.findViewById(R.id.recommend_count);

      //二维码宽度设为与高度相同
      qrCodeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @TargetApi(16)
         @Override
         public void onGlobalLayout() {
            // Makes the QR image square by setting its width to the drawn height. For a drawing
            // rect from top 0 to bottom 300, the width becomes 300.
            Rect rect = new Rect();
            qrCodeImage.getDrawingRect(rect);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrCodeImage.getLayoutParams();
            if (layoutParams.width == rect.bottom - rect.top) {
               return; // setLayoutParams lays out again, which calls this again
            }
            layoutParams.width = rect.bottom - rect.top;
            qrCodeImage.setLayoutParams(layoutParams);
         }
      });
      //如果行数多于三行，则超出部分可滚动
      bannerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            // More than three lines caps the scroll view at 55dp so the rest scrolls; three or
            // fewer wraps the content. The params are reset only when the height actually changes,
            // because setLayoutParams triggers another layout pass and this listener again.
            int lines = bannerText.getLineCount();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textScroll.getLayoutParams();
            int height = layoutParams.height;
            if (lines > 3){
               layoutParams.height = DensityUtils.dip2px(55.0F,activity);
            } else {
               layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            if (layoutParams.height != height) {
               textScroll.setLayoutParams(layoutParams);
            }
         }
      });
      
      return view;
   }

   @Override
   protected void onContentReady() {
      CacheForEverHelper.execute(new Runnable() {
         @Override
         public void run() {
            bannerResult = CacheForEverHelper.getBanners(200026);
            // The recommend list is cached per user id, so a different signed-in user does not see
            // another user's counts.
            recommendList = CacheForEverHelper.getRechargeRecommendList(UserSession.getInstance().getUserId());

            messageHandler.obtainMessage(1510).sendToTarget();
         }
      });
   }

   @Override
   public void onDestroyController() {
      super.onDestroyController();

      // Cancelling every request keeps late callbacks from reaching this controller after it is
      // destroyed.
      cancelRecommendRequest();
      cancelUserInfoRequest();
      cancelRecommendListRequest();
      cancelSharingRequest();
   }

   @Override
   public CharSequence getTitle() {
      String title = activity.getString(R.string.recommendfds_title);
      // Uses the first banner, unlike RecommendCodeView which uses the second.
      if (bannerResult != null && bannerResult.size() > 0) {
         Banner banner = bannerResult.banners.get(0);
         if (banner != null && StringUtils.isNotEmpty(banner.banner_name)) {
            title = banner.banner_name;
         }
      }
      return title;
   }

   @Override
   protected void handleMessage2(Message msg) {
      if (msg.what == 1510) {
         showBanner();
         showUserInfo();
         showRecommendCount();

         // The blocking progress dialog appears only when there is no cached banner to show
         // meanwhile.
         loadRecommendInfo(!hasBanners());
         requestUserInfo();
         requestRecommendList();
      }
   }

   private void showBanner() {
      if (bannerResult != null && bannerResult.size() > 0) {
         Banner banner = bannerResult.banners.get(0);
         if (banner != null) {
            FrescoCacheUtil.displayImage((DraweeView) bannerImage, banner.img_url);
            bannerText.setText(banner.banner_text);

            ((BaseTitleActivity) activity).refreshTitle();
         }
      }
   }

   private void showUserInfo() {
      UserInfo userInfo = UserSession.getInstance().userInfo;
      if (userInfo != null) {
         codeText.setText(userInfo.recommend_code);
         FrescoCacheUtil.displayImage((DraweeView) qrCodeImage, userInfo.recommend_qrcode_url);
      }
   }

   private void showRecommendCount() {
         // With no list yet, both figures show as "0".
         String userCount = "0";
         String coinAmount = "0";
         if (recommendList != null) {
            userCount = String.valueOf(recommendList.total_user_count);
            coinAmount = recommendList.getCoinAmount();
         }
         String text = String.format(activity.getString(R.string.recommend_count_tips),userCount, coinAmount);
         //设置文字颜色
         SpannableString ss = new SpannableString(text);
         // Finds each value in the formatted text so it can be coloured. The second search starts
         // after the first value, so equal values colour separate spots. For example, with
         // userCount "0" and coinAmount "0", index2 finds the later "0", not the same one.
         int index1 = text.indexOf(userCount);
         int index2 = text.indexOf(coinAmount,index1 + userCount.length());
         ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.price_color)), index1, index1 + userCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
         ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.price_color)), index2, index2 + coinAmount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
         recommendCountText.setText(ss);
   }

   private void loadRecommendInfo(boolean progress) {
      cancelRecommendRequest();

      recommendRequest = new BannersRequest("推荐赚声币", requestCallback);
      recommendRequest.start(activity);

      // Only the initial load asks for a dialog; requestCallback dismisses it.
      if (progress) {
         showDialog(-1, true, 0);
      }
   }

   private void cancelRecommendRequest() {
      if (recommendRequest != null) {
         recommendRequest.cancel();
         recommendRequest = null;
      }
   }

   private void requestUserInfo() {
      cancelUserInfoRequest();

      userInfoRequest = new UserDetailRequest(this);
      userInfoRequest.start(activity);
   }

   private void cancelUserInfoRequest() {
      if (userInfoRequest != null) {
         userInfoRequest.cancel();
         userInfoRequest = null;
      }
   }

   private void requestRecommendList() {
      cancelRecommendListRequest();

      recommendListRequest = new RechargeRecommendListRequest(this, 0, 0, UserSession.getInstance().getUserId(),1);
      recommendListRequest.start(activity);
   }

   private void cancelRecommendListRequest() {
      if (recommendListRequest != null) {
         recommendListRequest.cancel();
         recommendListRequest = null;
      }
   }

   @Override
   public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
      // Request code 1 matches the one onClick uses to open RecommendRewardActivity. That page can
      // hand back a fresher list in the "result" extra, which replaces the current one.
      if (resultCode == Activity.RESULT_OK && requestCode == 1) {
         Recharge_recommend_listResult listResult = (Recharge_recommend_listResult)data.getSerializableExtra("result");
         if (listResult != null) {
            recommendList = listResult;
            showRecommendCount();
         }
      }
   }

   @Override
   public void onResult(BaseHttpResult result, int errorCode) {
      // All three request types share this callback, so each branch first checks which current
      // request this result belongs to.
      if (result.getHttpRequest() == userInfoRequest) {
         cancelUserInfoRequest();
         if (errorCode == 0) {
            User_detail_qryResult qryResult = (User_detail_qryResult) result;
            // The fetched user info is saved to the session before showUserInfo reads it back from
            // there.
            if (qryResult.requestSuccess() && qryResult.isValid()) {
               UserSession.getInstance().saveUserInfo(activity, qryResult.userInfo);

               showUserInfo();
            }
         }
      } else if (result.getHttpRequest() == recommendListRequest) {
         cancelRecommendListRequest();

         if (errorCode == 0) {
            Recharge_recommend_listResult listResult = (Recharge_recommend_listResult) result;
            if (listResult.requestSuccess()) {
               recommendList = listResult;

               showRecommendCount();

               // When a cached list exists, only its two totals are overwritten, so its other
               // cached content is kept. Otherwise the whole reply is cached.
               String userId = UserSession.getInstance().getUserId();
               Recharge_recommend_listResult cache = CacheForEverHelper.getRechargeRecommendList(userId);
               if (cache != null) {
                  cache.total_user_count = listResult.total_user_count;
                  cache.total_coin_amount = listResult.total_coin_amount;

                  CacheForEverHelper.cacheRechargeRecommendList(cache, userId);
               } else {
                  CacheForEverHelper.cacheRechargeRecommendList(listResult, userId);
               }
            }
         }
      } else if (result.getHttpRequest() == sharingRequest) {
         cancelSharingRequest();

         // Closes the dialog that requestSharingConfig opens when no config was available.
         dismissDialog();
         if (errorCode == 0) {
            App_cfg_sharingResult sharing = (App_cfg_sharingResult) result;
            if (sharing.requestSuccess() && sharing.size() > 0) {
               // With no usable config before this reply, a tap is waiting on it, so sharing
               // happens now. Otherwise the tap already shared the cached text and the new config
               // is just kept for next time.
               if (sharingConfig == null || sharingConfig.size() <= 0) {
                  sharingConfig = sharing;
                  prepareShare(false);
               } else {
                  sharingConfig = sharing;
               }

               //每次请求后都更新缓存
               CacheForEverHelper.cacheSharingConfig(sharingConfig, 5);
            } else {
               // If the request failed and there is no config to fall back on, the default text is
               // shared, so a tap always ends in a share.
               if (sharingConfig == null || sharingConfig.size() <= 0) {
                  shareText(null);
               }
            }
         } else {
            if (sharingConfig == null || sharingConfig.size() <= 0) {
               shareText(null);
            }
         }
      }
   }

   private boolean hasBanners() {
      return bannerResult != null && bannerResult.size() > 0;
   }

   @Override
   public void onClick(View v) {
      if (v == codeText || v == copyCodeTips) {
         prepareShare(true);
      } else if (v == recommendCountLayout) {
         Intent intent = new Intent(activity, RecommendRewardActivity.class);
         activity.startActivityForResultWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
      }
   }

   private void prepareShare(boolean show) {
      // Loads the cached sharing config lazily on first use.
      if (sharingConfig == null || sharingConfig.size() <= 0) {
         sharingConfig = CacheForEverHelper.getSharingConfig(5);
      }

      if (sharingConfig != null && sharingConfig.size() > 0) {
         String text = "";
         // Takes the first entry with non-empty text and puts the user's recommend code in place
         // of a %s. If no entry has text, text stays empty and shareText falls back to the default
         // wording.
         for (SharingContent sharingContent : sharingConfig.sharingContents) {
            if (sharingContent != null) {
               if (StringUtils.isNotEmpty(sharingContent.text)) {
                  text = sharingContent.text;
                  if (text.contains("%s")) {
                     text = String.format(text, UserSession.getInstance().getRecommendCode());
                  }

                  break;
               }
            }
         }

         shareText(text);

         // A tap shares the cached text at once and then refreshes the config. The call from
         // onResult passes false, so it never starts another request.
         if (show) {
            requestSharingConfig();
         }
      } else {
         // With nothing to share yet, the request is sent and onResult performs the share once the
         // reply arrives.
         requestSharingConfig();
      }
   }

   private void shareText(String text) {
      //默认为分享绑定推荐码文案，保持文案格式未改变

      String defaultShare = String.format(activity.getString(R.string.recommendfds_share_text), activity.getString(R.string.app_name), UserSession.getInstance().getRecommendCode(), activity.getString(R.string.app_name));
      // Null or empty text falls back to the default message built from the app name and the
      // recommend code.
      String share = StringUtils.isNotEmpty(text) ? text : defaultShare;
      
      // The text is copied to the clipboard and also offered through the system share chooser.
      ClipboardHelper.copyToClipboard(activity, share);
      showToastRes(R.string.recommendfds_copycode_success);

      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);

      intent.putExtra(Intent.EXTRA_TEXT, share);

      intent.setType("text/plain");
      activity.startActivity(Intent.createChooser(intent, "选择发送途径"));
   }

   private void requestSharingConfig() {
      cancelSharingRequest();

      sharingRequest = new AppCfgSharingRequest(this, 5);
      sharingRequest.startRequest(activity.getApplicationContext(), 5 * 1000);

      // The dialog is shown only when the user must wait for this reply before anything can be
      // shared.
      if (sharingConfig == null || sharingConfig.size() <= 0) {
         showDialog(-1, true, 0);
      }
   }

   private void cancelSharingRequest() {
      if (sharingRequest != null) {
         sharingRequest.cancel();
         sharingRequest = null;
      }
   }

   @Override
   public void onCancel(DialogInterface dialog) {

   }

   @Override
   public void onDialogClick(DialogCallback dialog, int which) {
   }

   @Override
   public Intent getResultIntent() {
      Intent intent = new Intent();
      return intent;
   }
}
