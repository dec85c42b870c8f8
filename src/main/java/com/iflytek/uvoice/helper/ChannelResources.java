/*
 * Picks app branding by comparing AppConfig.secret with fixed channel codes: one code marks a
 * specific channel, and getFirstReleaseLogo maps eight codes to their own launch-logo mipmaps.
 */
package com.iflytek.uvoice.helper;

import android.text.TextUtils;

import com.iflytek.domain.config.AppConfig;
import com.uvoice.peiyinsoftware.R;

public class ChannelResources {
    // 是否华为渠道
    public static boolean isHuaweiChannel() {
        // TextUtils.equals accepts a null secret and then returns false.
        return TextUtils.equals(AppConfig.secret, "10010036");
    }

    public static int getFirstReleaseLogo() {
        int replaseLogoId = R.drawable.first_release_logo;
        int logoId = replaseLogoId;

        // Outside debug mode the default drawable is returned without looking at the channel.
        if (! AppConfig.debugMode) {
            return replaseLogoId;
        }

        // A switch on a String throws NullPointerException when secret is null, so this path needs
        // a secret to be set.
        switch (AppConfig.secret) {
            case "10010036":
                logoId = R.mipmap.first_release_logo_huawei;
                break;

            case "10010020":
                logoId = R.mipmap.first_release_logo_sougou;
                break;

            case "10010004":
                logoId = R.mipmap.first_release_logo_yingyongbao;
                break;

            case "10010022":
                logoId = R.mipmap.first_release_logo_pp;
                break;

            case "10010014":
                logoId = R.mipmap.first_release_logo_360;
                break;

            case "10010010":
                logoId = R.mipmap.first_release_logo_yiyonghui;
                break;
            case "10010016":
                logoId = R.mipmap.first_release_logo_baidu;
                break;
            case "10010007":
                logoId = R.mipmap.first_release_logo_lenovo;
                break;
            default:
                // Any code not listed above falls back to the default drawable.
                logoId = replaseLogoId;
                break;
        }
        return logoId;
    }

}
