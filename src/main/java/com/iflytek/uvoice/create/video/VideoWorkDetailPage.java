/*
 * Shows the detail screen for one video work, with a player header, a clickable tips line, output
 * and remake buttons and a share dialog. onContentReady reads a cached works detail in a runnable
 * and posts message 1510; handleMessage2 then plays the local file or URL if either is usable, and
 * requests fresh detail from the server. The detail callback replaces works, reloads the cover and
 * share dialog, and writes the cache. Output actions go through a sensitive-word dialog keyed by
 * outputType, then copy the local file or download by URL. Remake fetches the template and opens
 * VideoDetailActivity.
 */
package com.iflytek.uvoice.create.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.controlview.dialog.SaveSuccessDialog;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.config.UserSession;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.output.OutputSaver;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.RichTextHelper;
import com.iflytek.uvoice.helper.SensitiveWordHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.res.VideoDetailBase;
import com.iflytek.uvoice.share.VideoShareDialog;
import com.iflytek.uvoice.user.SmsLoginFragment;
import com.uvoice.peiyinsoftware.R;

import java.io.File;

public class VideoWorkDetailPage extends VideoDetailBase implements OutputSaver.SaveCallback {
    /**
     * Current work shown; replaced whenever a cached or server detail carries a non-null works, so
     * other fields must be re-read from it after each update.
     */
    private VideoWorks works;
    private RelativeLayout playerContainer;
    private TextView tipsTitleView;
    private View outputButton;
    private View remakeView, optView;
    private VideoShareDialog shareDialog;
    private View downloadView;
    private SensitiveWordHelper contentCheckHelper;
    private OutputSaver outputHelper;
    /**
     * At most one exporter is kept: each new export releases the previous one before replacing it.
     */
    private WorksExporter outputTask; // 视频下载
    /**
     * Holds the in-flight works detail request so stopPlayback can cancel it before a new one
     * starts or when the loading dialog is cancelled.
     */
    private VideoWorksDetailRequest worksDetailRequest;
    /**
     * Set from the cache read in onContentReady or from a successful server response;
     * handleMessage2 reads it.
     */
    private VideoWorksDetailResult worksDetailResult;
    private VideoTemplateDetailRequest templateRequest;
    /**
     * The local file path captured at construction, re-applied to every replacement works object,
     * because server and cache results do not keep the path set on the original.
     */
    private String localPath;

    public VideoWorkDetailPage(AnimationActivity activity, VideoWorks works) {
        super(activity);
        this.works = works;
        // works is dereferenced here, so the constructor requires a non-null work even though
        // later methods null-check it.
        localPath = this.works.mLocalPath;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        View layout = inflater.inflate(R.layout.entity_videowork_detail, null);
        remakeView = layout.findViewById(R.id.video_remake);
        optView = layout.findViewById(R.id.video_opt);
        playerContainer = (RelativeLayout) layout.findViewById(R.id.rl_player);
        tipsTitleView = (TextView) layout.findViewById(R.id.tv_tips_title);
        // The player header from the base class is placed inside the player container before the
        // tips text is built.
        playerContainer.addView(this.createHeaderView(inflater));
        hideDescLayout();
        
        onUploadFailed2();
        
        outputButton = layout.findViewById(R.id.tv_output);
        outputButton.setOnClickListener(this);
        remakeView.setOnClickListener(this);
        downloadView = layout.findViewById(R.id.rl_download);
        // The share dialog is built from the initial work so it exists before any detail response
        // arrives; onWorksDetailResult rebuilds it with fresher data.
        refreshShareDialog();

        // 视频结果页统计
        SunflowerHelper.logEvent(activity, "");
        return layout;
    }
    
    private void onUploadFailed2() {
        // Builds the tips title as rich text with one clickable range that starts an output of
        // type 1, the same path as the save flow rather than the output button's type 2.
        RichTextHelper rth = new RichTextHelper(activity);
        rth.setVerticalOffset(activity.getResources()
                .getDimension(R.dimen.sp_7));
        SpannableStringBuilder spannableTitle = (SpannableStringBuilder) rth.fromHtml("");

        int firstPos = "".indexOf("") + 1;
        int lastPos = firstPos + "".length();
        spannableTitle.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startOutput(1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(""));
                // The clickable range is coloured but not underlined.
                ds.setUnderlineText(false);
            }
        }, firstPos, lastPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipsTitleView.setHighlightColor(Color.parseColor(""));
        tipsTitleView.setText(spannableTitle);
        // LinkMovementMethod is needed for the TextView to deliver taps to the ClickableSpan;
        // without it the span is inert.
        tipsTitleView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // 1510 is the message sent by onContentReady after the cache read, so this runs on the
        // handler rather than on the runnable that read the cache.
        if (msg.what == 1510) {
            // 如果有更详细的信息，更新
            if (worksDetailResult != null && worksDetailResult.works != null) {
                works = worksDetailResult.works;
                works.mLocalPath = localPath;
                loadCover(works.thumb_url);
            }
            // 是否有播放信息，如果有直接播放
            if (onScreenOn()) {
                // A local file that still exists takes priority over the remote URL; the server
                // detail is then requested without a loading dialog so playback is not covered.
                startVideo(isLocalFileReady() ? works.mLocalPath : works.video_url);
                setFullScreen(false);
            } else {
                // With nothing playable yet, the detail request is shown with a loading dialog,
                // since the screen depends on it.
                setFullScreen(true);
            }
        }
    }
    
    // 本地视频文件是否存在
    private boolean isLocalFileReady() {
        return StringUtils.isNotEmpty(works.mLocalPath) && FileUtil.isFileExists(works.mLocalPath);
    }

    private boolean onScreenOn() {
        // True when there is a work and either a remote video URL or an existing local file; it
        // gates playback, export and error toasts.
        return works != null && (StringUtils.isNotEmpty(works.video_url) || isLocalFileReady());
    }

    @Override
    protected void onContentReady() {
        CacheForEverHelper.execute(new Runnable() {
            @Override
            public void run() {
                // With no work id nothing is posted, so handleMessage2 never runs and no detail
                // request is made for this page.
                if (works != null && StringUtils.isNotEmpty(works.id)) {
                    // 访问本地缓存
                    worksDetailResult = CacheForEverHelper.getVideoWorksDetail(works.id);
                    handler.sendEmptyMessage(1510);
                }
            }
        });
    }

    // 请求作品详情，可选显示加载框
    private void setFullScreen(boolean isShowProgress) {
        if (works != null) {
            stopPlayback();
            worksDetailRequest = new VideoWorksDetailRequest(worksDetailCallback, works.id);
            worksDetailRequest.start(activity);
            if (isShowProgress) {
                showLoadingDialog(-1, true, 1);
            }
        }
    }

    /**
     * Cancels and clears the pending works detail request; a no-op when none is in flight.
     */
    private void stopPlayback() {
        if (worksDetailRequest != null) {
            worksDetailRequest.cancel();
            worksDetailRequest = null;
        }
    }

    /**
     * Starts a template detail request for the work's template id after cancelling any earlier
     * one; does nothing when the work has no template id.
     */
    private void registerScreenReceiver() {
        if (works != null && !TextUtils.isEmpty(works.template_id)) {
            unregisterScreenReceiver();
            templateRequest = new VideoTemplateDetailRequest(templateCallback, works.template_id);
            templateRequest.start(activity);
            showLoadingDialog(-1, true, 1);
        }
    }

    private void unregisterScreenReceiver() {
        if (templateRequest != null) {
            templateRequest.cancel();
            templateRequest = null;
        }
    }

    private void onWorksDetailResult(BaseHttpResult result, int errorOp) {
        dismissLoadingDialog();
        // errorOp 1 and 2 map to the network error and timeout toasts; both, like a server error
        // message, are shown only when nothing is playable, so a background refresh failing does
        // not disturb a video already playing.
        if (errorOp == 1) {
            if (!onScreenOn()) {
                showToastRes(R.string.network_exception_retry_later);
            }
        } else if (errorOp == 2) {
            if (!onScreenOn()) {
                showToastRes(R.string.network_timeout);
            }
        } else {
            VideoWorksDetailResult detailResult = (VideoWorksDetailResult) result;
            if (detailResult.requestSuccess()) {
                if (detailResult.works != null) {
                    worksDetailResult = detailResult;
                    works = detailResult.works;
                    // Re-applies the captured local path so isLocalFileReady still sees the
                    // downloaded file after the work object is replaced.
                    works.mLocalPath = localPath;
                    
                    if (activity instanceof BaseTitleActivity) {
                        ((BaseTitleActivity) activity).refreshTitle();
                    }
                    loadCover(works.thumb_url);
                    // When the local file is ready it is already playing from handleMessage2, so
                    // only a URL-based work is restarted with the fresh video_url.
                    if (!isLocalFileReady()) {
                        startVideo(works.video_url);
                    }
                    refreshShareDialog();
                    // Caching the response lets the next onContentReady show this detail before
                    // the network answers.
                    CacheForEverHelper.cacheVideoWorksDetail(detailResult, works.id);
                }
            } else {
                if (!onScreenOn()) {
                    showToast(detailResult.getMessage());
                }
            }
        }
    }

    private void onTemplateResult(BaseHttpResult result, int errorOp) {
        dismissLoadingDialog();
        // Unlike the works detail, template errors always toast, because remake was an explicit
        // tap.
        if (errorOp == 1) {
            showToastRes(R.string.network_exception_retry_later);
        } else if (errorOp == 2) {
            showToastRes(R.string.network_timeout);
        } else  {
            Video_template_detailResult templateDetailResult = (Video_template_detailResult) result;
            // A failed or empty template result dismisses the dialog and does nothing else.
            if (templateDetailResult != null && templateDetailResult.requestSuccess()) {
                if (templateDetailResult.template != null) {
                    openTemplateDetail(templateDetailResult.template);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == outputButton) {
            // The output button uses output type 2, which shares the video; the remake view starts
            // the template request.
            startOutput(2);
        } else if (v == remakeView) {
            registerScreenReceiver();
        }
    }

    // 打开视频模板详情页
    private void openTemplateDetail(VideoTemplate cache) {
        if (activity != null) {
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            // The template object is passed to VideoDetailActivity as an intent extra.
            intent.putExtra("", cache);
            activity.startActivityDefaultAnim(intent);
        }
    }

    /**
     * Stores the requested type in the outputType field and lazily creates the sensitive-word
     * helper before running the check.
     */
    public void startOutput(int outuptType) {
        if (contentCheckHelper == null)
            contentCheckHelper = new SensitiveWordHelper(activity, null);
        this.outputType = outuptType;
        exportOrWait();
    }

    private void exportOrWait() {
        String checkType = "";
        // This local shadows the outputType field: it is 1 only for type 3 and 0 otherwise, and is
        // passed to showSensitiveDialog, while the switch reads the field.
        int outputType = 0;
        switch (this.outputType) {
            case 1:
                checkType = "";
                break;
            case 2:
                checkType = "";
                break;
            case 3:
                checkType = "";
                outputType = 1;
                break;
        }
        
        if (contentCheckHelper != null) {
            contentCheckHelper.showSensitiveDialog(checkType, works.getMaterialText(), works.sensitive_level, works.sensitive_words,
                    outputType, new SensitiveWordHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean passed) {
                            // The callback ignores its argument and dispatches on the outputType
                            // field stored by startOutput.
                            VideoWorkDetailPage.this.onOutputTypeSelected();
                        }
                    });
        }
    }
    
    private void onOutputTypeSelected() {
        // Type 2 shares, type 1 saves, type 3 opens the share chooser; any other value does
        // nothing.
        switch (this.outputType) {
            case 2:
                exportCachedOrDownload();
                break;
            case 1:
                exportWithOutputDialog();
                break;
            case 3:
                showExportChooser();
                break;
        }
    }

    @Override
    public void onFailure() {
        // Both callbacks re-request the works detail with a loading dialog.
        setFullScreen(true);
    }

    @Override
    public void onPlayerMissing() {
        setFullScreen(true);
    }

    /**
     * Requires an existing local file, so callers check isLocalFileReady first. The target is the
     * camera directory plus the work name plus the URL's file name, e.g. name demo with a URL
     * ending clip.mp4 gives cameraDir + democlip.mp4. The copy is passed to FileUtil.scanFile and
     * its path returned.
     */
    private String saveVideoToLocal() {
        String fileName;
        if (StringUtils.isNotEmpty(works.video_url)) {
            fileName = StorageDirs.getInstance().getCameraDir() + works.name + UrlUtil.getFileName(works.video_url);
        } else {
            fileName = StorageDirs.getInstance().getCameraDir() + works.name + "";
        }
        FileUtil.copyFile(new File(works.mLocalPath), new File(fileName));
        FileUtil.scanFile(activity, fileName);
        return fileName;
    }

    public void showExportChooser() {
        // Any running exporter is released before the chooser opens.
        if (outputTask != null) {
            outputTask.release();
            outputTask = null;
        }

        if (onScreenOn()) {
            // The share dialog is rebuilt so it carries the latest work data, and it is shown only
            // once the login check passes.
            refreshShareDialog();
            if(!checkLoginStatus()) {
                return;
            }
            shareDialog.show();
        } else {
            showToastRes(R.string.video_url_requesting);
        }
    }
    
    /**
     * Returns true only when the session has a bound phone; otherwise it launches the SMS login
     * fragment inside BaseTitleFragmentActivity and returns false so the caller aborts.
     */
    private boolean checkLoginStatus(){
        if (UserSession.getInstance().isBindPhone()) {
            return true;
        } else {
            Intent intent = new Intent(activity, BaseTitleFragmentActivity.class);
            intent.putExtra("", SmsLoginFragment.class.getName());
            intent.putExtra("", 10);
            activity.startActivity(intent);
            return false;
        }
    }
    
    private void exportWithOutputDialog() {
        if (onScreenOn()) {
            if (isLocalFileReady()) {
                // A ready local file is copied into the camera directory at once; otherwise
                // OutputSaver downloads the URL and reports back through onSuccess or onFailure.
                saveVideoToLocal();
                new SaveSuccessDialog(activity).show();
            } else {
                // 直接下载视频
                outputHelper = new OutputSaver(activity, this);
                outputHelper.saveWork(works.name, works.video_url, 1);
            }
        } else {
            showToastRes(R.string.video_url_requesting);
        }
    }
    
    private void exportCachedOrDownload() {
        if (onScreenOn()) {
            if (isLocalFileReady()) {
                // The local copy made by saveVideoToLocal is what gets shared through the system
                // share sheet.
                WorksExporter.shareFileWithSystem(activity, saveVideoToLocal());
            } else {
                if (outputTask != null) {
                    outputTask.release();
                    outputTask = null;
                }
                
                // A fresh exporter downloads from video_url and shares it with the work's name,
                // thumbnail and description.
                outputTask = new WorksExporter(activity, 1);
                outputTask.shareTitle = works.name;
                outputTask.shareImageUrl = works.thumb_url;
                outputTask.shareContent = works.description;
                outputTask.startOutputFromUrl(works.video_url, null);
            }
        } else {
            showToastRes(R.string.video_url_requesting);
        }
    }

    private void refreshShareDialog() {
        if (shareDialog != null) {
            // The old dialog is dismissed through its own onDismiss before being dropped, so only
            // one share dialog is kept.
            shareDialog.onDismiss(shareDialog);
            shareDialog = null;
        }

        shareDialog = new VideoShareDialog(activity, works.thumb_url, works.name, works.description, works.id,
                works.video_url, 7, 7);
    }
    
    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog type decides what to cancel: type 1 is the loading dialog of the works detail
        // request, type 2 cancels the sensitive-word check request.
        int op = ((DialogCallback)dialog).getType();
        switch (op) {
        case 1:
            stopPlayback();
            break;
        case 2:
            if (contentCheckHelper != null) {
                contentCheckHelper.cancelRequest();
            }
            break;
        }
    }
    
    @Override
    public void onDestroyController() {
        super.onDestroyController();
        // The share dialog is dismissed on teardown, and the statistics timer is ended.
        if (shareDialog != null) {
            shareDialog.onDismiss(shareDialog);
            shareDialog = null;
        }
        SunflowerHelper.endTimer(activity, "", "");
    }
    

    public void updateLayoutForOrientation(Configuration newConfig,View shareView) {
        // Landscape hides the option, remake, share and download views for a larger player; any
        // other orientation shows them again before the base class handles the change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            optView.setVisibility(View.GONE);
            remakeView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
        } else {
            optView.setVisibility(View.VISIBLE);
            remakeView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.VISIBLE);
        }
        super.onOrientationChanged(newConfig);
    }

    private ResultCallback worksDetailCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int errorOp) {
            // A null result is dropped here, so neither handler runs and the loading dialog stays
            // until cancelled.
            if (result != null)
                onWorksDetailResult(result, errorOp);
        }
    };

    private ResultCallback templateCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int errorOp) {
            if (result != null)
                onTemplateResult(result, errorOp);
        }
    };

    /**
     * Output type chosen by startOutput: 1 from the tips link, 2 from the output button, 3 for the
     * share chooser; 0 until the first output.
     */
    private int outputType = 0;

    @Override
    public void onSuccess() {
        // Shown when OutputSaver reports a finished save, the same dialog the local-copy path
        // shows.
        new SaveSuccessDialog(activity).show();
    }
    
    @Override
    public CharSequence getTitle() {
        // Falls back to an empty title when there is no work or its name is empty.
        return works != null && StringUtils.isNotEmpty(works.name) ? works.name : "";
    }
}
