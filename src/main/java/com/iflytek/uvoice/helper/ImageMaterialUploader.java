/*
 * Works as a queue: start collects the eligible images in template order, uploadNext takes the
 * head into current and posts one request, and onResult records the address and calls uploadNext
 * again, so only one upload is in flight at a time. The fields current and request are the shared
 * state: onResult acts only while current is set and the result comes from the latest request.
 * start must be called first, since it supplies the context each request is posted with.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.VideoWorksImgSaveRequest;
import com.iflytek.uvoice.http.result.Video_works_img_saveResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传视频模板里用户换上的图片（裁剪后的mDesImgPath，尚无replaced_img的），一张接一张，
 * 用video_works_img_save；服务器给的地址写进replaced_img（保存作品时交给服务器）。
 * 每张成功报onUploadSuccess，全部完成报onAllUploaded；一张失败报onUploadFailed，
 * 并以onUploadFailed2结束这一批。
 */
public class ImageMaterialUploader implements ResultCallback {

    public interface ImageUploadListener {
        void onUploadSuccess(String filePath, String url);

        void onUploadFailed();

        void onAllUploaded();

        void onUploadFailed2();
    }

    private final VideoTemplate template;
    private final ImageUploadListener listener;
    /**
     * Images still to upload, in the order of template.materials.
     */
    private final List<ImageMaterial> pending = new ArrayList<ImageMaterial>();
    private Context context;
    private ImageMaterial current;
    private VideoWorksImgSaveRequest request;

    public ImageMaterialUploader(VideoTemplate template, ImageUploadListener listener) {
        this.template = template;
        this.listener = listener;
    }

    /**
     * @return false when there is no image to upload (nothing is started)
     */
    public boolean start(Context context) {
        this.context = context;
        pending.clear();
        if (template != null && template.materials != null) {
            for (Material material : template.materials) {
                if (material instanceof ImageMaterial) {
                    ImageMaterial image = (ImageMaterial) material;
                    // Example: of three images, one uncropped, one already holding a replaced_img
                    // and one cropped without it, only the third is queued; so a second start
                    // after a failure uploads only what is still missing.
                    if (StringUtils.isNotEmpty(image.mDesImgPath) && StringUtils.isEmpty(image.replaced_img)) {
                        pending.add(image);
                    }
                }
            }
        }
        // Nothing queued: returns false without calling the listener.
        if (pending.isEmpty()) {
            return false;
        }
        uploadNext();
        return true;
    }

    private void uploadNext() {
        if (pending.isEmpty()) {
            current = null;
            if (listener != null) {
                listener.onAllUploaded();
            }
            return;
        }
        current = pending.remove(0);
        request = new VideoWorksImgSaveRequest(this, current.mDesImgPath);
        request.postRequest(context);
    }

    public void cancel() {
        pending.clear();
        current = null;
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onResult(BaseHttpResult result, int code) {
        // Drops results arriving after cancel or a failure, and results of an earlier request; a
        // null result passes on to the failure branch.
        if (current == null || (result != null && result.getHttpRequest() != request)) {
            return;
        }
        request = null;
        Video_works_img_saveResult imgResult = (Video_works_img_saveResult) result;
        if (code == 0 && imgResult != null && imgResult.requestSuccess() && StringUtils.isNotEmpty(imgResult.img_url)) {
            current.replaced_img = imgResult.img_url;
            if (listener != null) {
                listener.onUploadSuccess(current.mDesImgPath, imgResult.img_url);
            }
            uploadNext();
        } else {
            // The rest of the batch is dropped; those images keep an empty replaced_img, so a
            // later start queues them again.
            pending.clear();
            current = null;
            if (listener != null) {
                listener.onUploadFailed();
                listener.onUploadFailed2();
            }
        }
    }
}
