/*
 * Looks up the versionName of an installed package by its name through the PackageManager.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {
    
    public final static String getAppVersionName(Context ctx, String pkgName) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkgName, 0);
            return pi.versionName;
        }catch(PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return null;
    }

}
