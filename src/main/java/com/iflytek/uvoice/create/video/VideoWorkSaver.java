/*
 * Saves a video work and then generates its pay order. startUpload measures the local video and
 * uploads it through OssUploader on a worker thread unless a file id is supplied. continueSave
 * then either posts VideoWorksSaveRequest or, given an existing work id, goes straight to
 * PayOrderGenRequest. Upload callbacks are re-posted to the UI thread through the host Activity.
 * HTTP replies come back through onResult, which routes them by comparing the reply's request with
 * the one currently held. SaveListener hears each stage, and any network or server error reaches
 * it as onSaveFailed.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.uploader.oss.OssUploader;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SaveMaterial;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.config.UserSession;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.UploadVideoDialog;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.ToastDialogHelper;
import com.iflytek.uvoice.http.request.VideoWorksSaveRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.Video_works_saveResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

public class VideoWorkSaver extends ToastDialogHelper implements OssUploader.UploadCallback, ResultCallback
{
	/**
	 * Sent as genType 2 when true and 1 otherwise.
	 */
	private boolean isDraft = false;
	/**
	 * Used for runOnUiThread in upload callbacks, and as the context for HTTP requests and the
	 * progress dialog; when it is not an Activity, upload callbacks are dropped and the listener
	 * hears nothing.
	 */
	private Context context3;
	private VideoTemplate template;
	private VideoPrice price;
	/**
	 * Only "1", "2" and "3" are copied onto the pay order request as ints; any other value leaves
	 * that request's own default.
	 */
	private String payType;
	private SaveListener listener;
	/**
	 * At most one save and one pay order request are held. Starting a new one cancels the old one,
	 * and onResult ignores replies whose request is no longer held here.
	 */
	private VideoWorksSaveRequest saveWorksRequest;
	private PayOrderGenRequest payOrderRequest;
	private UploadVideoDialog progressDialog;
	/**
	 * Passed unchanged to PayOrderGenRequest.
	 */
	private int groupId;
	@Override
	public void onSuccess2(final String url)
	{
		// OssUploader calls back off the UI thread, so all UI and listener work is posted to the
		// Activity.
		if(context3 instanceof Activity)
		{
			((Activity) context3).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					dismissUploadProgress();

					// An empty url counts as failure. The url is stored before continueSave so
					// submitSave can send it, and taskId from startUpload decides whether a work
					// is saved or only a pay order is made.
					if(StringUtils.isNotEmpty(url))
					{
						uploadedUrl = url;
						continueSave(taskId);

						if(listener != null)
						{
							listener.onUploadSuccess(filePath, url);
						}
					}
					else if(listener != null)
					{
						listener.onUploadFailed();
					}
				}
			});
		}
	}

	@Override
	public void onProgress2(final int progress)
	{
		if(context3 instanceof Activity)
		{
			((Activity) context3).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The dialog may already be gone after success, failure or dismissal, hence
					// the null check.
					if(progressDialog != null)
					{
						progressDialog.setProgress(progress);
					}
				}
			});
		}
	}

	@Override
	public void onFailure2()
	{
		if(context3 instanceof Activity)
		{
			((Activity) context3).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					dismissUploadProgress();

					// a failure caused by the user cancelling the upload is not reported
					if(listener != null && !uploadCancelled)
					{
						uploadCancelled = false;
						listener.onUploadFailed();
					}
				}
			});
		}
	}

	private void showUploadProgress()
	{
		// Any dismissal of this dialog, by the user or by dismissUploadProgress, runs
		// onProgressDismissed, which sets uploadCancelled and cancels ossUploader.
		progressDialog = new UploadVideoDialog(context3);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				onProgressDismissed();
			}
		});
		progressDialog.show();
	}

	private void dismissUploadProgress()
	{
		// Clearing the field makes later progress callbacks skip their update.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Set when the progress dialog is dismissed; onFailure2 reads it to decide whether to report.
	 */
	private boolean uploadCancelled;
	private String filePath;
	/**
	 * Both are clamped to at least 1 in startUpload; fileSize holds FileUtil.getMediaLength and
	 * duration holds the file length divided by 1024.
	 */
	private long fileSize;
	private long duration;
	private String thumbUrl;
	/**
	 * Handed to continueSave after an upload; a non-empty value is treated as an existing work id.
	 */
	private String taskId;
	/**
	 * Either the uploaded file's url or the caller's videoFileId; submitSave sends it as videoUrl
	 * for template type "1".
	 */
	private String uploadedUrl;

	private void onProgressDismissed()
	{
		uploadCancelled = true;
		// The cancel runs through CacheForEverHelper.execute, not inside the dismiss callback, and
		// the reference is dropped so the same uploader is not cancelled twice.
		CacheForEverHelper.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if(ossUploader != null)
				{
					ossUploader.cancel();
					ossUploader = null;
				}

			}
		});
	}

	private OssUploader ossUploader;

	/**
	 * onSaveFailed also covers pay order failures and an empty video path. onSaveSuccess is
	 * followed by a pay order request, so onPayOrderCreated may still arrive after it.
	 */
	public interface SaveListener
	{
		void onSaveSuccess(String worksId);

		void onPayOrderCreated(Pay_order_genResult result);

		void onUploadSuccess(String filePath, String url);

		void onSaveFailed();

		void onUploadFailed();
	}

	/**
	 * Nothing runs until startUpload or continueSave is called.
	 */
	public VideoWorkSaver(Context context, VideoTemplate template,
						  VideoPrice price, boolean isDraft, String payType, int groupId, SaveListener listener) {
		super(context);
		this.context3 = context;
		this.template = template;
		this.price = price;
		this.isDraft = isDraft;
		this.payType = payType;
		this.listener = listener;
		this.groupId = groupId;
	}

	private void submitSave()
	{
		// Without a template nothing is sent and the listener is never called.
		if(template != null)
		{
			// A save already in flight is cancelled so its reply no longer matches
			// saveWorksRequest in onResult.
			cancelSave();

			saveWorksRequest = new VideoWorksSaveRequest(this);
			saveWorksRequest.templateId = template.id;
			saveWorksRequest.userId = UserSession.getInstance().getUserId();
			saveWorksRequest.name = template.name;
			saveWorksRequest.speakerNo = template.speaker_no;
			saveWorksRequest.speakerName = template.speaker_name;
			saveWorksRequest.bgmusicId = template.bgmusic_id;
			saveWorksRequest.resolution = template.resolution;
			saveWorksRequest.description = template.description;
			saveWorksRequest.templateType = NumberUtils.parseInt(template.template_type);

			// Only template type "1" carries the video fields; other types save materials alone.
			if(template.template_type.equals("1")) {
				saveWorksRequest.videoUrl = uploadedUrl;
				saveWorksRequest.videoDuration = fileSize;
				saveWorksRequest.videoSize = duration;
				saveWorksRequest.videoThumbUrl = thumbUrl;
			}

			final ArrayList<SaveMaterial> saveMaterials = new ArrayList<SaveMaterial>();
			// Text materials are kept only with a non-empty destinate, and image materials only
			// with a non-empty replaced_img; other kinds are skipped.
			for(Material material : template.materials)
			{
				if(material instanceof TextMaterial)
				{
					TextMaterial tempTextMaterial = (TextMaterial)material;
					if(StringUtils.isNotEmpty(tempTextMaterial.destinate)) {
						saveMaterials.add(buildSaveMaterial(material.source,
								material.type,
								tempTextMaterial.destinate,
								null));

						// A kept text material with a non-empty source also saves the first
						// TextMaterial in mSameMaterials with the same source. That copy's
						// destinate is rebuilt by putting mDesReplaceable in place of its shown
						// text inside original, then filtered; if either value is null, it keeps
						// its old destinate.
						if(StringUtils.isNotEmpty(material.source) && template.mSameMaterials != null && !template.mSameMaterials.isEmpty()) {
							for(Material sameM : template.mSameMaterials) {
								if(sameM instanceof TextMaterial && material.source.equals(sameM.source)) {
									TextMaterial sameTM = ((TextMaterial)sameM);
									if(sameTM.original !=  null && tempTextMaterial.mDesReplaceable != null)
										sameTM.destinate = VideoDetailPanel.filterText(sameTM.original.replace(sameTM.getShowText(), tempTextMaterial.mDesReplaceable));
									saveMaterials.add(buildSaveMaterial(sameM.source,
											sameM.type,
											sameTM.destinate,
											null));
									// Only the first copy per source is handled.
									break;
								}
							}
						}
					}

				}
				else if(material instanceof ImageMaterial)
				{
					ImageMaterial imageMaterial = (ImageMaterial)material;
					if(StringUtils.isNotEmpty(imageMaterial.replaced_img))
					{
						saveMaterials.add(buildSaveMaterial(material.source,
								material.type,
								null,
								imageMaterial.replaced_img));
					}
				}
			}

			saveWorksRequest.materials = saveMaterials;
			// The reply arrives through onResult and is handled by handleSaveResult.
			saveWorksRequest.postRequest(context3);

		}
	}

	/**
	 * Text entries pass null replaced_img and image entries pass null destinate, so each entry
	 * carries one kind of content.
	 */
	private SaveMaterial buildSaveMaterial(String source, int type, String destinate, String replaced_img)
	{
		SaveMaterial m = new SaveMaterial();

		m.source = source;
		m.type = type;
		m.destinate = destinate;
		m.replaced_img = replaced_img;

		return m;
	}

	private void cancelSave()
	{
		if(saveWorksRequest != null)
		{
			saveWorksRequest.cancel();
			saveWorksRequest = null;
		}
	}

	private void handleSaveResult(Video_works_saveResult result, int requestSatus)
	{
		// The request is released first, whatever the outcome, so no further reply is routed here.
		cancelSave();

		// Statuses 1 and 2 show the network-exception and timeout toasts; any other status means a
		// reply arrived, and its content decides.
		if(requestSatus == 1)
		{
			showToast(R.string.network_exception_retry_later);
			if(listener != null)
			{
				listener.onSaveFailed();
			}
		}
		else if(requestSatus == 2)
		{
			showToast(R.string.network_timeout);
			if(listener != null)
			{
				listener.onSaveFailed();
			}
		}
		else
		{
			// Success needs both the success flag and a non-empty works_id. The listener learns of
			// the save before the pay order is requested, and a server refusal shows the server's
			// message.
			if(result.requestSuccess() && StringUtils.isNotEmpty(result.works_id))
			{
				if(listener != null)
				{
					listener.onSaveSuccess(result.works_id);
				}
				createPayOrder(result.works_id);
			}
			else
			{
				if(listener != null)
				{
					listener.onSaveFailed();
				}
				showToastText(result.getMessage());
			}
		}
	}

	private void createPayOrder(String workId)
	{
		// Cancelling first keeps one order request in flight, so a replaced request's reply is
		// dropped in onResult.
		cancelPayOrder();

		PayOrderSpeaker speaker = new PayOrderSpeaker();
		speaker.order_name = template.name;
		speaker.speaker_id = template.speaker_no;
		speaker.speaker_name = template.speaker_name;
		speaker.bg_music_id = template.bgmusic_id;
		speaker.content = "";
		speaker.speed = "0";
		speaker.sort = "";
		ArrayList<PayOrderSpeaker> speakerList = new ArrayList<PayOrderSpeaker>();
		speakerList.add(speaker);
		// groupId from the constructor goes into the order unchanged.
		payOrderRequest = new PayOrderGenRequest(this, template.name, workId,
				DeviceUtils.getDeviceId(), 3, speakerList, 1, false, groupId);

		if("2".equals(payType))
		{
			payOrderRequest.payType = 2;
		}
		else if ("3".equals(payType)) {
			payOrderRequest.payType = 3;
		}
		else if("1".equals(payType)) {
			payOrderRequest.payType = 1;
		}

		// genType distinguishes a draft order (2) from a normal one (1).
		payOrderRequest.genType = isDraft ? 2 : 1;

		// price must be non-null here, since level is read without a check.
		payOrderRequest.level = price.level;
		payOrderRequest.videoTplId = template.id;
		payOrderRequest.postRequest(context3);
	}

	private void cancelPayOrder()
	{
		if(payOrderRequest != null)
		{
			payOrderRequest.cancel();
			payOrderRequest = null;
		}
	}

	private void handlePayResult(Pay_order_genResult result, int requestSatus)
	{
		// Order failures are reported through onSaveFailed too, and here the listener is told
		// before the toast is shown.
		cancelPayOrder();

		if(requestSatus == 1)
		{
			if(listener != null)
			{
				listener.onSaveFailed();
			}
			showToast(R.string.network_exception_retry_later);
		}
		else if(requestSatus == 2)
		{
			if(listener != null)
			{
				listener.onSaveFailed();
			}
			showToast(R.string.network_timeout);
		}
		else
		{
			if(result.requestSuccess())
			{
				if(listener != null)
				{
					listener.onPayOrderCreated(result);
				}
			}
			else
			{
				if(listener != null)
				{
					listener.onSaveFailed();
				}
				showToastText(result.getMessage());
			}
		}
	}

	@Override
	public void onResult(BaseHttpResult result, int status)
	{
		// Routing is by identity with the currently held request, so a reply for a cancelled or
		// replaced request matches neither and is dropped. Each cast relies on that request's own
		// result type.
		if(result.getHttpRequest() == saveWorksRequest)
		{
			handleSaveResult((Video_works_saveResult) result, status);
		}
		else if(result.getHttpRequest() == payOrderRequest)
		{
			handlePayResult((Pay_order_genResult) result, status);
		}
	}

	public void continueSave(String workId)
	{
		// A non-empty workId means the work already exists, so only the pay order is requested;
		// otherwise the work is saved first and the order follows from handleSaveResult.
		if (StringUtils.isNotEmpty(workId)) {
			createPayOrder(workId);
		} else {
			submitSave();
		}
	}

	public void startUpload(String taskId, String videoPath, String videoFileId)
	{
		// Stored because the upload finishes asynchronously and onSuccess2 needs it later.
		this.taskId = taskId;
		// An empty path fails at once through onSaveFailed, with no upload or request.
		if(StringUtils.isNotEmpty(videoPath))
		{
			//检测视频大小&时长
			fileSize = FileUtil.getMediaLength(context3, videoPath);
			// Integer division: a 512-byte file gives 0, which is clamped to 1 below, and
			// 3,072,000 bytes give 3000.
			duration = FileUtil.getFileLength(videoPath) / 1024;
			thumbUrl = template.thumb_url;
			filePath = videoPath;

			// Values of zero or less, including failed measurements, become 1.
			fileSize = fileSize <= 0 ? 1 : fileSize;
			duration = duration <= 0 ? 1 : duration;

			// A supplied videoFileId is used as the video reference and the upload is skipped.
			if(StringUtils.isNotEmpty(videoFileId))
			{
				uploadedUrl = videoFileId;
				continueSave(taskId);
			}
			else
			{
				//上传视频并且生成
				ossUploader = new OssUploader(this);
				final AppBaseConfigResult appBaseConfig = CacheForEverHelper.getAppBaseConfig();

				// All five OSS settings from the cached config must be non-empty; otherwise the
				// built-in constants in the else branch are used.
				if(appBaseConfig != null &&
						StringUtils.isNotEmpty(appBaseConfig.oss_END_POINT_INTERNET) &&
						StringUtils.isNotEmpty(appBaseConfig.oss_BUCKET_NAME) &&
						StringUtils.isNotEmpty(appBaseConfig.oss_ACCESS_KEY) &&
						StringUtils.isNotEmpty(appBaseConfig.oss_ACCESS_SECRET) &&
						StringUtils.isNotEmpty(appBaseConfig.oss_OSS_FILE_URL_PREFIX))
				{
					// The progress dialog is shown before the worker starts, so early progress
					// callbacks find it.
					showUploadProgress();
					// The upload runs on its own thread, and its outcome returns through
					// onSuccess2, onProgress2 and onFailure2.
					new Thread(new Runnable() {

						@Override
						public void run()
						{
							ossUploader.upload(UVoiceApplication.getInstance().getApplicationContext(),
									filePath,
									"video/works",
									appBaseConfig.oss_END_POINT_INTERNET,
									appBaseConfig.oss_BUCKET_NAME,
									appBaseConfig.oss_ACCESS_KEY,
									appBaseConfig.oss_ACCESS_SECRET,
									appBaseConfig.oss_OSS_FILE_URL_PREFIX);
						}
					}).start();
				}
				else
				{
					showUploadProgress();
					new Thread(new Runnable() {

						@Override
						public void run()
						{
							ossUploader.upload(UVoiceApplication.getInstance().getApplicationContext(),
									filePath,
									"video/works",
									"http://oss-cn-hangzhou.aliyuncs.com",
									"YOUR_OSS_BUCKET_NAME",
									"",
									"",
									"http://files.example/");
						}
					}).start();
				}
			}
		}
		else if(listener != null)
		{
			listener.onSaveFailed();
		}
	}

}
