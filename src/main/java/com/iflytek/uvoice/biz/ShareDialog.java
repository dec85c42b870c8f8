/*
 * Share dialog whose targets forward one ShareInfo to the inherited shareHelper, choosing the
 * helper call by info.type for Weibo and WeChat and ignoring type for QQ and Qzone. It registers
 * itself as the share listener and reports results with toasts.
 */
package com.iflytek.uvoice.biz;

import android.content.Context;

import com.iflytek.uvoice.share.BaseShareDialog;
import com.uvoice.peiyinsoftware.R;

public class ShareDialog extends BaseShareDialog {
    private ShareInfo info;


    /**
     * info must be non-null; its image is handed to the base dialog before the field is set.
     */
    public ShareDialog(Context context, ShareInfo info) {
        super(context, info.img);
        this.info = info;
    }

    @Override
    public void shareSina() {
        // Type "1" sends data with the music call, "2" with the video call, and any other value,
        // including null, uses the webpage call without data; desc fills both description slots.
        if ("1".equals(info.type)) {
            shareHelper.shareMusicToWeibo(info.title, info.desc, info.desc, info.data, info.link, this);
        } else if ("2".equals(info.type)) {
            shareHelper.shareVideoToWeibo(info.title, info.desc, info.desc, info.data, info.link, this);
        } else {
            shareHelper.shareWebpageToWeibo(info.title, info.desc, info.desc,  info.link, this);
        }
    }

    @Override
    public void shareWeixin() {
        // For WeChat only type "1" passes data; "2" and all other values make the same call.
        if ("1".equals(info.type)) {
            shareHelper.shareUrlToWxFriend(info.title, info.desc,  info.data, info.link, this);
        } else if ("2".equals(info.type)) {
            shareHelper.shareToWxFriend(info.title, info.desc, info.link, this);
        } else {
            shareHelper.shareToWxFriend(info.title, info.desc, info.link, this);
        }
    }

    @Override
    public void shareWeixinCircle() {
        if ("1".equals(info.type)) {
            shareHelper.shareUrlToWxCircle(info.title, info.desc,  info.data, info.link, this);
        } else if ("2".equals(info.type)) {
            shareHelper.shareToWxCircle(info.title, info.desc, info.link, this);
        } else {
            shareHelper.shareToWxCircle(info.title, info.desc,  info.link, this);
        }
    }

    @Override
    public void shareQq() {
        shareHelper.shareWapToQQ(info.title, info.img, info.link, info.desc, ShareDialog.this);
    }

    @Override
    public void shareQzone() {
        shareHelper.shareToQzone(info.title, info.img, info.link, info.desc, ShareDialog.this);
    }

    @Override
    public void onShareSuccess(int targetType) {
        // Success hides the dialog; failure only shows a toast and leaves it open.
        hide();
        showToast(R.string.share_success);
    }

    @Override
    public void onShareFailed(int targetType) {
        showToast(R.string.share_failed);
    }
}
