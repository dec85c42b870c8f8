/*
 * Starts the system package installer for an APK file path, choosing the intent form by platform
 * level. Both branches take the file URI from FileUriUtil and set the new-task flag so that a
 * non-Activity context can launch it.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.common.util.FileUriUtil;

import java.io.File;

/**
 * 安装用户下载的apk。
 * Android 8.0 修改了安装独立apk应用的接口
 *
 */
public class ApkInstaller {

    public final static void installApk(Context context, String apkFilePath) {
        File apkFile = new File(apkFilePath);
        // From Android 8.0 the dedicated install action is used, and the installer receiving the
        // intent needs an explicit read grant on the URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(FileUriUtil.getUriForFile(context,apkFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(FileUriUtil.getUriForFile(context,apkFile),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
