package com.iflytek.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The app's identity for request signing: lower-case hex MD5 of the app's first signing
 * certificate, "" when the package has no signature.
 */
public class AppInfoUtil {

    @SuppressWarnings("deprecation")
    public static String getAppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HashUtil.toHex(md.digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }
}
