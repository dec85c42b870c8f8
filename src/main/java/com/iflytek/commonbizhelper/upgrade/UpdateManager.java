/*
 * Runs an app self-upgrade from a check result to installing the downloaded APK. onCheckResult
 * decides whether to toast, skip or show an UpdateDialog. Accepting starts a DownloadManager batch
 * with a ProgressDialog2, and completion installs the file. The check status picks a strategy, 1
 * for prompt and 2 for silent, whose hooks report to the UpdateCallback and cancel the download.
 * Call the constructor, then setup, which starts the check, and setAppContext before any download
 * completes. Download callbacks are posted to a Handler bound to the constructing thread.
 */
package com.iflytek.commonbizhelper.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.common.system.ApkInstaller;
import com.iflytek.common.system.ExternalStorageUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TimeUtil;
import com.iflytek.commonbizhelper.R;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadItem;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadParams;
import com.iflytek.commonbizhelper.download.baseitem.BaseDownloadBatch;
import com.iflytek.controlview.dialog.ConfirmDialog;

public class UpdateManager implements DownloadListener, UpgradeChecker.CheckListener {
    /**
     * When non-null, getStrategy returns this for every status; otherwise getStrategy builds a
     * fresh instance on each call.
     */
    private UpgradeStrategy strategy = null;
    private UpdateCallback listener;
    private String appName;
    private String downloadDir;
    private Context context;
    private Context appContext;
    /**
     * This is the minimum number of days between prompts, compared against the date held in
     * filePath.
     */
    private int minIntervalDays = 5;
    private String filePath;
    /**
     * needsCheck gates the interval check in onCheckResult, and setup resets it to false.
     */
    private boolean needsCheck;
    private UpgradeChecker checker;
    /**
     * The no-argument Handler binds to the current thread's Looper, so the manager must be built
     * on the UI thread for the dialog updates in the posted runnables.
     */
    private Handler handler = new Handler();
    private BaseDownloadBatch downloadItem;
    private ProgressDialog2 progressDialog;
    /**
     * This holds the status of the latest check. The download, error and progress-cancel paths
     * pick their strategy from it rather than from a captured status.
     */
    private int lastStatus;
    /**
     * When true, results are still reported through onStatus, but no toast or dialog is shown.
     */
    private boolean suppressed = false;

    public UpdateManager(String appName, String downloadDir) {
        this.appName = appName;
        this.downloadDir = downloadDir;
    }

    /**
     * checker.setListener comes last because it immediately calls startCheck. That can lead to
     * onCheckResult, which needs context and listener already set.
     */
    public void setup(Context context, UpgradeChecker checker, UpdateCallback listener) {
        this.context = context;
        filePath = null;
        needsCheck = false;
        this.listener = listener;
        this.checker = checker;
        if (this.checker != null) {
            this.checker.setListener(this);
        }
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * Status 1 maps to PromptStrategy and 2 to SilentStrategy. Any other value, including 0, gives
     * null, which every caller checks before use.
     */
    private UpgradeStrategy getStrategy(int type) {
        if (strategy != null) {
            return strategy;
        }
        switch (type) {
            case PromptStrategy.PROMPT_TYPE: {
                return new PromptStrategy();
            }

            case SilentStrategy.SILENT_TYPE: {
                return new SilentStrategy();
            }

            default:
                return null;
        }
    }

    private void notifyDismissed() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onCheckResult(boolean silent, final int status, final String url, String message, String version) {
        // The status is stored and reported before any early return, so onStatus fires even when
        // suppressed or skipped by the interval.
        lastStatus = status;
        if (listener != null) {
            listener.onStatus(lastStatus);
        }
        if (suppressed) {
            return;
        }
        // Skip when fewer than minIntervalDays have passed since the stored date
        if (needsCheck && StringUtils.isNotEmpty(filePath)) {
            // With minIntervalDays at 5, a daysBetween result of 3 returns silently, while a
            // result of 5 continues to the prompt.
            String today = TimeUtil.getCurrentDate();
            if (TimeUtil.daysBetween(filePath, today) < minIntervalDays) {
                return;
            }
        }
        // Status 0 ends here. A non-silent check toasts the server message, or the noneedupgrade
        // string when that message is empty.
        if (status == 0) {
            if (!silent) {
                if (StringUtils.isEmpty(message)) {
                    message = context.getString(R.string.noneedupgrade);
                }
                showToast(message);
            }
            return;
        }

        // A nonzero status without a download URL can only be reported, never acted on.
        if (StringUtils.isEmpty(url)) {
            if (!silent) {
                showToast(message);
            }
            return;
        }

        // The version is appended with no separator, so version "2.1" yields the heading
        // immediately followed by "2.1".
        String title = "发现新版本";
        if(!StringUtils.isEmpty(version)){
            title += (version);
        }
        UpdateDialog dlg = new UpdateDialog(context, title, message, new UpdateDialog.UpdateListener() {
            @Override
            public void onUpdate() {
                startDownload(status, url);
            }

            @Override
            public void onCancel() {
                UpgradeStrategy sty = getStrategy(status);
                if (sty != null) {
                    sty.onCancel();
                }
            }
        });
        // Status 1 leaves only the update button. The back key still cancels the dialog, which the
        // OnCancelListener below handles.
        if (status == 1) {
            dlg.hideCancelOption();
        }
        // Cancelling with back bypasses UpdateDialog.onClick, so the same strategy cancel is
        // attached here too.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UpgradeStrategy sty = getStrategy(status);
                if (sty != null) {
                    sty.onCancel();
                }
            }
        });
        dlg.show();
    }

    @Override
    public void onStart(DownloadBatch batch, DownloadParams params) {

    }

    @Override
    public void onProgress(DownloadBatch batch, final long current, final long total, DownloadParams params) {
        // Progress may arrive off the UI thread, so the dialog is updated inside a runnable posted
        // to the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    // The ratio is taken in float, then scaled and truncated: current 512 of total
                    // 2048 gives 0.25 × 100 = 25.
                    int percent = (int) ((float) current / (float) total * 100);
                    progressDialog.updateProgress(100, percent);
                }
            }
        });
    }

    @Override
    public void onComplete(final DownloadBatch batch, DownloadParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // appContext must have been set by setAppContext. The path comes from the batch's
                // first item, which is the single file requested in startDownload.
                ApkInstaller.installApk(appContext, ((DownloadItem) batch.getItems().get(0)).getFilePath());
                UpgradeStrategy sty = getStrategy(lastStatus);
                if (sty != null) {
                    sty.onComplete();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void onError(DownloadBatch batch, int error, DownloadParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A failure runs the strategy's error hook, shows a toast and closes the progress
                // dialog if it is still open.
                UpgradeStrategy sty = getStrategy(lastStatus);
                if (sty != null) {
                    sty.onError();
                }
                showToast("升级失败，请稍后再试！");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * The strategy's onStart runs before the storage check, so UpdateCallback.onUpdate fires even
     * when no download follows. downloadDir is joined to the name by plain concatenation and needs
     * a trailing separator. With appName "Foo" and "/sdcard/dl/", the paths "/sdcard/dl/Foo.apk"
     * and "/sdcard/dl/Foo.apk.temp" are deleted before the batch starts.
     */
    private void startDownload(int status, String downloadUrl) {
        UpgradeStrategy sty = getStrategy(status);
        if (sty != null) {
            sty.onStart();
        }
        if (ExternalStorageUtil.isExternalStorageAvailable()) {
            showProgressDialog();
            String upgradeTxt = appName + ".apk";
            String filName = downloadDir + upgradeTxt;
            String fileTemp = filName + ".temp";
            FileUtil.deleteFile(filName);
            FileUtil.deleteFile(fileTemp);
            downloadItem = new BaseDownloadBatch("101", downloadUrl, upgradeTxt, downloadDir);
            // This manager is the download listener, so progress, completion and errors come back
            // to the methods above.
            DownloadManager.getInstance().startBatch(context, downloadItem, this, null);
        } else {
            // Without external storage, no dialog or download is started, and the strategy is told
            // of an error.
            showToast("请检查SD卡");
            if (sty != null) {
                sty.onError();
            }
        }
    }

    /**
     * The batch reference is cleared after cancelling, so a second call does nothing.
     */
    private void cancelDownload() {
        if (downloadItem != null) {
            DownloadManager.getInstance().cancelBatch(downloadItem);
            downloadItem = null;
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog2(context, appName + "正在下载\n......", "");
        // Back calls ProgressListener.onCancel and also cancels this dialog through the normal
        // path. Choosing cancel in the confirmation shows the same instance again.
        progressDialog.setCancelable(true);
        progressDialog.setListener(new ProgressDialog2.ProgressListener() {
            @Override
            public void onCancel() {
                ConfirmDialog dlg = new ConfirmDialog(context,
                        "退出更新？", null, "取消", "确认", true);
                dlg.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming drops the progress dialog and runs the strategy's onCancel.
                        // Both strategies stop the download there.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        UpgradeStrategy sty = getStrategy(lastStatus);
                        if (sty != null) {
                            sty.onCancel();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }
                });
                dlg.setGravity(Gravity.CENTER);
                dlg.show();
            }

            @Override
            public void onBackground() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                showToast("正在后台下载新版本，请稍候");
            }
        });
        if (lastStatus == 2) {
            progressDialog.reset();
        }
        progressDialog.show();
    }

    /**
     * The toast uses the application context rather than the possibly short-lived context passed
     * to setup.
     */
    private void showToast(String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * onUpdate fires when a download is attempted and onStatus for every check result. onDismiss
     * fires when the prompt flow ends with an error, a cancel or a completion.
     */
    public interface UpdateCallback {
        void onUpdate();

        void onStatus(int status);

        void onDismiss();
    }

    /**
     * An inner class, so its hooks reach the enclosing manager's listener, cancelDownload and
     * notifyDismissed.
     */
    public class PromptStrategy extends UpgradeStrategy {
        public static final short PROMPT_TYPE = 1;

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onUpdate();
            }
        }

        @Override
        public void onError() {
            notifyDismissed();
        }

        @Override
        public void onCancel() {
            cancelDownload();
            notifyDismissed();
        }

        @Override
        public void onComplete() {
            notifyDismissed();
        }
    }

    /**
     * The silent flow reports only the start and cancels the download on cancel. Errors and
     * completion send nothing to the callback.
     */
    public class SilentStrategy extends UpgradeStrategy {
        public static final short SILENT_TYPE = 2;

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onUpdate();
            }
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onCancel() {
            cancelDownload();
        }
    }
}
