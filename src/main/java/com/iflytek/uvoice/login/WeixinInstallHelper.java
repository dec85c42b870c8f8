/*
 * Shows a confirm dialog with the given message and two buttons. Confirming asks the system to
 * open a fixed web address with ACTION_VIEW, and cancelling does nothing.
 */
package com.iflytek.uvoice.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.controlview.dialog.ConfirmDialog;

public class WeixinInstallHelper {

    public static void showWeixinInstallDialog(final Context context, String content) {
        final ConfirmDialog dialog = new ConfirmDialog(context, content, "", "安装", "取消", false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // If starting the activity fails, for example because no installed app can handle
                // the address, the exception is caught and only logged, so the caller never sees
                // it.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
