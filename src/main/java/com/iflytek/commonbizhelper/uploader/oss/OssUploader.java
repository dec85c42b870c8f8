/*
 * Uploads one local file to an OSS bucket and reports progress, the public URL or failure through
 * an UploadCallback. upload builds the object key from the folder, the current day and the file
 * name, then creates a client through OssClientFactory. It starts an asynchronous put and blocks
 * until it ends, so the callbacks have already fired when upload returns. The running task is kept
 * in a field so that cancel can stop it.
 */
package com.iflytek.commonbizhelper.uploader.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TimeUtil;
import com.iflytek.common.util.log.LogUtil;

/**
 * OssUploader
 * 功能：oss上传
 *
 */
public class OssUploader {
    /**
     * Task of the latest upload that got a client; it stays null until then, which makes cancel do
     * nothing.
     */
    private OSSAsyncTask asyncTask;
    private UploadCallback callback;
    public OssUploader(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * 上传文件，目前使用阿里云存储
     * @param endPoint
     * @param bucketName
     * @param folderName
     * @param ak
     * @param sk
     */

    public boolean upload(final Context context, String filePath,
                          String folderName, String endPoint, String bucketName, String ak, String sk, final String baseUrl) {
        //文件路径中不需要带上bucketname
        String md5str = TimeUtil.formatDate("yyyyMMdd", System.currentTimeMillis());
        // The key leaves out the bucket name: folder logs gives logs/<day as yyyyMMdd>/ plus the
        // name FileUtil.getFileName takes from filePath.
        String path = folderName + "/" + md5str + "/";
        String objectKey = path + FileUtil.getFileName(filePath);
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, filePath);
        request.setProgressCallback(new OSSProgressCallback() {
            @Override
            public void onProgress(Object request, final long currentSize, final long totalSize) {
                reportProgress((PutObjectRequest)request, currentSize, totalSize);
            }

            public void reportProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                if (OssUploader.this.callback != null) {
                    // Scales to percent before dividing, so 512 of 2048 bytes gives 51200/2048 =
                    // 25; the long multiply keeps large sizes from overflowing int.
                    final int progress = (int)(currentSize*100/totalSize);
                    OssUploader.this.callback.onProgress2(progress);
                }
            }
        });


        // A null client skips the upload, reports onFailure2 and returns false.
        OSSClient client = OssClientFactory.createClient(context, endPoint, ak, sk);

        if (client != null) {
            asyncTask = client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    handleSuccess(request, result);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    handleFailure(request, clientExcepion, serviceException);
                }

                public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                    LogUtil.error("PutObject", "UploadSuccess");
                    if (OssUploader.this.callback != null) {
                        // Without a baseUrl no link can be built, so a success is reported as
                        // onFailure2. Otherwise exactly one slash joins the base and the key: cdn
                        // or cdn/ with key logs/d/a.txt both give cdn/logs/d/a.txt.
                        if (StringUtils.isNotEmpty(baseUrl)) {
                            if (baseUrl.endsWith("/")) {
                                OssUploader.this.callback.onSuccess2(baseUrl + request.getObjectKey());
                            } else {
                                OssUploader.this.callback.onSuccess2(baseUrl + "/" + request.getObjectKey());
                            }
                        } else {
                            OssUploader.this.callback.onFailure2();
                        }
                    }
                }

                // Logs whichever exception is present, either a local one such as a network error
                // or a service error with its code and ids. It then signals onFailure2 whenever a
                // callback is set.
                public void handleFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtil.error("ErrorCode", serviceException.getErrorCode());
                        LogUtil.error("RequestId", serviceException.getRequestId());
                        LogUtil.error("HostId", serviceException.getHostId());
                        LogUtil.error("RawMessage", serviceException.getRawMessage());
                    }
                    if (OssUploader.this.callback != null) {
                        OssUploader.this.callback.onFailure2();
                    }
                }
            });

            // Blocks the calling thread until the put ends, so calling upload on the UI thread
            // would freeze it. true only means the request was started, not that it succeeded.
            asyncTask.waitUntilFinished();
            return true;
        } else {
            if (this.callback != null) {
                this.callback.onFailure2();
            }
        }
        return false;
    }

    /**
     * Affects only the most recently started task.
     */
    public void cancel() {
        if (asyncTask != null) {
            asyncTask.cancel();
        }
    }

    /**
     * Gets progress as a whole percent, the full object URL, or a failure with no details.
     */
    public interface UploadCallback {
        void onProgress2(int progress2);
        void onSuccess2(String url);
        void onFailure2();
    }
}
