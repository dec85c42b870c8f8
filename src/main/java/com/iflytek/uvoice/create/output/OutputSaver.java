/*
 * Saves a remote work file to local storage. saveWork derives the target path from a server-side
 * base directory, the URL's file name and the save mode. It then either reports an existing
 * non-empty file at once or starts a download, with this object as the DownloadListener. Download
 * callbacks are posted to the UI thread only when the context is an Activity; they drive a
 * WaitingDialog for progress and end in showSaveResult or the failure branch. The downloadItem and
 * waitingDialog fields are shared between those callbacks and the dialog's dismiss listener, so
 * dismissing the waiting dialog cancels the running batch.
 */
package com.iflytek.uvoice.create.output;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadParams;
import com.iflytek.commonbizhelper.download.baseitem.DownloadItem;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.uvoice.peiyinsoftware.R;

import java.io.File;

public class OutputSaver implements DownloadListener {

    private Context            context;
    /**
     * Optional; when set it replaces the toast for modes 1 and 2 and is told about download
     * failures, but mode 0 uses the confirm dialog whether or not it is set.
     */
    private SaveCallback       callback;
    private WaitingDialog      waitingDialog;

    private String             baseDir;
    private String             sourceUrl;
    private String             fileName;
    private String             filePath;
    private String             dirPath;
    private int                saveMode;   // 0: works dir with result dialog  1: camera dir  2: works dir without result dialog
    /**
     * Set when a download starts; onComplete, onError and cancelDownloadItem reset it to null.
     */
    private DownloadItem downloadItem;

    public OutputSaver(Context context) {
        this.context = context;
    }

    public OutputSaver(Context context, SaveCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Nothing is stored or downloaded when the URL fails StringUtils.isNotEmpty, so getFilePath
     * keeps its previous value; otherwise every path field is overwritten by this call.
     */
    public void saveWork(String serverDir, String sourceUrl, int saveMode) {
        if (!StringUtils.isNotEmpty(sourceUrl)) {
            return;
        }
        this.baseDir = serverDir;
        this.sourceUrl = sourceUrl;
        this.saveMode = saveMode;
        prepareTargetPaths();

        // A zero-length file counts as missing and is downloaded again; any non-empty file at the
        // path is treated as finished without checking its content.
        File file = new File(filePath);
        // work is downloaded
        if (file.exists() && file.length() > 0) {
            showSaveResult();
        }
        // start the downloader
        else {
            startDownload();
        }

    }

    /**
     * start the downloader.
     */
    private void startDownload() {
        // The item targets fileName inside dirPath, matching the filePath built in
        // prepareTargetPaths; passing this registers the saver for onStart, onProgress, onComplete
        // and onError.
        downloadItem = new DownloadItem("102", sourceUrl, fileName, dirPath);
        DownloadManager.getInstance().startBatch(context, downloadItem, this, null);
    }

    /**
     * Tells the user where the work was saved.
     */
    private void showSaveResult() {
        // Mode 0 asks whether to open the saved file; the confirm button hands filePath to
        // FileUtil.openFile, and cancelling does nothing.
        if (saveMode == 0) {
            final String relatedPath = "peiyinge" + File.separator + "works/";
            ConfirmDialog dialog = new ConfirmDialog(context, "", "已经为你保存至存储卡/" + relatedPath, "查看作品", "取消", false, false);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onConfirm() {
                    FileUtil.openFile(context, new File(filePath));
                }

                @Override
                public void onCancel() {
                }

            });
            dialog.show();
        } else {
            if (callback != null) {
                callback.onSuccess();
            } else {
                // Reached only without a callback: mode 1 gets one fixed message, and every other
                // mode, such as 2, gets the works-directory text.
                String message = 1 == saveMode ? "已保存至相册" : "已经为你保存至存储卡/peiyinge" + File.separator + "works/";
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void prepareTargetPaths() {
        // Example: baseDir "voice/" and a URL whose file name UrlUtil reports as "a.mp3" give
        // fileName "voice/a.mp3", and with works directory D the filePath becomes D +
        // "voice/a.mp3"; no separator is added, so any separator must already end baseDir and
        // dirPath.
        fileName = baseDir + UrlUtil.getFileName(sourceUrl);

        // Only modes 0, 1 and 2 assign dirPath; any other mode leaves whatever value the field
        // already had.
        if (0 == saveMode || 2 == saveMode) {
            dirPath = StorageDirs.getInstance().getWorksDir();
        } else if (1 == saveMode) {
            dirPath = StorageDirs.getInstance().getCameraDir();
        }
        filePath = dirPath + fileName;
    }

    @Override
    public void onStart(DownloadBatch batch, DownloadParams params) {
        // All four download callbacks do nothing unless the context is an Activity, because their
        // UI work is posted through runOnUiThread; with another context no dialog, result or
        // failure callback appears.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (waitingDialog == null || !waitingDialog.isShowing()) {
                        showWaitingDialog();
                    }
                }
            });
        }
    }

    private void showWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }

        waitingDialog = new WaitingDialog(context, context.getResources().getString(R.string.download_waiting_tips));
        // Any dismissal, including the dialog's own cancel view, cancels the pending download and
        // drops the dialog reference, so a later onStart can show a fresh one.
        waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelDownloadItem();
                waitingDialog = null;
            }
        });
        waitingDialog.show();
    }

    private void cancelDownloadItem() {
        if (downloadItem != null) {
            DownloadManager.getInstance().cancelBatch(downloadItem);
            downloadItem = null;
        }
    }

    @Override
    public void onProgress(DownloadBatch batch, final long downloaded, final long total, DownloadParams params) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25; the multiplication
                    // is done in long, so large sizes do not overflow before the division.
                    int percent = (int) (downloaded * 100L / total);
                    if (waitingDialog != null) {
                        waitingDialog.setProgress(percent);
                    }
                }
            });
        }
    }

    @Override
    public void onComplete(DownloadBatch batch, DownloadParams params) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // On the UI thread the progress dialog goes away first, then a mode 1 file is
                    // scanned, and only after that does showSaveResult report success.
                    dismissWaitingDialog();
                    downloadItem = null;

                    // refresh the album
                    if (1 == saveMode) {
                        FileUtil.scanFile(context, filePath);
                    }
                    showSaveResult();
                }
            });
        }
    }

    private void dismissWaitingDialog() {
        if (null != waitingDialog) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    @Override
    public void onError(DownloadBatch batch, int he, DownloadParams params) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissWaitingDialog();
                    // The failure toast appears in every mode, even when a callback is set, and
                    // onFailure follows it.
                    Toast.makeText(context.getApplicationContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                    downloadItem = null;

                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }
    }

    public interface SaveCallback {
        void onFailure();

        void onSuccess();
    }

    /**
     * Null until saveWork has accepted a URL; after that it is the path the last save targeted,
     * whether or not its download succeeded.
     */
    public String getFilePath() {
        return filePath;
    }

}
