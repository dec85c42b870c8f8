/*
 * Runs the text-to-speech creation screen: a text editor, a TTS menu with anchor, background
 * music, speed and pitch rows, and a play button. Clicks, seek-bar moves, key presses, activity
 * results and lifecycle steps are forwarded to a CreateWorkPresenter built in onCreate. As the
 * LabelEditView, the activity also takes the presenter's calls back through the setters below and
 * updates its widgets. A layout listener on the root switches between the TTS menu and an edit
 * menu whenever the root's bottom edge moves. The play button has three looks that these setters
 * set: a spinner with the button hidden, a pause icon, or the play icon.
 */
package com.iflytek.uvoice.create;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.KeyboardUtil;
import com.iflytek.common.util.LengthInputFilter;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.cropimage.BitmapUtil;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.helper.RoundedBackgroundHelper;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.res.presenter.LabelEditPresenter;
import com.uvoice.peiyinsoftware.R;

import java.util.HashMap;
import java.util.Map;

public class CreateWorkActivity extends AnimationActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LabelEditPresenter.LabelEditView {

    private SimpleDraweeView guideImage;
    private TextView backView;
    private View helpView;
    private View rightTextView;
    private View playTextView;
    private TextView titleText;
    private View playView;
    private EditText editText;
    private TextView textCounter;
    private View loadingView;
    private View ttsMenu;
    private View editMenu;
    private View speedView;
    private View pitchView;
    private TextView pitchNameText;
    private SeekBar pitchSeekBar;
    private View anchorView;
    private SimpleDraweeView anchorHeaderImage;
    private TextView anchorNameText;
    private View bgMusicView;
    private TextView bgMusicNameText;
    private ImageView playButton;
    private RoundedBackgroundHelper helper;
    private TextView labelText;
    private View createTipView;
    private View sampleView;
    private View cutView;

    private View createNoteLayout;

    /**
     * Set in onCreate and replaceable through accept. Almost every callback below dereferences it
     * without a null check, so it must be in place once onCreate has run.
     */
    private CreateWorkPresenter presenter;
    private TextView ringTextLimitHint;

    /**
     * Takes the presenter back as a token. The token must really be a CreateWorkPresenter, or the
     * cast throws ClassCastException.
     */
    @Override
    public void accept(LabelEditPresenter.LabelEditToken token) {
        presenter = (CreateWorkPresenter)token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_layout);

        initViews();

        // Values 1 to 7 each report one event whose "from" entry is the same number as text, so an
        // extra of 3 gives {from=3}. A missing extra (-1) or any other value reports nothing.
        int deviceId = getIntent().getIntExtra("form.key", -1);
        Map<String, String> params = new HashMap<String, String>();
        if (deviceId == 1) {
            params.put("from", "1");
            IDataTracker.reportEvent("", params);
        } else if (deviceId == 2) {
            params.put("from", "2");
            IDataTracker.reportEvent("", params);
        } else if (deviceId == 3) {
            params.put("from", "3");
            IDataTracker.reportEvent("", params);
        } else if (deviceId == 4) {
            params.put("from", "4");
            IDataTracker.reportEvent("", params);
        } else if (deviceId == 5) {
            params.put("from", "5");
            IDataTracker.reportEvent("", params);
        } else if (deviceId == 6) {
            params.put("from", "6");
            IDataTracker.reportEvent("", params);
        } else if (deviceId == 7) {
            params.put("from", "7");
            IDataTracker.reportEvent("", params);
        }

        // The helper is created before the presenter because showTip and setLabel dereference it
        // whenever the presenter calls them.
        if(helper == null) {
            helper = new RoundedBackgroundHelper(this);
        }

        // Built only after initViews and the helper, so any setter the presenter calls during its
        // own onCreate finds its widgets bound.
        presenter = new CreateWorkPresenter(this);
        presenter.onCreate(savedInstanceState);

        //offer the clipboard text as input
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Entries the presenter marks as coming from a sample or a draft never get the clipboard
        // offer. For all others it appears only when a primary clip exists and passes the checks
        // in showClipboardDialog.
        if (presenter.isFromSample() || presenter.isFromDraft()) {
            return;
        }
        if (cm.hasPrimaryClip())
            showClipboardDialog(cm.getPrimaryClip());
    }

    private void initViews() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.rootview);
        // The fields used inside this callback are assigned further down. That works because the
        // callback only fires on a later layout pass, after initViews has finished.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //判断界面布局有没有发生改变，如果没有发生改变，就return
                if(oldBottom == bottom) {
                    return;
                }
                // A shrinking bottom edge, say from 1800 to 1100 px as when a resizing soft
                // keyboard opens, switches to editing: the edit menu and the input title are
                // shown, and the right button and the limit hint are hidden.
                if(oldBottom > bottom) {
                    ttsMenu.setVisibility(View.GONE);
                    editMenu.setVisibility(View.VISIBLE);
                    rightTextView.setVisibility(View.GONE);
                    titleText.setText(R.string.input_word);
                    ringTextLimitHint.setVisibility(View.GONE);
                } else {
                    // A growing bottom edge restores the TTS menu, the right button and the normal
                    // title, but leaves the limit hint hidden; only setLink shows it again.
                    ttsMenu.setVisibility(View.VISIBLE);
                    editMenu.setVisibility(View.GONE);
                    rightTextView.setVisibility(View.VISIBLE);
                    titleText.setText(R.string.normal_scene);
                }
            }
        });
        guideImage = (SimpleDraweeView)findViewById(R.id.iv_guide);

        backView = (TextView) findViewById(R.id.go_back);
        backView.setOnClickListener(this);
        titleText = (TextView) findViewById(android.support.v4.R.id.title);
        rightTextView = findViewById(R.id.rl_right_tv);
        rightTextView.setOnClickListener(this);
        helpView = findViewById(R.id.iv_help);
        helpView.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edittext);
        textCounter = (TextView) findViewById(R.id.text_counter);
        ttsMenu = findViewById(R.id.tts_menu);
        editMenu = findViewById(R.id.edit_menu);
        pitchSeekBar = (SeekBar) findViewById(R.id.seekbar);
        pitchSeekBar.setOnSeekBarChangeListener(this);

        speedView = findViewById(R.id.speed);
        speedView.setOnClickListener(this);
        pitchView = findViewById(R.id.pitch);
        pitchView.setOnClickListener(this);
        pitchNameText = (TextView) findViewById(R.id.pitch_name);
        playButton = (ImageView) findViewById(R.id.play_btn);

        anchorView = findViewById(R.id.anchor);
        anchorHeaderImage = (SimpleDraweeView) findViewById(R.id.anchor_header);
        anchorNameText = (TextView) findViewById(R.id.anchor_name);
        bgMusicView = findViewById(R.id.bgmusic);
        bgMusicNameText = (TextView) findViewById(R.id.bgmusic_name);
        anchorView.setOnClickListener(this);
        bgMusicView.setOnClickListener(this);
        labelText = (TextView)findViewById(R.id.label);
        playView = findViewById(R.id.playview);
        playView.setOnClickListener(this);
        loadingView = findViewById(R.id.loadingview_playwait);
        sampleView = findViewById(R.id.sample);
        sampleView.setOnClickListener(this);
        playTextView = findViewById(R.id.tv_play);
        playTextView.setOnClickListener(this);
        createTipView = findViewById(R.id.iv_create_tip);
        cutView = findViewById(R.id.tv_cut);
        cutView.setOnClickListener(this);
        createNoteLayout = findViewById(R.id.create_work_note_layout);
        // Only the close button gets a listener here, and it is not kept in a field, so onClick
        // matches it by its id.
        createNoteLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        TextView noteContent = (TextView) createNoteLayout.findViewById(R.id.note_tips);
        noteContent.setText(getString(R.string.create_work_note));
        ringTextLimitHint = (TextView) findViewById(R.id.ring_text_limit_hint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStartPage();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onEndPage();
        // Pause is not forwarded as onPause; the presenter is told to cancel synthesis instead.
        presenter.onSynthCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields, and falls back to the id
     * for the note's close button.
     */
    @Override
    public void onClick(View view) {
        if(view == backView) {
            presenter.onBack();
        } else if(view == helpView) {
            presenter.onHelp();
        } else if(view == rightTextView) {
            // Blocks repeat taps for 1000 ms. A second tap 300 ms after the first hits a disabled
            // view and is ignored, so onRightClick runs once.
            rightTextView.setEnabled(false);
            rightTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view is re-enabled only if the activity is still alive when the delayed
                    // runnable fires.
                    if(!isFinishing()) {
                        rightTextView.setEnabled(true);
                    }
                }
            }, 1000);
            presenter.onRightClick();
        } else if(view == playTextView){
            // The keyboard is hidden before the text is handed over. If the keyboard had resized
            // the root, the layout listener then brings back the TTS menu.
            KeyboardUtil.hide(editText);
            presenter.updateSynthText();
        } else if(view == playView) {
            presenter.onPlayClick();
        } else if(view == anchorView || view == createTipView) {
            presenter.onAnchorClick();
        } else if(view == bgMusicView) {
            presenter.onBgMusicClick();
        } else if(view == speedView) {
            presenter.onRateClick();
        } else if(view == pitchView) {
            presenter.onPitchClick();
        } else if(view == cutView){
            IDataTracker.reportEvent("", null);
            presenter.setTextSample("","500");
        } else if(view == sampleView) {
            presenter.onSampleSelectClick();
        } else if(view == guideImage) {
            guideImage.setVisibility(View.GONE);
            BitmapUtil.recycle(guideImage);
            presenter.onPause();
        } else if(view == createNoteLayout || view.getId() == R.id.btn_close) {
            createNoteLayout.setVisibility(View.GONE);
            presenter.suppressWatermark();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the presenter.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        presenter.onProgressUpdate(progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        presenter.onSeekStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        presenter.onSeekEnd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter sees each key, but the return value always comes from the superclass, so
        // the presenter cannot consume a key such as back.
        presenter.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        super.onDialogCancel(dialog);
        // The base class handles the cancel first; then the presenter is told which dialog went
        // away.
        presenter.onDialogDismiss(dialog);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching this existing activity makes the presenter reload its content from
        // that intent.
        presenter.loadFromIntent(intent);
    }

    @Override
    public void setStatus(boolean b, int maxLength) {
        // Only maxLength is used, and it becomes the pitch seek bar's upper bound.
        pitchSeekBar.setMax(maxLength);
    }

    @Override
    public void setLabelId(int what, long delay) {
        // Messages are dropped silently while there is no handler. A delay of 0 or less sends the
        // message at once, and a positive delay posts it for later.
        if (handler == null) {
            return;
        }
        if (delay > 0L) {
            this.handler.sendEmptyMessageDelayed(what, delay);
        } else {
            this.handler.sendEmptyMessage(what);
        }
    }

    @Override
    public void setSegment(int what, int segment, long delay) {
        if (handler == null) {
            return;
        }
        if (delay > 0) {
            // The segment travels boxed as the message's obj, and what is the message code.
            this.handler.sendMessageDelayed(Message.obtain(this.handler, what, Integer.valueOf(segment)), delay);
        } else {
            this.handler.sendMessage(Message.obtain(this.handler, what, Integer.valueOf(segment)));
        }
    }

    @Override
    public void setMaxLength(int length) {
        // Removes every pending message on the handler whose what code equals the argument.
        handler.removeMessages(length);
    }

    @Override
    public void setTitle(String decor) {
        bgMusicNameText.setText(decor);
    }

    @Override
    public void setHint(String visible) {
        TextView speedName = (TextView) speedView.findViewById(R.id.speed_name);
        speedName.setText(visible);
    }

    @Override
    public void setMinLength(int minLength) {
        // The number is formatted into the create_pitch string resource and shown as the pitch
        // label.
        pitchNameText.setText(String.format(getString(R.string.create_pitch), minLength));
    }

    @Override
    public void setDescription(String unitDescription) {
        titleText.setText(unitDescription);
    }

    @Override
    public void setInputText(CharSequence reference) {
        editText.setHint(reference);
    }

    @Override
    public void bindTextInput(int maxLength, int minLength, LengthInputFilter.TextInputCallback mPortraitInputCallback, TextWatcher textWatcher) {
        // The length filter replaces any filters the editor had before. Its own counter is
        // switched off, and the callback is told when input crosses the limits.
        LengthInputFilter inputFilter = new LengthInputFilter(editText, this, maxLength, minLength);
        inputFilter.setCountEnabled(false);
        inputFilter.setCallback(mPortraitInputCallback);
        editText.setFilters(new InputFilter[]{inputFilter});
        // addTextChangedListener accumulates, so each call to this method adds one more watcher.
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public void setCount(int length) {
        // The position must lie between 0 and the current text length, or setSelection throws
        // IndexOutOfBoundsException.
        editText.setSelection(length);
    }

    @Override
    public void showKeyboard() {
        KeyboardUtil.show(this, editText);
    }

    @Override
    public void setTips(String attentionTip) {
        int pos = editText.getSelectionStart();
        Editable text = editText.getText();
        // Inserts at the selection start; when a range is selected, the new text goes before it
        // and the range stays.
        text.insert(pos, attentionTip);
    }

    @Override
    public int getSelectionStart() {
        return editText.getSelectionEnd();
    }

    @Override
    public int getSelectionEnd() {
        return editText.getSelectionStart();
    }

    @Override
    public int getType() {
        // Returns the editor's current character count.
        return editText.getText().length();
    }

    @Override
    public void hideKeyboard() {
        // setText moves the caret, so the start saved beforehand is put back after the same text
        // is written again.
        int selectionStart = editText.getSelectionStart();
        String text = editText.getText().toString();
        editText.setText("");
        editText.setText(text);
        editText.setSelection(selectionStart);
    }

    @Override
    public void setUrl(String url) {
        editText.setText(url);
    }

    @Override
    public void setHighlightText(SpannableString text, int selection, int scrollFlag) {
        // Clearing first and then setting the spannable replaces the whole content along with any
        // earlier spans. The selection must fit within the new text.
        editText.setText("");
        editText.setText(text);
        editText.setSelection(selection);
        // scroll back to the top when the flag is 0
        if (scrollFlag == 0) {
            editText.scrollTo(0, 0);
        }
    }

    @Override
    public String getText2() {
        return editText.getText().toString();
    }

    @Override
    public void setNote(String catalog) {
        anchorHeaderImage.setImageURI(catalog);
    }

    @Override
    public void setKeyword(String bankName) {
        anchorNameText.setText(bankName);
    }

    @Override
    public void setSaving(boolean saving) {
            // Always returns the button to the play icon and hides the spinner. The note is hidden
            // only when saving is true and the note is showing.
            playButton.setImageResource(R.drawable.createaudio_play);
            playButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        if (saving && createNoteLayout.getVisibility() == View.VISIBLE) {
            createNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabledState(boolean isEnabled,boolean createNote) {
        // With isEnabled false nothing about the button changes. With true, the play state returns
        // and the pitch bar goes back to 0.
        if (isEnabled) {
            playButton.setImageResource(R.drawable.createaudio_play);
            playButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            pitchSeekBar.setProgress(0);
        }
        if (createNote) {
            if (createNoteLayout.getVisibility() == View.VISIBLE) {
                createNoteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setLoading(boolean createNote) {
        // Shows the pause icon, meaning playback is running, and hides the spinner.
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.createaudio_pause);
        loadingView.setVisibility(View.GONE);
        if (createNote && createNoteLayout.getVisibility() == View.VISIBLE) {
            createNoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearInput() {

        // Reports the playback error as a toast and puts the idle play icon back.
        ToastUtil.show(this, getString(R.string.playback_error));
        playButton.setImageResource(R.drawable.createaudio_play);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

    }

    @Override
    public void save() {
        // The waiting state: the button disappears and the spinner takes its place until another
        // setter restores it.
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setColor(int color) {
        // Writes straight into the pitch seek bar, which may also trigger onProgressChanged and so
        // reach the presenter.
        pitchSeekBar.setProgress(color);
    }

    /**
     * 是否可见
     * @param visible
     */
    @Override
    public void setProgressVisible(boolean visible) {
        if(visible) {
            labelText.setVisibility(View.VISIBLE);
        } else {
            labelText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTip(String rightImageId, int leftImageId) {
        // Both values are handed unchanged to the helper, which styles labelText with them.
        helper.setBackgroundAndText(labelText, rightImageId, leftImageId);
    }

    @Override
    public void setLabel(Label label) {
        // The label's look and text are bound by the adapter's static binder with the shared
        // helper.
        VirtualAnchorAdapter.bindLabel(helper, label, labelText);
    }


    @Override
    protected void onHandlerMessage(Message msg) {
        // Every message the activity receives is forwarded to the presenter.
        presenter.handleMessage(msg);
    }

    private void showClipboardDialog(final ClipData data) {
        // No dialog appears for an empty clip, an empty first item, or text equal to what the
        // editor already holds.
        if (data.getItemCount() <= 0)
            return;
        if (TextUtils.isEmpty(data.getItemAt(0).getText()))
            return;
        if (TextUtils.equals(data.getItemAt(0).getText(), editText.getText()))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View contentView = LayoutInflater.from(this).inflate(R.layout.clipboard_content_dialog, null);
        builder.setView(contentView);
        final AlertDialog dialog = builder.create();
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        final TextView contentText = (TextView) contentView.findViewById(R.id.clipboard_content);
        contentText.setText(data.getItemAt(0).getText());

        View btnCancel = contentView.findViewById(R.id.clipboard_dialog_cancel);
        View btnConfirm = contentView.findViewById(R.id.clipboard_dialog_confirm);


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.clipboard_dialog_confirm:
                        // Confirm copies the clip into the editor with the caret at the end. It
                        // then replaces the system clip with empty text, so later visits stop at
                        // the isEmpty guard, and starts playback. Cancel falls through the switch
                        // and only dismisses.
                        editText.setText(contentText.getText());
                        editText.setSelection(contentText.getText().length());
                        ((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("",""));
                        presenter.onPlayClick();
                        break;
                }
                dialog.dismiss();
            }
        };

        btnCancel.setOnClickListener(onClickListener);
        btnConfirm.setOnClickListener(onClickListener);

        dialog.show();

        // Resized after show(), once the dialog's window is set up. The transparent background
        // lets the inflated layout draw its own frame.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The dialog takes 80% of the screen width, so a 1080 px wide display gives 864 px.
        lp.width = (int) (size.x * 0.8);
        window.setAttributes(lp);
    }

    @Override
    public void setLink(String limitHint) {
        // Shows the limit hint; the layout listener hides it again when the root shrinks.
        ringTextLimitHint.setVisibility(View.VISIBLE);
        ringTextLimitHint.setText(limitHint);

    }

    @Override
    public void showLoadingDialog(int messageId, boolean cancelable, int timeout) {
        super.showLoadingDialog(messageId, cancelable, timeout);
    }

    @Override
    public void onDelete() {
        super.dismissLoadingDialog();
    }

    @Override
    public void startPageForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResultWithAnim(intent,requestCode,enterAnim,exitAnim);
    }

    @Override
    public void startPage(Intent intent) {
        startActivityDefaultAnim(intent);
    }

    @Override
    public void setCover(String url) {
        // Loads through the Fresco cache helper, unlike setNote, which sets the URI on the same
        // view directly.
        FrescoCacheUtil.loadImage((DraweeView) anchorHeaderImage, url);
    }

    @Override
    public void publish() {
        // Hides the creation tip for the rest of this screen's life.
        createTipView.setVisibility(View.GONE);
    }

    @Override
    public void setIcon(String messageId) {
        showToast(messageId);
    }

    @Override
    public void setText2(String number) {
        textCounter.setText(number);
    }

    @Override
    public void cancelEdit() {
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishEdit() {
        playButton.setImageResource(R.drawable.createaudio_play);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    //左上角的左箭头
    @Override
    public void setUser(String textId) {

        backView.setText(textId);
        // setCompoundDrawables uses the drawable's own bounds, so they are set first. If 10 dip
        // comes back as 30 px, the arrow is 30 by 60 px.
        Drawable backButton = getResources().getDrawable(R.drawable.btn_comment_back);
        int width = DensityUtils.dipToPx(10.0F, this);
        int height = 2 * width;
        backButton.setBounds(0, 0, width, height);
        int padding = DensityUtils.dipToPx(3.0F, this);
        backView.setCompoundDrawablePadding(padding);
        backView.setCompoundDrawables(backButton, null, null, null);
    }

    @Override
    public Context getContext() {
        // The presenter gets the activity itself as its Context.
        return this;
    }

}
