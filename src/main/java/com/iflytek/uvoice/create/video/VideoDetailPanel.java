/*
 * Shows a video template's details and its editable materials, and runs the flow from editing to
 * creating a video. Details are first read from a cache on a background runnable and posted to the
 * handler as message 1501, then refreshed from the network; that response is cached, and message
 * 1502 rebuilds the list. Tapping a text material synthesizes its text through the player service,
 * and a local broadcast receiver keeps the list's playing state in step and renames a finished
 * stream cache file. Pressing create filters the texts, sends them for a sensitive-word audit,
 * requires login, uploads images and fetches prices, then either saves at once when there is a
 * single free price or opens the create screen. onResult matches responses to the request fields
 * by identity, so each field must be replaced or cleared whenever a new request starts.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.FormatUtils;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.commonbizhelper.fresco.ZoomImageHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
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
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.ImageMaterialUploader;
import com.iflytek.uvoice.helper.ImagePicker;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.SensitiveWordHelper;
import com.iflytek.uvoice.helper.SynthStreamSource;
import com.iflytek.uvoice.http.request.VideoPriceListRequest;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.request.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.VideoDetailBase;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.share.VideoShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.iflytek.uvoice.user.SmsLoginFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频模板详情，显示模板信息与模板素材
 */
public class VideoDetailPanel extends VideoDetailBase implements ResultCallback,
		VideoCreateAdapter.MaterialActionListener, VideoWorkSaver.SaveListener,
		ImageMaterialUploader.ImageUploadListener, ImagePicker.CropCallback, SensitiveWordHelper.HttpResultListener {
	/**
	 * When false, setFullScreen sends no detail request, so only the cached or passed-in template
	 * is shown.
	 */
	private boolean autoLoadEnabled = true;
	/**
	 * Uploader created in checkLoginAndSubmit; cancelling a loading dialog of type 3 cancels it
	 * and clears this field.
	 */
	private ImageMaterialUploader materialSubmitter;
	//模板素材列表
	private VideoCreateAdapter adapter;
	private LinearLayoutManager layoutManager;
	private XRecyclerView recyclerView;
	private View lineView;
	//生成按钮
	private TextView createButton;
	/**
	 * Compared by reference in onResult; releaseResources cancels and nulls it before a new
	 * request, so only the latest response is handled.
	 */
	private VideoTemplateDetailRequest templateRequest;
	/**
	 * Written on the cache worker thread in onContentReady and by the network result, then read by
	 * the handler for message 1501.
	 */
	private Video_template_detailResult templateResult;
	//文本替换敏感字检测
	private SensitiveWordHelper textAuditHelper;
	/**
	 * Pending price list request, matched by reference in onResult and cancelled by
	 * cancelPriceRequest.
	 */
	private VideoPriceListRequest priceRequest;
	/**
	 * Replaced by the cached or fetched detail; its materials list is edited in place by
	 * updateMaterials and normalizeTextMaterials.
	 */
	private VideoTemplate template;
	private Tag videoTag;
	//播放状态广播接收器
	private PlaybackReceiver receiver;
	//图片编辑工作类
	private ImagePicker imageEditHelper;
	/**
	 * Material whose image is being picked or cropped; onImageReady writes the resulting paths
	 * into it.
	 */
	private ImageMaterial editingImage;
	//大图查看辅助类
	private ZoomImageHelper zoomHelper;
	//大图展示视图
	private SimpleDraweeView zoomView;
	//大图视图的父容器
	private RelativeLayout container;
	//视频价格列表
	private Video_price_listResult priceList;
	//合成服务器配置
	private App_cfg_synth_serverResult synthServerConfig;
	/**
	 * Pending synth server config request; showPlayIcon cancels and clears it.
	 */
	private AppCfgSynthServerRequest serverConfigRequest;
	//当前和上一个操作的素材下标，用于刷新视图
	private int imageIndex = -1;
	/**
	 * imageIndex from before the latest text tap, so that both the old row and the new playing row
	 * are redrawn.
	 */
	private int previousIndex = -1;
	/**
	 * TTS item this panel last handed to the player; the receiver compares it by reference with
	 * the player's current item.
	 */
	private PlayableItem playingItem;
	//是否提交审核前已经登录
	private boolean preLogin;
	/**
	 * String stored by onSaveSuccess and passed back to continueSave in payAndCreate; it stays
	 * null until the first success.
	 */
	private String inputText;
	//小助手合成的数据信息，包括合成文本、发音人、语速、音量
	private SynthInfo synthInfo;
	//页面暂停时刻
	private long openTime;
	/**
	 * Temporary file the streamed audio is written to; it is set only for network synthesis and
	 * cleared after the rename on streamdata_end.
	 */
	private String tempAudioPath;
	/**
	 * Final cache path that the temp file is renamed to, so a later tap on the same text finds a
	 * local file.
	 */
	private String audioPath;

	/**
	 * Only stores its arguments; the views are built later in createContentView.
	 */
	public VideoDetailPanel(AnimationActivity activity, Tag videoTag, VideoTemplate template, RelativeLayout container,
			boolean autoloadfullvideo) {
		super(activity);
		this.videoTag = videoTag;
		this.template = template;
		this.container = container;
		this.autoLoadEnabled = autoloadfullvideo;
	}

	/**
	 * Registers a new PlaybackReceiver with the local broadcast manager for the player's actions
	 * plus configuration changes; onContentCreated calls it and onDestroyController undoes it
	 * through stopPlayback.
	 */
	private void onScreenOn() {
		// 注册播放广播接收器
		receiver = new PlaybackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.somusicbeta.playstatechanged");
		filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
		filter.addAction("com.iflytek.somusicbeta.playbackerror");
		filter.addAction("com.iflytek.somusicbeta.volchenged");
		filter.addAction("com.iflytek.somusicbeta.buffering");
		filter.addAction("com.iflytek.somusicbeta.playbackprepare");
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction("com.iflytek.woting.phone");
		filter.addAction("com.iflytek.somusicbeta.streamdata_end");
		filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
		filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
	}

	/**
	 * Only unregisters the broadcast receiver; the player service itself is not touched here.
	 */
	private void stopPlayback() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		}
	}

	@Override
	protected View createContentView() {
		// Inflates with the application context and a null parent, so the root's layout params
		// come from whoever attaches the returned view.
		LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
		View view = inflater.inflate(R.layout.videodetail_layout, null);
		createButton = (TextView) view.findViewById(R.id.create_btn);
		createButton.setOnClickListener(this);
		lineView = view.findViewById(R.id.line);
		recyclerView = (XRecyclerView) view.findViewById(R.id.listview);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLoadingMoreEnabled(false);
		recyclerView.c();
		// Material rows sit after the list's header rows, so refreshItemAt adds getHeadersCount to
		// each material index.
		View headerView = createHeaderView(inflater);
		recyclerView.a(headerView);
		// 分隔线左边距为屏幕宽度的三分之一加11dp
		FrameLayout.LayoutParams linell = (FrameLayout.LayoutParams) lineView.getLayoutParams();
		// Example: on a 1080 px wide screen at a density factor of 3, the margin is 360 + 33 = 393
		// px.
		linell.leftMargin = ScreenUtils.getScreenWidth(activity) / 3 + DensityUtils.dpToPx(11f, activity);
		return view;
	}

	@Override
	protected void onContentCreated() {
		super.onContentCreated();
		// The receiver is registered only after the base content setup has finished.
		onScreenOn();
	}

	@Override
	public void onPauseController() {
		super.onPauseController();
		openTime = System.currentTimeMillis();

	}

	@Override
	public void onDestroyController() {
		super.onDestroyController();
		// Without this the receiver would keep calling into the panel after it has been destroyed.
		stopPlayback();
	}

	@Override
	protected void onContentReady() {
		// 从缓存读取模板详情
		CacheForEverHelper.execute(new Runnable() {
			@Override
			public void run() {
				// Null when nothing has been cached for this template id; the passed-in template
				// is then kept.
				templateResult = CacheForEverHelper.getVideoDetail(template.id);
				handler.obtainMessage(1501).sendToTarget();
			}
		});
	}

	@Override
	protected void handleMessage2(Message message) {
		super.handleMessage2(message);
		switch (message.what) {
		case 1501:
			// A cached detail replaces the template passed in, and the title is refreshed to its
			// name.
			if (templateResult != null && templateResult.template != null) {
				template = templateResult.template;
				((BaseTitleActivity) activity).refreshTitle();
			}
			if (template != null) {
				updateMaterials(template.materials);
				unregisterScreenReceiver();
			}
			// With a video URL already known, the clip plays at once and the details are refreshed
			// without a loading dialog; otherwise the dialog stays up while waiting.
			if (registerScreenReceiver()) {
				// 播放视频
				startVideo(template.video_url);
				setFullScreen(false);
			} else {
				setFullScreen(true);
			}
			break;
		case 1502:
			// Posted 100 ms after a successful detail response so the list is rebuilt from the
			// fresh materials.
			if (template != null) {
				// 刷新素材列表
				updateMaterials(template.materials);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True only when a template with a non-empty video URL exists; the result handlers use it to
	 * stay silent about network errors while something playable is already shown.
	 */
	private boolean registerScreenReceiver() {
		return template != null && StringUtils.isNotEmpty(template.video_url);
	}

	/**
	 * Removes materials that share a non-empty source, moving each removed one into
	 * template.mSameMaterials, which is cleared first so repeated calls don't pile up. The list is
	 * edited in place. When the earlier copy has type 3 it is kept and every later copy is dropped;
	 * otherwise the earlier copy is dropped and k steps back to recheck the element that slid into
	 * its slot. Example: sources [A, B, A] with A not type 3 gives [B, A]; with the first A of
	 * type 3 it gives [A, B].
	 */
	private void updateMaterials(List<Material> materials) {
		if (materials != null && !materials.isEmpty()) {
			// Cleared first so that rebuilding from the same template doesn't keep stale
			// duplicates.
			if (template.mSameMaterials != null) {
				template.mSameMaterials.clear();
			}
			// 去除重复的素材
			for (int k = 0; k < materials.size(); k++) {
				Material material = materials.get(k);
				// 仅处理有来源的素材
				if (StringUtils.isNotEmpty(material.source)) {
					for (int j = k + 1; j < materials.size(); j++) {
						Material material2 = materials.get(j);
						if (material.source.equals(material2.source)) {
							if (template.mSameMaterials == null) {
								template.mSameMaterials = new ArrayList<Material>();
							}
							if (material.type == 3) {
								template.mSameMaterials.add(material2);
								materials.remove(material2);
								// The removal shifts later elements left by one, so j steps back
								// to test the element now in its slot.
								j--;
								continue;
							} else {
								template.mSameMaterials.add(material);
								materials.remove(material);
								k--;
							}
							// Dropping the earlier copy ends the scan for this outer element.
							break;
						}
					}
				}
			}
		}
		// The adapter is created and bound once; later calls only swap its list, including an
		// empty or null one.
		if (adapter == null) {
			adapter = new VideoCreateAdapter(activity, materials, this, false);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setMaterials(materials);
		}
	}

	/**
	 * 刷新模板信息：价格、使用次数、生成按钮和封面
	 */
	private void unregisterScreenReceiver() {
		// Fills the header with price, use count and cover, and shows the create button and
		// divider only when the template has materials.
		if (template != null) {
			if (StringUtils.isNotEmpty(template.price_desc)) {
				priceText.setText(template.price_desc);
				// The pre-discount price is only set when it differs from the shown price;
				// otherwise the view keeps whatever text it had before.
				if (!template.price_desc.equals(template.price_desc_prediscount)) {
					sourcePriceText.setText(template.price_desc_prediscount);
				}
			}
			// The count is formatted by FormatUtils and placed before the fixed suffix, for
			// example "12次 使用" if formatCount returns "12".
			useTimesText.setText(String.format("%s次 使用", FormatUtils.formatCount(template.used_times)));
			if (template.materialsSize() > 0) {
				createButton.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
			} else {
				createButton.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
			}
			loadCover(template.thumb_url);
		} else {
			createButton.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
	}

	@Override
	public CharSequence getTitle() {
		// Falls back to an empty title when no template is set.
		return template != null ? template.name : "";
	}

	/**
	 * 请求模板详情
	 * 
	 * @param showtoast 是否显示加载框
	 */
	private void setFullScreen(boolean showtoast) {
		// Skipped entirely when auto loading is off or there is no template; any earlier detail
		// request is cancelled first.
		if (template != null && autoLoadEnabled) {
			releaseResources();
			templateRequest = new VideoTemplateDetailRequest(this, template.id);
			templateRequest.start(activity);
			if (showtoast) {
				// Dialog type 1 is the type onCancel maps to cancelling this request.
				showLoadingDialog(-1, true, 1);
			}
		}
	}

	private void releaseResources() {
		if (templateRequest != null) {
			templateRequest.cancel();
			templateRequest = null;
		}
	}

	/**
	 * Status 1 is reported as a network exception and status 2 as a timeout; any other status
	 * carries a parsed result.
	 */
	private void onTemplateResult(BaseHttpResult baseResult, int status) {
		dismissLoadingDialog();
		if (status == 1) {
			if (!registerScreenReceiver()) {
				showToastRes(R.string.network_exception_retry_later);
			}
		} else if (status == 2) {
			if (!registerScreenReceiver()) {
				showToastRes(R.string.network_timeout);
			}
		} else {
			Video_template_detailResult result = (Video_template_detailResult) baseResult;
			if (result.requestSuccess()) {
				// A successful response without a template changes nothing.
				if (result.template != null) {
					templateResult = result;
					template = templateResult.template;
					// 刷新标题
					((BaseTitleActivity) activity).refreshTitle();
					// 播放视频
					startVideo(template.video_url);
					unregisterScreenReceiver();
					// 缓存模板详情
					CacheForEverHelper.cacheVideoDetail(templateResult, template.id);
					// The list is rebuilt through message 1502 after 100 ms rather than directly
					// here.
					handler.sendEmptyMessageDelayed(1502, 100);
				}
			} else {
				if (!registerScreenReceiver()) {
					showToast(result.getMessage());
				}
			}
		}
	}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
		// The picker is given every result first, since it started the pick or crop activity.
		if (imageEditHelper != null) {
			imageEditHelper.handleResult(requestCode, resultCode, data);
		}
		// Request code 1 is the login started by checkLoginAndSubmit; a successful login restarts
		// the submit flow from the text audit.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// 登录回调继续提交素材
			checkTextBeforeSubmit();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The type is the one passed to showLoadingDialog: 1 is the detail request, 3 the audit
		// and upload stage, and 4 the price list request.
		int type = ((DialogCallback) dialog).getType();
		switch (type) {
		case 1:
			releaseResources();
			break;
		case 3:
			if (textAuditHelper != null) {
				textAuditHelper.cancelRequest();
			}
			if (materialSubmitter != null) {
				materialSubmitter.cancel();
				materialSubmitter = null;
			}
			// The price request may have been started from onAllUploaded while the type 3 dialog
			// was still open, so it is cancelled too.
			cancelPriceRequest();
			break;
		case 4:
			cancelPriceRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDialogButton(DialogCallback fromview, int command) {
		super.onDialogButton(fromview, command);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Only the create button is handled here; every other click is left to the base class.
		if (view == createButton) {
			onCreateClick();
		}
	}

	/**
	 * Returns true only when the user has bound a phone; otherwise it opens the SMS login fragment
	 * with fromtype 10 and returns false, so the caller must retry afterwards.
	 */
	private boolean loadAndPlay() {
		boolean ready = false;
		// 检查是否已经绑定手机
		if (UserSession.getInstance().isBindPhone()) {
			ready = true;
		} else {
			Intent intent = new Intent(activity, BaseTitleFragmentActivity.class);
			intent.putExtra("fragment_class_name", SmsLoginFragment.class.getName());
			intent.putExtra("fromtype", 10);
			activity.startActivity(intent);
		}
		return ready;
	}

	@Override
	public void onShareClick() {
		// Sharing needs login first, then a bound phone, then a template to describe.
		if (!UserSession.getInstance().isLoggedIn()) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("fromtype", 12);
			activity.startActivity(intent);
		} else if (loadAndPlay()) {
			if (template != null) {
				VideoShareDialog shareDialog = new VideoShareDialog(activity, template.thumb_url, template.name,
						template.description, template.id, template.video_url, 6, 6);
				shareDialog.show();
			}

		}
	}

	@Override
	public void onPlayerMissing() {
		// Requests the details again, this time with a loading dialog.
		setFullScreen(true);
	}

	@Override
	public void onPlaybackStarted() {
		super.onPlaybackStarted();
	}

	@Override
	public void onPlaybackPaused() {
		super.onPlaybackPaused();
	}

	@Override
	public void onResult(BaseHttpResult baseResult, int status) {
		// Responses from requests that were cancelled or replaced match none of the fields and are
		// dropped.
		if (baseResult == null) {
			return;
		}
		if (baseResult.getHttpRequest() == templateRequest) {
			onTemplateResult(baseResult, status);
		} else if (baseResult.getHttpRequest() == serverConfigRequest) {
			onServerConfigResult(baseResult, status);
		} else if (baseResult.getHttpRequest() == priceRequest) {
			onPriceResult((Video_price_listResult) baseResult, status);
		}
	}

	@Override
	public void onAddImage(ImageMaterial material, int index) {
		// Stores the material and index so that onImageReady knows which material and which row
		// the picked image belongs to.
		if (material != null) {
			editingImage = material;
			imageIndex = index;
			imageEditHelper = new ImagePicker(this);
			// 图片比例为：width/height
			imageEditHelper.pickImage(activity, material.width, material.height, buildImagePath(material));
		}
	}

	/**
	 * The current time is part of the hashed input, so each pick or crop writes to a new file in
	 * the crop directory even for the same material.
	 */
	private String buildImagePath(Material material) {
		return StorageDirs.getInstance().getCropDir() + Md5Utils.md5(material.source + material.edit_ref + System.currentTimeMillis()) + ".jpg";
	}

	@Override
	public void onEditImage(ImageMaterial material, int index) {
		// Editing needs an existing result image; the crop starts again from the stored source
		// path.
		if (material != null && StringUtils.isNotEmpty(material.mDesImgPath)) {
			editingImage = material;
			imageIndex = index;
			imageEditHelper = new ImagePicker(this);
			// 图片比例为：width/height
			imageEditHelper.cropImage(activity, material.width, material.height, material.mSrcImgPath, buildImagePath(material));
		}
	}

	@Override
	public void onDeleteImage(ImageMaterial material, int index) {
		// Clears both the local result path and the uploaded URL, then redraws that row.
		if (material != null && StringUtils.isNotEmpty(material.mDesImgPath)) {
			material.mDesImgPath = null;
			material.replaced_img = null;
			if (adapter != null) {
				refreshItemAt(index);
			}
		}
	}

	/**
	 * 点击以后，进行文本替换，并合成对应的声音
	 */
	@Override
	public void onTextClick(TextMaterial material, int index) {
		// The text is filtered first, and the row is redrawn only when filtering changed the
		// replacement text.
		if (material != null && template != null) {
			if (StringUtils.isNotEmpty(material.mDesReplaceable)) {
				String mDesReplaceable = material.mDesReplaceable;
				material.mDesReplaceable = filterText(material.mDesReplaceable);
				material.destinate = filterText(material.destinate);
				if (StringUtils.isEmpty(material.mDesReplaceable)) {
					material.destinate = null;
				}
				if (material.mDesReplaceable != null && !material.mDesReplaceable.equals(mDesReplaceable)) {
					refreshItemAt(index);
				}
			}
			if (material.mDesReplaceable != null && StringUtils.isEmpty(material.mDesReplaceable)
					&& material.mDesReplaceable.length() > 0) {
				showToastRes(R.string.video_create_emptytext_tip);
			} else {
				stopOrHideLoading();
				// 小助手合成语音
				previousIndex = imageIndex;
				imageIndex = index;
				// 合成文本、发音人、语速、音量四个参数
				synthInfo = new SynthInfo();
				//发音人
				synthInfo.speaker_no = template.speaker_no;
				if (StringUtils.isNotEmpty(material.destinate)) {
					synthInfo.speaking_text = material.destinate;
				} else {
					// Without a replacement, the material's original text is spoken.
					synthInfo.speaking_text = material.original;
				}
				synthInfo.speaking_rate = "0";
				synthInfo.speaking_volumn = "0";
				// 获取发音人对应的合成引擎配置
				if (synthServerConfig == null || synthServerConfig.size() <= 0) {
					synthServerConfig = CacheForEverHelper.getAppSynthServer();
				}
				if (synthServerConfig == null || synthServerConfig.size() <= 0) {
					requestServerConfig(null);
				} else {
					// True means new playback started; false means the same item was stopped or no
					// player service exists, and the rows are left as they are.
					if (playSynthesized(synthInfo)) {
						adapter.setPlayingPosition(index);
						adapter.setPlayingItem(playingItem);
						refreshItemAt(previousIndex);
						refreshItemAt(imageIndex);
					}
				}
			}
		}
	}

	@Override
	public void onMaterialImageClick(final Material material, SimpleDraweeView imageView) {
		// Zoom is offered only for materials with an edit_ref and a real image view.
		if (material != null && StringUtils.isNotEmpty(material.edit_ref) && imageView != null) {
			if (zoomHelper == null) {
				zoomHelper = new ZoomImageHelper();
			}
			if (zoomView == null) {
				// The zoom view is created once, added to the container at full size on a black
				// background, and kept hidden until the helper shows it.
				zoomView = (SimpleDraweeView) LayoutInflater.from(UVoiceApplication.getInstance()).inflate(
						R.layout.zoom_image_view, null);
				RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(-1, -1);
				container.addView(zoomView, rll);
				zoomView.setBackgroundColor(Color.BLACK);
				zoomView.setVisibility(View.GONE);
			}
			// The URI tagged on the thumbnail, when present, is passed as an already loaded
			// preview URL.
			Uri uri = (Uri) imageView.getTag(R.id.ic__uri);
			String url = null;
			if (uri != null) {
				url = uri.toString();
			}
			zoomHelper.show(container, imageView, zoomView, url, material.edit_ref);
		}
	}

	/**
	 * Hides the zoomed image when the helper reports state 0 and returns true so that
	 * onBackPressed consumes the key.
	 */
	public boolean getSdkVersion() {
		if (zoomHelper != null && zoomHelper.getState() == 0) {
			zoomHelper.hide();
			return true;
		}
		return false;
	}

	/**
	 * Builds a TTS item for synthInfo and either starts it or, when it is already playing, stops
	 * it; it returns true only when playback was started.
	 */
	private boolean playSynthesized(SynthInfo synthInfo) {
		boolean ret = false;
		String serverUrl = resolveServerUrl(synthInfo.speaker_no);
		PlayerService service = PlayerServiceHelper.getPlayerService();
		if (service != null) {
			// The cache path is derived from text, speaker, rate and pitch, so the same settings
			// map to the same file.
			String audioPath = CreateWorkPresenter.buildCacheFilePath(synthInfo.speaking_text, synthInfo.speaker_no,
					synthInfo.speaking_rate, synthInfo.default_pitch);
			File audioFile = new File(audioPath);
			boolean isLocalMusic = false;
			ArrayList<LrcItem> lrcList = new ArrayList<LrcItem>();
			LrcItem lrcItem = new LrcItem();
			lrcItem.mSynthText = synthInfo.speaking_text;
			lrcList.add(lrcItem);
			TtsItem ttsItem;
			// An existing non-empty cache file is played locally; otherwise the text is streamed
			// from the resolved server with a single lyric line.
			if (audioFile.exists() && audioFile.length() > 0) {
				isLocalMusic = true;
				// 播放本地缓存的音频
				ttsItem = new LocalTtsItem(audioPath, activity, synthInfo.mBgMusicUrl,
						null, null);
			} else {
				// 创建网络合成对象
				ttsItem = new NetTtsItem(serverUrl, activity, synthInfo.mBgMusicUrl, null, null);
				// 设置歌词
				((NetTtsItem) ttsItem).setLrcItems(lrcList);
				SynthStreamSource synthSource = new SynthStreamSource(activity);
				// 流式合成的参数，包括合成文本等
				synthSource.setSynthInfo(synthInfo);
				((NetTtsItem) ttsItem).setStreamSource(synthSource);
			}
			MusicPlayer.PlayState state = service.getState();
			PlayableItem nowItem = service.getCurrentItem();
			// A second tap on the item that is already opening, preparing or playing stops it,
			// which makes the text row act as a toggle.
			if (ttsItem.isSameAs(nowItem)
					&& playingItem != null
					&& playingItem.isSameAs(nowItem)
					&& (state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE
							|| state == MusicPlayer.PlayState.PLAYING)) {
				service.stopAndClear();
				ret = false;
			} else {
				if (!isLocalMusic) {
					// 缓存一下音频，方便下次点击直接播放
					this.audioPath = audioPath;
					// Example: a cache path P streams into P.tmp; any stale temp file is deleted
					// first, and the receiver renames it to P on streamdata_end.
					tempAudioPath = audioPath + ".tmp";
					File tempFile = new File(tempAudioPath);
					if (tempFile.exists()) {
						tempFile.delete();
					}
					ttsItem.setUrl(tempAudioPath);
				}
				playingItem = ttsItem;
				service.play(playingItem);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Looks up the speaker's server in the config, loading it from the cache when it is missing;
	 * an empty speaker or no match falls back to the default server string resource.
	 */
	private String resolveServerUrl(String speakerno) {
		String serverUrl = null;
		if (StringUtils.isNotEmpty(speakerno)) {
			// 获取发音人对应的合成引擎配置
			if (synthServerConfig == null || synthServerConfig.size() <= 0) {
				synthServerConfig = CacheForEverHelper.getAppSynthServer();
			}
			if (synthServerConfig != null && synthServerConfig.size() > 0) {
				serverUrl = synthServerConfig.getServer(speakerno);
			}
		}
		if (StringUtils.isEmpty(serverUrl)) {
			serverUrl = activity.getString(R.string.default_synth_serverurl);
		}
		return serverUrl;
	}

	/**
	 * Cancels any pending config request, starts a new one and shows a loading dialog of type 2.
	 */
	private void requestServerConfig(String speakerno) {
		showPlayIcon();
		serverConfigRequest = new AppCfgSynthServerRequest(this, speakerno);
		serverConfigRequest.start(activity);
		showLoadingDialog(-1, true, 2);
	}

	/**
	 * Cancels and clears the pending server config request, so that a late response no longer
	 * matches in onResult.
	 */
	private void showPlayIcon() {
		if (serverConfigRequest != null) {
			serverConfigRequest.cancel();
			serverConfigRequest = null;
		}
	}

	private void onServerConfigResult(BaseHttpResult baseResult, int status) {
		dismissLoadingDialog();
		// The request field is cleared before handling, so a second callback for it is ignored.
		showPlayIcon();
		if (status == 1) {
			showToastRes(R.string.network_exception_retry_later);
		} else if (status == 2) {
			showToastRes(R.string.network_timeout);
		} else {
			App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) baseResult;
			if (result.requestSuccess()) {
				// 缓存合成服务器配置
				CacheForEverHelper.cacheAppSynthServer(result);
				synthServerConfig = result;
				// Resumes the synthesis that was waiting for the config, using the index stored by
				// onTextClick.
				if (playSynthesized(synthInfo)) {
					adapter.setPlayingPosition(imageIndex);
					adapter.setPlayingItem(playingItem);
					refreshItemAt(previousIndex);
					refreshItemAt(imageIndex);
				}
			} else {
				showToast(result.getMessage());
			}
		}
	}

	/**
	 * 播放结束或已切换到其他内容时，清除素材的播放状态
	 */
	private void adjustVideoAspect() {
		if (adapter != null) {
			adapter.setPlayingItem(null);
			refreshItemAt(imageIndex);
		}
	}

	/**
	 * Redraws the playing row when the player reports PLAYING for this panel's item.
	 */
	private void onPlaybackStarted2() {
		if (adapter != null) {
			refreshItemAt(imageIndex);
		}
	}

	/**
	 * Clears the playing mark and shows a playback error toast.
	 */
	private void onPlaybackFailed() {
		if (adapter != null) {
			adapter.setPlayingItem(null);
			refreshItemAt(imageIndex);
		}
		ToastUtil.showToast(activity, activity.getString(R.string.playback_error));
	}

	@Override
	public void onUploadSuccess(String fileidentifier, String burl) {

	}

	@Override
	public void onUploadFailed() {

	}

	@Override
	public void onAllUploaded() {
		// When prices are already known it goes straight on; otherwise it fetches them without a
		// new dialog, and onPriceResult later dismisses the one opened for the upload.
		if (priceList != null && priceList.size() > 0) {
			dismissLoadingDialog();
			navigateToCreate();
		} else {
			setTitleBarVisible(false);
		}
	}

	@Override
	public void onUploadFailed2() {
		dismissLoadingDialog();
	}

	@Override
	public void onSaveFailed() {
		// Closes the dialog that payAndCreate opened.
		dismissLoadingDialog();
	}

	@Override
	public void onSaveSuccess(String parmas) {
		inputText = parmas;
	}

	@Override
	public void onPayOrderCreated(Pay_order_genResult result) {
		// Opens the home tab on the mine page, then the works list with loc_video 2, and finishes
		// this screen.
		Intent intent = new Intent(activity, HometabActivity.class);
		intent.putExtra("key_switch_tab_mine", true);
		activity.startActivity(intent);
		Intent mylyvoice = new Intent(activity, MyWorksActivity.class);
		mylyvoice.putExtra("loc_video", 2);
		activity.startActivityDefaultAnim(mylyvoice);
		activity.finish();
	}

	private void refreshItemAt(int index) {
		// Negative indexes, such as the initial -1, are ignored. Example: material index 2 with
		// one header row redraws position 3.
		if (adapter != null && index >= 0) {
			int potision = index + recyclerView.getHeadersCount();
			adapter.notifyItemChanged(potision);
		}
	}

	@Override
	public void onImageReady(Bitmap bitmap, String srcpath, String despath) {
		// 刷新当前采纳的结果
		if (editingImage != null) {
			editingImage.mSrcImgPath = srcpath;
			editingImage.mDesImgPath = despath;
			// 清空已上传的远程路径
			editingImage.replaced_img = null;
			if (adapter != null) {
				refreshItemAt(imageIndex);
			}
		}
	}

	@Override
	protected boolean onBackPressed() {
		// An open zoom view is closed first and consumes the back press.
		if (getSdkVersion()) {
			return true;
		}
		// With modified materials, leaving requires confirmation; confirming finishes the activity
		// and pauses the music.
		if (template != null && VideoTemplateDetailFragment.countModifiedMaterials(template.materials) > 0) {
			ConfirmDialog confirmDialog = new ConfirmDialog(activity, "确定退出编辑？", "", "确认", "暂不退出", false);
			confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onConfirm() {
					activity.finish();
					pauseMusic();
				}

				@Override
				public void onCancel() {
				}
			});
			confirmDialog.show();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	private void onCreateClick() {
		// Text is normalized before counting, so a replacement that filters down to nothing is not
		// counted as a change.
		normalizeTextMaterials(template.materials);
		int modifiedCount = VideoTemplateDetailFragment.countModifiedMaterials(template.materials);
		// Captured before any login redirect and passed on to the create screen.
		preLogin = UserSession.getInstance().isLoggedIn();
		int size = 0;
		if (template != null) {
			size = template.materialsSize();
		}
		// Example with 3 materials: 0 modified shows a toast, 2 asks for confirmation, and 3
		// submits directly; with no materials the flow also submits.
		if (modifiedCount <= 0 && size > 0) {
			showToastRes(R.string.video_create_nomodify);
		} else if (modifiedCount < size) {
			ConfirmDialog confirmDialog = new ConfirmDialog(activity,
					activity.getString(R.string.video_create_addparam), "", true);
			confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onConfirm() {
					checkTextBeforeSubmit();
				}

				@Override
				public void onCancel() {
				}
			});
			confirmDialog.show();
		} else {
			checkTextBeforeSubmit();
		}
	}

	private void navigateToCreate() {
		if (priceList != null) {
			// A single price with real_amount 0 saves the work at once; any other price list opens
			// the create screen with template, tag, login flag and prices.
			if (priceList.size() == 1 && priceList.videoPrices.get(0).real_amount == 0) {
				payAndCreate();
			} else {
				// 进入填写信息页面
				Intent intent = new Intent(activity, VideoCreateActivity.class);
				intent.putExtra("videotemplate", template);
				intent.putExtra("video_prog", videoTag);
				intent.putExtra("pre_login", preLogin);
				intent.putExtra("priceresult", priceList);
				activity.startActivityDefaultAnim(intent);
			}
		}
	}

	private void payAndCreate() {
		// Saves with the first price and the string from the last onSaveSuccess, then shows
		// loading dialog type 5 until a save callback arrives.
		VideoWorkSaver saver = new VideoWorkSaver(activity, template, priceList.videoPrices.get(0), false, null, -1,
				this);
		saver.continueSave(inputText);
		showLoadingDialog(-1, false, 5);
	}

	@Override
	public void onHttpResult(BaseHttpResult result, int status) {
		dismissLoadingDialog();
		if (status == 1) {
			checkLoginAndSubmit();
		} else if (status == 2) {
			checkLoginAndSubmit();
		} else {
			CommAduitTextResult result2 = (CommAduitTextResult) result;
			if (result2.requestSuccess()) {
				textAuditHelper.checkAuditResult("", result2, new SensitiveWordHelper.ResultCallback() {

					@Override
					public void onResult(boolean passed) {
						checkLoginAndSubmit();
					}
				});
			} else {
				checkLoginAndSubmit();
			}
		}
	}

	private void checkLoginAndSubmit() {
		if (template != null) {
			// Not logged in opens login with request code 1, and onActivityResultHandled resumes
			// from there after a successful login.
			if (!UserSession.getInstance().isLoggedIn()) {
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("fromtype", 6);
				activity.startActivityForResultWithAnim(intent, 1, R.anim.push_left_in,
						R.anim.push_right_out);
			} else {
				materialSubmitter = new ImageMaterialUploader(template, this);
				// A false start means nothing has to be uploaded, so it goes on to prices: cached
				// ones are used at once, otherwise they are fetched with a type 4 dialog.
				if (!materialSubmitter.start(activity)) {
					if (priceList != null && priceList.size() > 0) {
						navigateToCreate();
					} else {
						setTitleBarVisible(true);
					}
				} else {
					// Waits under dialog type 3 for onAllUploaded or onUploadFailed2.
					showLoadingDialog(-1, true, 3);
				}
			}
		}
	}

	/**
	 * 提交服务器检测合成文本是否含有敏感词
	 */
	private void checkTextBeforeSubmit() {
		if (textAuditHelper == null) {
			textAuditHelper = new SensitiveWordHelper(activity, this);
		}
		if (template != null) {
			List<Material> materials = template.materials;
			StringBuffer stringBuffer = new StringBuffer();
			if (materials != null && materials.size() > 0) {
				// Each non-empty replacement text is followed by "@"; for example "hi" and "yo"
				// give "hi@yo@".
				for (int i = 0; i < materials.size(); i++) {
					Material material = materials.get(i);
					if (material != null && material instanceof TextMaterial) {
						TextMaterial materialItem = (TextMaterial) material;
						if (StringUtils.isNotEmpty(materialItem.destinate)) {
							stringBuffer.append(materialItem.destinate);
							stringBuffer.append("@");
						}
					}
				}
			}
			String contents = stringBuffer.toString();
			// With no replacement text there is nothing to audit, so the flow goes straight on.
			if (contents.trim().isEmpty()) {
				checkLoginAndSubmit();
			} else {
				textAuditHelper.requestAudit(contents);
				showLoadingDialog(-1, true, 3);
			}
		}
	}

	private void normalizeTextMaterials(List<Material> materials) {
		// Only text materials with a replacement are touched; a replacement whose filtered text is
		// empty is cleared, and changed rows are redrawn.
		if (materials != null && !materials.isEmpty()) {
			int size = materials.size();
			for (int i = 0; i < size; i++) {
				Material material = materials.get(i);
				if (material != null && material instanceof TextMaterial) {
					TextMaterial materialItem = (TextMaterial) material;
					// 过滤替换后的文本，过滤后为空则清除替换内容
					if (StringUtils.isNotEmpty(materialItem.destinate)) {
						materialItem.destinate = filterText(materialItem.destinate);
						String mDesReplaceable = materialItem.mDesReplaceable;
						materialItem.mDesReplaceable = filterText(materialItem.mDesReplaceable);
						if (StringUtils.isEmpty(materialItem.mDesReplaceable)) {
							materialItem.destinate = null;
						}
						if (mDesReplaceable != null && !mDesReplaceable.equals(materialItem.mDesReplaceable)) {
							refreshItemAt(i);
						}
					}

				}
			}
		}
	}

	/**
	 * 过滤文本，只保留中英文、数字和部分标点
	 */
	public static String filterText(String update) {
		// Null or empty input returns an empty string, never null; the pattern is compiled on
		// every call.
		if (StringUtils.isNotEmpty(update)) {
			Pattern patternname = Pattern
					.compile("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9].,-_，。！？《》（）]");
			Matcher matchername = patternname.matcher(update);
			// Every character matched by the pattern is removed, and then surrounding whitespace
			// is trimmed.
			update = matchername.replaceAll("").trim();
		} else {
			update = "";
		}
		return update;
	}

	private void setTitleBarVisible(boolean showtoast) {
		if (template != null) {
			// Any earlier price request is cancelled so that only the latest response matches in
			// onResult.
			cancelPriceRequest();
			priceRequest = new VideoPriceListRequest(this, template.id);
			priceRequest.start(activity);
			if (showtoast) {
				// Dialog type 4 lets onCancel cancel this request.
				showLoadingDialog(-1, true, 4);
			}
		}
	}

	private void cancelPriceRequest() {
		if (priceRequest != null) {
			priceRequest.cancel();
			priceRequest = null;
		}
	}

	private void onPriceResult(Video_price_listResult baseResult, int status) {
		dismissLoadingDialog();
		if (status == 1) {
			showToastRes(R.string.network_exception_retry_later);
		} else if (status == 2) {
			showToastRes(R.string.network_timeout);
		} else {
			if (baseResult.requestSuccess()) {
				// Stored so that later submits skip the request and go straight to
				// navigateToCreate.
				priceList = baseResult;
				navigateToCreate();
			} else {
				showToast(baseResult.getMessage());
			}
		}
	}

	public void onConfigurationChanged(Configuration configuration, View topBar) {
		// Landscape hides the top bar and create button; portrait shows the top bar, and the
		// create button only when the template has materials.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topBar.setVisibility(View.GONE);
			createButton.setVisibility(View.GONE);
		} else {
			topBar.setVisibility(View.VISIBLE);
			createButton.setVisibility(template != null && template.materialsSize() > 0 ? View.VISIBLE : View.GONE);
		}
		// The configuration is then passed on to the base class's orientation handling.
		super.onOrientationChanged(configuration);
	}

	/**
	 * 页面播放状态广播接收器
	 * 
	 */
	private class PlaybackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			PlayerService service = PlayerServiceHelper.getPlayerService();
			if (action != null && service != null) {
				PlayableItem item = service.getCurrentItem();
				// Any event while the player's current item isn't this panel's item, by reference,
				// clears the playing mark.
				if (playingItem == null || item == null || item != playingItem) {
					adjustVideoAspect();
				} else {
					if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
						String stateText = intent.getStringExtra("playstate");
						// The state arrives as the enum constant's name in the playstate extra.
						MusicPlayer.PlayState state = Enum.valueOf(MusicPlayer.PlayState.class, stateText);
						if (state == null) {
							adjustVideoAspect();
						} else {
							switch (state) {
							case PLAYING:
								onPlaybackStarted2();
								break;
							default:
								break;
							}
						}
					} else if ("com.iflytek.somusicbeta.buffering".equals(action)) {

					} else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
						// Completion clears the playing mark on the row.
						adjustVideoAspect();
					} else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {

					} else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
						onPlaybackFailed();
					} else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
						intent.getIntExtra("volumevalue", 0);
					} else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {

					} else if ("com.iflytek.woting.phone".equals(action)) {

					} else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
						//缓存音频以后，正式路径改名
						if (audioPath != null && tempAudioPath != null) {
							File file = new File(audioPath);
							if (file.exists()) {
								file.delete();
							}
							File tempfile = new File(tempAudioPath);
							if (tempfile.exists()) {
								tempfile.renameTo(file);
							}
							audioPath = null;
							tempAudioPath = null;
						}
					}
				}

			}
		}
	}

}
