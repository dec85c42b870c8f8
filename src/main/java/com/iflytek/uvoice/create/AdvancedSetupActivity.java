/*
 * Lets the user pick and tune a background track: it shows the track's waveform, a slider for the
 * TTS audio and one for the track, a loop toggle, a volume-reduction toggle and a playback bar,
 * and hands user actions to an AdvancedSetupPresenter. The presenter is built in onCreate once
 * every view is bound, and drives the screen back through the SoundCutView callbacks that swap
 * play and pause icons, move progress and load the waveform. Messages posted through the inherited
 * handler, activity results, dialog events, the back key and destruction are all passed on to the
 * presenter.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.util.TimeUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.NoTouchWaveformView;
import com.iflytek.controlview.WaveformView;
import com.iflytek.controlview.bean.CheapSoundFile;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.idata.IDataTracker;
import com.iflytek.uvoice.res.presenter.AdvancedSetupPresenter;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.res.presenter.SoundCutContract;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSetupActivity extends AnimationActivity implements SoundCutContract.SoundCutView {
    private CheckBox textLoopCheckBox, decreaseVolumeCheckBox;
    private View textLoopView, decreaseBgVolumeView;
    private LinearLayout waveContainer;
    private View ganVolumeLayout, bgmusicVolumeLayout;
    private TextView timeStartView, timeEndView, tvBgmusicName, noteTipsView;
    private ImageView playImage;
    private View selectBgmusicView,loadingView, noteLayout;
    private Button createButton;
    private AdvancedSetupPresenter presenter;
    private SeekBar ganVolumeSeekBar, bgmusicVolumeSeekBar;
    private SeekBar playerSeekBar;
    private WaveformView waveformView;
    private List<NoTouchWaveformView> waveformViews = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * Sets the static CreateWorkPresenter.watermarkSuppressed flag, shared across the process,
     * then hides the note; setLoadingState can show the note again when playing.
     */
    private View.OnClickListener closeNoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CreateWorkPresenter.watermarkSuppressed = true;
            noteLayout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.onPlayClick();
        }
    };

    /**
     * All three callbacks pass straight through, so the presenter gets raw progress plus the flag
     * that tells user drags apart from programmatic updates such as updateSeekBar's.
     */
    private SeekBar.OnSeekBarChangeListener playerSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            presenter.onPlaySeekChanged(seekBar, i, b);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onPlaySeekStart(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onPlaySeekStop(seekBar);
        }
    };

    /**
     * TTS slider; setCutRange also moves it, which fires onProgressChanged with fromUser false
     * when the value changes.
     */
    private SeekBar.OnSeekBarChangeListener ganVolumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onTtsVolumeChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onTtsVolumeTrackStart(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onTtsVolumeTrackStop(seekBar);
        }
    };

    /**
     * Background-track slider, routed to the presenter's background volume handlers in the same
     * way.
     */
    private SeekBar.OnSeekBarChangeListener bgmusicVolumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onBgVolumeChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            presenter.onBgVolumeTrackStart(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            presenter.onBgVolumeTrackStop(seekBar);
        }
    };
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onCloseClick();
        }
    };

    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onHelpClick();
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onConfirm();
        }
    };

    private View.OnClickListener selectBgmusicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onSelectBgMusicClick();
        }
    };

    private View.OnClickListener decreaseVolumeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onBgAlphaClick();
        }
    };

    /**
     * The cast means the token must be an AdvancedSetupPresenter; onCreate also assigns one
     * directly.
     */
    @Override
    public void setPresenter(SoundCutContract.SoundCutToken presenter) {
        this.presenter = (AdvancedSetupPresenter) presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_setup);
        // Views and listeners are bound before the presenter exists; the listeners read the
        // presenter field only when fired, and any view callback made during presenter.onCreate
        // finds its fields set.
        initViews();
        presenter = new AdvancedSetupPresenter(this);
        presenter.onCreate(savedInstanceState);
    }

    private void initViews() {
        findViewById(R.id.rl_back).setOnClickListener(backListener);
        findViewById(R.id.iv_help).setOnClickListener(helpListener);
        findViewById(R.id.tv_save).setOnClickListener(saveListener);
        noteLayout = findViewById(R.id.create_work_note_layout);
        noteLayout.findViewById(R.id.btn_close).setOnClickListener(closeNoteListener);

        timeStartView = (TextView) findViewById(R.id.time_start);
        timeEndView = (TextView) findViewById(R.id.time_end);
        noteTipsView = (TextView) findViewById(R.id.note_tips);
        noteTipsView.setText(getString(R.string.create_work_note));

        waveContainer = (LinearLayout) findViewById(R.id.ll_bgmusic_wave_container);
        waveformView = (WaveformView) findViewById(R.id.bgmusic_waveformview);
        selectBgmusicView = findViewById(R.id.tv_select_bgmusic);

        // Intermediate seeks only refresh the time label, while the end of a drag also moves the
        // presenter's play position to the dropped time.
        waveformView.setDragListener(new WaveformView.DragListener() {
            boolean firstDrag = true;

            @Override
            public void onDragStart() {
            }

            @Override
            public void onSeek(long ms) {
                TextView leftTimeView = (TextView) findViewById(R.id.left_delta_time);
                // Milliseconds become whole minutes and seconds, e.g. 125000 ms gives m 125, min
                // 2, sec 5; anything under a second is dropped.
                int m = (int) (ms / 1000);
                final int min = m / 60;
                final int sec = m % 60;
                leftTimeView.setText(String.format("", min, sec));
            }

            @Override
            public void onDragEnd(long ms) {
                TextView leftTimeView = (TextView) findViewById(R.id.left_delta_time);
                int m = (int) (ms / 1000);
                final int min = m / 60;
                final int sec = m % 60;
                leftTimeView.setText(String.format("", min, sec));
                presenter.setPlayPosition(ms);
                IDataTracker.reportEvent("", null);
                if (firstDrag) {
                    firstDrag = false;
                }
            }
        });
        View selectBgLayout = findViewById(R.id.rl_select_bgmusic);
        selectBgLayout.setOnClickListener(selectBgmusicListener);
        tvBgmusicName = (TextView) selectBgLayout.findViewById(R.id.tv_bgmusic_name);

        ganVolumeLayout = findViewById(R.id.rl_ganmusic_volume);
        bgmusicVolumeLayout = findViewById(R.id.rl_bgmusic_volume);
        ganVolumeSeekBar = (SeekBar) ganVolumeLayout.findViewById(R.id.seekbar_gan_volume);
        ganVolumeSeekBar.setOnSeekBarChangeListener(ganVolumeSeekListener);
        bgmusicVolumeSeekBar = (SeekBar) bgmusicVolumeLayout.findViewById(R.id.seekbar_bgmusic_volume);
        bgmusicVolumeSeekBar.setOnSeekBarChangeListener(bgmusicVolumeSeekListener);

        textLoopView = findViewById(R.id.rl_text_loop);
        textLoopCheckBox = (CheckBox) findViewById(R.id.cb_text_loop);
        // Ticking the loop box goes through this row: it is allowed only when
        // presenter.canFitMore() agrees, otherwise a toast shows and the box stays unticked;
        // unticking is always allowed.
        textLoopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textLoopCheckBox.isChecked()) {
                    if (presenter.canFitMore()) {
                        textLoopCheckBox.setChecked(true);
                    } else {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    textLoopCheckBox.setChecked(false);
                }
            }
        });
        // The box ignores direct taps, so the row's handler, with its canFitMore check, is the
        // only way a user can tick it.
        textLoopCheckBox.setClickable(false);
        // The parameter named reset is the new checked state; setCutRange clearing the box also
        // lands here, but CompoundButton calls this only when the state really changes.
        textLoopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean reset) {
                // Posting defers onTextLoopClick until this callback returns, so it runs after
                // setMinDuration below has updated the waveform.
                textLoopCheckBox.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.onTextLoopClick();
                    }
                });
                Toast.makeText(getContext(), textLoopCheckBox.getText() + ""
                        + (reset ? "" : ""), Toast.LENGTH_SHORT).show();

                // With looping on, the waveform's minimum window becomes the presenter's TTS
                // segment length, otherwise a fixed 10000; showSoundFile makes the same choice, so
                // both must change together.
                final long maxDuration = reset ? presenter.getTtsSegmentLength() : 10000;
                waveformView.setMinDuration(maxDuration);

                if (reset)
                    IDataTracker.reportEvent("", null);
                else IDataTracker.reportEvent("", null);
            }
        });
        decreaseBgVolumeView = findViewById(R.id.decrease_bg_volume);
        decreaseBgVolumeView.setOnClickListener(decreaseVolumeListener);
        decreaseVolumeCheckBox = (CheckBox) findViewById(R.id.cb_decrease_bg_volume);
        // A row click only toggles the box; the presenter hears of it through the change listener
        // below.
        decreaseBgVolumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseVolumeCheckBox.setChecked(!decreaseVolumeCheckBox.isChecked());
            }
        });
        // Each state change, whether from a row click or from code, calls presenter.onBgAlphaClick
        // once.
        decreaseVolumeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean reset) {
                presenter.onBgAlphaClick();
                Toast.makeText(getContext(), decreaseVolumeCheckBox.getText() + ""
                        + (reset ? "" : ""), Toast.LENGTH_SHORT).show();
                if (reset)
                    IDataTracker.reportEvent("", null);
                else IDataTracker.reportEvent("", null);
            }
        });
        View playLayout = findViewById(R.id.playview);
        playLayout.setOnClickListener(playListener);
        playImage = (ImageView) playLayout.findViewById(R.id.play_btn);
        loadingView = playLayout.findViewById(R.id.loadingview_playwait);

        playerSeekBar = (SeekBar) findViewById(R.id.seekbar_player);
        playerSeekBar.setOnSeekBarChangeListener(playerSeekListener);

        createButton = (Button) findViewById(R.id.create_btn);
        // Same presenter call as the title bar's save action, plus an analytics event.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onConfirm();
                IDataTracker.reportEvent("", null);
            }
        });
    }

    /**
     * Only the duration reaches the UI: it becomes the seek bar's maximum, so later progress
     * values must use the same units.
     */
    @Override
    public void updateControls(boolean enabled, int duration, boolean enableLoop, boolean enableVolume, boolean loop) {
        playerSeekBar.setMax(duration);
    }

    /**
     * Shows the pause icon in place of the spinner and writes the total duration to the end label;
     * when playing is true the note reappears if it was gone.
     */
    @Override
    public void setLoadingState(boolean playing, int duration) {
        playImage.setVisibility(View.VISIBLE);
        playImage.setImageResource(R.drawable.createaudio_pause);
        loadingView.setVisibility(View.GONE);
        timeEndView.setText(TimeUtil.formatTime(duration));
        if (playing && noteLayout.getVisibility() == View.GONE) {
            noteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to the play icon and clears the start label and waveform progress; the seek bar is
     * zeroed only when preserveBgm is false, and the note is hidden only when resetProgress is
     * true.
     */
    @Override
    public void setButtonsEnabled(boolean preserveBgm, boolean resetProgress) {
        playImage.setImageResource(R.drawable.createaudio_play);
        playImage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (!preserveBgm) {
            playerSeekBar.setProgress(0);
        }
        timeStartView.setText("");
        waveformView.setWaveProgress(0);
        if (resetProgress && noteLayout.getVisibility() == View.VISIBLE) {
            noteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports a playback error and restores the play icon, leaving progress where it was.
     */
    @Override
    public void refresh() {
        ToastUtil.show(this, getString(R.string.playback_error));
        playImage.setImageResource(R.drawable.createaudio_play);
        playImage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Like setButtonsEnabled but keeps all progress, only swapping back to the play icon and
     * optionally hiding the note.
     */
    @Override
    public void setLoading(boolean resetProgress) {
        playImage.setImageResource(R.drawable.createaudio_play);
        playImage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (resetProgress && noteLayout.getVisibility() == View.VISIBLE) {
            noteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * These two getters hand the presenter checkbox states: this one the volume-reduction box,
     * isLoading the loop box.
     */
    @Override
    public boolean isPlaying() {
        return decreaseVolumeCheckBox.isChecked();
    }

    @Override
    public boolean isLoading() {
        return textLoopCheckBox.isChecked();
    }

    /**
     * convertTime and getPlayState both read from the waveform view: its toPixels conversion and
     * its current wave start time.
     */
    @Override
    public int convertTime(int sec) {
        return waveformView.toPixels(sec);
    }

    @Override
    public int getPlayState() {
        return waveformView.getWaveStartTime();
    }

    /**
     * Reveals the track editing area once a track is chosen; the select prompt goes INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    @Override
    public void showResult(boolean keepAlpha, String name) {
        selectBgmusicView.setVisibility(View.INVISIBLE);
        waveContainer.setVisibility(View.VISIBLE);
        ganVolumeLayout.setVisibility(View.VISIBLE);
        bgmusicVolumeLayout.setVisibility(View.VISIBLE);
        tvBgmusicName.setText(name);
    }

    /**
     * A value of zero or less only clears the start label and leaves the seek bar and waveform
     * alone; otherwise it is shown as a time and as waveform progress, and the seek bar moves to
     * duration only when resetProgress is true.
     */
    @Override
    public void updateSeekBar(int pixels, boolean resetProgress, int duration) {
        if (pixels <= 0) {
            timeStartView.setText("");
            return;
        }
        timeStartView.setText(TimeUtil.formatTime(pixels));
        if (resetProgress) {
            playerSeekBar.setProgress(duration);
        }
        waveformView.setWaveProgress(pixels);
    }

    /**
     * hideControls and showControls swap the play icon with the loading spinner.
     */
    @Override
    public void hideControls() {
        playImage.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showControls() {
        playImage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setSeekOffset(int sec) {
        waveformView.setPlayback(sec);
    }

    @Override
    public void setDuration(int offset) {

    }

    /**
     * Both offsets are fractions scaled by 100 and truncated, e.g. 0.257 gives progress 25;
     * unticking the loop box afterwards fires its change listener only if it was ticked.
     */
    @Override
    public void setCutRange(float startOffset, float endOffset) {
        ganVolumeSeekBar.setProgress((int) (100 * startOffset));
        bgmusicVolumeSeekBar.setProgress((int) (100 * endOffset));
        textLoopCheckBox.setChecked(false);
    }

    /**
     * Uses the same minimum-window rule as the loop box listener; the waveform starts at sTime and
     * the left time label is cleared.
     */
    @Override
    public void showSoundFile(long sTime, long eTime, CheapSoundFile cheapSoundFile) {
        this.waveformView.setSoundFile(cheapSoundFile, sTime,
                textLoopCheckBox.isChecked() ? presenter.getTtsSegmentLength() : 10000);
        ((TextView) findViewById(R.id.left_delta_time)).setText("");
    }

    /**
     * Sends an empty message whose what is titleRes through the inherited handler; it comes back
     * through onHandlerMessage to presenter.handleMessage on a later loop pass.
     */
    @Override
    public void setTitleRes(int titleRes) {
        handler.sendEmptyMessage(titleRes);
    }

    /**
     * As setTitleRes, but the message arrives after duration milliseconds.
     */
    @Override
    public void showDuration(int showDuration, long duration) {
        handler.sendEmptyMessageDelayed(showDuration, duration);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Opens the loading dialog only if none is showing, so repeated calls do not stack dialogs.
     */
    @Override
    public void onSaveComplete() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) return;
        }
        showLoadingDialog(-1, false, 0);
    }

    /**
     * Base handling runs first, then the presenter gets every message, including those from
     * setTitleRes and showDuration.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        presenter.handleMessage(msg);
    }

    @Override
    public void openEditorForResult(Intent intent, int requestCode, int in, int out) {
        startActivityForResultWithAnim(intent, requestCode, in, out);
    }

    @Override
    public void showTitle(String status) {
        createButton.setText(status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogEvent(DialogCallback token, int state) {
        super.onDialogEvent(token, state);
        presenter.onLoadError(state);
    }

    /**
     * The cast requires the cancelled dialog to be a DialogCallback, whose id is passed to
     * presenter.onLoadComplete.
     */
    @Override
    public void onDialogCancel(DialogInterface dialogInterface) {
        super.onDialogCancel(dialogInterface);
        presenter.onLoadComplete(((DialogCallback) dialogInterface).getDialogId());
    }

    /**
     * Releases the presenter when the screen is destroyed, after the base class's own cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The presenter is told of the back key, but the event still goes to the base class, so
     * default back handling is not suppressed.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            presenter.onBack();
        }
        return super.onKeyDown(i, keyEvent);
    }
}
