/*
 * Shows a three-choice dialog for leaving an edit that has a draft: a save row, an exit row and a
 * cancel button. The constructor fixes the listener and the hasContent flag. onCreate uses that
 * flag to pick the title, the save icon and the texts. onClick dismisses the dialog and then
 * passes the same flag to the listener's onSave or onExit, while cancel only dismisses.
 */
package com.iflytek.uvoice.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.peiyinsoftware.R;

public class DraftDialog extends BaseDialog implements View.OnClickListener{

	private TextView titleView;
	private View saveLayout;
	private ImageView saveIcon;
	private TextView saveText;
	private ImageView exitIcon;
	private TextView exitText;
	private View exitLayout;
	private TextView cancelButton;
	/**
	 * May be null; onClick checks it before each callback.
	 */
	private DraftDialogListener listener;

	/**
	 * Chooses between the two sets of texts in onCreate and is passed back to the listener
	 * unchanged.
	 */
	private boolean hasContent = false;
	
	public DraftDialog(Context context, DraftDialogListener listener, boolean hasContent) {
		super(context);
		this.listener = listener;
		this.hasContent = hasContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.draft_dialog);
		titleView = (TextView) findViewById(android.support.v4.R.id.title);
		saveLayout = findViewById(R.id.save_layout);
		saveIcon = (ImageView) findViewById(R.id.save_draft_icon);
		saveText = (TextView) findViewById(R.id.save_draft_tv);
		exitIcon = (ImageView) findViewById(R.id.exit_draft_icon);
		exitText = (TextView) findViewById(R.id.exit_draft_tv);
		exitLayout = findViewById(R.id.exit_layout);
		cancelButton = (TextView) findViewById(R.id.cancelbtn);
		
		// The exit icon is set after this branch, so it is the same in both cases; only the title,
		// the save icon and the texts vary.
		if(hasContent) {
			titleView.setText(R.string.draft_nosave);
			saveIcon.setImageResource(R.drawable.savedraft);
			saveText.setText(R.string.draft_nosave_save);
			exitText.setText(R.string.draft_nosave_exit);
		}else {
			titleView.setText(R.string.draft_noword);
			saveIcon.setImageResource(R.drawable.retaindraft);
			saveText.setText(R.string.draft_noword_save);
			exitText.setText(R.string.draft_noword_exit);
		}
		exitIcon.setImageResource(R.drawable.exitdraft);
		
		saveLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	
	public interface DraftDialogListener{  
		public void onSave(boolean hasContent);  
		public void onExit(boolean hasContent);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view identity, which works because onCreate registered this one
		// listener on these three views.
		if(v == saveLayout) {
			// The dialog is dismissed before the callback runs, so it is already closed when the
			// listener is called.
			dismiss();
			if (listener != null) {
				listener.onSave(hasContent);
			}
		}else if(v == exitLayout) {
			dismiss();
			if (listener != null) {
				listener.onExit(hasContent);
			}
		}else if(v == cancelButton) {
			dismiss();
		}
	}

}
