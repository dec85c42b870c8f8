package com.iflytek.uvoice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;

/**
 * VIP rules: a user is VIP while the server reports vipStatus 1 (0 expired, others never bought);
 * a speaker (or a work's speaker) with is_vip 1 is a VIP voice, free for VIP users.
 */
public class VipUtil {

    public static boolean isVip(UserVipInfoRequestResult result) {
        return result != null && result.vipStatus == 1;
    }

    public static boolean isVipUserInfo(UserVipInfoRequestResult result) {
        return isVip(result);
    }

    public static boolean isVipSpeaker(Speaker speaker) {
        return speaker != null && speaker.is_vip == 1;
    }

    public static boolean isVipFree(Speaker speaker) {
        return isVipSpeaker(speaker);
    }

    public static boolean isVirtualSpeaker(Speaker speaker) {
        return speaker != null && speaker.speaker_type == Speaker.SPEAKERTYPE_VIRTUAL;
    }

    /**
     * The work is voiced by a VIP speaker.
     */
    public static boolean a(BaseWorks works) {
        return works != null && works.getSpeakerVip() == 1;
    }

    /**
     * Opens the VIP center; from tells the center where the user came from ("from.key").
     */
    public static void openVipPage(Context context, int from) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.iflytek.uvoice.user.VipCenterActivity");
        intent.putExtra("from.key", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startVipPage(Context context, int from) {
        openVipPage(context, from);
    }
}
