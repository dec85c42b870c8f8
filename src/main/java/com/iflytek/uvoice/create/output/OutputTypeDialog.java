/*
 * Shows export choices and binds each button to one of the listener fields, reading those fields
 * once in onCreate; a field that is still null at that moment leaves its button without a click
 * handler.
 */
package com.iflytek.uvoice.create.output;

import android.os.Bundle;
import android.view.View;

import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.peiyinsoftware.R;

public class OutputTypeDialog extends BaseDialog {

    private View.OnClickListener exportFileListener;// 导出文件的listener
    private View.OnClickListener sendFileListener;  // 发送文件listener
    private View.OnClickListener sendLinkListener;
    private View.OnClickListener helpListener;
    private View.OnClickListener cancelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_type_dialog);
        findViewById(R.id.btn_send_file).setOnClickListener(sendFileListener);
        findViewById(R.id.btn_send_link).setOnClickListener(sendLinkListener);
        findViewById(R.id.btn_export_file).setOnClickListener(exportFileListener);
        findViewById(R.id.btn_help).setOnClickListener(helpListener);
        findViewById(R.id.btn_cancel).setOnClickListener(cancelListener);

    }

    /**
     * Protected and passing a null context to BaseDialog, so only this package or subclasses can
     * create it, and the listener fields must be set before the dialog is first shown.
     */
    protected OutputTypeDialog() {
        super(null);
    }

}
