/*
 * Checks text for sensitive words and shows confirmation dialogs based on the result. requestAudit
 * sends the text through CommAuditTextRequest with this helper as its callback. onResult forwards
 * each response for the current request to the HttpResultListener. If showSensitiveDialog stored a
 * ResultCallback, onResult then either lets the caller continue or shows the sensitive-word dialog
 * for the returned level. The requesting flag, current request, title, mode and callback are
 * shared between showSensitiveDialog and onResult, so a dialog call with unknown level finishes
 * only when the audit response arrives.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpRequestCallback;
import com.iflytek.uvoice.http.request.CommAuditTextRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.uvoice.peiyinsoftware.R;

public class SensitiveWordHelper implements HttpRequestCallback {

	private HttpResultListener listener;
	private CommAuditTextRequest request;
	private ResultCallback callback;
	/**
	 * True from the start of an audit until a response reaches onResult; while it is set,
	 * showSensitiveDialog with an unknown level does nothing.
	 */
	private boolean requesting;

	private String dialogTitle;
	/**
	 * Mode remembered for use after the audit; 1 selects the share wording, and any other value
	 * selects the output wording.
	 */
	private int shareMode;

	private Context context;

	public interface ResultCallback {
		public void onResult(boolean isNext);
	}

	public interface HttpResultListener {
		void onHttpResult(BaseHttpResult result, int requestType);
	}

	public SensitiveWordHelper(Context context, HttpResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 文本合法性判断
	 */
	public void requestAudit(String text) {
		// Empty text sends nothing; otherwise the earlier request is cancelled first, so only the
		// newest one is matched in onResult.
		if (StringUtils.isNotEmpty(text)) {
			cancelRequest();
			request = new CommAuditTextRequest(this, text, 0);
			request.start(context);
			requesting = true;
		}
	}

	public void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	/**
	 * Keeps the first three words of a list split by ASCII comma, or by full-width comma when no
	 * ASCII one exists; text with neither is returned unchanged.
	 */
	private String trimWords(String words) {
		if (StringUtils.isNotEmpty(words)) {
			if (words.contains(",")) {
				return joinWords(words, ",", 3);
			} else if (words.contains("，")) {
				return joinWords(words, "，", 3);
			}
		}
		return words;
	}

	/**
	 * Rejoins up to num parts with ASCII commas: 'a，b，c，d' split on the full-width comma with num
	 * 3 gives 'a,b,c'.
	 */
	private String joinWords(String words, String split, int num) {
		int i = 0;
		String[] word = words.split(split);
		StringBuilder builder = new StringBuilder();
		while (i < word.length && i < num) {
			builder.append(word[i]);
			i++;
			if (i < word.length && i < num) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * 显示敏感词对话框
	 */
	public void showSensitiveDialog(String title, String text, int level,
			String words, int mode, final ResultCallback listener) {
		// 等级未知时先提交文本审核
		if (level == -1) {
			// Level -1 means the level is unknown: the text is audited and the decision waits for
			// onResult, while empty text lets the caller continue at once.
			if (StringUtils.isNotEmpty(text)) {
				if (requesting) {
					return;
				}
				callback = listener;
				dialogTitle = title;
				shareMode = mode;
				requestAudit(text);
				return;
			} else {
				if (listener != null) {
					listener.onResult(true);
				}
				return;
			}
		}
		// Only levels 1 and 2 can show a dialog; any other level continues immediately.
		if (level != 1
				&& level != 2) {
			if (listener != null) {
				listener.onResult(true);
			}
			return;
		}

		// Level 2 in mode 0 also continues without a dialog, so level 2 shows a dialog only in
		// other modes.
		if (level == 2 && mode == 0) {
			if (listener != null) {
				listener.onResult(true);
			}
			return;
		}

		String content = "";
		String showWords = "";
		// With words, the message names at most three of them; without words, a default message is
		// used and showWords stays empty for the format call.
		if (words != null && !words.isEmpty()) {
			if (mode == 1) {
				content = context
						.getString(R.string.dlg_sensitive_content_normal_share);
			} else {
				content = context
						.getString(R.string.dlg_sensitive_content_normal_output);
			}
			showWords = trimWords(words);
		} else {
			if (mode == 1) {
				content = context
						.getString(R.string.sensitive_content_default_share);
			} else {
				content = context
						.getString(R.string.sensitive_content_default_output);
			}
		}

		// Single-button notice whose listener does nothing; the caller's ResultCallback is not
		// called once this dialog is shown.
		ConfirmDialog dialog = new ConfirmDialog(context, title,
				String.format(content, showWords), "知道了", "", false);
		dialog.setSingleButton();
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {

			}
		});
		dialog.show();
	}

	/**
	 * 显示合成音频的敏感词对话框
	 */
	public void showAudioSensitiveDialog(String title, SensitiveWord word,
			final ResultCallback callback) {
		String content = "";
		String s1 = "";
		String s2 = "继续合成";
		String s3 = "立刻修改";
		// Level 1 selects its own message; any other level or a null word uses the normal message,
		// and the word text, or an empty string, fills the format.
		if (word != null) {
			if (word.level == 1) {
				content = context
						.getString(R.string.dlg_audiooutput_sensitive_content);
			} else {
				content = context
						.getString(R.string.dlg_audiooutput_sensitive_content_normal);
			}
			s1 = (word.text == null) ? "" : word.text;
		} else {
			content = context
					.getString(R.string.dlg_audiooutput_sensitive_content_normal);
		}

		ConfirmDialog dialog = new ConfirmDialog(context, title,
				String.format(content, s1), s2, s3, false);
		// Only the confirm button reports back, with true; the other button's handler does
		// nothing.
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {
				if (callback != null) {
					callback.onResult(true);
				}
			}
		});
		dialog.show();
	}

	public void checkAuditResult(String title, CommAduitTextResult result,
			ResultCallback callback) {

		// A non-null result with audit_ret 0 shows the audio dialog; any other outcome lets the
		// caller continue.
		if (result != null && result.audit_ret == 0) {
			showAudioSensitiveDialog(title, result.getWordsLevel(), callback);
		} else {
			if (callback != null) {
				callback.onResult(true);
			}
		}

		return;
	}

	@Override
	public void onResult(BaseHttpResult result, int requestType) {
		// Cleared before the stale check, so a response from a replaced request also ends the
		// requesting state.
		requesting = false;
		if (result.getHttpRequest() != request) {
			return;
		}

		if (listener != null) {
			listener.onHttpResult(result, requestType);
		}

		if (callback != null) {

			// Types 1 and 2 continue directly; any other type is treated as a text audit result
			// and cast accordingly.
			if (requestType == 1) {
				callback.onResult(true);
			} else if (requestType == 2) {
				callback.onResult(true);
			} else {
				CommAduitTextResult mresult = (CommAduitTextResult) result;
				if (mresult.requestSuccess()) {
					SensitiveWord word = mresult.getWordsLevel();
					// A positive level re-enters showSensitiveDialog with null text, which cannot
					// start another audit because the level is not -1; failed requests or a
					// nonzero audit_ret let the caller continue.
					if (mresult.audit_ret == 0
							&& word.level > 0) {
						showSensitiveDialog(dialogTitle, null, word.level,
								word.text, shareMode, callback);
					} else {
						callback.onResult(true);
					}
				} else {
					callback.onResult(true);
				}
			}
		}
	}
}
