package com.iflytek.uvoice.helper;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.uploader.oss.OssUploader;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

/**
 * Uploads one file to the object store named in the app's base config (CacheForEverHelper) and
 * tells the listener its public URL. The upload runs on its own thread; the listener is called on
 * that thread.
 */
public class OssUploadHelper {
    private final UploadListener listener;
    private OssUploader uploader;
    private volatile boolean cancelled;

    public OssUploadHelper(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * @param folderName folder of the object key, e.g. "works_offline"
     */
    public void upload(final String filePath, final String folderName) {
        final AppBaseConfigResult config = CacheForEverHelper.getAppBaseConfig();
        if (config == null || StringUtils.isEmpty(config.oss_END_POINT_INTERNET)
                || StringUtils.isEmpty(config.oss_BUCKET_NAME)
                || StringUtils.isEmpty(config.oss_OSS_FILE_URL_PREFIX)) {
            // Without a configured store nothing can be uploaded.
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        uploader = new OssUploader(new OssUploader.UploadCallback() {
            @Override
            public void onProgress2(int progress) {
                if (listener != null && !cancelled) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onSuccess2(String url) {
                if (listener != null && !cancelled) {
                    listener.onSuccess(url);
                }
            }

            @Override
            public void onFailure2() {
                if (listener != null && !cancelled) {
                    listener.onCancelled();
                }
            }
        });
        final OssUploader task = uploader;
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.upload(UVoiceApplication.getInstance().getApplicationContext(), filePath, folderName,
                        config.oss_END_POINT_INTERNET, config.oss_BUCKET_NAME,
                        config.oss_ACCESS_KEY, config.oss_ACCESS_SECRET, config.oss_OSS_FILE_URL_PREFIX);
            }
        }).start();
    }

    /** Stops the upload; the listener hears nothing more. */
    public void cancel() {
        cancelled = true;
        if (uploader != null) {
            uploader.cancel();
        }
    }

    public interface UploadListener {
        void onProgress(int progress);

        void onSuccess(String url);

        /** The upload failed or could not start. */
        void onCancelled();
    }
}
