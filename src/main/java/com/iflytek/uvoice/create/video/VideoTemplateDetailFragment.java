/*
 * Runs the video-template detail screen. It loads template details from a permanent cache and then
 * from the network, and plays the sample video. It downloads and unpacks the template's material
 * package, lets the user replace texts and images, previews texts as speech, and passes the edited
 * materials to VideoSynthHelper to render a video. HTTP replies arrive in onResult and are routed
 * by comparing their request object with videoDetailRequest, serverRequest and priceRequest; each
 * request method cancels its predecessor first. Cache reads and unzipping report back through
 * messageHandler, whose handleMessage2 does the view work. Generation waits for the price list,
 * then passes a text audit and, in generate mode, a login before synthesis starts; the rendered
 * file opens VideoSynthCompleteActivity.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.ExternalStorageUtil;
import com.iflytek.common.system.NetworkUtil;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.TextCleaner;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadParams;
import com.iflytek.commonbizhelper.download.baseitem.DownloadItem;
import com.iflytek.commonbizhelper.fresco.FrescoHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.LocalTtsItem;
import com.iflytek.musicplayer.LrcItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NetTtsItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsItem;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.VideoSynthDialog;
import com.iflytek.uvoice.create.video.helper.TextFileUtil;
import com.iflytek.uvoice.create.video.helper.TtfDownloader;
import com.iflytek.uvoice.create.video.helper.VideoSynthHelper;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.ImagePicker;
import com.iflytek.uvoice.helper.PhotoPicker;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.SensitiveWordHelper;
import com.iflytek.uvoice.helper.SynthCallback;
import com.iflytek.uvoice.helper.Unzipper;
import com.iflytek.uvoice.http.request.VideoPriceListRequest;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.request.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.VideoDetailBase;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.share.VideoShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for downloads, HTTP results, adapter actions, saving, font download, synthesis, image
 * picking and text audits, so most work reaches this one object as callbacks.
 */
public class VideoTemplateDetailFragment extends VideoDetailBase 
	implements DownloadListener, ResultCallback, VideoCreateAdapter.MaterialActionListener, VideoWorkSaver.SaveListener, TtfDownloader.TtfDownloadListener, VideoSynthHelper.Callback, PhotoPicker.ResultCallback, ImagePicker.CropCallback, SensitiveWordHelper.HttpResultListener
{
    /**
     * Message codes handled in handleMessage2; the cache lookup and unzipMaterial post them to
     * messageHandler so that view updates happen there.
     */
    private static final int MESSAGE_2_TEMPLATE_DETAIL_READY = 1510;
    private static final int MESSAGE_2_MATERIAL_ERROR = 1520;
    private static final int MESSAGE_2_MATERIAL_COMPLETE = 1530;

    private RelativeLayout playerLayout;
    private View editLayout;
    
    private SimpleDraweeView zoomImageView;
    private PlayerStateReceiver playerReceiver;
    private View descLayout2;
    
    private View previewBtn;
    private View generateBtn;
    
    private View lineView;
    private View createBtnLayout;
    private TextView createBtn;
    private ProgressBar progressBar2;
    
    private XRecyclerView listView;
    private TextView descView;
    
    private LinearLayoutManager layoutManager;
    private VideoCreateAdapter adapter;
    
    private VideoTemplateDetailRequest videoDetailRequest;
    private AppCfgSynthServerRequest serverRequest;
    private VideoPriceListRequest priceRequest;
    
    private RelativeLayout rootLayout;
    
    private Video_template_detailResult templateDetail;
    
    /**
     * Added to the halved package-download percentage. It is set to 50 when the font file had to
     * be fetched first, so the font fills 0–50% and the package 50–100%. For example, a package at
     * 40% shows 40/2+50 = 70.
     */
    private int progressOffset = 0;
    private VideotmpConfig videoConfig;
    /**
     * Counts package download progress callbacks; the views are redrawn only on every sixth one,
     * after which the counter resets to zero.
     */
    private int progressCounter;
    /**
     * When false, requestTemplateDetail does nothing, so the screen works only from the cached
     * detail and the template passed in.
     */
    private boolean autoRequest = true;
    /**
     * Written by dismissSynthDialog: false means the next dismissal of the synthesis dialog was
     * made in code and must not ask the user whether to cancel.
     */
    private boolean dismissHandled = true;
    
    private FrescoHelper frescoHelper;
    private DownloadItem downloadItem;
    
    private PlayableItem currentPlayable;
    
    /**
     * Adapter position of the material being played or edited, and the one played before it; -1
     * means none, which notifyItemChanged ignores.
     */
    private int currentMaterialIndex = -1;
    private int lastMaterialIndex = -1;
    private ImageMaterial currentImageMaterial;
    private SynthInfo synthInfo;
    /**
     * Blocks onEditImage while a crop is running; any returning activity result clears it.
     */
    private boolean replacingImage = false;
    private VideoSynthHelper synthHelper;
    private App_cfg_synth_serverResult serverConfig;
    private Tag tag;
    private VideoTemplate template;
    
    private String worksId;
    /**
     * Path of the last synthesized video. Once it is set, partly edited templates skip the fill-in
     * prompt, and onPauseController switches the player to this file.
     */
    private String genVideoPath;
    /**
     * Upload result set by onUploadSuccess or returned by VideoSynthCompleteActivity; it is handed
     * on again only when its path matches genVideoPath.
     */
    private String uploadVideoPath;
    private String uploadVideoUrl;
    
    /**
     * Final cache path of the speech being streamed, and its .tmp twin that receives the data; the
     * receiver renames the second to the first when streaming ends.
     */
    private String tempAudioPath;
    private String tempAudioPathTmp;
    
    private ImagePicker imagePicker;
    private PhotoPicker photoPicker;
    
    private Video_price_listResult priceResult;
    private ConfirmDialog confirmDialog;
    /**
     * Set when generation was requested before prices arrived, so onPriceResult can run
     * startGenerate again. Cancelling the price dialog resets it.
     */
    private boolean pendingGenerate;
    /**
     * True for the generate button and false for preview; only generate mode requires a logged-in
     * user.
     */
    private boolean generateMode;
    
    private SensitiveWordHelper dialogHelper;
    
    private long lastResumeTime;
    private VideoSynthDialog synthDialog;
    
	public VideoTemplateDetailFragment(AnimationActivity activity, Tag programe, VideoTemplate template, RelativeLayout rootLayout, boolean autoRequest)
	{
		super(activity);
		this.tag = programe;
		this.template = template;
		this.rootLayout = rootLayout;
		this.autoRequest = autoRequest;
	}

	@Override
	protected void onContentCreated() {
		super.onContentCreated();
		registerPlayerReceiver();
	}
	
	@Override
    protected View createContentView()
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.videodetail_locallayout, null);
        playerLayout = (RelativeLayout)contentView.findViewById(R.id.player_layout);
        descLayout2 = contentView.findViewById(R.id.desc_layout);
        createBtnLayout = contentView.findViewById(R.id.create_btn_layout);
        createBtn = (TextView)contentView.findViewById(R.id.create_btn);
        progressBar2 = (ProgressBar)contentView.findViewById(R.id.progressbar);
        descView = (TextView)contentView.findViewById(R.id.desc);
        createBtnLayout.setOnClickListener(this);
        
        // 编辑框
        editLayout = contentView.findViewById(R.id.edit_layout);
        previewBtn = contentView.findViewById(R.id.preview_btn);
        generateBtn = contentView.findViewById(R.id.generate_btn);
        previewBtn.setOnClickListener(this);
        generateBtn.setOnClickListener(this);
        
        lineView = contentView.findViewById(R.id.line);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lineView.getLayoutParams();
        // Lines the divider up with the first third of the screen. On a 1080 px wide screen the
        // margin is 360 px plus 11 dp converted to pixels.
        lp.leftMargin = ScreenUtils.getScreenWidth(activity)/3 + DensityUtils.dp2px(11.0F, activity);
        
        listView = (XRecyclerView)contentView.findViewById(R.id.listview);
        layoutManager=new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(layoutManager);
        listView.setLoadingMoreEnabled(false);
		listView.c();
        
        playerLayout.addView(createHeaderView(inflater));
        return contentView;
    }
	
	@Override
	protected void onContentReady()
	{
		// Reads the permanent cache through CacheForEverHelper.execute and reports back with
		// MESSAGE_2_TEMPLATE_DETAIL_READY, so the views are only touched in handleMessage2.
		CacheForEverHelper.execute(new Runnable() {
			@Override
			public void run() {
				templateDetail = CacheForEverHelper.getVideoDetail(template.id);
				messageHandler.obtainMessage(MESSAGE_2_TEMPLATE_DETAIL_READY).sendToTarget();
			}
		});
	}
	
	@Override
    protected void handleMessage2(Message msg)
    {
        super.handleMessage2(msg);
        switch (msg.what)
        {
	        // 从缓存加载模板详情
	        case MESSAGE_2_TEMPLATE_DETAIL_READY:
        		// A cached detail replaces the template passed in and retitles the screen; with no
        		// cache entry, the passed template is still shown.
        		if (templateDetail != null && templateDetail.template != null)
        		{
        			this.template = templateDetail.template;
        			((BaseTitleActivity)activity).refreshTitle();
        		}
        		if (template != null)
        			fillTemplateViews();
        		// If a video URL is already known, playback starts at once and the refresh runs
        		// silently; otherwise the refresh waits behind a progress dialog.
        		if (hasVideoUrl())
        		{
        			startVideo(template.video_url);
        			requestTemplateDetail(false);
        		}
        		else
        			requestTemplateDetail(true);
	        	break;
	        case MESSAGE_2_MATERIAL_ERROR:
	        	setCreateButtonState(false);
	        	showToastRes(R.string.download_failed);
	        	// Removes the extracted folder and the zip, so a later tap downloads afresh
	        	// instead of reusing broken files.
	        	FileUtil.deleteDirectory(template.mMaterialFilePath);
	    	    FileUtil.deleteFile(template.mMaterialZipFilePath);
	    	    break;
	        case MESSAGE_2_MATERIAL_COMPLETE:
	        	loadMaterialConfig();
	        	break;
        }
    }
	
	private boolean hasVideoUrl() {
		return template != null && StringUtils.isNotEmpty(template.video_url);
	}
	
	private void fillTemplateViews()
	{
		if (template != null)
    	{
    		if (StringUtils.isNotEmpty(template.price_desc))
    		{
    			priceText.setText(template.price_desc);
    			// The pre-discount price is shown only when it differs from the current price.
    			if (!template.price_desc.equals(template.price_desc_prediscount))
    				sourcePriceText.setText(template.price_desc_prediscount);
    		}
			useTimesText.setText(String.format("%s次 使用", NumberUtils.formatCount(template.used_times)));
			
			loadCover(template.thumb_url);
			if (StringUtils.isNotEmpty(template.description))
			{
				descView.setText(template.description);
				descView.setVisibility(View.VISIBLE);
			}
			else
				descView.setVisibility(View.GONE);
    	
    	}
    	else
    	{
    		descLayout2.setVisibility(View.GONE);
    		lineView.setVisibility(View.GONE);
    	}
	}

	@Override
	public CharSequence getTitle()
	{
		return this.template!=null ? this.template.name : "";
	}
	
	@Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data)
    {
		// Any returning activity ends an image replacement, so onEditImage can run again.
		replacingImage = false;
		// When both pickers exist, the ImagePicker takes the result and PhotoPicker never sees it.
		if (imagePicker!=null)
			imagePicker.handleResult(requestCode, resultCode, data);
		else if (photoPicker != null)
			photoPicker.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the login started by continueGenerate, so a successful login runs the
		// audit and generation again. Code 6 is VideoSynthCompleteActivity, which returns the
		// upload it made.
		if (resultCode == Activity.RESULT_OK)
		{
			// 再次提交
			if (requestCode == 2)
				auditText();
			else if (requestCode == 6 && data != null)
			{
				uploadVideoPath = data.getStringExtra("name_upload_video_path");
				uploadVideoUrl = data.getStringExtra("name_upload_video_url");
			}
		}
    }
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Button ids match the showDialog calls: 0 is the text audit, 1 is the detail request and
		// 4 is the price request.
		int id = ((DialogCallback)dialog).getButtonId();
		switch (id)
		{
		case 0:
			if (dialogHelper != null)
				dialogHelper.cancelRequest();
			break;
		case 1:
			cancelAutoRequest();
			break;
		case 4:
			cancelPriceRequest();
			pendingGenerate = false;
			break;
		}
	}
	
    /***************** 加载详情  ******************/
	private void requestTemplateDetail(boolean dialog)
	{
		// Skips the request when there is no template or auto requests are off. An earlier detail
		// request is cancelled first, so the identity check in onResult only matches the newest
		// one.
		if (template == null || !autoRequest)
			return;
		cancelAutoRequest();
		videoDetailRequest = new VideoTemplateDetailRequest(this, template.id);
		videoDetailRequest.send(activity);
		if (dialog)
			this.showDialog(-1, true, 1);
	}
	
	private void cancelAutoRequest()
	{
		if (videoDetailRequest != null)
		{
			videoDetailRequest.cancel();
			videoDetailRequest = null;
		}
	}
	
	/**
	 * Types 1 and 2 show the network-exception and timeout toasts. Both are suppressed when a
	 * video URL is already known, because the screen still works from the cache.
	 */
	private void onVideoDetailResult(BaseHttpResult baseResult, int type)
	{
		dismissDialog();
		switch (type)
		{
		case 1:
			if (!hasVideoUrl())
				showToastRes(R.string.network_exception_retry_later);
			break;
		case 2:
			if (!hasVideoUrl())
				showToastRes(R.string.network_timeout);
			break;
			default:
				Video_template_detailResult result = (Video_template_detailResult)baseResult;
			// A successful reply that carries a template replaces the current one, restarts the
			// video, stores the detail permanently and fetches prices without a dialog. A success
			// without a template changes nothing.
			if (result.requestSuccess())
			{
				if (result.template != null)
				{
					this.templateDetail = result;
					// 更新模板信息
					this.template = templateDetail.template;
					((BaseTitleActivity)activity).refreshTitle();
					
					startVideo(template.video_url);
					fillTemplateViews();
					
					CacheForEverHelper.cacheVideoDetail(templateDetail, template.id);
					requestPrice(false);
				}
			}
			else if (!hasVideoUrl())
				this.showToast(result.getMessage());
			break;
		}
	}
	
	@Override
	public void onResult(BaseHttpResult result, int type)
	{
		// Replies are matched by request object; a reply to a request that was cancelled or
		// replaced matches no field and is dropped.
		if (result == null)
			return;
		if (result.getHttpRequest() == videoDetailRequest)
			onVideoDetailResult(result, type);
		else if (result.getHttpRequest() == serverRequest)
			onSynthServerResult(result, type);
		else if (result.getHttpRequest() == priceRequest)
			onPriceResult((Video_price_listResult)result, type);
	}
	
	/************* 加载服务器地址 ******************/
    private void onSynthServerResult(BaseHttpResult baseResult, int type)
	{
    	// The server request is cancelled and cleared as soon as its reply arrives, so a repeat
    	// reply no longer matches in onResult.
    	dismissDialog();
    	cancelServerRequest();
		switch (type)
		{
		case 1:
			showToastRes(R.string.network_exception_retry_later);
			break;
		case 2:
			showToastRes(R.string.network_timeout);
			break;
			default:
				App_cfg_synth_serverResult result = (App_cfg_synth_serverResult)baseResult;
				if (result.requestSuccess())
				{
					// On success the server list is cached, then the speech preview that
					// onTextClick saved in synthInfo is played, and the old and new rows are
					// redrawn.
					CacheForEverHelper.cacheAppSynthServer(result);
					serverConfig = result;
					if (playSynthesis(synthInfo))
					{
						adapter.setPlayingPosition(currentMaterialIndex);
						adapter.setPlayingItem(currentPlayable);
						notifyItemChanged(lastMaterialIndex);
						notifyItemChanged(currentMaterialIndex);
					}
				}
				else
					showToast(result.getMessage());
				break;
		}
	}
    
    /************* 点击事件 ******************/
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v == createBtnLayout)
		{
			// A missing font file is downloaded first, with this fragment as its listener. Its
			// progress fills the lower half of the bar, hence the offset of 50 for the package
			// that follows.
			if (ExternalStorageUtil.isExternalStorageAvailable()) {
				TtfDownloader instance = TtfDownloader.getInstance();
				if (instance.isDownloaded()) {
					onGenerateClick();
				} else {
					progressOffset = 50;
					instance.download(activity, this);
				}
			} else {
				showToast("请检查SD卡");
			}
		}
		else if (v == previewBtn)
		{
			// 预览模式
			generateMode = false;
			startGenerate();
		}
		else if (v == generateBtn)
		{
			// 合成模式
			generateMode = true;
			startGenerate();
		}
	}
	
	private void startGenerate()
	{
		// The price list is needed first. Without it the request is parked in pendingGenerate and
		// run again from onPriceResult.
		stopOrHideLoading();
		if (priceResult == null)
		{
			pendingGenerate = true;
			requestPrice(true);
		}
		else if (template != null && videoConfig != null)
		{
			fillDestinateText(videoConfig.materials);
			// Example: 4 materials with 2 edited and no earlier video opens the fill-in prompt.
			// With 0 edited, a toast asks for changes. With all 4 edited, or a video already
			// generated, the audit starts directly. A config with no materials also goes straight
			// to the audit.
			int modifyCount = countModifiedMaterials(videoConfig.materials);
			int totalCount = videoConfig.materialSize();
			if (modifyCount <= 0 && totalCount > 0)
			{
				// 没有修改任何素材
				showToastRes(R.string.video_create_nomodify);
			}
			else
			{
				// 如果参数没有填完整, 给用户展示一个界面
				if (modifyCount < totalCount && StringUtils.isEmpty(genVideoPath))
				{
					showParamDialog();
				}
				else
					auditText();
			}
		}
	}
	
	/**
	 * 清理文字素材的替换内容, 有变化时刷新对应项
	 */
	private void fillDestinateText(List<Material> materials)
	{
		if (materials == null || materials.isEmpty())
			return;
		int size = materials.size();
		for (int i=0; i<size; ++i)
		{
			Material material = materials.get(i);
			if (material != null && material instanceof TextMaterial)
			{
				TextMaterial textMaterial = (TextMaterial)material;
				if (StringUtils.isNotEmpty(textMaterial.destinate)) 
				{
					textMaterial.destinate = TextCleaner.clean(textMaterial.destinate);
					String oldOne = textMaterial.mDesReplaceable;
					textMaterial.mDesReplaceable = TextCleaner.clean(textMaterial.mDesReplaceable);
					if (StringUtils.isEmpty(textMaterial.mDesReplaceable))
						textMaterial.destinate = null;
					if (oldOne!=null && !oldOne.equals(textMaterial.mDesReplaceable))
						notifyItemChanged(i);
				}
			}
		}
	}

	private void showParamDialog()
	{
		ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.video_create_addparam), "", true);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				// 直接进行生成
				auditText();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onHttpResult(BaseHttpResult result, int type)
	{
		dismissDialog();
		switch (type)
		{
		case 1:
			continueGenerate();
			break;
		case 2:
			continueGenerate();
			break;
		default:
			CommAduitTextResult auditResult = (CommAduitTextResult)result;
			if (auditResult.requestSuccess())
			{
				dialogHelper.checkAuditResult("", auditResult, new SensitiveWordHelper.ResultCallback() {
					
					@Override
					public void onResult(boolean cancel) {
						continueGenerate();
					}
				});
			}
			else
			{
				continueGenerate();
			}
			break;
		}
	}
	
	private void continueGenerate()
	{
		// Generate mode needs a login. The LoginActivity result comes back with request code 2 and
		// runs auditText again. Preview mode and logged-in users go straight to synthesis, which
		// needs the synthHelper built in loadMaterialConfig; without it nothing happens.
		if (generateMode &&!UserSession.getInstance().isLoggedIn())
		{
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("fromtype", 6);
			activity.startActivityForResultWithAnim(intent, 2,
					R.anim.push_left_in,
					R.anim.push_right_out);
		}
		else
		{
			if (synthHelper != null)
			{
				showSynthDialog();
				synthHelper.applyMaterials(videoConfig, shouldShowWatermark());
			}
		}
	}
	
	private void auditText()
	{
		if (dialogHelper == null)
			dialogHelper = new SensitiveWordHelper(activity, this);
		if (videoConfig != null)
		{
			List<Material> materials = videoConfig.materials;
			// 收集待审核词语
			StringBuffer sb = new StringBuffer();
			if (materials!=null && materials.size()>0)
			{
				for (int i=0; i<materials.size(); ++i)
				{
					Material m = materials.get(i);
					if (m!=null && m instanceof TextMaterial)
					{
						TextMaterial tm = (TextMaterial)m;
						if (StringUtils.isNotEmpty(tm.destinate))
						{
							sb.append(tm.destinate);
							sb.append("@");
						}
					}
				}
			}
			
			String text = sb.toString();
			if (text.trim().isEmpty())
				continueGenerate(); // 不需要审核
			else
			{
				dialogHelper.requestAudit(text);
				// Dialog id 0 lets onCancel abort the audit request.
				showDialog(-1, true, 0);
			}
		}
	}
	
	private void showSynthDialog()
	{
		synthDialog = new VideoSynthDialog(activity);
		// A dismissal made in code through dismissSynthDialog is swallowed once. Any other
		// dismissal asks whether to stop synthesis, and declining shows the same dialog again.
		synthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (synthHelper != null)
				{
					if (!dismissHandled)
					{
						dismissHandled = true;
						return;
					}
					// 询问是否退出合成
					confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.local_video_synth_cancel), "", "确认", "取消", false);
					confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
						
						@Override
						public void onCancel() {
							if (synthDialog != null)
						    	synthDialog.show();
						}
						
						@Override
						public void onConfirm() {
							synthHelper.cancel();
						}
					});
					confirmDialog.show();
				}
			}
		});
    	synthDialog.show();
	}
	
	private void dismissSynthDialog()
	{
    	if (synthDialog != null)
    	{
    		// If the dialog is showing, dismissHandled becomes false, so its dismiss listener
    		// returns without the cancel prompt. If it is already hidden, the flag stays true.
    		dismissHandled = !synthDialog.isShowing();
    		synthDialog.dismiss();
    		synthDialog = null;
    	}
	}
	

	@Override
	public void onPauseController() {
		super.onPauseController();
		// When a synthesized video exists and is not the one loaded, the player is reloaded with
		// that file.
		if (StringUtils.isNotEmpty(genVideoPath) && !genVideoPath.equals(videoUrl))
		{
			releasePlayer();
			startVideoWithLoading(genVideoPath, false);
		}
		lastResumeTime = System.currentTimeMillis();
	}
	
	/**
	 * 准备上传参数, 跳转合成页面
	 */
	private void onSynthComplete(String path)
	{
		dismissSynthDialog();
		// 提示视频合成完毕
		if (genVideoPath==null || !genVideoPath.equals(path))
			showToast("视频合成完毕");
		genVideoPath = path;
		// 从合成页面返回后需要回调
		Intent intent = new Intent(activity, VideoSynthCompleteActivity.class);
		// The edited materials are copied into the template, so the next screen sends them with
		// it.
		if (videoConfig != null) // 提交服务器的数据要修改
			template.materials = videoConfig.materials;
		intent.putExtra("name_videoprog", tag);
		intent.putExtra("name_videotemplate", template);
		intent.putExtra("name_genvideo_path", genVideoPath);
		intent.putExtra("name_video_price_result", priceResult);
		// 本次视频已上传过时, 带上上传结果
		if (! hasUploadedVideo())
		{
			intent.putExtra("name_upload_video_path", uploadVideoPath);
			intent.putExtra("name_upload_video_url", uploadVideoUrl);
		}
		// Request code 6; its result writes uploadVideoPath and uploadVideoUrl back in
		// onActivityResultHandled.
		activity.startActivityForResultWithAnim(intent, 6, 
				R.anim.push_left_in,
				R.anim.push_right_out);
	}
    
	
	private void requestPrice(boolean showDialog)
	{
		if (template == null)
			return;
		// Any earlier price request is cancelled, so onResult only matches this one.
		cancelPriceRequest();
		priceRequest = new VideoPriceListRequest(this, template.id);
		priceRequest.send(activity);
		if (showDialog)
			showDialog(-1, true, 4);
	}
	
	private void onPriceResult(Video_price_listResult result, int type)
	{
		dismissDialog();
		// pendingGenerate is read and cleared before the result is checked, so a failed or
		// timed-out reply drops the queued generation. The server's message is shown only if the
		// user had asked to generate.
		boolean generate = pendingGenerate;
		pendingGenerate = false;
		switch (type)
		{
		case 1:
			showToastRes(R.string.network_exception_retry_later);
			break;
		case 2:
			showToastRes(R.string.network_timeout);
			break;
			default:
				if (result.requestSuccess())
				{
					priceResult = result;
					if (generate)
						startGenerate();
				}
				else if (generate)
					showToast(result.getMessage());
				break;
		}
	}
	
	
	/**
	 * Returns true when the upload path or URL is empty, or when the uploaded file is not
	 * genVideoPath. For example, an upload of a.mp4 with genVideoPath b.mp4 gives true.
	 */
	private boolean hasUploadedVideo() {
		return !StringUtils.isNotEmpty(uploadVideoPath) ||
				!StringUtils.isNotEmpty(uploadVideoUrl) ||
				!uploadVideoPath.equals(genVideoPath);
	}

	@Override
	public void onSaveFailed()
	{
		dismissDialog();
	}

	@Override
	public void onSaveSuccess(String id)
	{
		// Kept for onPayOrderCreated, which opens the works detail with this id.
		worksId = id;
	}

	/**
	 * Builds a works record from the saved id and the template, with the local generated file, and
	 * opens its detail page.
	 */
	@Override
	public void onPayOrderCreated(Pay_order_genResult result)
	{
		dismissDialog();
		// 跳转到作品详情
		Intent intent = new Intent(activity, VideoWorksDetailActivity.class);
		VideoWorks works = new VideoWorks();
		works.id = worksId;
		if (template != null)
		{
			works.name = template.name;
			works.thumb_url = template.thumb_url;
			works.mLocalPath = genVideoPath;
		}
		intent.putExtra("vodeo_works_detail", works);
		activity.startActivityWithAnim(intent, R.anim.push_left_in,
				R.anim.push_right_out);
	}

	@Override
	public void onUploadSuccess(String filePath, String videoUrl)
	{
		this.uploadVideoPath = filePath;
		this.uploadVideoUrl = videoUrl;
		showDialog(-1, false, 5);
	}

	@Override
	public void onUploadFailed()
	{
		showToast(activity.getResources().getString(R.string.video_upload_failed));
	}
	
	private void cancelPriceRequest()
	{
		if (priceRequest != null)
		{
			priceRequest.cancel();
			priceRequest = null;
		}
	}
	
	private void onGenerateClick()
	{
		// Without a package URL or an id, the detail is fetched again and the user is asked to
		// retry.
		if (template == null || !StringUtils.isNotEmpty(template.material_package_url)
				|| !StringUtils.isNotEmpty(template.id)) {
			requestTemplateDetail(true);
			showToast("正在请求视频，请稍后重试");
			return;

		}
		// While this template's package is downloading, a tap cancels the download; in any other
		// state the package is prepared.
		if (DownloadManager.getInstance().hasActiveBatches() && downloadItem != null)
		{
			if (template.id.equals(downloadItem.getId()))
				cancelDownload();
			else
				prepareMaterialPackage();
		}
		else
			prepareMaterialPackage();
	}
	
	private void prepareMaterialPackage()
	{
		// Looks for the package in this order: an extracted folder with config.txt, a non-empty
		// zip in the cache folder, a zip in the save folder, and finally a download.
		if (template == null || !StringUtils.isNotEmpty(template.material_package_url))
			return;
		// 素材包文件名
		String packageFileName = buildZipName(template.name, template.material_package_url);
		String zipDir = StorageDirs.getInstance().getVideoZipCacheDir(activity);
		// 素材包本地路径
		template.mMaterialZipFilePath = zipDir + packageFileName;
		// 模板本地路径
		template.mMaterialFilePath = zipDir + UrlUtil.getFileNameWithoutExt(packageFileName) + File.separator;
		if (FileUtil.isDirExists(template.mMaterialFilePath) &&
				FileUtil.isFileExists(template.mMaterialFilePath + "config.txt"))
		{
			loadMaterialConfig();
		}
		else
		{
			File file = new File(zipDir + packageFileName);
			if (file.exists() && file.length() > 0) {
				unzipMaterial(zipDir + packageFileName);
			} else {
				// 先看另一个目录里有没有已有的zip
				String zipSaveDir = StorageDirs.getInstance().getVideoZipDir();
				String zipSavePath = zipSaveDir + packageFileName;
				// A zip found in the save folder is copied into the cache and unzipped there; then
				// the save folder's zip and extracted folder are deleted. If the copy throws, the
				// code falls through to a download.
				if (FileUtil.isFileExists(zipSavePath)) {
					try {
						FileUtil.copyFile(zipSavePath, template.mMaterialZipFilePath);
						unzipMaterial(template.mMaterialZipFilePath);
						String dirPath = zipSaveDir +
								UrlUtil.getFileNameWithoutExt(packageFileName) + File.separator;
						FileUtil.delete(zipSavePath);
						FileUtil.deleteDirectory(dirPath);
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}

				}


				// 下载
				if (!NetworkUtil.isNetworkConnected(activity))
				{
					showToastRes(R.string.network_exception_retry_later);
					return;
				}
				if (StringUtils.isNotEmpty(template.material_package_url)) {
					// The template id is the download id, which onGenerateClick compares to decide
					// whether a tap should cancel.
					downloadItem = new DownloadItem(template.id,
							template.material_package_url, packageFileName, zipDir);
					DownloadManager.getInstance().startBatch(activity, downloadItem, this, null);
				} else {
					requestTemplateDetail(true);
					showToast("正在请求视频，请稍后重试");
				}
			}
		}
	}
	
	public static String buildZipName(String name, String url)
	{
		// The URL hash keeps packages from different URLs apart, so a changed package URL never
		// reuses an older zip. A null name becomes the text null in the file name.
		return name + "" +  HashUtil.hash(url) + ".zip";
	}
	
	private void cancelDownload()
	{
		if (downloadItem != null)
		{
			DownloadManager.getInstance().cancelBatch(downloadItem);
			// 恢复按钮
			downloadItem = null;
			setCreateButtonState(false);
		}
	}
	
	private void setCreateButtonState(boolean loading)
	{
		if (loading)
		{
			createBtnLayout.setBackgroundResource(R.drawable.play_video_create_bg);
			createBtn.setTextColor(activity.getResources().getColor(R.color.highlight_client_color));
			// The loading state starts at 0%; onProgress and onDownloadProgress update it later.
			String content = String.format(activity.getString(R.string.videotmp_download_progress), 0);
        	createBtn.setText(content+"%");
        	progressBar2.setProgress(0);
        	progressBar2.setVisibility(View.VISIBLE);
		}
		else
		{
			createBtnLayout.setBackgroundResource(R.drawable.play_create_bg);
			createBtn.setTextColor(activity.getResources().getColor(R.color.white));
			createBtn.setText(R.string.videocreate_title);
			progressBar2.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onShareClick()
	{
		if (template!=null)
		{
			new VideoShareDialog(activity, template.thumb_url, 
            		template.name,
            		template.description, 
            		template.id, template.video_url,
            		6, 6).show();
		}
	}
	
	@Override
	public void onPlayerMissing() {
		requestTemplateDetail(true);
	}

	@Override
	public void onPlaybackStarted() {
		super.onPlaybackStarted();
	}
	
	@Override
	public void onPlaybackPaused() {
		super.onPlaybackPaused();
	}


	private void fillStatMap(HashMap<String,String> map) {
		if (map != null)
		{
			if (tag!=null)
				map.put("c_n", tag.getTagName());
			if (template!=null)
			{
				map.put("vd_tp_n", template.name);
				map.put("vd_tp_id", template.id);
			}
		}
	}
	
	public void onConfigChanged(Configuration newConfig, View divider)
	{
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			divider.setVisibility(View.GONE);
			createBtnLayout.setVisibility(View.GONE);
		}
		else
		{
			divider.setVisibility(View.VISIBLE);
			createBtnLayout.setVisibility(View.VISIBLE);
		}
		super.onOrientationChanged(newConfig);
	}
	
	@Override
	public void onStart(DownloadBatch batch, DownloadParams downloadParams) 
	{
		// Posted with runOnUiThread, like the other download callbacks that change views.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					setCreateButtonState(true);
				}
			});
		}
	}

	@Override
	public void onProgress(final DownloadBatch batch, final long downloadedSize, final long totalSize, DownloadParams downloadParams) 
	{
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					// Example: 60 of 200 bytes gives 30%; with the font offset it shows 30/2+50 =
					// 65.
					progressCounter ++;
		    		if (progressCounter > 5)
		    		{
		    			progressCounter = 0;
		    			int progress = (int) (downloadedSize * 100 / totalSize);
		    			if (progressOffset > 0)
		    				progress = progress/2 + progressOffset;
		    			progressBar2.setProgress(progress);
		    			createBtn.setTextColor(activity.getResources().getColor(R.color.highlight_client_color));
		    			String content = String.format(activity.getString(R.string.videotmp_download_progress), progress);
		    			createBtn.setText(content+"%");
		    		}
				}
			});
		}
	}

	@Override
	public void onComplete(DownloadBatch batch, DownloadParams downloadParams)
	{
		// Unzips the finished file. unzipMaterial reports back through messageHandler, so this
		// callback does no view work.
		if (downloadItem != null)
			unzipMaterial(downloadItem.getFilePath());
	}

	@Override
	public void onError(DownloadBatch batch, int errCode, DownloadParams downloadParams) {
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable() {
	        	public void run() {
	        		setCreateButtonState(false);
	            	showToastRes(R.string.download_failed);
	            	HashMap<String, String> map=new HashMap<String, String>();
	            	fillStatMap(map);
	        	}
	        });
		}
	}

	/**
	 * An IOException posts MESSAGE_2_MATERIAL_ERROR and returns. After extraction,
	 * MESSAGE_2_MATERIAL_COMPLETE makes handleMessage2 call loadMaterialConfig.
	 */
	private void unzipMaterial(String srcPath) 
	{
		try
		{
			if (StringUtils.isNotEmpty(template.mMaterialFilePath))
			{

				Unzipper.unzip(srcPath, template.mMaterialFilePath);
			}
			else
			{
				messageHandler.obtainMessage(MESSAGE_2_MATERIAL_ERROR).sendToTarget();
			}
		}
		catch (IOException e)
		{
			messageHandler.obtainMessage(MESSAGE_2_MATERIAL_ERROR).sendToTarget();
			return;
		}
		// 解析缓存文件
		messageHandler.obtainMessage(MESSAGE_2_MATERIAL_COMPLETE).sendToTarget();
	}
	
	private void loadMaterialConfig()
	{
		// config.txt in the extracted folder drives the editor. An empty file, or one with no
		// materials, takes the error path, which deletes the package.
		String configPath = template.mMaterialFilePath + "/config.txt";
		String configContent = TextFileUtil.readText(configPath);
		if (StringUtils.isNotEmpty(configContent))
		{
			videoConfig = new VideotmpConfig(configContent, template.mMaterialFilePath);
			if (videoConfig.materialSize() > 0)
			{
				descLayout2.setVisibility(View.GONE);
				stopOrHideLoading();
				editLayout.setVisibility(View.VISIBLE);
				// The list is built before synthHelper exists. The helper gets the video length
				// now if the player is in one of the listed states; otherwise onPrepared supplies
				// it later.
				buildMaterialList();
				synthHelper = new VideoSynthHelper(activity, template, this);
				synthHelper.loadConfig(videoConfig);
				int playState = getPlayState();
        		if (playState==3 || playState==4 ||
        				playState==5 || playState==7)
            		synthHelper.setVideoDuration(getVideoDuration());
			}
			else
				messageHandler.obtainMessage(MESSAGE_2_MATERIAL_ERROR).sendToTarget();
		}
		else
			messageHandler.obtainMessage(MESSAGE_2_MATERIAL_ERROR).sendToTarget();
	}
	
	/**
	 * 填充素材列表
	 */
	private void buildMaterialList()
	{
		List<Material> materials = null;
		if (this.template != null && this.videoConfig != null)
			materials = videoConfig.materials;
		if (materials != null)
		{
			if (!materials.isEmpty())
			{
				// mSameMaterials is rebuilt from scratch on every call.
				if (template.mSameMaterials != null)
					template.mSameMaterials.clear();
				// 合并引用同一素材源的项
				for (int i=0; i<materials.size(); ++i)
				{
					// Example: A, B and C all share source x. If A has type 3, B and then C move
					// to mSameMaterials and A stays. Otherwise A moves and B becomes m1; unless B
					// has type 3, B moves too, which leaves only C.
					Material m1 = materials.get(i);
					if (StringUtils.isNotEmpty(m1.source))
					{
						for (int j=i+1; j<materials.size(); ++j)
						{
							Material m2 = materials.get(j);
							if (m1.source.equals(m2.source))
							{
								if (template.mSameMaterials == null)
									template.mSameMaterials = new ArrayList<Material>();
								// Two materials with the same source count once. A type 3 entry
								// keeps its place and every later duplicate moves to mSameMaterials.
								// Otherwise the earlier entry moves instead.
								if (m1.type == 3)
								{
									template.mSameMaterials.add(m2);
									materials.remove(m2);
									// Keeps j on the entry that slid into the removed slot.
									--j;
									continue;
								}
								else
								{
									template.mSameMaterials.add(m1);
									materials.remove(m1);
									// After the loop's increment, i points again at the same
									// index, which now holds the next entry.
									--i;
								}
								// Dropping the earlier entry ends the scan for m1.
								break;
							}
						}
					}
				}
			}
		}
			
		// The adapter is created once; later calls only hand it the new list.
		if (adapter == null)
		{
			adapter = new VideoCreateAdapter(activity, materials, this, true);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.setMaterials(materials);
		}
	}

	@Override
	public void onAddImage(ImageMaterial material, int position) {
		if (material != null)
		{
			currentImageMaterial = material;
			currentMaterialIndex = position;
			// With position data, only a material whose poi_data key is in the map opens a
			// PhotoPicker with its area and decoration. Without any position data, an ImagePicker
			// is used with zero arguments.
			if (synthHelper != null && synthHelper.poiData != null && synthHelper.poiData.poiMap != null)
			{
				if (synthHelper.poiData.poiMap.containsKey(material.poi_data)) {
					photoPicker = new PhotoPicker(this);
					Poi_data.Poi photoArea = synthHelper.poiData.poiMap.get(material.poi_data);
					photoPicker.pickImage(activity, material.decoration, photoArea, buildImagePath(material));
				}
			} else {
				imagePicker = new ImagePicker(this);
	        	imagePicker.pickImage(activity, 0, 0, buildImagePath(material));
			}
		}
	}
	
	private String buildImagePath(Material material)
	{
		String cropDir = null;
		if (synthHelper != null)
			cropDir = synthHelper.getEditDir();
		else
			cropDir = StorageDirs.getInstance().getCropDir();
		// The current time in the hash gives each crop a new file name, so picking twice for the
		// same material never overwrites the first result.
		return cropDir + HashUtil.hash(material.source + material.edit_ref + System.currentTimeMillis()) + ".jpg";
	}

	@Override
	public void onEditImage(ImageMaterial material, int position) {
		if (replacingImage)
			return;
		if (material != null && StringUtils.isNotEmpty(material.mDesImgPath))
		{
			replacingImage = true;
			// 编辑图片
			currentImageMaterial = material;
			currentMaterialIndex = position;
			if (synthHelper != null && synthHelper.poiData != null && synthHelper.poiData.poiMap != null)
			{
				if (synthHelper.poiData.poiMap.containsKey(material.poi_data)) {
					Poi_data.Poi photoArea = synthHelper.poiData.poiMap.get(material.poi_data);
					// Reuses the picker that onAddImage created and crops from the original image,
					// not from the cropped one.
					photoPicker.cropImage(activity, material.decoration, photoArea, material.mSrcImgPath, buildImagePath(material));
				}
			} else {
				imagePicker.cropImage(activity, 0, 0, material.mSrcImgPath, buildImagePath(material));
			}
		}
	}

	@Override
	public void onDeleteImage(ImageMaterial material, int position) {
		if (material != null && StringUtils.isNotEmpty(material.mDesImgPath))
		{
			// Clearing mDesImgPath is what makes countModifiedMaterials stop counting this image.
			material.mDesImgPath = null;
			material.replaced_img = null;
			if (adapter!=null)
				notifyItemChanged(position);
		}
	}

	@Override
	public void onTextClick(TextMaterial textMaterial, int position)
	{
		if (textMaterial == null || template == null)
			return;
		if (StringUtils.isNotEmpty(textMaterial.mDesReplaceable))
		{
			String oldOne = textMaterial.mDesReplaceable;
			textMaterial.mDesReplaceable = TextCleaner.clean(textMaterial.mDesReplaceable);
			textMaterial.destinate = TextCleaner.clean(textMaterial.destinate);
			if (StringUtils.isEmpty(textMaterial.mDesReplaceable))
				textMaterial.destinate = null;
			if (textMaterial.mDesReplaceable != null && !textMaterial.mDesReplaceable.equals(oldOne))
				notifyItemChanged(position);
		}
		// Shows the tip only for a string that has characters yet is still counted empty by
		// StringUtils.isEmpty.
		if (textMaterial.mDesReplaceable!=null && 
				StringUtils.isEmpty(textMaterial.mDesReplaceable) &&
				textMaterial.mDesReplaceable.length() > 0)
		{
			showToastRes(R.string.video_create_emptytext_tip);
			return;
		}
		stopOrHideLoading();
		// The previous and new positions are kept so both rows can be redrawn once playback
		// switches.
		lastMaterialIndex = currentMaterialIndex;
		currentMaterialIndex = position;
		
	    synthInfo = new SynthInfo();
	    synthInfo.speaker_no = textMaterial.anchor;
	    // The replacement text is spoken when it is set; otherwise the template's original text
	    // is.
	    synthInfo.speaking_text = StringUtils.isNotEmpty(textMaterial.destinate) ? textMaterial.destinate : textMaterial.original;
	    synthInfo.speaking_rate = String.valueOf(textMaterial.speed);
	    synthInfo.speaking_volumn = String.valueOf(textMaterial.volumn);
	    
	    // The server list comes from memory, then from the permanent cache, then from a network
	    // request whose reply plays synthInfo in onSynthServerResult.
	    if (serverConfig == null || serverConfig.size() <= 0)
	        serverConfig = CacheForEverHelper.getAppSynthServer();
    	
	    if (serverConfig == null || serverConfig.size() <= 0)
	    	requestServerConfig(null);
	    else
	    {
	    	if (playSynthesis(synthInfo))
	    	{
		    	adapter.setPlayingPosition(currentMaterialIndex);
				adapter.setPlayingItem(currentPlayable);
				notifyItemChanged(lastMaterialIndex);
				notifyItemChanged(currentMaterialIndex);
	    	}
	    }
	}
	
	/**
	 * Returns true when a new item starts playing, and false when there is no player service or
	 * the tap stopped the same item.
	 */
	private boolean playSynthesis(SynthInfo info)
	{
		// 获取合成服务器地址
	    String serverUrl = resolveServerUrl(info.speaker_no);
		
		PlayerService ps = PlayerServiceHelper.getPlayerService();
		if (ps != null)
		{
			// The cache file is keyed by text, speaker, rate and pitch. A non-empty file is played
			// locally; otherwise the text is synthesized over the network.
			String tempPath = CreateWorkPresenter.buildCacheFilePath(
	        		info.speaking_text, 
	        		info.speaker_no,
	        		info.speaking_rate,
	    			info.default_pitch);
	    	
	    	File file = new File(tempPath);
		    boolean cached = file.exists() && file.length() > 0;
	        ArrayList<LrcItem> lrcItems = new ArrayList<LrcItem>();
	        LrcItem lrcItem = new LrcItem();
	        lrcItem.mSynthText = info.speaking_text;
	        lrcItems.add(lrcItem);
	        TtsItem ttsItem = null;
	        if (cached)
	        {
	        	ttsItem = new LocalTtsItem(tempPath, activity, info.mBgMusicUrl, null, null);
	        }
	        else
	        {
	            ttsItem = new NetTtsItem(serverUrl, activity, info.mBgMusicUrl, null, null);
	            ((NetTtsItem)ttsItem).setLrcItems(lrcItems);
	            SynthCallback callback = new SynthCallback(activity);
	            callback.setInfo(info);
	            ((NetTtsItem)ttsItem).setStreamSource(callback);
	        }
            
	        MusicPlayer.PlayState state = ps.getState();
            PlayableItem currentItem = ps.getCurrentItem();
            // A second tap on the item that is opening, preparing or playing stops it instead of
            // starting over.
            if (ttsItem.isSameAs(currentItem) &&
            		currentPlayable != null && currentPlayable.isSameAs(currentItem) && 
            		(state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE || state == MusicPlayer.PlayState.PLAYING))
            {
            	// 再次点击正在播放的项时停止
            	ps.stopAndClear();
            	return false;
            }
            
            // Streamed audio is written to the .tmp path and renamed to the cache path only on
            // streamdata_end, so an interrupted stream never passes the cached check above.
            if (!cached) // 将合成结果写入file
	        {
        		tempAudioPath = tempPath;
        		tempAudioPathTmp = tempAudioPath + ".tmp";
        		// 删除tmp文件
        		File tempFile = new File(tempAudioPathTmp);
        		if (tempFile.exists())
        			tempFile.delete();
	        	// 路径映射
            	ttsItem.setUrl(tempAudioPathTmp);
	        }
		    
		    currentPlayable = ttsItem;
		    ps.play(currentPlayable);
		    return true;
		}
		return false;
	}
	
	private String resolveServerUrl(String speakerNo) {
		String serverUrl = null;
	    if (StringUtils.isNotEmpty(speakerNo))
	    {
		    if (serverConfig == null || serverConfig.size() <= 0)
		        serverConfig = CacheForEverHelper.getAppSynthServer();
	    	if (serverConfig != null && serverConfig.size() > 0)
	    		serverUrl = serverConfig.getServer(speakerNo);
	    }
	    // Falls back to the default server string for an empty speaker or one the config does not
	    // map.
	    if (StringUtils.isEmpty(serverUrl))
    		serverUrl = activity.getString(R.string.default_synth_serverurl);
		return serverUrl;
	}
	
	private void requestServerConfig(String specialUrl)
    {
		cancelServerRequest();
    	serverRequest = new AppCfgSynthServerRequest(this, specialUrl);
    	serverRequest.send(activity);
    	showDialog(-1, true, 3);
    }
	
	private void cancelServerRequest()
    {
    	if (serverRequest != null)
    	{
    		serverRequest.cancel();
    		serverRequest = null;
    	}
    }
	
	private boolean shouldShowWatermark()
	{
		// watermark_type "0" never shows the watermark, "3" always does, "1" only for free and "2"
		// only for paid templates. Any other value, or missing prices or template, gives none. For
		// example, type "1" with a paid price gives false.
		if (priceResult != null && template != null)
		{
			// 不展示水印
			if ("0".equals(template.watermark_type))
				return false;
			// 展示水印
			if ("3".equals(template.watermark_type))
				return true;
			// 免费展示
			if (priceResult.isFree() && "1".equals(template.watermark_type))
				return true;
			// 收费展示
			if (!priceResult.isFree() && "2".equals(template.watermark_type))
				return true;
		}
		return false;
	}
	
	@Override
	public void onMaterialImageClick(Material material, SimpleDraweeView zoomView) {
		if (material == null || !StringUtils.isNotEmpty(material.edit_ref) || zoomView == null)
			return;
		if (frescoHelper == null)
			frescoHelper = new FrescoHelper();
		// The zoom view is created once and spans the root layout on black; it stays hidden until
		// FrescoHelper shows it.
		if (this.zoomImageView == null)
		{
			// 初始化承载容器
			this.zoomImageView = (SimpleDraweeView) LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.zoom_image_view, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.addView(this.zoomImageView, lp);
			this.zoomImageView.setBackgroundColor(0xff000000);
			this.zoomImageView.setVisibility(View.GONE);
		}
		// The zoom starts from the image URI stored in the row view's tag; without one, the url is
		// null.
		Uri uri = (Uri)zoomView.getTag(R.id.ic__uri);
		String url = uri != null ? uri.toString() : null;
		frescoHelper.showZoom(rootLayout, zoomView, zoomImageView, url, material.edit_ref, true);
	}

	@Override
	public void onImageReady(Bitmap bitmap, String oriPath, String cropPath) {
		if (currentImageMaterial != null)
		{
			// The original is kept for later re-crops in onEditImage, and the crop becomes the
			// result.
			currentImageMaterial.mSrcImgPath = oriPath;
			currentImageMaterial.mDesImgPath = cropPath;
			currentImageMaterial.replaced_img = null;
			if (adapter != null)
				notifyItemChanged(currentMaterialIndex);
		}
	}
	
	private void notifyItemChanged(int position) {
		// XRecyclerView puts header rows before the data, so the position is shifted by their
		// count. Negative positions, such as the initial -1, are ignored.
		if (adapter != null && position >= 0)
			adapter.notifyItemChanged(position + listView.getHeadersCount());
	}
	
	@Override
	protected boolean onBackPressed()
	{
		// 首先处理放大的图片
		if (hideZoomView())
			return true;
		else if (videoConfig!=null && countModifiedMaterials(videoConfig.materials) > 0)
		{
			ConfirmDialog dialog = new ConfirmDialog(activity, "确认退出编辑？", "", "确认", "暂不退出", false);
			dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				
				@Override
				public void onCancel() {
				}
				
				@Override
				public void onConfirm() {
					activity.finish();
					pauseMusic();
				}
			});
			dialog.show();
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * Counts text materials whose hasModify is true and image materials with a cropped path; other
	 * types and null entries add nothing. For example, one edited text and one replaced image give
	 * 2.
	 */
	public static int countModifiedMaterials(List<Material> materials)
	{
		int count = 0;
		if (materials!=null && !materials.isEmpty())
		{
			int size = materials.size();
			for (int i=0; i<size; ++i)
			{
				Material m = materials.get(i);
				if (m instanceof TextMaterial)
				{
					TextMaterial tm = (TextMaterial)m;
					if (tm.hasModify())
						++count;
				}
				else if (m instanceof ImageMaterial)
				{
					ImageMaterial im = (ImageMaterial)m;
					if (StringUtils.isNotEmpty(im.mDesImgPath))
						++count;
				}
			}
		}
		return count;
	}
	
	public boolean hideZoomView() {
		// Only when FrescoHelper's zoom state is 0 is the image zoomed out and the back press
		// consumed.
		if (frescoHelper!=null && frescoHelper.getZoomState() == 0) {
			frescoHelper.zoomOut();
			return true;
		}
		return false;
	}

	/************** 合成回调 ****************/

	@Override
	public void onSuccess(String path)
	{
		// A pending cancel prompt is closed because synthesis has already finished; an empty path
		// opens nothing.
		if (confirmDialog != null)
			confirmDialog.dismiss();
		if (StringUtils.isNotEmpty(path))
			onSynthComplete(path);
	}
	
	@Override
	public void onError()
	{
		// Dismisses the progress dialog in code, so its listener skips the cancel prompt, then
		// reports the failure.
		dismissSynthDialog();
		showToast("合成失败");
		
	}
	
	@Override
	public void onProgress(int progress)
	{
		if (synthDialog != null)
			synthDialog.setProgress(progress);
	}
	
	// 播放状态监听 /////////////////////////////////////////////////////////////////
	private class PlayerStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action=intent.getAction();
			PlayerService ps = PlayerServiceHelper.getPlayerService();
			if (action==null || ps==null)
				return;
			
			PlayableItem item = ps.getCurrentItem();
			// Events for any item other than currentPlayable, compared by identity, clear the
			// highlighted row instead.
			if (currentPlayable == null || item == null || item != currentPlayable)
			{
				clearCurrentPlayable();
				return;
			}
			
			if ("com.iflytek.somusicbeta.playstatechanged".equals(action))
			{
				MusicPlayer.PlayState playstate = Enum.valueOf(MusicPlayer.PlayState.class, intent.getStringExtra("playstate"));
				if (playstate == null)
					clearCurrentPlayable();
				else
				{
					switch (playstate)
					{
					// Only PLAYING redraws the row; other states leave it as it is.
					case PLAYING: // 播放中状态
						refreshCurrentItem();
						break;
					default:
						break;
					}
				}
			}
			else if ("com.iflytek.somusicbeta.buffering".equals(action))
			{
			}
			else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action))
			{
				clearCurrentPlayable();
			}
			else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action))
			{
			}
			else if ("com.iflytek.somusicbeta.playbackerror".equals(action))
			{
				onPlaybackError();
			}
			else if ("com.iflytek.somusicbeta.volchenged".equals(action))
			{
				// 音量调节
				intent.getIntExtra("volumevalue", 0);
			}
			else if ("com.iflytek.somusicbeta.playbackprepare".equals(action))
			{
			}
			else if ("com.iflytek.woting.phone".equals(action))
			{
			}
			else if ("com.iflytek.somusicbeta.streamdata_end".equals(action))
			{
				// 网络合成结束了, 记录合成结果文件
				if (tempAudioPath!=null && tempAudioPathTmp!=null)
	    		{
	    			File file = new File(tempAudioPath);
	    			if (file.exists())
	    				file.delete();
	    			File file2 = new File(tempAudioPathTmp);
	    			if (file2.exists())
	    				file2.renameTo(file);
	    			tempAudioPath = null;
	    			tempAudioPathTmp = null;
	    		}
			}
		}
	}
	
	private void registerPlayerReceiver()
	{
		playerReceiver = new PlayerStateReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.iflytek.somusicbeta.playstatechanged");
	    filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
	    filter.addAction("com.iflytek.somusicbeta.playbackerror");
	    filter.addAction("com.iflytek.somusicbeta.volchenged");
	    filter.addAction("com.iflytek.somusicbeta.buffering");
	    filter.addAction("com.iflytek.somusicbeta.playbackprepare");
	    filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
	    filter.addAction("com.iflytek.woting.phone");
	    filter.addAction("com.iflytek.somusicbeta.streamdata_end");
	    filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
	    filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
	    // Registered with LocalBroadcastManager, so only broadcasts sent inside this app arrive.
	    LocalBroadcastManager.getInstance(activity).registerReceiver(playerReceiver, filter);
	}
	
	private void unregisterPlayerReceiver()
	{
		if (playerReceiver != null)
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(playerReceiver);
	}
	
	private void clearCurrentPlayable()
	{
		if (adapter != null)
		{
			adapter.setPlayingItem((PlayableItem)null);
			notifyItemChanged(currentMaterialIndex);
		}
	}
	
	private void refreshCurrentItem()
	{
		if (adapter != null)
			notifyItemChanged(currentMaterialIndex);
	}
	
	@Override
	public void getSdkVersion()
	{
		setCreateButtonState(true);
	}
	
	@Override
	public void onScreenOn()
	{
		// Runs the generate click again.
		onGenerateClick();
	}
	
	@Override
	public void onDownloadProgress(long downloadedSize, long totalSize)
	{
		// Maps this download onto the lower half of the bar: 80% shows as 40%.
		int progress = (int) (downloadedSize * 100 / totalSize)/2;
		progressBar2.setProgress(progress);
		createBtn.setTextColor(activity.getResources().getColor(R.color.highlight_client_color));
		String content = String.format(activity.getString(R.string.videotmp_download_progress), progress);
		createBtn.setText(content+"%");
	}

	@Override
	public void stopPlayback()
	{
		setCreateButtonState(false);
		// Resets the button and reports that the ttf file download failed.
		showToast("ttf文件下载失败");
	}

	private void onPlaybackError() {
		if (adapter != null)
		{
			adapter.setPlayingItem((PlayableItem)null);
			notifyItemChanged(currentMaterialIndex);
		}
		ToastUtil.show(activity, activity.getString(R.string.playback_error));
	}

	@Override
	public void onDestroyController()
	{
		super.onDestroyController();
		// Cancels the package download, stops player broadcasts and destroys the synthesis helper.
		cancelDownload();
		unregisterPlayerReceiver();
		if (synthHelper!=null)
		{
			synthHelper.destroy();
			synthHelper = null;
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		super.onPrepared(mp);
		// Passes the video length to synthHelper once the player is ready, for the case where the
		// package loaded before playback.
		if (synthHelper!=null)
			synthHelper.setVideoDuration(getVideoDuration());
	}
}
