/*
 * Runs the export of one work from the first dialog to the share or saved file. The start methods
 * pick the first dialog by worksType: type 1 gets OutputTypeDialog2, while 0, 2 and 3 go straight
 * to the platform chooser. When the work's URL is still empty, a PayRetryTask polls synthesis
 * behind a WaitingDialog, and its finished result arrives in onFailed, which fills worksUrl and
 * the file path. Downloads go through DownloadManager with either downloadListener, ending in the
 * system share sheet, or ExportDownloadListener, targeting QQ, WeChat or local storage. Share
 * outcomes return through ShareManager callbacks and local broadcasts.
 */
package com.iflytek.uvoice.create.output;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.system.ThirdPartyAppHelper;
import com.iflytek.common.util.FileUriUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadParams;
import com.iflytek.commonbizhelper.download.baseitem.DownloadItem;
import com.iflytek.controlview.dialog.TipDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.share.ShareManager;
import com.iflytek.uvoice.create.QrOutputActivity;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.uvoice.peiyinsoftware.R;

import java.io.File;

/**
 * 作品导出类，包含以下分享导出功能：
 * 1.导出到Url；
 * 2.导出到文件；
 * 3.分享到微信；
 * 4.分享到QQ好友；
 */

public class WorksExporter implements ShareManager.ShareListener, ShareManager.WxCallback,
        OutputTypeDialog2.OnOutputTypeSelectListener,
        PayRetryTask.PayRetryListener {

    // 作品类型（1为视频作品）
    private int worksType;

    /**
     * Must be an Activity: the download callbacks cast it for runOnUiThread, and the chooser casts
     * it for startActivityForResult and permission requests.
     */
    private Context context;

    // 作品id
    private String worksId;

    // 作品地址，为空时需轮询获取
    private String worksUrl;

    // 合成停留页面
    private WaitingDialog progressDialog;

    // 导出形式选择对话框
    private OutputTypeDialog exportDialog;

    // 音频类作品的导出平台选择对话框
    private OutputPlatformDialog optionDialog;

    // 视频作品的导出平台选择对话框
    private OutputPlatformDialog2 platformDialog;

    // 分享内容图片
    public String shareImageUrl;

    // 分享内容标题
    public String shareTitle;

    // 分享内容正文
    public String shareContent;

    /**
     * Non-null only while registered; the null checks in register and unregister make both calls
     * idempotent.
     */
    private ShareResultReceiver shareReceiver;

    // 下载/分享时的downloadItem
    private DownloadItem downloadItem;

    /**
     * Holds the export type for the download started last; it is replaced on each
     * startDownloadForType.
     */
    private ExportDownloadListener exportListener;

    // 当前合成轮询任务
    private PayRetryTask synthPoller;

    // url获取结果监听类
    private OnUrlReadyListener resultListener;

    /**
     * 输出类型 1-输出文件 2-输出地址 3-下载文件
     */
    private int outputMode;

    /**
     * fileName, saveDir and filePath are set together by buildFilePath and read by the cache check
     * and both download listeners.
     */
    private String fileName;

    private String saveDir;

    private String filePath;

    // 是否经过合成轮询，是则下载进度只占后一半
    private boolean synthesizing;

    /**
     * At most one finish dialog is held; showDownloadFinished closes the previous one first.
     */
    private TipDialog finishDialog;

    public WorksExporter(Context context, int worksType) {
        // Registering here means the exporter receives WeChat share broadcasts from creation on,
        // so callers pair construction with release().
        this.context = context;
        this.worksType = worksType;
        registerShareReceiver();
    }

    /**
     * 从作品url开始输出
     *
     * @param url
     * @param worksId
     */
    public void startOutputFromUrl(String url, String worksId) {
        // The path is built only for a known URL; an empty one is left for onFailed to fill after
        // polling.
        this.worksUrl = url;
        if (StringUtils.isNotEmpty(this.worksUrl)) {
            buildFilePath();
        }
        this.worksId = worksId;

        // Types 0, 2 and 3 skip the output-type step and show the platform chooser at once. Type 1
        // first asks for the output form, whose answer comes back in onOutputTypeSelected. Other
        // types show nothing.
        if (worksType == 0 || worksType == 3 || worksType == 2) {
            showExportChooser();
        } else if (worksType == 1) {
            new OutputTypeDialog2(context, this).show();
        }
    }

    /**
     * 从作品信息开始输出
     *
     * @param works
     */
    public void startOutputFromWorks(BaseWorks works) {
        // works must be non-null; its own type, not worksType, decides which URL is read.
        worksUrl = getWorksUrl(works);
        if (StringUtils.isNotEmpty(worksUrl)) {
            buildFilePath();
        }
        worksId = works.getWorksId();
        if (worksType == 0 || worksType == 3 || worksType == 2) {
            showExportChooser();
        } else if (worksType == 1) {
            new OutputTypeDialog2(context, this).show();
        }
    }

    private String getWorksUrl(BaseWorks works) {
        // Type 3 reads the video URL and types 1, 2 and 4 the audio URL. Any other type yields an
        // empty string, which the export steps treat as not yet synthesized.
        String url;
        switch (works.getType()) {
            case 3:
                url = works.getVidioUrl();
                break;
            case 1:
            case 2:
            case 4:
                url = works.getAudioUrl();
                break;
            default:
                url = "";
                break;
        }
        return url;
    }

    private void buildFilePath() {
        // shareTitle is a prefix, so set it before calling a start method; if it is null, Java
        // string concatenation writes the text null into the name. Example: title Song and a URL
        // file name a.mp3 give Songa.mp3, with nothing between them.
        fileName = shareTitle + UrlUtil.getFileName(worksUrl);
        // Only types 0 to 3 choose a directory; for any other type saveDir keeps its previous
        // value.
        if (worksType == 0 || worksType == 3) {
            saveDir = StorageDirs.getInstance().getWorksDir();
        } else if (worksType == 2) {
            saveDir = StorageDirs.getInstance().getAudioSampleDir();
        } else if (worksType == 1) {
            saveDir = StorageDirs.getInstance().getCameraDir();
        }
        // No separator is added, so saveDir is used as a prefix exactly as StorageDirs returns it.
        filePath = saveDir + fileName;
    }


    /**
     * 设置url结果监听类
     *
     * @param listener
     */
    public void setResultListener(OnUrlReadyListener listener) {
        this.resultListener = listener;
    }

    private void registerShareReceiver() {
        // The three actions carry the WeChat share result. They arrive through
        // LocalBroadcastManager, so only senders inside the app reach this receiver.
        if (shareReceiver == null) {
            shareReceiver = new ShareResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("sharewxsuccess");
            filter.addAction("sharewxcancel");
            filter.addAction("sharewxerror");
            LocalBroadcastManager.getInstance(context).registerReceiver(shareReceiver, filter);
        }
    }

    public void release() {
        // Must be called when the owner is done; otherwise the receiver stays registered and keeps
        // holding this exporter.
        unregisterShareReceiver();
    }

    private void unregisterShareReceiver() {
        if (shareReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
    }

    /**
     * 导出形式选择回调
     *
     * @param type
     */
    @Override
    public void onOutputTypeSelected(int type) {
        // Stored because onFailed and onRetryCount read it later. Mode 1 downloads after polling
        // and halves the poll progress, while other modes show the chooser. Mode 3 starts a
        // local-save download at once, without checking for an empty URL.
        this.outputMode = type;
        switch (outputMode) {
            case 1:
                exportCachedOrDownload();
                break;
            case 2:
                exportOrWait();
                break;
            case 3:
                startDownloadForType(2);
                break;

            default:
                break;
        }
    }

    /**
     * 作品地址为空时先轮询合成，否则检测本地缓存，有则提示下载完成，没有则下载
     */
    private void exportCachedOrDownload() {
        // Only types 0 and 1 have a synthesis poll; for other types an empty URL leads to no
        // action.
        if (StringUtils.isEmpty(worksUrl)) {
            if (worksType == 0) {
                startAudioSynthPoll();
            } else if (worksType == 1) {
                startVideoSynthPoll();
            }
        } else {
            File file = new File(filePath);
            // 本地已有文件，直接提示下载完成
            if (file.exists() && file.length() > 0) {
                showDownloadFinished(filePath);
            } else {
                // No poll ran on this path, so the download uses the full 0 to 100 of the progress
                // bar.
                synthesizing = false;
                startDownload();
            }
        }
    }

    /**
     * 先检测作品地址是否存在，如果没有，进行轮询，有的话显示导出平台选择
     */
    private void exportOrWait() {
        // Uses the same polling entry as mode 1. When polling ends, onFailed sees outputMode 2 and
        // opens the chooser instead of downloading.
        if (StringUtils.isEmpty(worksUrl)) {
            if (worksType == 0) {
                startAudioSynthPoll();
            } else if (worksType == 1) {
                startVideoSynthPoll();
            }
        } else {
            showExportChooser();
        }
    }

    /**
     * 显示下载完成提示
     *
     * @param selectPath 所选导出路径
     */
    private void showDownloadFinished(String selectPath) {
        dismissFinishDialog();
        // Video works get a fixed tip; other works get a message that includes the saved path.
        finishDialog = new TipDialog(context, context.getResources().getString(R.string.download_finish),
                worksType == 1 ? context.getResources().getString(R.string.video_download_finish_tip) : context.getResources().getString(R.string.download_finish_path, selectPath), true);
        finishDialog.showDialog();
    }

    /**
     * 关闭下载完成提示对话框
     */
    private void dismissFinishDialog() {
        if (finishDialog != null) {
            finishDialog.dismissDialog();
            finishDialog = null;
        }
    }

    private void startAudioSynthPoll() {
        // An existing poller is reused and started again. Only cancelSynthPoll clears it, so a new
        // worksId takes effect only after that.
        if (synthPoller == null) {
            synthPoller = new WorksOutputTask(worksId, 1);
        }
        synthPoller.start(context, this);
        // The waiting dialog's dismiss listener stops this poll, so closing the dialog abandons
        // the wait for synthesis.
        showWaitingDialog();
        // Tells the download listeners to map download progress into the range 50 to 100.
        synthesizing = true;
    }

    private void startVideoSynthPoll() {
        if (synthPoller == null) {
            // A single poller is kept in synthPoller, so an already running audio poller is reused
            // here too.
            synthPoller = new VideoSynthPoller(worksId, 30000L);
        }
        synthPoller.start(context, this);
        showWaitingDialog();
        synthesizing = true;
    }

    @Override
    public void onFailed(BaseResult result, PayRetryTask task) {
        //轮询结束处理
        cancelSynthPoll();
        if (worksType == 0) {
            // A null result or missing works leaves worksUrl as it was; buildFilePath still runs
            // with that value.
            User_works_qry_singleResult user_works = (User_works_qry_singleResult) result;
            if (user_works != null && user_works.user_works != null) {
                worksUrl = user_works.user_works.getAudioUrl();
            }
        } else if (worksType == 1) {
            VideoWorksDetailResult video_works = (VideoWorksDetailResult) result;
            if (video_works != null && video_works.works != null) {
                worksUrl = video_works.works.getVidioUrl();
            }
        }
        buildFilePath();
        if (resultListener != null) {
            // The listener gets the URL even if it stayed empty.
            resultListener.onUrlReady(worksUrl);
        }
        // Mode 1 keeps the waiting dialog up so the download continues in the same bar. Other
        // modes close it and show the platform chooser.
        if (outputMode == 1) {
            startDownload();
        } else {
            dismissWaitingDialog();
            showExportChooser();
        }

    }

    @Override
    public void onRetryCount(int status, int timeLeft, PayRetryTask task) {
        if (progressDialog != null) {
            int progress = outputMode == 1 ? status / 2 : status;
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onRetryDelay(int retryCount, long delay, PayRetryTask task) {
        // Each wait between polls sets the bar to 10.
        if (progressDialog != null) {
            progressDialog.setProgress(10);
        }
    }

    @Override
    public void onExhausted(BaseResult result, PayRetryTask task) {
        // Polling gave up, so the poller is cleared, a failure toast is shown and the waiting
        // dialog closes.
        cancelSynthPoll();
        showToastResId(R.string.output_failed);
        dismissWaitingDialog();
    }

    @Override
    public void onSuccess(PayRetryTask task) {
        cancelSynthPoll();
        showToastResId(R.string.output_failed);
        dismissWaitingDialog();
    }

    /**
     * Returns early when a dialog is already showing, so the poll and the download share one
     * dialog.
     */
    private void showWaitingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new WaitingDialog(context, context.getResources().getString(R.string.output_waiting_tips));
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Any dismissal, by the user or through dismissWaitingDialog, stops polling and
            // cancels the current download item.
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelSynthPoll();
                cancelDownload();
                progressDialog = null;
            }
        });
        progressDialog.show();
    }

    private void dismissWaitingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void cancelSynthPoll() {
        // stop is called before the reference is dropped, so no later retry reaches this exporter.
        if (synthPoller != null) {
            synthPoller.stop();
            synthPoller = null;
        }
    }

    private void showToastResId(int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    private void showToast(String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError2(int state) {
        // ShareManager error states: -4 and -5 show the WeChat dialog with the not-installed or
        // version-limit text, and -6 shows the empty-content toast. Other states are ignored.
        switch (state) {
            case -4:
                PayOrderPlatformFragment.showWeixinUninstallDialog(context, context.getString(R.string.share_weixin_uninstall));
                break;
            case -5:
                PayOrderPlatformFragment.showWeixinUninstallDialog(context, context.getString(R.string.share_weixin_version_limit));
                break;
            case -6:
                showToastResId(R.string.sharecontent_empty_tip);
                break;
        }
    }

    public static void shareFileWithSystem(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileUriUtil.getUriForFile(context, file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, "选择导出途径"));
    }


    /**
     * 分享成功回调
     */
    @Override
    public void onSuccess() {
        // ShareManager reports a finished share here, and the same handling as the WeChat success
        // broadcast follows.
        onExportSuccess();
    }

    /**
     * 分享失败回调
     */
    @Override
    public void onFailure() {
        showToastResId(R.string.output_failed);
    }

    /**
     * 显示导出平台选择对话框，不支持时以系统分享发送作品地址
     */
    private void showExportChooser() {
        // When sharing is unsupported, the URL is sent as plain text through the system chooser
        // instead of any dialog.
        if (WorksPlayActivity.isShareSupported(context)) {
            if (worksType == 0 || worksType == 3 || worksType == 2) {
                optionDialog = new OutputPlatformDialog(context, worksId, worksType, new OutputPlatformDialog.PlatformListener() {
                    @Override
                    public void onPlatformSelected(int id) {
                        // Audio-type choices: 1 (QQ) and 2 (WeChat) download the file for that app
                        // after an install check. 3 opens QrOutputActivity for a result with
                        // request code 1. 4 saves locally once storage write permission is
                        // granted.
                        switch (id) {
                            case 1:
                                if (!ThirdPartyAppHelper.isQqInstalled(context)) {
                                    showToast("您还没有安装QQ");
                                    return;
                                }
                                startDownloadForType(0);
                                break;
                            case 2:
                                if (!ThirdPartyAppHelper.isWeChatInstalled(context)) {
                                    showToast("您还没有安装微信");
                                    return;
                                }
                                startDownloadForType(1);
                                break;
                            case 3:
                                Intent intent = new Intent(context, QrOutputActivity.class);
                                intent.putExtra("worksid", worksId);
                                intent.putExtra("type", id);
                                intent.putExtra("workstype", worksType);
                                ((Activity) context).startActivityForResult(intent, 1);
                                break;
                            case 4:
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    showToast("请授予读写SD卡权限");
                                    // After the permission request the choice ends here; the user
                                    // must pick save again once permission is granted.
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                                    return;
                                } else {
                                    startDownloadForType(2);
                                }
                                break;
                        }
                    }
                });
                optionDialog.show();
            } else if (worksType == 1) {
                platformDialog = new OutputPlatformDialog2(context, new OutputPlatformDialog2.OnPlatformSelectListener() {
                    @Override
                    public void onPlatformSelected(int id) {
                        // Video choices share the URL as text rather than downloading: QQ goes
                        // through shareToQq, and WeChat through ShareManager with the argument 1.
                        ShareManager shareMgr = new ShareManager(context);
                        switch (id) {
                            case 4:
                                startDownloadForType(2);
                                break;
                            case 1:
                                if (!ThirdPartyAppHelper.isQqInstalled(context)) {
                                    showToast("您还没有安装QQ");
                                    return;
                                }
                                shareToQq(shareMgr);
                                break;
                            case 2:
                                if (!ThirdPartyAppHelper.isWeChatInstalled(context)) {
                                    showToast("您还没有安装微信");
                                    return;
                                }
                                shareMgr.shareTextToWx(worksUrl, 1, WorksExporter.this);
                                break;
                        }
                    }
                });
                platformDialog.show();
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, worksUrl);
            intent.setType("text/plain");
            context.startActivity(Intent.createChooser(intent, "选择导出途径"));

        }
    }

    public void shareToQq(ShareManager shareMgr) {
        // Sends the URL as text straight to QQ's JumpActivity. If starting it throws, for example
        // because that activity is not present, the QQ share through ShareManager with title,
        // content and image is used instead.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, worksUrl);
        intent.setType("text/plain");

        try {
            intent.setPackage("com.tencent.mobileqq");
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            shareMgr.shareToQQ(shareTitle, shareContent, worksUrl, shareImageUrl, null, context.getString(R.string.app_name), this);
        }
    }

    public void dismissDialogs() {
        // Closes the output-type dialog and the audio platform dialog if they are held.
        if (exportDialog != null) {
            exportDialog.dismiss();
            exportDialog = null;
        }
        if (optionDialog != null) {
            optionDialog.dismiss();
            optionDialog = null;
        }
    }

    class ExportDownloadListener implements DownloadListener {

        // 导出方式(type=0-QQ，1-微信好友，2-添加到本地)
        private int exportType = 0;

        public ExportDownloadListener(int type) {
            this.exportType = type;
        }

        @Override
        public void onStart(DownloadBatch batch, DownloadParams param) {
            // 报告开始下载，显示等待框
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the waiting dialog only if none is up, so after a synthesis poll the
                    // same dialog carries on.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        showWaitingDialog();
                    }
                }
            });
        }

        @Override
        public void onProgress(DownloadBatch batch, final long current, final long total, DownloadParams param) {
            // 报告下载进度
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: 3 of 12 bytes gives 25; after a poll this shows as 50 + 12.5, which
                    // is 62 after the int cast.
                    int progress = (int) (current * 100 / total);
                    if (progressDialog != null) {
                        if (synthesizing) {
                            progressDialog.setProgress((int) (50 + 0.5 * progress));
                        } else {
                            progressDialog.setProgress(progress);
                        }
                    }
                }
            });
        }

        @Override
        public void onComplete(DownloadBatch batch, DownloadParams param) {
            // 下载完成后按导出方式分享或保存到本地
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (worksType == 1) {
                        // Video files go through FileUtil.scanFile before they are shared.
                        FileUtil.scanFile(context, filePath);
                    }
                    ShareManager shareMgr = new ShareManager(context);
                    dismissWaitingDialog();
                    downloadItem = null;
                    File file = new File(filePath);
                    // The same ACTION_SEND stream intent is built for every export type, but only
                    // cases 0 and 1 send it.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri = FileUriUtil.getUriForFile(context, file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("*/*");

                    // 0 targets QQ's JumpActivity and 1 WeChat's ShareImgUI. If starting either
                    // throws, the URL is shared through ShareManager instead. 2 shows the saved
                    // path and asks the media scanner to index the file.
                    switch (exportType) {
                        case 0:
                            try {
                                intent.setPackage("com.tencent.mobileqq");
                                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                context.startActivity(intent);
                            } catch (Exception e) {
                                shareMgr.shareToQQ(shareTitle, shareContent, worksUrl, shareImageUrl, null, context.getString(R.string.app_name), WorksExporter.this);
                            }
                            break;
                        case 1:
                            try {
                                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                shareMgr.shareTextToWx(worksUrl, 1, WorksExporter.this);
                            }
                            break;
                        case 2:
                            showDownloadFinished(filePath);
                            Uri uri1 = Uri.fromFile(new File(filePath));
                            Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri1);
                            context.sendBroadcast(broadcastIntent);
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(DownloadBatch batch, int error, DownloadParams param) {
            // 下载失败
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the dialog closes and the item is dropped, so cancelDownload has
                    // nothing left to cancel.
                    dismissWaitingDialog();
                    showToastResId(R.string.output_failed);
                    downloadItem = null;
                }
            });
        }
    }

    /**
     * Used only by mode 1. Progress and completion go to downloadListener, which ends in the
     * system share sheet, and synthesizing is left as the caller set it.
     */
    private void startDownload()
    {
        downloadItem = new DownloadItem("100", worksUrl, fileName, saveDir);
        DownloadManager.getInstance().startBatch(context, downloadItem, downloadListener, null);
    }

    /**
     * Used by the chooser and by mode 3; type selects the target in ExportDownloadListener: 0 is
     * QQ, 1 is WeChat and 2 is local save.
     */
    private void startDownloadForType(int type) {
        downloadItem = new DownloadItem("100", worksUrl, fileName, saveDir);
        // DownloadManager holds its listeners weakly: the exporter keeps this one
        exportListener = new ExportDownloadListener(type);
        // No synthesis shares this bar, so download progress uses the full 0 to 100.
        synthesizing = false;
        DownloadManager.getInstance().startBatch(context, downloadItem, exportListener, null);
    }

    /**
     * 下载监听，完成后以系统分享导出文件
     */
    private DownloadListener downloadListener = new DownloadListener() {
        // Start and progress are handled the same way as in ExportDownloadListener; only
        // completion differs.
        @Override
        public void onStart(DownloadBatch batch, DownloadParams param) {
            // 报告开始下载，显示等待框
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        showWaitingDialog();
                    }
                }
            });
        }

        @Override
        public void onProgress(DownloadBatch batch, final long current, final long total, DownloadParams param) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int progress = (int) (current * 100 / total);
                    if (progressDialog != null) {
                        if (synthesizing) {
                            progressDialog.setProgress((int) (50 + 0.5 * progress));
                        } else {
                            progressDialog.setProgress(progress);
                        }
                    }
                }
            });
        }

        @Override
        public void onComplete(DownloadBatch batch, DownloadParams param) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                    downloadItem = null;
                    // filePath is read at completion, so it must not change while the download
                    // runs.
                    shareFileWithSystem(context, filePath);
                }
            });
        }

        @Override
        public void onError(DownloadBatch batch, int error, DownloadParams param) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                    showToastResId(R.string.output_failed);
                    downloadItem = null;
                }
            });
        }
    };
    private void cancelDownload() {
        // Cancels the batch of the tracked item and forgets it; does nothing when no download is
        // tracked.
        if (downloadItem != null) {
            DownloadManager.getInstance().cancelBatch(downloadItem);
            downloadItem = null;
        }

    }

    /**
     * 分享/导出成功后对话框处理
     */
    private void onExportSuccess() {
        // After one success the share receiver is removed, so later WeChat broadcasts no longer
        // reach this exporter; both platform dialogs are then closed.
        showToastResId(R.string.output_success);
        unregisterShareReceiver();
        if (optionDialog != null) {
            optionDialog.dismiss();
            optionDialog = null;
        }
        if (platformDialog != null) {
            platformDialog.dismiss();
            platformDialog = null;
        }
    }

    /**
     * 监听分享是否成功
     */
    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cancel action is received but does nothing; only success and error produce
            // feedback.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("sharewxsuccess".equals(action)) {
                onExportSuccess();
            } else if ("sharewxcancel".equals(action)) {

            } else if ("sharewxerror".equals(action)) {
                showToastResId(R.string.output_failed);
            }
        }
    }

    /**
     * Receives the URL once synthesis polling finishes, before any download or chooser starts.
     */
    public interface OnUrlReadyListener {
        public void onUrlReady(String url);
    }

}
