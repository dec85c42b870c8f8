/*
 * Sends share requests to Sina Weibo, QQ, Qzone and WeChat and routes their outcomes back to
 * caller-supplied listeners. Each share method builds a platform message from its arguments,
 * mostly turning null text into empty strings, then hands it to that platform's SDK; WeChat
 * methods first pass through createWxApi, which reports install and version problems through
 * WxCallback. QQ results come back through QqUiListener, whose action string selects login,
 * user-info or share handling, and Weibo profile results arrive in sinaRequestListener. Listener
 * fields are shared per instance, so the latest call's listener receives the outcome, and several
 * paths cast the Context to Activity, so it must be one.
 */
package com.iflytek.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.share.qq.QqAuthorizeConfig;
import com.iflytek.share.sina.User;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.m;
import com.sina.weibo.sdk.b.i;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享社区管理
 */
public class ShareManager {

  /**
   * Assigned by createWxApi on every WeChat share, so it holds the callback of the most recent
   * WeChat call.
   */
  private WxCallback wxCallback;
  // 新浪认证令牌
  private com.sina.weibo.sdk.auth.b sinaAuthToken;
  // qq分享相关
  private Tencent tencent;
  /**
   * Replaced by each shareToQQ and shareToQzone2 call and read by QqUiListener when the SDK
   * answers, so overlapping shares both report to the last listener set.
   */
  private ShareListener shareListener;
  /**
   * Created in the constructor; notifySuccess and notifyFailure clear its pending what==1 messages
   * before reporting.
   */
  private MainHandler handler;
  private long timeoutMillis = 20000;
  // 分享回调
  private ShareCallback shareCallback;
  /**
   * Used only by the QQ login branch, which checks it for null before each call, so login outcomes
   * are dropped when it is unset.
   */
  private AuthListener authListener;
  // 上下文
  private Context context;


  /**
   * 新浪微博相关回调
   */
  private com.sina.weibo.sdk.net.d sinaRequestListener = new com.sina.weibo.sdk.net.d() {
    @Override
    public void a(String response) {
      // A null body, or one that User.parse cannot turn into a user, is reported as a failure for
      // "sina_weibo"; otherwise the profile fields are copied into a ShareAuthInfo and delivered
      // through notifySuccess.
      if (response != null) {
        // 调用 User#parse 将JSON串解析成User对象
        User user = User.parse(response);
        if (user != null) {
          ShareAuthInfo info = new ShareAuthInfo();
          info.setUserId(user.id);
          info.setAccessToken(user.nickname);
          info.setRefreshToken(user.name);
          info.setAvatarUrl(user.avatarUrl);
          info.setLargeAvatarUrl(user.largeAvatarUrl);
          info.setNickname(sinaAuthToken.b());
          notifySuccess("sina_weibo", info);
        } else {
          notifyFailure("sina_weibo");
        }
      } else {
        notifyFailure("sina_weibo");
      }
    }

    @Override
    public void a(WeiboException e) {
      // Request errors end the same way as an unparsable response: a single failure notification
      // for "sina_weibo".
      notifyFailure("sina_weibo");
    }
  };

  /**
   * The Handler is created on the calling thread, so the constructor must run on a thread with a
   * Looper, normally the main thread.
   */
  public ShareManager(Context ctx) {
    this.context = ctx;
    handler = new MainHandler();
  }

  /**
   * Receives profile lookup results: onSuccess with the filled info and the platform name
   * ("sina_weibo" or "qq"), onFailure with the platform name only.
   */
  public interface ShareCallback {

    void onSuccess(ShareAuthInfo info, String platform);

    void onFailure(String platform);
  }

  /**
   * Reports the QQ login outcome; the code here only ever passes "qq" as the platform.
   */
  public interface AuthListener {

    void onSuccess(String platform);

    void onFailure(String platform);
  }


  /**
   * 分享网页到微博
   */
  public void shareWebpageToSina(String title, String description, String cmtContent,
                                 String webpageUrl, Bitmap bmpThumb) {
    // 初始化微博的分享消息
    com.sina.weibo.sdk.api.b weiboMessage = new com.sina.weibo.sdk.api.b();
    // 微博微博内容
    TextObject textObject = new TextObject();
    // A comment longer than 137 characters is cut to 137 and given "...", so it never exceeds 140;
    // a 200-character comment becomes 137 + 3 = 140 characters.
    if (cmtContent == null) {
      cmtContent = "";
    } else if (cmtContent.length() > 137) {
      cmtContent = cmtContent.substring(0, 137) + "...";
    }
    textObject.g = cmtContent == null ? "" : cmtContent;
    weiboMessage.a = textObject;

    // 初始化网页
    WebpageObject webpageObject = new WebpageObject();
    webpageObject.c = i.a();
    webpageObject.d_3 = title == null ? "" : title;
    webpageObject.e = description == null ? "" : description;
    if (bmpThumb != null) {
      webpageObject.a(bmpThumb);
    }
    webpageObject.a = webpageUrl;
    weiboMessage.c = webpageObject;

    // All three Sina share methods end here, so they share the same saved-token lookup and
    // authorization handling.
    sendWeiboRequest(weiboMessage);
  }

  /**
   * 分享音乐到微博
   */
  public void shareMusicToSina(String title, String description, String cmtContent,
                               String musicDataUrl, String musicUrl, Bitmap bmpThumb) {
    // 初始化微博的分享消息
    com.sina.weibo.sdk.api.b weiboMessage = new com.sina.weibo.sdk.api.b();
    // 微博微博内容
    TextObject textObject = new TextObject();
    // Unlike shareWebpageToSina, the comment text here is not shortened.
    textObject.g = cmtContent == null ? "" : cmtContent;
    weiboMessage.a = textObject;

    // 初始化音乐
    MusicObject musicObject = new MusicObject();
    musicObject.c = i.a();
    musicObject.d_3 = title == null ? "" : title;
    musicObject.e = description == null ? "" : description;
    if (bmpThumb != null) {
      musicObject.a(bmpThumb);
    }
    musicObject.a = musicUrl;
    musicObject.i = musicDataUrl;
    musicObject.j = musicDataUrl;
    musicObject.k = 10;
    weiboMessage.c = musicObject;

    sendWeiboRequest(weiboMessage);

  }

  /**
   * 分享视频到微博
   */
  public void shareVideoToSina(String title, String description, String cmtContent,
                               String musicDataUrl, String musicUrl, Bitmap bmpThumb) {
    // 初始化微博的分享消息
    com.sina.weibo.sdk.api.b weiboMessage = new com.sina.weibo.sdk.api.b();
    // 微博微博内容
    TextObject textObject = new TextObject();
    textObject.g = cmtContent == null ? "" : cmtContent;
    weiboMessage.a = textObject;

    // 初始化视频
    VideoObject videoObject = new VideoObject();
    videoObject.c = i.a();
    videoObject.d_3 = title == null ? "" : title;
    videoObject.e = description == null ? "" : description;
    if (bmpThumb != null) {
      videoObject.a(bmpThumb);
    }
    videoObject.a = musicUrl;
    videoObject.i = musicDataUrl;
    videoObject.j = musicDataUrl;
    videoObject.k = 10;
    weiboMessage.c = videoObject;

    sendWeiboRequest(weiboMessage);
  }

  /**
   * Reads the values saved by WeiboTokenStore, wraps the message in a request keyed by the current
   * time, and starts the share with that token; the context must be an Activity because of the
   * cast below.
   */
  private void sendWeiboRequest(com.sina.weibo.sdk.api.b weiboMessage) {
    // 获取微博分享接口
    com.sina.weibo.sdk.api.a.f weiboShareAPI = m.a(context, ShareConfig.SINA_APP_KEY);

    // 获取上次保存的accessToken
    com.sina.weibo.sdk.auth.b accessToken = WeiboTokenStore.loadToken(context);
    // Stays empty only when loadToken returns null, which happens just for a null context; with
    // nothing saved, the stored default is read instead.
    String token = "";
    if (accessToken != null) {
      token = accessToken.b();
    }

    // 初始化从第三方到微博的消息请求
    com.sina.weibo.sdk.api.a.i request = new com.sina.weibo.sdk.api.a.i();
    // The request id is the current time in milliseconds as text, so two shares in the same
    // millisecond get the same id.
    request.a = String.valueOf(System.currentTimeMillis());
    request.c = weiboMessage;
    com.sina.weibo.sdk.auth.a_2 auth = new com.sina.weibo.sdk.auth.a_2(context, ShareConfig.SINA_APP_KEY,
            ShareConfig.SINA_REDIRECT_URL,
            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    weiboShareAPI.a((Activity) context, request, auth, token, new com.sina.weibo.sdk.auth.c() {

      // On successful authorization the returned bundle is saved through WeiboTokenStore, so the
      // next share call loads it.
      @Override
      public void a(Bundle bundle) {
        // 保存 Token 到 SharedPreferences
        com.sina.weibo.sdk.auth.b newToken = com.sina.weibo.sdk.auth.b.a(bundle);
        WeiboTokenStore.saveToken(context, newToken);
      }

      // Cancel and error are ignored here, so no listener hears about them.
      @Override
      public void a() {
      }

      @Override
      public void a(WeiboException e) {
      }
    });
  }

  /**
   * 分享至qq
   */
  public void shareToQQ(String title, String imgUrl, String url, String formContent,
                        String siteName, String company, ShareListener listener) {
    // A null title aborts with only a log entry: the listener is neither stored nor called.
    if (title == null) {
      Log.e("", "shareToQQ ERROR : no title");
      return;
    }
    // Only the summary falls back to empty; image, target URL, site and app name are passed on
    // even when null.
    if (formContent == null) formContent = "";
    Bundle data = new Bundle();
    data.putString("title", title);
    data.putString("imageUrl", imgUrl);
    data.putString("targetUrl", url);
    data.putString("summary", formContent);
    data.putString("site", siteName);
    data.putString("appName", company);
    // Stored before the SDK call so that QqUiListener can find it when the result arrives.
    this.shareListener = listener;
    // A new Tencent instance is created per share and kept in the field, where the login and
    // user-info branches of QqUiListener also read it.
    tencent = Tencent.createInstance(ShareConfig.QQ_APP_ID, context.getApplicationContext());
    // If createInstance returns null, nothing is sent and the listener is never called.
    if (tencent != null) {
      tencent.shareToQQ((Activity) context, data,
              new QqUiListener("share_to_qq"));
    }
  }

  /**
   * 分享至qq空间
   */
  public void shareToQzone2(String title, String imgUrl, String url, String formContent, ShareListener listener) {
    // Unlike shareToQQ, a null title or summary is passed through unchanged here.
    final Bundle data = new Bundle();
    data.putInt("req_type", 1);
    data.putString("title", title);// 标题
    data.putString("summary", formContent);// 摘要
    data.putString("targetUrl", url);// 内容地址
    //分享的图片
    ArrayList<String> imgUrls = new ArrayList<String>();
    // The single image URL is wrapped in a one-element list; a null imgUrl becomes a list holding
    // null.
    imgUrls.add(imgUrl);
    data.putStringArrayList("imageUrl", imgUrls);

    this.shareListener = listener;
    tencent = Tencent.createInstance(ShareConfig.QQ_APP_ID, context.getApplicationContext());
    if (tencent != null) {
      // 分享至qq空间
      new QzoneShare(context, tencent.getQQToken()).shareToQzone((Activity) context, data,
              new QqUiListener("share_to_qzone"));
    }
  }


  /**
   * Reports WeChat precondition failures: -4 when WeChat is not installed, -5 when a timeline
   * share meets a too-low supported API level, -6 when the required content is blank.
   */
  public interface WxCallback {

    void onError2(int errCode);
  }


  /**
   * 分享文本到微信
   *
   * @param text       文本内容
   * @param shareType  分享种类
   * @param wxCallback 回调
   */
  public void shareTextToWx(String text, int shareType, WxCallback wxCallback) {
    // createWxApi has already reported its own error, so returning here needs no further callback.
    IWXAPI wxApi = this.createWxApi(shareType, wxCallback);
    if (wxApi == null) {
      return;
    }
    // Text that is empty or only whitespace is rejected with -6 before any request is built.
    if (text == null || text.trim().length() == 0) {
      // 内容为空
      wxCallback.onError2(-6);
      return;
    }
    WXTextObject wxTextObj = new WXTextObject();
    wxTextObj.text = text;
    WXMediaMessage wxMessage = new WXMediaMessage();
    wxMessage.mediaObject = wxTextObj;
    wxMessage.description = text;
    SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
    wxReq.transaction = this.makeTransactionId("text");
    wxReq.message = wxMessage;
    // shareType 2 selects the timeline scene; every other value, including unexpected ones, sends
    // to a chat session.
    wxReq.scene = shareType == 2
            ? SendMessageToWX.Req.WXSceneTimeline
            : SendMessageToWX.Req.WXSceneSession;

    wxApi.sendReq(wxReq);
  }

  /**
   * 分享网页到微信
   */
  public void shareWebpageToWx(String title,
                               String content,
                               String webpageUrl,
                               Bitmap imgUrl,
                               int shareType,
                               WxCallback wxCallback) {
    IWXAPI wxApi = this.createWxApi(shareType, wxCallback);
    if (wxApi == null) {
      return;
    }
    // Only the URL is required; a null title or description is sent as empty text.
    if (webpageUrl == null || webpageUrl.trim().length() == 0) {
      wxCallback.onError2(-6);
      return;
    }
    WXWebpageObject wxWebpageObj = new WXWebpageObject();
    wxWebpageObj.webpageUrl = webpageUrl;
    WXMediaMessage wxMessage = new WXMediaMessage(wxWebpageObj);
    // Below this supported API level the title is shortened by truncateTitle according to screen
    // height; at or above it, the title is sent whole.
    if (wxApi.getWXAppSupportAPI() < 553779201) {
      wxMessage.title = this.truncateTitle(title);
    } else {
      wxMessage.title = title == null ? "" : title;
    }
    wxMessage.description = content == null ? "" : content;
    if (imgUrl != null) {
      // The thumbnail is scaled to exactly 150 by 150, ignoring the source aspect ratio.
      // compressThumb recycles the scaled bitmap once it is encoded, unless it is the caller's own.
      Bitmap wxThumb = Bitmap.createScaledBitmap(imgUrl, 150, 150, true);
      wxMessage.thumbData = this.compressThumb(wxThumb, wxThumb != imgUrl);
    }
    SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
    wxReq.transaction = this.makeTransactionId("webpage");
    wxReq.message = wxMessage;
    wxReq.scene = shareType == 2 ?
            SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

    wxApi.sendReq(wxReq);
  }

  /**
   * 分享音乐到微信
   */
  public void shareMusicToWx(String title,
                             String content,
                             String musicDataUrl,
                             String musicUrl,
                             Bitmap imgUrl,
                             int shareType,
                             WxCallback wxCallback) {
    IWXAPI wxApi = this.createWxApi(shareType, wxCallback);
    if (wxApi == null) {
      return;
    }
    // musicUrl is required, while musicDataUrl may be null and is passed on as given.
    if (musicUrl == null || musicUrl.trim().length() == 0) {
      wxCallback.onError2(-6);
      return;
    }
    WXMusicObject wxMusicObj = new WXMusicObject();
    wxMusicObj.musicUrl = musicUrl;
    wxMusicObj.musicDataUrl = musicDataUrl;
    WXMediaMessage wxMessage = new WXMediaMessage();
    wxMessage.mediaObject = wxMusicObj;
    if (wxApi.getWXAppSupportAPI() < 553779201) {
      wxMessage.title = this.truncateTitle(title);
    } else {
      wxMessage.title = title == null ? "" : title;
    }
    wxMessage.description = content == null ? "" : content;
    if (imgUrl != null) {
      Bitmap wxThumb = Bitmap.createScaledBitmap(imgUrl, 150, 150, true);
      wxMessage.thumbData = this.compressThumb(wxThumb, wxThumb != imgUrl);
    }
    SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
    wxReq.transaction = this.makeTransactionId("music");
    wxReq.message = wxMessage;
    wxReq.scene = shareType == 2 ?
            SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

    wxApi.sendReq(wxReq);
  }

  /**
   * 分享图片到微信
   */
  public void shareImageToWx(String title,
                             String content,
                             Bitmap imgUrl,
                             int shareType,
                             WxCallback wxCallback) {
    IWXAPI wxApi = this.createWxApi(shareType, wxCallback);
    if (wxApi == null) {
      return;
    }
    // The full bitmap goes into the image object unchanged, while a separate 150 by 150 copy
    // becomes the thumbnail.
    WXImageObject wxImageUrl = new WXImageObject(imgUrl);
    WXMediaMessage wxMessage = new WXMediaMessage();

    if (wxApi.getWXAppSupportAPI() < 553779201) {
      wxMessage.title = this.truncateTitle(title);
    } else {
      wxMessage.title = title == null ? "" : title;
    }
    wxMessage.description = content == null ? "" : content;

    wxMessage.mediaObject = wxImageUrl;
    // When the bitmap is null, no request is sent and wxCallback is not called either.
    if (imgUrl != null) {
      Bitmap wxThumb = Bitmap.createScaledBitmap(imgUrl, 150, 150, true);
      wxMessage.thumbData = this.compressThumb(wxThumb, wxThumb != imgUrl);
      SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
      wxReq.transaction = this.makeTransactionId("img");
      wxReq.message = wxMessage;
      wxReq.scene = shareType == 2 ?
              SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

      wxApi.sendReq(wxReq);
    }
  }

  /**
   * 分享视频到微信
   */
  public void shareVideoToWx(String title,
                             String content,
                             String videoUrl,
                             Bitmap imgUrl,
                             int shareType,
                             WxCallback wxCallback) {
    IWXAPI wxApi = this.createWxApi(shareType, wxCallback);
    if (wxApi == null) {
      return;
    }
    // videoUrl is the only required input; blank values are rejected with -6 like the other WeChat
    // shares.
    if (videoUrl == null || videoUrl.trim().length() == 0) {
      wxCallback.onError2(-6);
      return;
    }
    WXVideoObject wxVideoObj = new WXVideoObject();
    wxVideoObj.videoUrl = videoUrl;
    WXMediaMessage wxMessage = new WXMediaMessage(wxVideoObj);
    if (wxApi.getWXAppSupportAPI() < 553779201) {
      wxMessage.title = this.truncateTitle(title);
    } else {
      wxMessage.title = title == null ? "" : title;
    }
    wxMessage.description = content == null ? "" : content;
    if (imgUrl != null) {
      Bitmap wxThumb = Bitmap.createScaledBitmap(imgUrl, 150, 150, true);
      wxMessage.thumbData = this.compressThumb(wxThumb, wxThumb != imgUrl);
    }
    SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
    wxReq.transaction = this.makeTransactionId("video");
    wxReq.message = wxMessage;
    wxReq.scene = shareType == 2 ?
            SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

    wxApi.sendReq(wxReq);
  }

  /**
   * Shared gate for every WeChat share: it stores the callback, then returns null after reporting
   * -4 if WeChat is not installed, or -5 if a timeline share (shareType 2) finds a supported API
   * level below the threshold used throughout this class; session shares skip the version check.
   * The callback is called without a null check, so callers must pass one.
   */
  private IWXAPI createWxApi(int shareType, WxCallback wxCallback) {
    this.wxCallback = wxCallback;
    IWXAPI wxApi = WXAPIFactory.createWXAPI(context, ShareConfig.WX_APP_ID, true);
    if (!wxApi.isWXAppInstalled()) {
      // 未安装微信
      wxCallback.onError2(-4);
      return null;
    } else if (shareType == 2 &&
            wxApi.getWXAppSupportAPI() < 553779201) {
      // 微信版本过低，不支持分享到朋友圈
      wxCallback.onError2(-5);
      return null;
    }
    return wxApi;
  }

  /**
   * 处理标题长度，取决于屏幕高度
   */
  private String truncateTitle(String title) {
    // Null or blank titles become empty, and no screen lookup is made for them.
    if (title == null || "".equals(title.trim())) {
      return "";
    }
    // Screen height in pixels picks the limit, and the context must be an Activity. For example, a
    // height of 800 falls between 480 and 1184, giving 80, so a 100-character title becomes its
    // first 80 characters plus "...", 83 in all.
    int screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
    int maxLength;
    if (screenHeight <= 320) {
      maxLength = 50;
    } else if (screenHeight > 320 && screenHeight <= 480) {
      maxLength = 70;
    } else if (screenHeight > 480 && screenHeight < 1184) {
      maxLength = 80;
    } else if (screenHeight >= 1184) {
      maxLength = 140;
    } else {
      maxLength = 70;
    }
    if (title.length() > maxLength) {
      return title.substring(0, maxLength) + "...";
    }
    return title;
  }

  /**
   * 生成唯一的transaction
   */
  private String makeTransactionId(String type) {
    // Appends the current millisecond time to the type, so "text" at time 123 gives "text123"; a
    // null type yields just the time.
    return type == null ? String.valueOf(System.currentTimeMillis()) :
            type + System.currentTimeMillis();
  }

  /**
   * 压缩缩略图
   */
  private byte[] compressThumb(Bitmap thumb, boolean recycle) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Android ignores the quality value for lossless PNG, so the 100 does not change the output
    // size.
    thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
    // Recycling comes after compress has copied the pixels into the stream, so the returned bytes
    // stay valid; callers pass false when the bitmap is their own.
    if (recycle) {
      thumb.recycle();
    }
    byte[] result = baos.toByteArray();
    // Closing a ByteArrayOutputStream has no effect, so this catch branch only logs.
    try {
      baos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }



  /**
   * One instance per SDK call; the action string set by the caller decides, ignoring case, whether
   * a result is handled as login, user-info or share.
   */
  private class QqUiListener implements IUiListener {

    String action;

    public QqUiListener(String action) {
      this.action = action;
    }

    public void handleResult(JSONObject response) {
      if ("login".equalsIgnoreCase(action)) {
        // 登陆功能
        if (response != null) {
          try {
            // A missing token, expiry or openid makes getString throw a JSONException, which is
            // reported as a login failure.
            String accessToken = response.getString("access_token");
            String expires = response.getString("expires_in");
            String openId = response.getString("openid");
            if (accessToken != null && expires != null && openId != null) {
              // The values are set on the shared Tencent instance and saved through
              // QqAuthorizeConfig, so later user-info requests can use them.
              tencent.setAccessToken(accessToken, expires);
              tencent.setOpenId(openId);
              QqAuthorizeConfig.saveAuthorizeInfo(context, openId, accessToken, expires);
              if (authListener != null) {
                authListener.onSuccess("qq");
              }
            } else {
              if (authListener != null) {
                authListener.onFailure("qq");
              }
            }
          } catch (JSONException e) {
            if (authListener != null) {
              authListener.onFailure("qq");
            }
          }
        } else {
          if (authListener != null) {
            authListener.onFailure("qq");
          }
        }
      } else if ("get_simple_userinfo".equalsIgnoreCase(action)) {
        // 获取用户信息功能
        if (response == null) {
          notifyFailure("qq");
          return;
        } else {
          try {
            // Only ret 0 counts as success; a missing ret throws a JSONException and is reported
            // as a failure.
            if (response.getInt("ret") == 0) {
              // Needs a login (or an earlier setOpenId and setAccessToken) to have filled the
              // Tencent instance; otherwise the lookup is reported as a failure.
              if (tencent.getOpenId() != null && tencent.getAccessToken() != null) {
                ShareAuthInfo info = new ShareAuthInfo();
                try {
                  String nickName = response.getString("nickname");// 昵称
                  info.setAccessToken(nickName);
                  info.setRefreshToken(nickName);
                  info.setAvatarUrl(response.getString("figureurl_1"));
                  info.setLargeAvatarUrl(response.getString("figureurl_2"));
                  info.setUserId(tencent.getOpenId());
                  info.setNickname(tencent.getAccessToken());
                  notifySuccess("qq", info);
                } catch (JSONException e) {
                  notifyFailure("qq");
                  e.printStackTrace();
                }
              } else {
                notifyFailure("qq");
              }
            } else {
              notifyFailure("qq");
            }
          } catch (JSONException e) {
            notifyFailure("qq");
          }
        }
      } else if ("share_to_qq".equalsIgnoreCase(action) ||
              "share_to_qzone".equalsIgnoreCase(action)) {
        // A share succeeds only on ret 0; a null response, any other ret, or a missing ret calls
        // onFailure.
        if (response == null) {
          if (shareListener != null) {
            shareListener.onFailure();
          }
        } else {
          try {
            if (response.getInt("ret") == 0) {
              if (shareListener != null) {
                shareListener.onSuccess();
              }
            } else {
              if (shareListener != null) {
                shareListener.onFailure();
              }
            }
          } catch (JSONException e) {
            if (shareListener != null) {
              shareListener.onFailure();
            }
          }
        }
      }
    }

    @Override
    public void onComplete(Object o) {
      // The cast assumes the SDK delivers a JSONObject; any other type throws a ClassCastException
      // here.
      JSONObject response = (JSONObject) o;
      this.handleResult(response);
    }

    @Override
    public void onError(UiError uiError) {
      // 错误回调
      if ("login".equalsIgnoreCase(action)) {
        // 登陆功能回调
        if (authListener != null) {
          authListener.onFailure("qq");
        }
      } else if ("get_simple_userinfo".equalsIgnoreCase(action)) {
        // 获取用户信息功能回调
        notifyFailure("qq");
      } else if ("share_to_qq".equalsIgnoreCase(action) ||
              "share_to_qzone".equalsIgnoreCase(action)) {
        //分享相关
        if (shareListener != null) {
          shareListener.onFailure();
        }
      }
    }

    /**
     * Cancelling does nothing, so neither the share listener nor the other callbacks hear about
     * it.
     */
    @Override
    public void onCancel() {
    }
  }

  /**
   * 通知成功响应
   *
   * @param authInfo
   */
  private void notifySuccess(String type, ShareAuthInfo authInfo) {
    if (handler != null) {
      // Dropping pending what==1 messages stops MainHandler from turning them into a failure after
      // this result has been delivered.
      handler.removeMessages(1);
    }
    if (shareCallback != null) {
      shareCallback.onSuccess(authInfo, type);
    }
  }

  /**
   * 通知失败响应
   */
  private void notifyFailure(String type) {
    if (handler != null) {
      // Same clearing as notifySuccess, so a queued what==1 message does not report the same
      // platform's failure a second time.
      handler.removeMessages(1);
    }
    if (shareCallback != null) {
      shareCallback.onFailure(type);
    }
  }

  /**
   * 消息处理
   */
  class MainHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // A what==1 message carries the platform name in obj and becomes notifyFailure for it; other
      // codes get only the default handling.
      if (msg.what == 1) {
        String type = (String) msg.obj;
        notifyFailure(type);
      }
    }
  }


  /**
   * Outcome of QQ and Qzone shares only, with no detail about the platform or the error.
   */
  public interface ShareListener {

    void onSuccess();

    void onFailure();
  }
}
