/*
 * Opens a URI in whatever app handles it, and checks whether a package is installed by scanning
 * the installed package list. Two helpers apply that check to fixed package names, and openWeixin
 * opens a fixed scheme URI.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

/**
 * 跳转到第三方app去(微信，qq)。
 */
public class ThirdPartyAppHelper {
    public static String cancelUpdateVersionPref = "cacelUpdateVersion";
    public static String cancelUpdateVersionKeyName = "cancelUpdateVersionKey";

    public static void openWeixin(Context context) {
        openUri(context, "weixin://");
    }

    public static void openUri(Context context, String uri) {
        try {
            // The intent carries only the URI and the new-task flag. Any exception from starting
            // it, such as no matching app, is swallowed.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        }
        catch (Exception e) {

        }
    }

    /**
     * QQ is install?
     */
    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * Wechat is install?
     */
    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        List packageInfoList;
        // A linear scan of all installed packages for an exact, case-sensitive name match; a null
        // list gives false.
        packageInfoList = context.getPackageManager().getInstalledPackages(0);

        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                if (((PackageInfo)packageInfoList.get(i)).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
