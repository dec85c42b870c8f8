/*
 * Lets the user enter and bind the code of whoever recommended them, with a promotional banner
 * above the input. The screen starts in input mode unless the session user already has a
 * recommender_phone. In that case it opens straight into the success layout. onContentReady reads
 * the cached banners through CacheForEverHelper and posts message 1510, so handleMessage2 shows
 * the cached banner and then asks the server for fresh banners. The banner request and the bind
 * request are each held in a field that their callbacks compare against, so a response from a
 * cancelled or replaced request is ignored.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.user.UserBindRecommenderRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.uvoice.peiyinsoftware.R;

/**
 * 推荐码
 */
public class RecommendCodeView extends ActivityController implements View.OnClickListener, ResultCallback {
   private SimpleDraweeView bannerImage;
   private TextView bannerText;

   private View inputLayout;
   private View clearButton;
   private EditText codeEdit;
   private View confirmButton;

   private View successLayout;
   private View congratulationView;
   private TextView successTips;

   private View recommendButton;

   /**
    * Filled from the cache first, then replaced only by a successful server reply; showBanner and
    * getTitle both read the entry at index 1, so a list with fewer than two banners leaves the
    * default image, text and title.
    */
   private Banners_qryResult bannerResult;

   private BannersRequest bannerRequest;
   private UserBindRecommenderRequest bindRequest;

   public RecommendCodeView(AnimationActivity activity) {
      super(activity);
   }

   @Override
   protected View createContentView() {
      View view = LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.recommendcode_layout, null);

      bannerImage = (SimpleDraweeView) view.findViewById(R.id.banner);
      bannerText = (TextView) view.findViewById(R.id.banner_text);

      inputLayout = view.findViewById(R.id.input_layout);

      clearButton = view.findViewById(R.id.clear);
      clearButton.setOnClickListener(this);

      codeEdit = (EditText) view.findViewById(R.id.code_edit);
      confirmButton = view.findViewById(R.id.confirm);
      confirmButton.setOnClickListener(this);

      successLayout = view.findViewById(R.id.success_layout);

      congratulationView = view.findViewById(R.id.congratulation);

      successTips = (TextView) view.findViewById(R.id.success_tips);

      recommendButton = view.findViewById(R.id.recommend);
      recommendButton.setOnClickListener(this);
      
      // The success layout starts hidden, and is shown below only for a user who is already bound,
      // so such a user never sees the input field.
      successLayout.setVisibility(View.GONE);

      UserInfo userInfo = UserSession.getInstance().userInfo;
      if (userInfo != null && StringUtils.isNotEmpty(userInfo.recommender_phone)) {
         congratulationView.setVisibility(View.GONE);
         inputLayout.setVisibility(View.GONE);
         successLayout.setVisibility(View.VISIBLE);
         successTips.setText(R.string.recommendcode_recommended);
      }

      return view;
   }

   @Override
   protected void onContentReady() {
      CacheForEverHelper.execute(new Runnable() {
         @Override
         public void run() {
            // Uses the same cache key that requestCallback passes to cacheBanners, so this reads
            // whatever the last successful request stored.
            bannerResult = CacheForEverHelper.getBanners(200026);

            // The handler message moves the rest of the work into handleMessage2 once the cached
            // value is set.
            messageHandler.obtainMessage(1510).sendToTarget();
         }
      });
   }

   @Override
   protected void handleMessage2(Message msg) {
      if (msg.what == 1510) {
         showBanner();
         // Cached content is shown first and the network request refreshes it afterwards, so the
         // screen is filled even when the request fails.
         requestBanners();
      }
   }

   @Override
   public CharSequence getTitle() {
      String title = activity.getString(R.string.recommendcode_title);
      // The entry at index 1 needs at least two banners; with one banner the string resource title
      // is kept.
      if (bannerResult != null && bannerResult.size() > 1) {
         Banner banner = bannerResult.banners.get(1);
         if (banner != null && StringUtils.isNotEmpty(banner.banner_name)) {
            title = banner.banner_name;
         }
      }
      return title;
   }

   private void requestBanners() {
      // Cancelling first keeps one banner request in flight, and the field doubles as the token
      // requestCallback checks.
      cancelBannerRequest();

      bannerRequest = new BannersRequest("推荐赚声币", requestCallback);
      bannerRequest.start(activity);
   }

   private void cancelBannerRequest() {
      if (bannerRequest != null) {
         bannerRequest.cancel();
         bannerRequest = null;
      }
   }

   private final ResultCallback requestCallback = new ResultCallback() {
      @Override
      public void onResult(BaseHttpResult result, int errorCode) {
         // A result from a request that is no longer the current one is dropped.
         if (result.getHttpRequest() != bannerRequest) {
            return;
         }
         // Clearing the field before handling the result means any later callback for this same
         // request fails the identity check above.
         cancelBannerRequest();
         dismissDialog();

         // Failed or unsuccessful banner requests are silent; whatever banner came from the cache
         // stays on screen.
         if (errorCode == 0) {
            Banners_qryResult qryResult = (Banners_qryResult) result;
            if (qryResult.requestSuccess()) {
               bannerResult = qryResult;
               showBanner();

               CacheForEverHelper.cacheBanners(qryResult, 200026);
            }
         }
      }
   };

   private void showBanner() {
      if (bannerResult != null && bannerResult.size() > 1) {
         Banner banner = bannerResult.banners.get(1);
         if (banner != null) {
            FrescoCacheUtil.displayImage((DraweeView) bannerImage, banner.img_url);
            bannerText.setText(banner.banner_text);

            ((BaseTitleActivity) activity).refreshTitle();
         }
      }
   }

   @Override
   public void onClick(View v) {
      if (v == clearButton) {
         codeEdit.setText("");
      } else if (v == confirmButton) {
         submitRecommendCode();
      } else if (v == recommendButton) {
         openRewardPage();
      }
   }

   private void openRewardPage() {
      Intent intent = new Intent(activity, RecommendFdsActivity.class);
      activity.startActivityDefaultAnim(intent);
      // Finishing replaces this screen with RecommendFdsActivity instead of stacking it beneath.
      activity.finish();
   }

   private void submitRecommendCode() {
      // Trimmed before the check, so a code of only spaces counts as empty and triggers the toast.
      String code = codeEdit.getText().toString().trim();
      if (StringUtils.isEmpty(code)) {
         showToast("请输入推荐码");
         return;
      }

      // Any earlier bind request is cancelled so that onResult only accepts the reply to this
      // submission.
      cancelBindRequest();

      bindRequest = new UserBindRecommenderRequest(this, 2, code, UserSession.getInstance().getPhone());
      bindRequest.start(activity);

      // The progress dialog opened here is closed in onResult once the matching reply arrives.
      showDialog(-1, false, 0);
   }

   private void cancelBindRequest() {
      if (bindRequest != null) {
         bindRequest.cancel();
         bindRequest = null;
      }
   }

   @Override
   public void onResult(BaseHttpResult result, int errorCode) {
      if (result.getHttpRequest() != bindRequest) {
         return;
      }

      cancelBindRequest();
      dismissDialog();

      // Error code 1 means a network exception and 2 a timeout; every other code, 0 included, is
      // read as a server reply.
      if (errorCode == 1) {
         showToastRes(R.string.network_exception_retry_later);
      } else if (errorCode == 2) {
         showToastRes(R.string.network_timeout);
      } else {
         User_bind_recommenderResult bindResult = (User_bind_recommenderResult) result;
         if (bindResult.requestSuccess()) {
            inputLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            // The award is converted with PayOrder.getYuan and inserted into the success tip; when
            // that conversion gives "0" the tip is hidden.
            successTips.setText(String.format(activity.getString(R.string.recommendcode_success_tips), PayOrder.getYuan(bindResult.recommended_award_amount)));
            if (PayOrder.getYuan(bindResult.recommended_award_amount).equals("0")){
               successTips.setVisibility(View.GONE);
            }


            // Asks the service to reload the user info so the session picks up the new binding.
            UVoiceService.refreshUserInfo(activity);
         } else {
            showToast(bindResult.getMessage());
         }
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

   @Override
   public void onActivityResultHandled(int requestCode, int resultCode, Intent intent) {
   }
}
