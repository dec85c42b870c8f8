/*
 * Shares web pages, videos, images and link messages to WeChat, QQ and Weibo through ShareManager,
 * using a logo that may be downloaded as the thumbnail. Each public share call stores its
 * arguments and a shareType code in fields. If the logo is still loading, the call shows a 15
 * second progress dialog and sets pendingShow; when the fetch ends or the dialog calls back,
 * retryShare replays that call from the fields. WeChat and Weibo results arrive as local
 * broadcasts that the inner receiver maps to ShareListener channels, while QQ results come through
 * listeners passed with each call. Call release when finished.
 */
package com.iflytek.commonbizhelper.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonbizhelper.R;
import com.iflytek.commonbizhelper.cropimage.BitmapUtil;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.share.ShareConfig;
import com.iflytek.share.ShareManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ShareHelper implements DialogInterface.OnCancelListener, DialogCallback.LoadingDialogListener,
		ShareManager.WxCallback {
	private Context context;
	/** logo加载完成后要重新执行的分享方式, 取值见 retryShare() */
	private int shareType;
	/** 分享的第三方, 0:微信, 1:朋友圈, 2:微博, 3:QQ, 4:QQ空间 */
	private int shareChannel;
	/**
	 * Created by the first share call that needs it and reused afterwards.
	 */
	private ShareManager shareSdk;
	private ShareListener listener;
	/**
	 * Downsampled copy of the downloaded logo, owned by this helper and recycled only in release;
	 * fallback bitmaps decoded for a single call are recycled right after that call.
	 */
	protected Bitmap logo = null;
	private ShareResultReceiver resultReceiver;
	private String title;
	private String content;
	private String targetUrl;
	private String imageUrl;
	private String thumbUrl;
	private String thumbPath;
	/**
	 * Becomes true when no logo URL was given, when the fetch fails or succeeds, when the 15
	 * second timeout message fires, or when the loading dialog calls back. Share calls send
	 * directly only while it is true.
	 */
	private boolean logoLoaded = false;
	/**
	 * Set when a share call had to wait for the logo. The fetch callbacks replay a share only if
	 * this is still set, and cancel and release clear it so a dropped share is not replayed.
	 */
	private boolean pendingShow = false;
	/**
	 * Built with the constructing thread's looper, so the helper must be created on a thread that
	 * has one, usually the main thread. Message 10 is the logo timeout: after 15 seconds it marks
	 * the logo as loaded so later share calls stop waiting, but it does not replay a share that is
	 * already waiting.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				logoLoaded = true;
			}
		}
	};
	/**
	 * Used as inSampleSize when the logo is shrunk, so 4 turns a 400x400 logo into 100x100. A
	 * change made after the logo arrived does not affect that logo.
	 */
	private int sampleSize = 4; // 分享图片缩小倍数

	protected DialogCallback progressDialog = null;

	/**
	 * Cancelling the wait dialog drops the waiting share, so a later logo arrival does not replay
	 * it.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		pendingShow = false;
	}

	/**
	 * Called by the loading dialog. It stops waiting, treats the logo as loaded and replays the
	 * stored share at once; if the logo is still absent, the send helpers fall back to the
	 * drawable.
	 */
	@Override
	public void onButtonClick(DialogCallback dlg, int btn) {
		pendingShow = false;
		logoLoaded = true;
		retryShare();
	}

	/**
	 * 
	 * @param context
	 * @param shareLogoUrl
	 *            分享时的logo Url
	 */
	public ShareHelper(Context context, String shareLogoUrl) {
		this.context = context;
		// The receiver is registered here for the success, cancel and error actions, before
		// anything is shared; only success and error become listener callbacks.
		resultReceiver = new ShareResultReceiver();
		IntentFilter filter = new IntentFilter("sharewxsuccess");
		filter.addAction("sharewxcancel");
		filter.addAction("sharewxerror");
		LocalBroadcastManager.getInstance(this.context).registerReceiver(
				resultReceiver, filter);

		pendingShow = false;
		// With a logo URL, shares wait for the fetch, bounded by the 15 second timeout message.
		// Without one, shares go out at once with the fallback drawable.
		if (StringUtils.isNotEmpty(shareLogoUrl)) {
			logoLoaded = false;
			loadLogo(shareLogoUrl);
			handler.sendEmptyMessageDelayed(10, 15 * 1000);
		} else {
			logoLoaded = true;
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Each step checks for null first, so calling release again does nothing more. After
		// release the logo is gone, and later shares use the fallback drawable.
		if (resultReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					resultReceiver);
			resultReceiver = null;
		}

		if (logo != null) {
			logo.recycle();
			logo = null;
		}
		pendingShow = false;
	}

	/**
	 * 分享图片
	 * 
	 * @param shareTitle
	 * @param shareContent
	 * @param shareIconUrl
	 * @param listener
	 */
	public void shareToWxFriend(String shareTitle, String shareContent, String shareIconUrl,
			ShareListener listener) {
		// shareChannel 0 selects the friend branch in the receiver, and shareType 1 lets
		// retryShare replay this call. An empty title or content falls back to the app name; the
		// fallback text is passed on but not stored, so a replay works it out again.
		this.shareChannel = 0;
		this.shareType = 1;
		this.title = (StringUtils.isEmpty(shareTitle) ? context
				.getString(R.string.app_name) : shareTitle);
		this.content = shareContent;
		String text = StringUtils.isEmpty(shareContent) ? context
				.getString(R.string.app_name) : shareContent;
		this.imageUrl = shareIconUrl;
		this.listener = listener;
		pendingShow = false;

		if (logoLoaded) {
			// The send helpers take 1 for friend shares and 2 for circle shares.
			sendToWx(1, title, text, imageUrl, listener);
		} else {
			pendingShow = true;
			// Waits: the progress dialog (15 seconds, cancellable, request code 101) stays up
			// until the logo callback or the dialog itself resumes the share.
			showProgressDialog(15 * 1000, true, 101);
		}
	}

	/**
	 * 分享图片
	 * 
	 * @param shareTitle
	 * @param shareContent
	 * @param shareIconUrl
	 * @param listener
	 */
	public void shareToWxCircle(String shareTitle, String shareContent, String shareIconUrl,
			ShareListener listener) {
		this.shareChannel = 1;
		this.shareType = 3;
		// Unlike the friend variant, an empty title here falls back to the content, not to the app
		// name.
		this.title = (StringUtils.isEmpty(shareTitle) ? shareContent : shareTitle);
		this.content = shareContent;
		this.imageUrl = shareIconUrl;
		this.listener = listener;
		pendingShow = false;

		if (logoLoaded) {
			sendToWx(2, title, content, imageUrl, listener);
		} else {
			pendingShow = true;
			showProgressDialog(15 * 1000, true, 101);
		}
	}

	/**
	 * 分享网页链接
	 * 
	 * @param shareTitle
	 * @param shareContent
	 * @param url
	 * @param shareIconUrl
	 * @param listener
	 */
	public void shareUrlToWxFriend(String shareTitle, String shareContent,
			String url, String shareIconUrl, ShareListener listener) {
		this.shareChannel = 0;
		// shareType 0 makes retryShare replay this call with the stored targetUrl.
		this.shareType = 0;
		this.title = (StringUtils.isEmpty(shareTitle) ? context
				.getString(R.string.app_name) : shareTitle);
		this.content = shareContent;
		this.imageUrl = shareIconUrl;
		this.targetUrl = url;
		this.listener = listener;
		pendingShow = false;

		if (logoLoaded) {
			sendUrlToWx(1, title, content, targetUrl, imageUrl,
					listener);
		} else {
			pendingShow = true;
			showProgressDialog(15 * 1000, true, 101);
		}
	}

	/**
	 * 分享网页链接
	 * 
	 * @param shareTitle
	 * @param shareContent
	 * @param url
	 * @param shareIconUrl
	 * @param listener
	 */
	public void shareUrlToWxCircle(String shareTitle, String shareContent,
			String url, String shareIconUrl, ShareListener listener) {
		this.shareChannel = 1;
		this.shareType = 2;
		this.title = (StringUtils.isEmpty(shareTitle) ? shareContent : shareTitle);
		this.content = shareContent;
		this.imageUrl = shareIconUrl;
		this.targetUrl = url;
		this.listener = listener;
		pendingShow = false;

		if (logoLoaded) {
			sendUrlToWx(2, title, content, targetUrl, imageUrl,
					listener);
		} else {
			pendingShow = true;
			showProgressDialog(15 * 1000, true, 101);
		}
	}

	/**
	 * 分享微信小视频
	 * 
	 * @param shareTitle
	 * @param shareContent
	 * @param shareIconUrl
	 * @param listener
	 */
	public void shareVideoToWxFriend(String shareTitle, String shareContent, String shareIconUrl,
			ShareListener listener) {
		this.shareChannel = 0;
		// Video shares use shareType 6 for friends and 7 for circle, and both go through
		// sendVideoToWx.
		this.shareType = 6;
		this.title = (StringUtils.isEmpty(shareTitle) ? context
				.getString(R.string.app_name) : shareTitle);
		this.content = shareContent;
		this.imageUrl = shareIconUrl;
		this.listener = listener;
		pendingShow = false;
		if (logoLoaded) {
			sendVideoToWx(1, title, content, imageUrl, listener);
		} else {
			pendingShow = true;
			showProgressDialog(15 * 1000, true, 101);
		}

	}

	/**
	 * 分享网站小视频
	 * 
	 * @param shareTitle
	 * @param shareContent
	 * @param shareIconUrl
	 * @param listener
	 */
	public void shareVideoToWxCircle(String shareTitle, String shareContent, String shareIconUrl,
			ShareListener listener) {
		this.shareChannel = 1;
		this.shareType = 7;
		this.title = (StringUtils.isEmpty(shareTitle) ? shareContent : shareTitle);
		this.content = shareContent;
		this.imageUrl = shareIconUrl;
		this.listener = listener;
		pendingShow = false;

		if (logoLoaded) {
			sendVideoToWx(2, title, content, imageUrl, listener);
		} else {
			pendingShow = true;
			showProgressDialog(15 * 1000, true, 101);
		}

	}

	/**
	 * 分享图片
	 * 
	 * @param shareTitle
	 * @param shareContent
	 * @param bitmap
	 * @param listener
	 */
	public void shareBitmapToWxFriend(String shareTitle, String shareContent, Bitmap bitmap,
			ShareListener listener) {
		shareChannel = 0;
		// Bitmap shares do not wait for the logo and set no shareType, so retryShare does not
		// replay them. The stored title gets the content fallback, while the caller's shareTitle
		// is what gets sent.
		this.title = (StringUtils.isEmpty(shareTitle) ? shareContent : shareTitle);
		this.content = shareContent;
		this.listener = listener;

		pendingShow = false;
		sendBitmapToWx(1, shareTitle, shareContent, bitmap);
	}

	/**
	 * 分享图片到朋友圈
	 * 
	 * @param shareTitle
	 * @param shareContent
	 * @param bitmap
	 * @param listener
	 */
	public void shareBitmapToWxCircle(String shareTitle, String shareContent, Bitmap bitmap,
			ShareListener listener) {
		// The result receiver reports by shareChannel.
		shareChannel = 1;
		this.title = (StringUtils.isEmpty(shareTitle) ? shareContent : shareTitle);
		this.content = shareContent;
		this.listener = listener;

		pendingShow = false;
		sendBitmapToWx(2, shareTitle, shareContent, bitmap);
	}

	/**
	 * 分享网页链接
	 * 
	 * @param type
	 * @param shareTitle
	 * @param shareContent
	 * @param shareIconUrl
	 * @param listener
	 */
	private void sendToWx(int type, String shareTitle, String shareContent,
			String shareIconUrl, ShareListener listener) {
		// A null or blank icon URL ends the call with nothing sent and no listener callback.
		if (shareIconUrl == null || "".equals(shareIconUrl.trim())) {
			return;
		}

		// The SDK setup runs again on every share, reading the app ids from resources each time.
		ShareSdkInitializer.initShareSdks(context);

		if (shareSdk == null) {
			shareSdk = new ShareManager(context);
		}

		// If the logo is missing or was recycled by release, a drawable is decoded just for this
		// call and recycled after shareWebpageToWx returns; the helper's own logo is not recycled
		// here.
		boolean needRecycle = false;
		Bitmap targetImg = logo;

		if (logo == null || logo.isRecycled()) {
			needRecycle = true;
			targetImg = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.shengbi_pay);
		}

		shareSdk.shareWebpageToWx(shareTitle, shareContent, shareIconUrl, targetImg,
				type, this);

		if (needRecycle && targetImg != null) {
			targetImg.recycle();
		}
	}

	/**
	 * 分享小视频
	 * 
	 * @param type
	 * @param shareTitle
	 * @param shareContent
	 * @param url
	 * @param shareIconUrl
	 * @param listener
	 */
	private void sendUrlToWx(int type, String shareTitle, String shareContent,
			String url, String shareIconUrl, ShareListener listener) {
		// Here the guard is on the target URL instead of the icon: a null or blank url sends
		// nothing. The page then goes out through ShareManager's music message call, together with
		// the icon URL and the thumbnail.
		if (url == null || "".equals(url.trim())) {
			return;
		}
		ShareSdkInitializer.initShareSdks(context);
		if (shareSdk == null) {
			shareSdk = new ShareManager(context);
		}
		boolean needRecycle = false;
		Bitmap targetImg = logo;

		if (logo == null || logo.isRecycled()) {
			needRecycle = true;
			targetImg = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.shengbi_pay);
		}

		shareSdk.shareMusicToWx(shareTitle, shareContent, url, shareIconUrl,
				targetImg, type, this);

		if (needRecycle && targetImg != null) {
			targetImg.recycle();
		}
	}

	/**
	 * 分享视频
	 * 
	 * @param type
	 * @param shareTitle
	 * @param shareContent
	 * @param shareIconUrl
	 * @param listener
	 */
	private void sendVideoToWx(int type, String shareTitle, String shareContent,
			String shareIconUrl, ShareListener listener) {
		// StringUtils.isEmpty decides the guard here; past it, the thumbnail fallback works as in
		// sendToWx.
		if (StringUtils.isEmpty(shareIconUrl)) {
			return;
		}
		ShareSdkInitializer.initShareSdks(context);
		if (shareSdk == null) {
			shareSdk = new ShareManager(context);
		}
		boolean needRecycle = false;
		Bitmap targetImg = logo;
		if (logo == null || logo.isRecycled()) {
			needRecycle = true;
			targetImg = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.shengbi_pay);
		}
		shareSdk.shareVideoToWx(shareTitle, shareContent, shareIconUrl, targetImg,
				type, this);

		if (needRecycle && targetImg != null) {
			targetImg.recycle();
		}
	}

	/**
	 * 分享图片
	 * 
	 * @param type
	 * @param shareTitle
	 * @param shareContent
	 * @param bitmap
	 */
	private void sendBitmapToWx(int type, String shareTitle, String shareContent,
			Bitmap bitmap) {
		// The caller's bitmap is passed on unchanged and is not recycled here, so the caller still
		// owns it.
		ShareSdkInitializer.initShareSdks(context);

		if (shareSdk == null) {
			shareSdk = new ShareManager(context);
		}

		shareSdk.shareImageToWx(shareTitle, shareContent, bitmap, type, this);
	}

	/**
	 * 分享wap页面到qq
	 * 
	 * @param shareTitle
	 * @param shareIconUrl
	 * @param targetUrl
	 * @param shareContent
	 *            分享内容
	 * @param listener
	 */
	public void shareWapToQQ(String shareTitle, String shareIconUrl, String targetUrl,
			String shareContent, ShareListener listener) {
		// QQ shares do not wait for the logo and leave shareType unchanged. A blank icon URL is
		// replaced by the logo_url string resource, and an empty title falls back to the app name.
		this.shareChannel = 3;
		this.listener = listener;
		pendingShow = false;
		String title = StringUtils.isEmpty(shareTitle) ? context
				.getString(R.string.app_name) : shareTitle;
		ShareSdkInitializer.initShareSdks(context);

		if (shareSdk == null) {
			shareSdk = new ShareManager(context);
		}

		String imgUrl = shareIconUrl;

		if (imgUrl == null || "".equalsIgnoreCase(imgUrl.trim())) {
			imgUrl = context.getString(R.string.logo_url);
		}

		// The result arrives through this listener rather than through the broadcast receiver. It
		// reports channel 3 to whatever listener field is set when it fires, which a later share
		// call may already have replaced.
		shareSdk.shareToQQ(title, imgUrl, targetUrl, shareContent,
				context.getString(R.string.app_name) + ShareConfig.APP_NAME_SUFFIX,
				context.getString(R.string.app_name),
				new ShareManager.ShareListener() {
					@Override
					public void onSuccess() {
						if (ShareHelper.this.listener != null) {
							ShareHelper.this.listener.onShareSuccess(3);
						}
					}

					@Override
					public void onFailure() {
						if (ShareHelper.this.listener != null) {
							ShareHelper.this.listener.onShareFailed(3);
						}
					}
				});
	}

	/**
	 * 分享图文到qzone
	 * 
	 * @param shareTitle
	 * @param shareIconUrl
	 * @param targetUrl
	 * @param shareContent
	 * @param listener
	 */
	public void shareToQzone(String shareTitle, String shareIconUrl, String targetUrl,
			String shareContent, ShareListener listener) {
		// Follows the same flow as shareWapToQQ but goes through shareToQzone2 and reports channel
		// 4.
		this.shareChannel = 4;
		this.listener = listener;
		pendingShow = false;
		String title = StringUtils.isEmpty(shareTitle) ? context
				.getString(R.string.app_name) : shareTitle;
		ShareSdkInitializer.initShareSdks(context);
		if (shareSdk == null) {
			shareSdk = new ShareManager(context);
		}
		String imgUrl = shareIconUrl;

		if (imgUrl == null || "".equalsIgnoreCase(imgUrl.trim())) {
			imgUrl = context.getString(R.string.logo_url);
		}
		shareSdk.shareToQzone2(title, imgUrl, targetUrl, shareContent,
				new ShareManager.ShareListener() {
					@Override
					public void onSuccess() {
						if (ShareHelper.this.listener != null) {
							ShareHelper.this.listener.onShareSuccess(4);
						}
					}

					@Override
					public void onFailure() {
						if (ShareHelper.this.listener != null) {
							ShareHelper.this.listener.onShareFailed(4);
						}
					}
				});
	}

	/**
	 * 分享音乐到微博
	 * 
	 * @param title
	 * @param content
	 * @param thumbUrl
	 * @param page
	 * @param detailUrl
	 * @param listener
	 */
	public void shareMusicToWeibo(String title, String content, String thumbUrl, String page,
			String detailUrl, ShareListener listener) {
		// The arguments are stored under other field names for retryShare: page goes to targetUrl
		// and detailUrl to imageUrl, and case 5 passes them back in that order.
		this.shareChannel = 2;
		this.shareType = 5;
		this.title = (StringUtils.isEmpty(title) ? context
				.getString(R.string.app_name) : title);
		this.content = content;
		this.thumbUrl = thumbUrl;
		this.targetUrl = page;
		this.imageUrl = detailUrl;
		this.listener = listener;
		pendingShow = false;

		if (logoLoaded) {
			// Weibo shares set up only the Weibo SDK. Here the fallback drawable is used only when
			// logo is null, not when it was recycled.
			ShareSdkInitializer.initSinaSdk(context);
			if (shareSdk == null) {
				shareSdk = new ShareManager(context);
			}
			boolean needRecycle = false;
			Bitmap targetImg = logo;
			if (logo == null) {
				needRecycle = true;
				targetImg = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.shengbi_pay);
			}
			shareSdk.shareMusicToSina(
					this.title,
					this.content,
					this.thumbUrl,
					this.targetUrl,
					this.imageUrl,
					targetImg);
			if (needRecycle && targetImg != null) {
				targetImg.recycle();
			}
		} else {
			pendingShow = true;
			showProgressDialog(15 * 1000, true, 101);
		}
	}

	/**
	 * 分享视频到微博
	 * 
	 * @param title
	 * @param content
	 * @param thumbUrl
	 * @param thumbPath
	 * @param detailUrl
	 * @param listener
	 */
	public void shareVideoToWeibo(String title, String content, String thumbUrl,
			String thumbPath, String detailUrl, ShareListener listener) {
		this.shareChannel = 2;
		this.shareType = 8;
		this.title = (StringUtils.isEmpty(title) ? context
				.getString(R.string.app_name) : title);
		this.content = content;
		this.thumbUrl = thumbUrl;
		this.imageUrl = detailUrl;
		// thumbPath is stored only for this share type, so that case 8 of retryShare can replay
		// it; detailUrl is kept in imageUrl.
		this.thumbPath = thumbPath;
		this.listener = listener;
		pendingShow = false;

		boolean need_2_recycle = false;
		if (logoLoaded) {
			ShareSdkInitializer.initSinaSdk(context);
			if (shareSdk == null) {
				shareSdk = new ShareManager(context);
			}
			Bitmap targetImg = logo;
			if (logo == null) {
				need_2_recycle = true;
				targetImg = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.shengbi_pay);
			}
			shareSdk.shareVideoToSina(
					this.title,
					this.content,
					this.thumbUrl,
					this.thumbPath,
					this.imageUrl,
					targetImg);
			if (need_2_recycle && targetImg != null) {
				targetImg.recycle();
			}
		} else {
			pendingShow = true;
			showProgressDialog(15 * 1000, true, 101);
		}
	}

	/**
	 * 分享网页到微博
	 * 
	 * @param title
	 * @param content
	 * @param thumbUrl
	 * @param detailUrl
	 * @param listener
	 */
	public void shareWebpageToWeibo(String title, String content, String thumbUrl,
			String detailUrl, ShareListener listener) {
		this.shareChannel = 2;
		this.shareType = 4;
		this.title = (StringUtils.isEmpty(title) ? context
				.getString(R.string.app_name) : title);
		this.content = content;
		this.thumbUrl = thumbUrl;
		// The stored thumbUrl keeps the caller's value, while the local copy sent now falls back
		// to the app name string when empty. A replay starts again from the stored value.
		thumbUrl = StringUtils.isEmpty(thumbUrl) ? context
				.getString(R.string.app_name) : thumbUrl;
		this.imageUrl = detailUrl;
		this.listener = listener;
		pendingShow = false;

		boolean need_2_recycle = false;
		if (logoLoaded) {
			ShareSdkInitializer.initSinaSdk(context);
			if (shareSdk == null) {
				shareSdk = new ShareManager(context);
			}

			Bitmap targetImg = logo;
			if (logo == null) {
				need_2_recycle = true;
				targetImg = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.shengbi_pay);
			}
			shareSdk.shareWebpageToSina(
					this.title,
					this.content,
					thumbUrl,
					this.imageUrl,
					targetImg);
			if (need_2_recycle && targetImg != null) {
				targetImg.recycle();
			}
		} else {
			pendingShow = true;
			showProgressDialog(15 * 1000, true, 101);
		}
	}

	/**
	 * 微信分享出错回调
	 */
	@Override
	public void onError2(int code) {
		// Only codes -6, -5 and -4 are handled: the first posts a toast, the other two show the
		// install dialog with different messages, and any other code is ignored.
		switch (code) {
		case -6:
			postToast(R.string.sharecontent_empty_tip);
			break;
		case -5:
			showInstallDialog(context.getString(R.string.share_weixin_version_limit));
			break;
		case -4:
			showInstallDialog(context.getString(R.string.share_weixin_uninstall));
			break;
		}
	}

	/**
	 * 显示弹框
	 * 
	 * @param msg
	 */
	private void showInstallDialog(String msg) {
		// The confirm button opens a web page through ACTION_VIEW; if the activity fails to start,
		// the error is only printed. Cancel does nothing.
		ConfirmDialog confirmDialog = new ConfirmDialog(context, msg, "", "安装",
				"取消", false);
		confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://weixin.qq.com/")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {

			}
		});

		confirmDialog.show();
	}

	/**
	 * 通过Handler投递提示
	 * 
	 * @param resId
	 */
	private void postToast(int resId) {
		// new Handler() binds to the calling thread's looper, so this must run on a thread that
		// has one; the toast shows on a later pass of that loop.
		new Handler().post(new ToastTask(resId));
	}

	private class ToastTask implements Runnable {
		private int resId;

		public ToastTask(int resId) {
			this.resId = resId;
		}

		@Override
		public void run() {
			showToast(resId);
		}
	}

	/**
	 * 向用户显示提示内容
	 * 
	 * @param resId
	 */
	private void showToast(int resId) {
		// The application context is used, so the toast is not tied to the context this helper was
		// built with.
		Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * 设置压缩倍数，默认值为4
	 * 
	 * @param simpleSize
	 */
	public void setSampleSize(int simpleSize) {
		this.sampleSize = simpleSize;
	}

	/**
	 * 分享结果回调接口
	 * 
	 */
	public interface ShareListener {
		/**
		 * 分享失败,shareTo取值: 0:微信, 1:朋友圈, 2:微博, 3:QQ, 4:QQ空间
		 * 
		 * @param shareTo
		 */
		public void onShareFailed(int shareTo);

		/**
		 * 分享成功,shareTo取值: 0:微信, 1:朋友圈, 2:微博, 3:QQ, 4:QQ空间
		 * 
		 * @param shareTo
		 */
		public void onShareSuccess(int shareTo);
	}

	/**
	 * 分享结果广播接收
	 * 
	 */
	private class ShareResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Results are told apart by the KEY_SHARE_ID extra. sina_weibo maps to channel 2, and
			// weixin_circle covers both WeChat targets: shareChannel 1 reports circle, and any
			// other value reports friend.
			String shareId = intent.getStringExtra("KEY_SHARE_ID");
			if ("sina_weibo".equals(shareId)) {
				if ("sharewxsuccess".equals(intent.getAction())) {
					if (listener != null) {
						listener.onShareSuccess(2);
					}
				} else if ("sharewxerror".equals(intent
						.getAction())) {
					if (listener != null) {
						listener.onShareFailed(2);
					}
				}
			} else if ("weixin_circle".equals(shareId)) {
				if (shareChannel == 1) {
					if ("sharewxsuccess".equals(intent.getAction())) {
						if (listener != null) {
							listener.onShareSuccess(1);
						}
					} else if ("sharewxerror".equals(intent
							.getAction())) {
						if (listener != null) {
							listener.onShareFailed(1);
						}
					}
				} else {
					if ("sharewxsuccess".equals(intent.getAction())) {
						if (listener != null) {
							listener.onShareSuccess(0);
						}
					} else if ("sharewxerror".equals(intent
							.getAction())) {
						if (listener != null) {
							listener.onShareFailed(0);
						}
					}
				}
			}

			// The receiver unregisters itself after the first broadcast of any registered action,
			// cancel included. As a result, at most one WeChat or Weibo result is reported for
			// each helper, since nothing registers it again.
			if (resultReceiver != null) {
				LocalBroadcastManager.getInstance(ShareHelper.this.context)
						.unregisterReceiver(resultReceiver);
				resultReceiver = null;
			}
		}
	}

	/**
	 * 下载分享用的logo图片
	 */

	private void loadLogo(String imgUrl) {
		// A string that UrlUtil does not accept as a URL starts no fetch and gets no callback, so
		// logoLoaded stays false until the 15 second timeout message fires.
		if (imgUrl == null || StringUtils.isEmpty(imgUrl)) {
			return;
		}

		BaseBitmapDataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {
			@Override
			public void onFailureImpl(DataSource ds) {
				// A failure counts as loaded, so shares go ahead with the fallback drawable. The
				// timeout message is removed, and a waiting share is closed out and replayed.
				Log.e("ShareHelper", "图片下载失败");
				logoLoaded = true;
				handler.removeCallbacksAndMessages(null);
				if (pendingShow) {
					pendingShow = false;
					dismissProgressDialog();
					handler.post(new Runnable() {
						@Override
						public void run() {
							retryShare();
						}
					});
				}
			}

			@Override
			public void onNewResultImpl(Bitmap source) {
				// A null result returns early without marking the logo as loaded, so only the
				// timeout or the dialog can then release shares that are waiting.
				if (source == null) // 下载的不是图片
				{
					return;
				}
				source = BitmapUtil.convertBitmap(source);

				logoLoaded = true;
				handler.removeCallbacksAndMessages(null);
				// The fetched bitmap goes through BitmapUtil.convertBitmap and is then downsampled
				// by sampleSize before it is kept.
				logo = compressBitmap(source, sampleSize);
				if (pendingShow) {
					pendingShow = false;
					dismissProgressDialog();
					// Posting puts the replay on the handler's queue, so it runs after this
					// callback returns rather than inside it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							retryShare();
						}
					});

				}
			}
		};

		if (UrlUtil.isValidUrl(imgUrl)) {
			FrescoCacheUtil.fetchBitmap(imgUrl, context.getApplicationContext(),
					dataSubscriber);
		}
	}

	/**
	 * logo加载结束后重新执行之前的分享
	 */
	private void retryShare() {
		// Calls the public method that matches shareType again, using the values that call stored;
		// since logoLoaded is now true, it sends at once. Titles were already defaulted on the
		// first call. Bitmap shares and the two QQ methods set no shareType, so the last stored
		// code is what gets replayed.
		switch (shareType) {
		case 0:
			shareUrlToWxFriend(title, content, targetUrl, imageUrl, listener);
			break;
		case 1:
			shareToWxFriend(title, content, imageUrl, listener);
			break;
		case 2:
			shareUrlToWxCircle(title, content, targetUrl, imageUrl, listener);
			break;
		case 3:
			shareToWxCircle(title, content, imageUrl, listener);
			break;
		case 4:
			shareWebpageToWeibo(title, content, thumbUrl, imageUrl, listener);
			break;
		case 5:
			shareMusicToWeibo(title, content, thumbUrl, targetUrl, imageUrl, listener);
			break;
		case 6:
			shareVideoToWxFriend(title, content, imageUrl, listener);
			break;
		case 7:
			shareVideoToWxCircle(title, content, imageUrl, listener);
			break;
		case 8:
			shareVideoToWeibo(title, content, thumbUrl, thumbPath, imageUrl, listener);
			break;
		default:
			break;
		}
	}

	/* 压缩图片 */
	private Bitmap compressBitmap(Bitmap bitmap, int sampleSize) {
		// The bitmap is encoded to JPEG at quality 100 in memory and decoded again with
		// inSampleSize and RGB_565, which takes 2 bytes per pixel instead of 4. With sampleSize 4,
		// a 1000x800 logo comes back as 250x200. Any exception returns null; logo then stays null,
		// and the fallback drawable is used.
		if (bitmap == null) {
			return null;
		}
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			ByteArrayInputStream input = new ByteArrayInputStream(
					os.toByteArray());
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inTempStorage = new byte[16 * 1024];
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = sampleSize;
			return BitmapFactory.decodeStream(input, null, opt);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * A new dialog is built only when none is showing, so repeated waits reuse the visible one;
	 * this helper listens for both its cancel and its loading callback.
	 */
	public final void showProgressDialog(int delay, boolean allowCancel, int requestCode) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new DialogCallback(context, delay);
			progressDialog.setCancelable(allowCancel);
			progressDialog.setRequestCode(requestCode);
			progressDialog.setOnCancelListener(this);
			progressDialog.setLoadingDialogListener(this);
			progressDialog.show();
		}
	}

	public final void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next showProgressDialog build a new dialog.
			progressDialog = null;
		}
	}
}
