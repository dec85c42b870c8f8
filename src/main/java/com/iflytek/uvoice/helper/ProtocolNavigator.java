/*
 * Opens in-app web pages for the user agreement, privacy policy, account unregistration terms and
 * new-user guide. Each method starts from a URL in a string resource and replaces it with the
 * matching field of the cached base config when that field is non-empty. It passes the URL through
 * LinkUtil.buildLink and starts the page with link_url and title extras, using the default
 * animation. The agreement and privacy pages open in H5ForPrivacyActivity when isNeedInjectJs is
 * true, and every other case uses CommonH5Activity.
 */
package com.iflytek.uvoice.helper;

import android.content.Intent;

import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.H5ForPrivacyActivity;
import com.iflytek.uvoice.utils.LinkUtil;
import com.uvoice.peiyinsoftware.R;

public class ProtocolNavigator {

    /**
     * Opens the agreement in CommonH5Activity.
     */
    public static void openUserProtocol(AnimationActivity animationActivity) {
        openUserProtocolPage(animationActivity, false);
    }

    /**
     * With no cached config, or an empty agreement_url, the protocol_url resource is used.
     */
    public static void openUserProtocolPage(AnimationActivity animationActivity, boolean isNeedInjectJs) {
        AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
        String urlConfig = animationActivity.getString(R.string.protocol_url);
        //使用服务端接口
        if (configResult != null && StringUtils.isNotEmpty(configResult.agreement_url)) {
            urlConfig = configResult.agreement_url;
            LogUtil.debug("cyli8", "服务端配置了用户服务条款：" + urlConfig);
        }
        Intent intent = new Intent(animationActivity,
                isNeedInjectJs ? H5ForPrivacyActivity.class
                        : CommonH5Activity.class);
        intent.putExtra("link_url", LinkUtil.buildLink(urlConfig,
                animationActivity));
        intent.putExtra("title",
                animationActivity.getString(R.string.user_protocol));
        animationActivity.startActivityDefaultAnim(intent);
    }


    /**
     * Opens the privacy policy in CommonH5Activity.
     */
    public static void openPrivacyPolicy(AnimationActivity animationActivity) {
        openPrivacyPolicyPage(animationActivity, false);
    }

    /**
     * Falls back to the privacy_url resource when the cached config or its privacy_url is missing
     * or empty.
     */
    public static void openPrivacyPolicyPage(AnimationActivity animationActivity, boolean isNeedInjectJs) {
        AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
        String urlConfig = animationActivity.getString(R.string.privacy_url);
        if (configResult != null && StringUtils.isNotEmpty(configResult.privacy_url)) {
            urlConfig = configResult.privacy_url;

        }
        Intent intent = new Intent(animationActivity,
                isNeedInjectJs ? H5ForPrivacyActivity.class
                        : CommonH5Activity.class);
        intent.putExtra("link_url", LinkUtil.buildLink(urlConfig,
                animationActivity));
        intent.putExtra("title",
                animationActivity.getString(R.string.privacy_protocol));
        animationActivity.startActivityDefaultAnim(intent);

    }

    /**
     * Always uses CommonH5Activity; user_unregister_url from the cached config overrides the
     * resource when non-empty.
     */
    public static void openUnregisterProtocol(AnimationActivity animationActivity) {
        AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
        String urlConfig = animationActivity.getString(R.string.user_unregister_url);
        if (configResult != null && StringUtils.isNotEmpty(configResult.user_unregister_url)) {
            urlConfig = configResult.user_unregister_url;
        }
        Intent intent = new Intent(animationActivity,
                CommonH5Activity.class);
        intent.putExtra("link_url", LinkUtil.buildLink(urlConfig,
                animationActivity));
        intent.putExtra("title",
                animationActivity.getString(R.string.user_unregister_protocol));
        animationActivity.startActivityDefaultAnim(intent);
    }

    /**
     * Unlike the other pages, the title comes from the caller's string resource id, while the URL
     * defaults to the new_user_guide resource and is overridden by help_url.
     */
    public static void openNewUserGuide(AnimationActivity animationActivity, int stringResId) {
        AppBaseConfigResult configResult = CacheForEverHelper.getAppBaseConfig();
        String urlConfig = animationActivity.getString(R.string.new_user_guide);
        if (configResult != null && StringUtils.isNotEmpty(configResult.help_url)) {
            urlConfig = configResult.help_url;

        }
        Intent intent = new Intent(animationActivity,
                CommonH5Activity.class);
        intent.putExtra("link_url", LinkUtil.buildLink(urlConfig,
                animationActivity));
        intent.putExtra("title",
                animationActivity.getString(stringResId));
        animationActivity.startActivityDefaultAnim(intent);
    }
}
