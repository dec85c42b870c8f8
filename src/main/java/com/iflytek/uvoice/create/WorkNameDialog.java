/*
 * Asks for a work name in a dialog prefilled with a default. On OK the trimmed name goes to
 * Listener.onConfirm. Cancelling the dialog, by the cancel button or any other cancel, calls
 * Listener.onCancel.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.peiyinsoftware.R;

/**
 * 保存作品前填写作品名称
 */
public class WorkNameDialog extends BaseDialog implements View.OnClickListener {

	public interface Listener {
		void onConfirm(String name);

		void onCancel();
	}

	private final String defaultName;
	private final Listener listener;
	private EditText nameEdit;

	public WorkNameDialog(Context context, String defaultName, Listener listener) {
		super(context);
		this.defaultName = defaultName;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_work_name_dialog);
		nameEdit = (EditText) findViewById(R.id.adv_work_name_edit);
		if (defaultName != null) {
			nameEdit.setText(defaultName);
			// Puts the cursor after the prefilled text so typing adds to it.
			nameEdit.setSelection(defaultName.length());
		}
		findViewById(R.id.adv_work_name_ok).setOnClickListener(this);
		findViewById(R.id.adv_work_name_cancel).setOnClickListener(this);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.adv_work_name_ok) {
			String name = nameEdit.getText().toString().trim();
			// A blank or all-space name, such as "   ", trims to empty; the click is then ignored,
			// the dialog stays open and nothing is shown.
			if (name.isEmpty()) {
				return;
			}
			// This uses dismiss rather than cancel, so the cancel listener does not also fire for
			// a confirmed name.
			dismiss();
			if (listener != null) {
				listener.onConfirm(name);
			}
		} else {
			// Any other clicked view, here the cancel button, goes through cancel() so the
			// listener's onCancel runs the same way as for the back key.
			cancel();
		}
	}
}
