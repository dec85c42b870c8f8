/*
 * Fills the static AppConfig fields at startup: fixed and resource values first, then a secret and
 * debug flag taken from the channel string, then a version code from the cached base config. The
 * channel string falls back to the app_channel resource with debug off when it is empty or does
 * not split into exactly three parts.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.apk.channel.reader.ChannelReader;
import com.iflytek.common.util.AppInfoUtil;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.utils.PreferenceUtil;
import com.uvoice.peiyinsoftware.R;

public class ConfigInitializer {

    public static void applyConfig(Context mContext) {
        boolean changeNet = (Boolean) PreferenceUtil.getValue(mContext, "CHANGENET", false);

        AppConfig.appKey = System.getProperty("uvoice.server", "http://m.dubbing.example/api-mobile/");
        AppConfig.productId = UVoiceApplication.getInstance().getString(R.string.app_id);
        AppConfig.channelId = "1.0";
        AppConfig.serverUrl = AppInfoUtil.getAppInfo(mContext);

        String channel = ChannelReader.getChannelInfo(mContext);
        Log.e("cyli8", "channelInfo: " + channel);
        if (TextUtils.isEmpty(channel)) {
            AppConfig.secret = mContext.getString(R.string.app_channel);
            AppConfig.debugMode = false;
        } else {
            // A channel such as "ab c_1_x" splits into three parts, giving secret "abc" once all
            // whitespace is removed and debug mode true because the trimmed second part equals
            // "1"; the third part is ignored.
            String[] channelInfo = channel.split("_");
            if (channelInfo.length != 3) {
                AppConfig.secret = mContext.getString(R.string.app_channel);
                AppConfig.debugMode = false;
            } else {
                String secret = channelInfo[0];
                AppConfig.secret = secret.replaceAll("\\s", "");
                AppConfig.debugMode = TextUtils.equals(channelInfo[1].trim(), "1");
            }
        }
        // With no cached config, versionCode keeps whatever value it already had.
        AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
        if (configResult != null) {
            AppConfig.versionCode = configResult.version_num;
        }
    }
}
