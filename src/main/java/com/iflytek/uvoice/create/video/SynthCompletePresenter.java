/*
 * Runs the page shown after a video is synthesised locally: it plays genVideoPath over the
 * template's cover and, when save is tapped, hands the file to a VideoWorkSaver built with the
 * first listed price. The saver reports back to this object. onUploadSuccess keeps the uploaded
 * path and URL. onSaveSuccess keeps the works id for the next save tap. onPayOrderCreated opens
 * the detail page and finishes with the upload path and URL as the result.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.VideoDetailBase;
import com.uvoice.peiyinsoftware.R;

/**
 * 本地合成完成页: plays the synthesised video file and saves it as a video work (upload, save,
 * pay order), then opens the work's detail page. The upload result goes back to the template page.
 */
public class SynthCompletePresenter extends VideoDetailBase implements VideoWorkSaver.SaveListener {
    private Tag tag;
    private VideoTemplate template;
    private String genVideoPath;
    private Video_price_listResult priceResult;
    /**
     * Path and URL of the last upload. They start as the values the caller passes in, are replaced
     * by onUploadSuccess and are returned by getResultIntent.
     */
    private String uploadVideoPath;
    private String uploadVideoUrl;
    /**
     * Id of the saved work. It is null until onSaveSuccess and is passed to startUpload on every
     * later save tap.
     */
    private String worksId;
    private View saveButton;

    public SynthCompletePresenter(AnimationActivity activity, Tag tag, VideoTemplate template, String genVideoPath,
                                  Video_price_listResult priceResult, String uploadVideoPath, String uploadVideoUrl) {
        super(activity);
        this.tag = tag;
        this.template = template;
        this.genVideoPath = genVideoPath;
        this.priceResult = priceResult;
        this.uploadVideoPath = uploadVideoPath;
        this.uploadVideoUrl = uploadVideoUrl;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.vui_synth_complete, null);
        RelativeLayout playerLayout = (RelativeLayout) layout.findViewById(R.id.rl_player);
        // The header view goes inside the player area of the inflated layout.
        playerLayout.addView(createHeaderView(inflater));
        hideDescLayout();
        // Kept so that onClick can recognise this button and onConfigurationChanged can hide it.
        saveButton = layout.findViewById(R.id.create_btn);
        saveButton.setOnClickListener(this);
        return layout;
    }

    @Override
    protected void onContentReady() {
        loadCover(template.thumb_url);
        startVideo(genVideoPath);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == saveButton) {
            // Without a price list there is nothing to build the saver from, so the tap only shows
            // a retry message.
            if (priceResult == null || priceResult.size() <= 0) {
                showToastRes(R.string.network_exception_retry_later);
                return;
            }
            stopOrHideLoading();
            // Each tap makes a new saver with this presenter as its listener, and only the first
            // price entry is used.
            VideoWorkSaver saver = new VideoWorkSaver(activity, template, priceResult.videoPrices.get(0), false, null, -1, this);
            // 同一文件已上传过时, 不再上传
            boolean uploaded = StringUtils.isNotEmpty(uploadVideoUrl) && genVideoPath.equals(uploadVideoPath);
            // Example: if uploadVideoPath equals genVideoPath and uploadVideoUrl is not empty,
            // that URL is passed on; if the paths differ, null is passed. genVideoPath must not be
            // null here, because equals is called on it.
            saver.startUpload(worksId, genVideoPath, uploaded ? uploadVideoUrl : null);
        }
    }

    @Override
    public void onPlayerMissing() {
        // The video is started again from the same local file.
        startVideo(genVideoPath);
    }

    public void onConfigurationChanged(Configuration configuration, View topBar) {
        // In landscape both the top bar and the save button are hidden, and in any other
        // orientation both are shown. onOrientationChanged then gets the configuration.
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        topBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(landscape ? View.GONE : View.VISIBLE);
        onOrientationChanged(configuration);
    }

    @Override
    public Intent getResultIntent() {
        // The template page reads these two extras. Both are null when the caller passed none and
        // no upload has succeeded.
        Intent data = new Intent();
        data.putExtra("name_upload_video_path", uploadVideoPath);
        data.putExtra("name_upload_video_url", uploadVideoUrl);
        return data;
    }

    @Override
    public CharSequence getTitle() {
        return template != null ? template.name : "";
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onSaveSuccess(String worksId) {
        this.worksId = worksId;
    }

    @Override
    public void onPayOrderCreated(Pay_order_genResult result) {
        // The work is built from the stored worksId and the template, then given the uploaded URL
        // and the local file before the detail page opens. The result is set before finish so that
        // the caller receives it.
        VideoWorks works = CreatePagePresenter.savedWorks(worksId, template);
        works.video_url = uploadVideoUrl;
        works.mLocalPath = genVideoPath;
        CreatePagePresenter.openDetail(activity, works);
        activity.setResult(Activity.RESULT_OK, getResultIntent());
        activity.finish();
    }

    @Override
    public void onUploadSuccess(String filePath, String url) {
        // Recorded so that a later save tap passes this URL instead of uploading the same file
        // again.
        uploadVideoPath = filePath;
        uploadVideoUrl = url;
    }

    @Override
    public void onSaveFailed() {
    }

    @Override
    public void onUploadFailed() {
        // Only a toast is shown; the save button stays active, so the user can tap it again.
        showToastRes(R.string.video_upload_failed);
    }
}
