/*
 * Declares, without any behaviour of its own, the contract for a label-editing screen: an empty
 * token type and a view interface that consumes such tokens. The view exposes calls for input
 * limits, display fields, progress and loading states, keyboard control, page navigation, and the
 * delete, save, publish and cancel actions. Whatever drives the screen talks to it only through
 * these calls.
 */
package com.iflytek.uvoice.res.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextWatcher;

import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.res.view.ValueConsumer;

public class LabelEditPresenter {
	/**
	 * Has no members; it only fixes the type parameter that the view's ValueConsumer receives.
	 */
	public interface LabelEditToken {

	}

	public interface LabelEditView extends ValueConsumer<LabelEditToken> {
		void setSaving(boolean saving);

		void setEnabledState(boolean enabled, boolean cancelable);

		void setMaxLength(int length);

		void setHint(String hint);

		void setProgressVisible(boolean isVisible);

		void setTitle(String title);

		void setLabelId(int labelId, long userId);

		void setLabel(Label label);

		void setNote(String note);

		void setUrl(String url);

		void setUser(String user);

		Context getContext();

		void setDescription(String description);

		void setCover(String cover);

		void showKeyboard();

		void setColor(int color);

		void setKeyword(String keyword);

		void setLink(String link);

		void setMinLength(int minLength);

		String getText2();

		void setCount(int count);

		void showLoadingDialog(int message, boolean isIndeterminate, int style);

		void hideKeyboard();

		void setInputText(CharSequence text);

		void setText2(String pasteText);

		void setHighlightText(SpannableString spannableString, int count, int color);

		void showTip(String s, int i);

		int getType();

		void setTips(String tips);

		void setStatus(boolean isEmpty, int visibility);

		void setIcon(String icon);

		void setLoading(boolean loading);

		int getSelectionStart();

		int getSelectionEnd();

		void clearInput();

		/**
		 * Passes both length bounds and both listeners in a single call, unlike the separate
		 * setMaxLength and setMinLength setters.
		 */
		void bindTextInput(int maxLength, int minLength, LengthInputFilter.TextInputCallback callback, TextWatcher watcher);

		void setSegment(int startTime, int endTime, long duration);

		void startPage(Intent intent);

		void startPageForResult(Intent intent, int startTime, int endTime, int duration);
		
		void onDelete();
		
		void finishEdit();

		void save();

		void publish();

		void cancelEdit();
	}
}
