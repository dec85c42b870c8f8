/*
 * Callbacks the preview screen implements so the bridge can report page visibility and the path of
 * the saved cover image.
 */
package com.iflytek.uvoice.create.diyh5.previewdiy;

/**
 * H5预览页面通过DiyH5PreviewJsBridge回调预览界面
 */
public interface DiyH5PreviewView {
    void onPageHidden(String url);

    void onPageShown(String url);

    /** 页面交回封面图片（已存到本地的路径） */
    void onWorkNameConfirmed(String mainName, String subName);
}
