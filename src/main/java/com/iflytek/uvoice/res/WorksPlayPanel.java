/*
 * Plays one work through the shared PlayerService and offers actions that depend on the work's
 * type code. onContentReady reads a cached detail on a background executor, then posts
 * GO_PLAYSTART to the handler. handleMessage2 refreshes the views, plays at once if the work
 * already has text, and fetches fresh detail; onResult may replace works and post GO_PLAY. Type 1
 * works get a favorite toggle and export, tracked by the tri-state storedState. Other types get
 * repeat, a ring page reached by polling, and export or share behind a sensitive-word check. A
 * ProgressTimer drives the seek bar and time label while playback runs.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.system.UrlOpener;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleFragmentActivity;
import com.iflytek.commonbizhelper.TextCleaner;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpRequest;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.SensitiveWordHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGenRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGetRequest;
import com.iflytek.uvoice.http.request.SceneQry2Request;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.WorksQryRequest;
import com.iflytek.uvoice.http.request.user.UserFavoriteRequest;
import com.iflytek.uvoice.http.request.user.UserFavoriteSaveRequest;
import com.iflytek.uvoice.http.request.user.UserFavoritesRemoveRequest;
import com.iflytek.uvoice.http.request.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;
import com.iflytek.uvoice.share.WorksShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.SmsLoginFragment;
import com.iflytek.uvoice.utils.VipUtil;
import com.iflytek.widget.RingDialog;
import com.uvoice.peiyinsoftware.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The handler, activity, currentItem, currentPageId and currentPageType used here are inherited
 * from BasePlayerPage, since this class does not declare them. Results of the detail,
 * favorite-status, store and unstore requests all arrive in onResult, which tells them apart by
 * request identity.
 */
public class WorksPlayPanel extends BasePlayerPage implements SeekBar.OnSeekBarChangeListener, ResultCallback {

    /**
     * Posted once the background cache read finishes, whether or not the cache held anything.
     */
    private static final int GO_PLAYSTART = 1504;
    /**
     * Posted 100 ms after a detail response has replaced works, so that playback starts with the
     * fresh audio URL.
     */
    private static final int GO_PLAY = 1505;
    /**
     * Used as the starting retry budget of RingGenPoller rather than as a time. With 5 the page is
     * polled at most five times, with waits of 5, 4, 3, 2 and 1 seconds.
     */
    private static final int RING_DOWNLOAD_POLL_INTERVAL = 5;


    /**
     * Replaced in place by cached or fetched detail. getType() picks the layout, the click
     * behaviour and the request class: 1 takes the favorite/export path, while 2 and 4 share the
     * user layout.
     */
    protected       BaseWorks       works;
    /**
     * Set only by showSensitiveCheck, by casting works.
     */
    private         UserWorks       userWorks;

    /**
     * Current exporter. startOutput releases any previous one before it makes a new one, and
     * onDestroyController releases it.
     */
    private WorksExporter outputTask;
    /**
     * Action to replay after the login screen returns RESULT_OK for request code 51: 8 stores a
     * favorite and 9 starts an export.
     */
    private int pendingAction;


    private         RelativeLayout        rootLayout;
    private         TextView              nameText;
    private         TextView              bgMusicText;
    private View     playLeftButton;
    private ImageView  playLeftIcon;
    private TextView     playLeftText;

    protected ImageView  playButton;
    private ProgressBar loadingBar;

    private View      playRightButton;
    private ImageView  playRightIcon;
    private TextView     playRightText;

    private SeekBar     seekBar;
    private TextView      startTimeText;
    private TextView      endTimeText;
    private String       lastTimeText;
    /**
     * Created lazily by refreshInfoPanel, and only when works.mHasInfo is set; it stays null
     * otherwise, so every use is null-guarded.
     */
    private InfoPanel  infoPanel;
    private TextView sensitiveText;
    private TextView createButton;
    private TextView warningText;

    /**
     * Created on first use and kept, so onCancel can cancel its server check when dialog code 10
     * is cancelled.
     */
    private SensitiveWordHelper sensitiveDialog;

    /**
     * Target position in milliseconds, worked out from the seek bar percentage and applied when
     * the finger lifts.
     */
    private int                seekPosition;
    /**
     * Length of the current track in milliseconds, read from the player on start and on every
     * timer tick.
     */
    private int                duration;
    /**
     * Replaced on every playback start and cancelled and nulled on stop, pause, error and destroy.
     */
    private ProgressTimer      progressTimer;
    /**
     * When set, onPlayerStop restarts playback unless the page is paused. Only paying works or VIP
     * users can turn it on.
     */
    private boolean            repeatEnabled = false;

    /**
     * The requests below are held so they can be cancelled, and for the first four so that
     * onResult can match responses by identity.
     */
    private UserFavoriteRequest   favoriteStatusRequest;
    private UserFavoriteSaveRequest  storeRequest;
    private UserFavoritesRemoveRequest unstoreRequest;
    private UserVipInfoRequest         commentRequest;

    /**
     * Only cancelled in this class; nothing here starts it.
     */
    private FreeWorksQueryRequest queryRequest;
    /**
     * Detail request for type 1 or 2 works. cancelDetailRequest nulls it, so a late response no
     * longer matches in onResult.
     */
    private HttpRequest           currentRequest;

    /**
     * True between onPauseController and onResumeController. It keeps the repeat loop from
     * restarting audio while the page is in the background.
     */
    private boolean isPaused = false;

    /**
     * Hides the repeat warning. toggleRepeat posts it with a one second delay and removes any
     * earlier copy first, so repeated taps extend the display.
     */
    private Runnable hideWarningTask = new Runnable() {
        @Override
        public void run() {
            warningText.setVisibility(View.GONE);
        }
    };

    //-1 unknown, 0 unstored, 1 stored
    private int storedState = -1;

     
    /**
     * Only works is kept; the Prog argument is not stored.
     */
    public WorksPlayPanel(AnimationActivity activity, BaseWorks works, Prog progWorks){
        super(activity);
        this.works = works;
    }

    /**
     * Builds the view tree. Type 1 works only get their favorite icon drawn. Every other type also
     * gets the sensitivity notice, the repeat icon, the ring button and the export listener. Title
     * and info panel are filled now from the works passed in, then again after the cache read.
     */
    @Override
    protected View createContentView() {
        View view = inflateLayout();

        rootLayout = (RelativeLayout) view.findViewById(R.id.rootview);

        nameText = (TextView) view.findViewById(R.id.name);
        bgMusicText = (TextView) view.findViewById(R.id.bgmusic);

        playLeftButton = view.findViewById(R.id.work_play_left);
        playLeftButton.setOnClickListener(leftClickListener);
        playLeftIcon = (ImageView) view.findViewById(R.id.work_play_left_icon);
        playLeftText = (TextView) view.findViewById(R.id.work_play_left_text);
        playButton = (ImageView) view.findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);

        loadingBar = (ProgressBar) view.findViewById(R.id.loadingbar);

        playRightButton = view.findViewById(R.id.work_play_right);
        playRightButton.setOnClickListener(rightClickListener);
        playRightIcon = (ImageView) view.findViewById(R.id.work_play_right_icon);
        playRightText = (TextView) view.findViewById(R.id.work_play_right_text);

        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // A range of 0 to 100 makes the progress a percentage of duration, both here and in
        // updateTimeDisplay.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        startTimeText = (TextView) view.findViewById(R.id.starttime);
        endTimeText = (TextView) view.findViewById(R.id.endtime);

        createButton = (TextView) view.findViewById(R.id.create_btn);
        createButton.setOnClickListener(createClickListener);
        warningText = (TextView) view.findViewById(R.id.warning_message);

        refreshTitleInfo();
        refreshInfoPanel();

        // The favorite icon starts as unstored because storedState is -1 until
        // requestFavoriteStatus answers.
        if(works != null && works.getType() == 1) {
            refreshStoreIcon();
        } else {
            if(works instanceof UserWorks) {
                sensitiveText = (TextView) view.findViewById(R.id.sensitive_text);
                // The notice appears only for a UserWorks with sensitive_level 1; every other
                // level leaves the view as the layout defines it.
                if(((UserWorks) works).sensitive_level == 1) {
                    sensitiveText.setVisibility(View.VISIBLE);
                    sensitiveText.setText("根据监管部门要求，内容正在审核或者已被屏蔽。如有问题，请联系客服处理。");
                }
            }

            // Draws the repeat icon in its initial off state.
            updateRepeatIcon(repeatEnabled);

            refreshRingState();

            View exportButton = view.findViewById(R.id.work_export);
            exportButton.setOnClickListener(exportClickListener);
        }

        return view;
    }

    private void refreshRingState() {
        // isRing 1 turns the right button into a ring action that opens RingDialog through
        // rightClickListener; any other value hides the button.
        if(works.getIsRing() == 1) {
            playRightIcon.setImageResource(R.drawable.work_set_ring);
            playRightText.setText("");
            playRightButton.setVisibility(View.VISIBLE);
        } else {
            playRightButton.setVisibility(View.GONE);
        }
    }

    private View inflateLayout() {
        // Types 2 and 4 use the user layout; all other types use the sample layout.
        if(works.getType() == 2
                || works.getType() == 4) {
            return LayoutInflater.from(activity).inflate(R.layout.works_play_layout_user, null);
        } else {
            return LayoutInflater.from(activity).inflate(R.layout.works_play_layout, null);
        }
    }

    @Override
    protected void onContentReady() {
        // The cache lookup runs on CacheForEverHelper's executor. The UI is only touched after the
        // handler message brings control back to handleMessage2.
        CacheForEverHelper.execute(new Runnable() {
            @Override
            public void run() {
                // read from cache
                if(works != null) {
                    if (works.getType() == 1) {
                    	
                        WorksQryResult result = CacheForEverHelper.getWorksResult(works.getWorksId());
                        if(result != null && result.works != null) {
                            // A cache miss or an empty result keeps the works object the page was
                            // opened with.
                            works = result.works;
                        }
                    } else if (works.getType() == 2) {
                    	
                        User_works_qry_singleResult result = CacheForEverHelper.getUserWorksResult(works.getWorksId());
                        if(result != null && result.user_works != null) {
                            works = result.user_works;
                        }
                    }
                }

                // Sent on every path, so detail is still requested when works has no cached copy.
                handler.sendEmptyMessage(GO_PLAYSTART);
            }
        });

        // Starts in parallel with the cache read; it only has effect for type 1 works that have an
        // id.
        requestFavoriteStatus();
    }

    @Override
    public void onResumeController() {
        super.onResumeController();
        isPaused = false;
    }
    
    @Override
    public void onPauseController() {
        super.onPauseController();
        // Set before togglePlayPause so that, if the player stops as a result, onPlayerStop sees
        // the paused page and does not trigger repeat.
        isPaused = true;

        // togglePlayPause is inherited; it is called here so that leaving the page acts on the
        // current playback.
        togglePlayPause();
    }

    @Override
    public void onDestroyController() {
        super.onDestroyController();

        // Cancels every request, the export task and the timer, so that no callback touches the
        // page after it is torn down.
        cancelDetailRequest();
        cancelStoreStatusRequest();
        cancelStoreRequest();
        cancelUnstoreRequest();
        cancelOutput();
        cancelCommentRequest();
        cancelQueryRequest();

        if(progressTimer != null) {
            progressTimer.cancelTimer();
        }
    }

    /**
     * Converts the bar percentage to milliseconds. For example, progress 40 with duration 180000
     * gives 72000. The product is an int, so it stays in range only while duration is below about
     * 21,474,836 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seekPosition = progress * duration / 100;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only when the player is PLAYING or PAUSED. Dragging while it is stopped or opening
     * just leaves seekPosition for the next drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlayerService service = PlayerServiceHelper.getPlayerService();
        if (service == null) {
            return;
        }
        MusicPlayer.PlayState state = service.getState();
        if( state == MusicPlayer.PlayState.PLAYING
                || state == MusicPlayer.PlayState.PAUSED) {
            seekTo(seekPosition);
        }
    }

    @Override
    protected void handleMessage2(Message msg) {
        if(msg == null) {
            return;
        }

        // GO_PLAYSTART runs after the cache read. If the works already has text it starts playing
        // straight away, and it always requests fresh detail so the cache is refreshed. GO_PLAY
        // follows a detail response.
        switch(msg.what) {
            case GO_PLAYSTART:
                refreshTitleInfo();
                refreshInfoPanel();

                // Without text the audio URL may not be known yet, so playback waits for the
                // detail response.
                if(hasSynthText()) {
                    startPlayback(works, 0, 0);
                }

                requestWorksDetail();
                break;
            case GO_PLAY:
                if(works == null) {
                    return;
                }
                startPlayback(works, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Code 10 is the synthesis screen started by startSynthesis; a "gohomepage" extra passes its
     * result up and closes this activity. Code 51 is login from openLoginForResult. Code 1 with OK
     * shows the scan toast after 200 ms and closes the export dialogs.
     */
    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data){
        if(requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra("gohomepage", false)) {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        } else if(requestCode == 51 && resultCode == Activity.RESULT_OK) {
            // Replays whatever pendingAction recorded before login.
            resumePendingAction();
        } else if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastRes(R.string.qroutput_scan_success);
                }
            }, 200);
            dismissOutputDialog();
        }
    }

    private void resumePendingAction() {
        // Codes match the values passed to openLoginForResult: 8 from toggleStore and 9 from
        // startOutput.
        switch(pendingAction) {
            case 8:
            {
                storeSample();
            }
            break;

            case 9:
            {
                startOutput();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Dialog code 0 aborts the detail fetch; code 10 aborts the sensitive-word check on the
     * server.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        int requestCode = ((DialogCallback)dialog).getRequestCode();
        switch(requestCode) {
            case 0:
                cancelDetailRequest();
                break;

            case 10:
            {
                //取消审核服务端请求
                if(sensitiveDialog != null){
                    sensitiveDialog.cancelRequest();
                }
            }
            break;

            default:
                break;
        }

    }

    //=========================================================
    // Implements ResultCallback
    //=========================================================
    @Override
    public void onResult(BaseHttpResult result, int errorCode) {
        // Responses are routed by comparing the result's request with each held field. A detail
        // response whose request was cancelled or replaced matches nothing and is dropped.
        if(result.getHttpRequest() == currentRequest) {
            dismissDialog();

            // Errors 1 and 2 are network failure and timeout. The toast is skipped when the works
            // already has text, because playback could proceed from the data already held.
            if(errorCode == 1) {
                if(!hasSynthText()) {
                    showToastRes(R.string.network_exception_retry_later);
                }

            } else if(errorCode == 2) {
                if(!hasSynthText()) {
                    showToastRes(R.string.network_timeout);
                }

            } else {
                // Type 1 responses are WorksQryResult. works is only replaced when the page still
                // lacks text, but the response is cached every time it succeeds.
                if(works.getType() == 1) {
                    WorksQryResult worksResult = (WorksQryResult)result;
                    if(worksResult.requestSuccess() && worksResult.works != null) {
                        // When text was already present, playback began in GO_PLAYSTART and the
                        // new detail is only cached.
                        if(!hasSynthText()) {
                            works  = worksResult.works;

                            refreshTitleInfo();
                            refreshInfoPanel();

                            // The 100 ms delay lets the refreshed views settle before GO_PLAY
                            // starts the new audio.
                            handler.sendEmptyMessageDelayed(GO_PLAY, 100);
                        }

                        // Stored under the works id so the next opening can play from the cache.
                        CacheForEverHelper.cacheWorksResult(
                                worksResult, works.getWorksId());
                    } else {
                        if(!hasSynthText()) {
                            showToast(worksResult.getMessage());
                        }
                    }
                } else if(works.getType() == 2){
                    User_works_qry_singleResult userResult = (User_works_qry_singleResult)result;
                    if(userResult.requestSuccess() && userResult.user_works != null) {
                        if(!hasSynthText()) {
                            works = userResult.user_works;

                            refreshTitleInfo();
                            refreshInfoPanel();

                            handler.sendEmptyMessageDelayed(GO_PLAY, 100);
                        }

                        // An empty audio URL means synthesis is not done. synth_stauts 2 or -1
                        // shows an in-progress toast and 0 shows a failure toast; other values
                        // show nothing.
                        if(StringUtils.isEmpty(userResult.user_works.getAudioUrl())) {
                            if(userResult.user_works.synth_stauts == 2 || userResult.user_works.synth_stauts == -1) {
                                showToast("作品正在合成中，请稍等...");
                            } else if(userResult.user_works.synth_stauts == 0) {
                                showToast("很抱歉，作品合成失败");
                            }
                        }

                        CacheForEverHelper.cacheUserWorksResult(
                                userResult, works.getWorksId());
                    } else {
                        if(!hasSynthText()) {
                            showToast(userResult.getMessage());
                        }
                    }
                }
            }
        } else if(result.getHttpRequest() == favoriteStatusRequest) {
            // The status request is released first, so a later toggleStore has nothing to cancel.
            cancelStoreStatusRequest();

            if(errorCode == 0) {
                User_favorite_qryResult storeResult = (User_favorite_qryResult)result;
                if(storeResult != null && storeResult.requestSuccess()) {
                    // Only a successful answer changes storedState; a failure leaves it at -1,
                    // which draws as unstored.
                    storedState = (storeResult.isStored()) ? 1 : 0;
                    refreshStoreIcon();
                }
            }
        } else if(result.getHttpRequest() == storeRequest) {
            // Store and unstore responses are handled in onStoreResult and onUnstoreResult, which
            // update the icon themselves.
            onStoreResult((BaseResult) result, errorCode);
        } else if(result.getHttpRequest() == unstoreRequest) {
            onUnstoreResult((BaseResult)result, errorCode);
        }
    }

    /**
     * Drives periodic UI refresh from a java.util.Timer thread. The count starts at remaining and
     * drops by period each tick until it reaches stopValue. For example, startTimer(500, 3000, 0)
     * runs at 0, 500 … ms, leaves 2500, 2000, 1500, 1000 and 500 (five display updates), then
     * reaches 0 and the task cancels itself.
     */
    private class ProgressTimer {
        /**
         * These fields are written once in startTimer and then only read and decremented on the
         * timer thread.
         */
        protected int remaining = 0;
        protected int period = 1000;
        protected Timer timer;
        protected TimerTask timerTask;
        private boolean running = false;

        /**
         * Count at or below which the task stops.
         */
        private int stopValue;

        /**
         * Needed to end the Timer's thread: TimerTask.cancel alone stops the task but keeps the
         * thread. It also clears running so the object could be started again.
         */
        public void cancelTimer() {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            running = false;
        }

        public void startTimer(int period, int remaining, int stopValue) {
            // Only non-positive stop values start a timer; the one caller passes 0.
            if(stopValue > 0) {
                return;
            }

            // Prevents a second task on the same instance and any start once the activity is
            // finishing.
            if(running || activity == null || activity.isFinishing()) {
                return;
            }

            running = true;
            this.stopValue = stopValue;
            this.period = period;
            this.remaining = remaining;
            timer = new Timer();

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The decrement runs before the check, so the first run, at delay 0, already
                    // counts one period.
                    ProgressTimer.this.remaining -= ProgressTimer.this.period;
                    if (ProgressTimer.this.remaining <= ProgressTimer.this.stopValue) {
                        // This is TimerTask.cancel, so the Timer thread stays alive until
                        // cancelTimer.
                        cancel();
                    } else {
                        updateTimeDisplay();
                    }
                }
            };
            // Zero delay makes the first update immediate; later ones follow every period ms.
            timer.schedule(timerTask, 0, period);
        }
    }

    /**
     * Runs on the UI thread because it is called from the timer thread. It formats the position as
     * mm:ss: 75500 ms gives 75 s, which gives 01:15. Minutes above 99 print with three digits. It
     * also sets the seek bar percentage, so with duration 180000 that position gives 41.
     */
    private void updateTimeDisplay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int pos = getPlayerService().getPosition();
                duration = getPlayerService().getDuration();

                // At zero or a negative position the label is reset and the seek bar and info
                // panel are left unchanged.
                if(pos <= 0) {
                    startTimeText.setText("00:00");
                    return;
                }

                // Integer division drops the milliseconds, so the label only changes once per
                // whole second even though ticks come every 500 ms.
                int totalSeconds = pos / 1000;
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                String time = (minutes > 9 ? String.valueOf(minutes) : ("0" + minutes))
                        + ":" + (seconds > 9 ? String.valueOf(seconds) : ("0" + seconds));
                startTimeText.setText(time);

                // Skips the percentage while the player has not reported a length, which avoids
                // dividing by zero.
                if(duration != 0) {
                    int percent = pos * 100 / duration;
                    seekBar.setProgress(percent);
                }

                // Forwards the raw milliseconds to the info panel so it can follow the progress.
                updateProgress(pos, duration);
            }
        });
    }

    public void updateProgress(int pos, int duration) {
        if(infoPanel != null) {
            infoPanel.updateProgress(pos, duration);
        }
    }

    /**
     * On start it switches to the pause icon, hides the spinner and writes the end time when no
     * earlier label is kept. It then starts a fresh 500 ms ProgressTimer that counts down from the
     * track length.
     */
    @Override
    protected void onPlayerStart() {
        super.onPlayerStart();

        playButton.setImageResource(R.drawable.works_play_pause);

        loadingBar.setVisibility(View.GONE);

        duration = getPlayerService().getDuration();
        // The end label is only written while lastTimeText is empty or 00:00.
        if(StringUtils.isEmpty(lastTimeText)
                || "00:00".equals(lastTimeText)) {
            int seconds = duration / 1000;
            endTimeText.setText(String.format("", seconds / 60, seconds % 60));
        }

        // Each start makes a new timer; the old one was already cancelled in the stop, pause or
        // error handler.
        progressTimer = new ProgressTimer();
        progressTimer.startTimer(500, duration, 0);

        if(infoPanel != null) {
            infoPanel.onStart();
        }
    }

    @Override
    protected void onPlayerBuffering() {
        playButton.setImageResource(R.drawable.works_play_pause);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the controls to the start state. With repeat on and the page in front, it plays again
     * through togglePlay, which either replays the current text-bearing works or re-fetches
     * detail.
     */
    @Override
    protected void onPlayerStop() {
        if (progressTimer != null) {
            progressTimer.cancelTimer();
            progressTimer = null;
        }

        playButton.setImageResource(R.drawable.works_play_start);
        loadingBar.setVisibility(View.GONE);
        seekBar.setProgress(0);
        startTimeText.setText("00:00");

        if(infoPanel != null) {
            infoPanel.onStop();
        }

        // isPaused keeps the repeat loop from restarting audio after onPauseController stopped it.
        if(repeatEnabled && !isPaused) {
            togglePlay();
        }
    }

    /**
     * Only the timer and the icons change; the seek bar and time label keep the paused position.
     */
    @Override
    protected void onPlayerPause() {
        if(progressTimer != null) {
            progressTimer.cancelTimer();
            progressTimer = null;
        }

        playButton.setImageResource(R.drawable.works_play_start);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Same reset as a stop, but without the repeat restart, and the info panel is told about an
     * error instead.
     */
    @Override
    protected void onPlaybackError() {
        if (progressTimer != null) {
            progressTimer.cancelTimer();
            progressTimer = null;
        }
        playButton.setImageResource(R.drawable.works_play_start);
        loadingBar.setVisibility(View.GONE);
        seekBar.setProgress(0);
        startTimeText.setText("00:00");

        if(infoPanel != null) {
            infoPanel.onError();
        }
    }

    /**
     * Can return null when the service is not bound; onStopTrackingTouch and startPlayback check
     * for that themselves.
     */
    private PlayerService getPlayerService() {
        return PlayerServiceHelper.getPlayerService();
    }

    /**
     * With text it plays or toggles at once. Without text it fetches detail, whose response posts
     * GO_PLAY.
     */
    private void togglePlay() {
        if(hasSynthText()) {
            startPlayback(works, 0, 0);
        } else {
        	//请求作品详情
        	if(works!=null){
        		requestWorksDetail();
        	}
        }
    }

    //start, pause, resume or stop current work
    private int startPlayback(BaseWorks works, int playScheduleId, int page_type) {
        // Returns 1 when new playback starts, 0 when an opening or preparing item was stopped, and
        // 2 when the player was already playing. It returns -1 for a null works, for a missing
        // service, and after resuming a paused item. The URL and name come from the field
        // this.works; the type check uses the argument.
        if(works == null) {
            return -1;
        }

        PlayerService service = PlayerServiceHelper.getPlayerService();
        if (service != null) {
            MusicPlayer.PlayState state = service.getState();

            // A new item is built when the service holds a different item, or when the page id or
            // type differs from the values last used here. These two parameters are recorded so
            // the next call can tell whether it is still the same playback.
            if(service.getCurrentItem() != currentItem
                    || page_type != currentPageType
                    || playScheduleId != currentPageId) {
                String playurl = buildCachePath(this.works.getWorksName(), this.works.getAudioUrl());
                File playFile = new File(playurl);
                // A cached file is used only when it exists and is not empty; a zero-length file
                // falls back to streaming the URL.
                if (playFile.exists()&& playFile.length()>0) {
                    currentItem = new NormalMusicItem(playurl);
                } else {
                    currentItem = new NormalMusicItem(this.works.getAudioUrl());
                }
                service.play(currentItem);

                currentPageId = playScheduleId;
                currentPageType = page_type;

                if(works.getType() == 1) {
                    onEvent("");
                }
                return 1;
            }

            // A second tap while the item is still opening cancels it instead of queueing another
            // play.
            if(state == MusicPlayer.PlayState.OPENING
                    || state == MusicPlayer.PlayState.PREPARE) {
                service.stopAndClear();
                return 0;
            }

            // isPlayingNow is inherited from the service; this branch reports the playing state
            // without restarting.
            if (state == MusicPlayer.PlayState.PLAYING) {
                service.isPlayingNow();

                if(works.getType() == 1) {
                    onEvent("");
                }
                return 2;
            }

            // States other than PAUSED, such as stopped, replay from the start with a freshly
            // built item.
            if (state != MusicPlayer.PlayState.PAUSED) {
                String playurl = buildCachePath(this.works.getWorksName(), this.works.getAudioUrl());
                File playFile = new File(playurl);
                if (playFile.exists()&& playFile.length()>0) {
                    currentItem = new NormalMusicItem(playurl);
                } else {
                    currentItem = new NormalMusicItem(this.works.getAudioUrl());
                }
                service.play(currentItem);

                if(works.getType() == 1) {
                    onEvent("");
                }
                return 1;
            }

            // Only the PAUSED state reaches this resume.
            service.resumePlayback();

            if(works.getType() == 1) {
                onEvent("");
            }
        }

        return -1;
    }

    /**
     * Concatenates the works directory, the work name and the file name taken from the URL, with
     * no separator between name and file name.
     */
    private String buildCachePath(String workName, String audioUrl) {
        return StorageDirs.getInstance().getWorksDir() + workName + UrlUtil.getFileName(audioUrl);
    }

    /**
     * Single-speaker works need non-empty text; multi-speaker works need at least one text
     * portion. This gates immediate playback and suppresses error toasts on detail fetch.
     */
    private boolean hasSynthText() {
        return works != null 
            && ((!works.hasMultiSpeaker() && StringUtils.isNotEmpty(works.getWorksText())) || (works.hasMultiSpeaker() && works.textPortionSize() > 0));
    }

    @Override
    public CharSequence getTitle() {
        return (works != null && works.getType() == 1) ? "" : "";
    }

    //=========================================================
    // Click handlers
    //=========================================================
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlay();
        }
    };

    /**
     * Works type 3 opens a platform share dialog; every other works type goes to createWorks.
     */
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(works.getWorksType() != 3){
            	  createWorks();
               }else{
            	   PlatformShareDialog mPlatformShareDialog = new PlatformShareDialog(activity,"");
                   mPlatformShareDialog.show();
               }
            
          
            if(works != null) {
                onEvent(works.getType() == 1 ? ""
                        : "");
            }
        }
    };

    /**
     * Type 1 exports directly. Other types open the ring dialog for this works id, with the folded
     * flag off.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(works != null) {
	            if(works.getType() == 1) {
	                startOutputAndTrack();
	            } else {
	                showActionDialog(works.getWorksId(),false);
	            }
	        }
		}
	};
	
    /**
     * The same button is the favorite toggle for type 1 and the repeat toggle for every other
     * type, matching the icons drawn in createContentView.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(works.getType() == 1) {
	            toggleStore();
	        } else {
	            toggleRepeat();
	        }
		}
	};

   
    /**
     * Export is routed through the sensitive-word dialog with type 0, whose callback calls
     * startOutputAndTrack.
     */
    private View.OnClickListener exportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSensitiveCheck(0);
        }
    };

    /**
     * Opens the VIP page with argument 0.
     */
    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null) {
                HashMap<Object, Object> map = new HashMap<Object, Object>();
                map.put("", "1");
            }

            VipUtil.openVipPage(v.getContext(), 0);
        }
    };

    /**
     * Answers the ring-page generation request. On success the first poll for the page URL waits
     * 5000 ms and carries the full retry budget; otherwise it shows a toast and closes the loading
     * dialog.
     */
    private ResultCallback genH5Callback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int status) {
            RingH5UrlGenResult genResult = (RingH5UrlGenResult)result;
            if(status == 0 && genResult.requestSuccess()) {
                // poll for the ring page url later
                handler.postDelayed(new RingGenPoller(genResult.gen_id, RING_DOWNLOAD_POLL_INTERVAL), 5000);
            } else {
                ToastUtil.showToast(activity, "");
                dismissDialog();
            }
        }
    };

    /**
     * Each run issues one URL lookup for genId. The callback carries the same id and the remaining
     * budget, so retries can chain without shared state.
     */
    private class RingGenPoller implements Runnable {

        private final String genId;
        private final int retries;

        private RingGenPoller(String genId, int retries) {
            this.genId = genId;
            this.retries = retries;
        }

        @Override
        public void run() {
            new RingH5UrlGetRequest(new RingH5UrlCallback(genId, retries), genId).start(activity);
        }
    }

    /**
     * A successful lookup opens the ring page in CommonH5Activity. A failure schedules another
     * poll with one fewer retry, waiting that many seconds. Starting from 5 this gives waits of 4,
     * 3, 2 and 1 s, then gives up when retries reaches 1.
     */
    private class RingH5UrlCallback implements ResultCallback {
        private final int retries;
        private final String genId;

        private RingH5UrlCallback(String genId, int retries) {
            this.retries = retries;
            this.genId = genId;
        }

        @Override
        public void onResult(BaseHttpResult result, int status) {
            RingH5UrlGetResult getResult = (RingH5UrlGetResult)result;
            if(status == 0 && getResult.requestSuccess()) {
                dismissDialog();

                Intent intent = new Intent(activity, CommonH5Activity.class);
                intent.putExtra("link_url", getResult.url);
                intent.putExtra("informThirdExitOpenability", true);
                intent.putExtra("title", "");
                activity.startActivityDefaultAnim(intent);
            } else {
                // Example: retries 3 fails, so a poller with 2 runs after 2000 ms; if retries 1
                // fails, 0 > 0 is false and the loading dialog is closed.
                if(retries - 1 > 0) {
                    handler.postDelayed(new RingGenPoller(genId, retries - 1), 1000L * (retries - 1));
                } else {
                    dismissDialog();
                    ToastUtil.showToast(activity, "");
                }
            }
        }
    }

    /**
     * Holds the works id given to showActionDialog, so a tap inside RingDialog can start
     * generation for it.
     */
    private class ActionClickListener implements View.OnClickListener {

        private final String text;

        private ActionClickListener(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            requestRingGen(text);
        }
    }

    @Override
    public void onDialogEvent(DialogCallback dialog, int type) {

    }

    /**
     * Multi-speaker works cannot be edited in the app, so a confirm dialog offers the website
     * instead. Single-speaker works with text go on to synthesis; with empty text nothing happens.
     */
    private void createWorks() {
        if(works == null) {
            return;
        }

        if(works.hasMultiSpeaker()) {
            ConfirmDialog dialog = new ConfirmDialog(activity
                    , activity.getString(R.string.unsupport_multianchor_tips)
                    , null
                    , activity.getString(R.string.enter_web_tips)
                    , null
                    , false);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // The website comes from the cached app config and falls back to the string
                    // resource when that is missing or empty.
                    AppBaseConfigResult baseConfigResult = CacheForEverHelper.getAppBaseConfig();
                    String website = null;
                    if(baseConfigResult != null && StringUtils.isNotEmpty(baseConfigResult.website)) {
                        website = baseConfigResult.website;
                    }
                    if(StringUtils.isEmpty(website)){
                        website = activity.getString(R.string.website);
                    }
                    togglePlayPause();
                    UrlOpener.openUrl(activity, website);
                }

                @Override
                public void onCancel() {}
            });
            dialog.init();
            dialog.show();
        } else if(StringUtils.isNotEmpty(works.getWorksText())) {
            synthesizeWorks(works);
        }
    }

    private void cancelCommentRequest() {
        if(commentRequest != null) {
            commentRequest.cancel();
        }
    }

    private void cancelQueryRequest() {
        if(queryRequest != null) {
            queryRequest.cancel();
        }
    }

    /**
     * A positive scene number means the scene must be fetched before the editor opens.
     * togglePlayPause runs right after the request starts, before any response.
     */
    private void synthesizeWorks(BaseWorks worksInfo) {
        // The loading dialog is closed in sceneCallback whatever the outcome.
        if(worksInfo.getSceneNo() > 0) {
            showDialog(-1, false, 0);
            new SceneQry2Request(sceneCallback, worksInfo.getSceneNo())
                .start(activity);
        } else {
            startSynthesis(worksInfo, null);
        }

        togglePlayPause();
    }

    /**
     * Opens the editor with the fetched scene on success. It reads the field works, not the
     * worksInfo passed to synthesizeWorks; the two are the same object when called from
     * createWorks.
     */
    private ResultCallback sceneCallback = new ResultCallback() {
        @Override
        public void onResult(BaseHttpResult result, int status) {
            dismissDialog();

            SceneQry2Result sceneResult = (SceneQry2Result) result;
            if (status == 0 && sceneResult.requestSuccess()) {
                // On failure a toast is shown and the editor is not opened.
                startSynthesis(works, sceneResult.scene);
            } else {
                ToastUtil.showToast(activity, "");
            }
        }
    };

    /**
     * Copies the speaker, background music, rate and cleaned text into the bundles that
     * CreateWorkPresenter expects. It then opens the editor under request code 10, which
     * onActivityResultHandled watches for the "gohomepage" result.
     */
    private void startSynthesis(BaseWorks worksInfo, Scene selectedScene) {
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = worksInfo.getSpeakerNo();
        synthInfo.bgmusic_no = worksInfo.getBgMusicNo();
        synthInfo.speaking_rate = String.valueOf(worksInfo.getSpeakerRate());
        // The text passes through replace first and normalize second.
        synthInfo.speaking_text = TextCleaner.normalize(TextCleaner.replace(worksInfo.getWorksText(), ""));

        Speaker speaker = new Speaker();
        speaker.speaker_no = worksInfo.getSpeakerNo();
        speaker.speaker_name = worksInfo.getSpeakerName();
        speaker.img_url = worksInfo.getSpeakerImgUrl();
        speaker.is_vip = worksInfo.getSpeakerVip();

        BgMusic bgMusic = null;
        // Background music is attached only when both its number and its audio URL are present;
        // otherwise null goes to the editor.
        if(StringUtils.isNotEmpty(worksInfo.getBgMusicNo())
                && StringUtils.isNotEmpty(worksInfo.getBgMusicAudioUrl())) {

            bgMusic = new BgMusic();
            bgMusic.music_id = worksInfo.getBgMusicNo();
            bgMusic.music_name = worksInfo.getBgMusicName();
            bgMusic.audio_url = worksInfo.getBgMusicAudioUrl();
        }

        // Page 6 marks user works (types 2 and 4); every other type gets 5.
        int page = 5;
        if(worksInfo.getType() == 2
                || worksInfo.getType() == 4) {
            page = 6;
        }

        Intent intent = CreateWorkPresenter.createIntent(activity, synthInfo, speaker, bgMusic
                , worksInfo.getSpeakerRate(), worksInfo.getWorksId(), worksInfo.getWorksName()
                , null, null, selectedScene, page);
        // fromtype is 1 for type 1 and 3 for type 2; type 4 gets no extra.
        if(worksInfo.getType() == 1) {
            intent.putExtra("fromtype", 1);
        } else if(worksInfo.getType() == 2) {
            intent.putExtra("fromtype", 3);
        }

        activity.startActivityForResultWithAnim(intent, 10, R.anim.push_left_in, R.anim.push_right_out);
    }

    private boolean isStored() {
        return storedState == 1;
    }

    /**
     * Flips the favorite. Removing needs no login check. Adding needs a session, otherwise login
     * opens with pending action 8, which storeSample replays on return.
     */
    public void toggleStore(){
    	// Cancels the pending status query first, so its late answer cannot overwrite the state
    	// set below.
    	cancelStoreStatusRequest();
        if(isStored()){
            unstoreSample();
        }else{
            if(UserSession.getInstance().isLoggedIn()) {
                storeSample();
            } else {
                openLoginForResult(8);
            }
        }
    }


    /**
     * The same id is sent to the login screen as fromtype and kept for resumePendingAction when
     * code 51 returns OK.
     */
    private void openLoginForResult(int actionId) {
        pendingAction = actionId;
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.putExtra("fromtype", pendingAction);
        activity.startActivityForResultWithAnim(loginIntent, 51, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Does nothing when the audio URL is empty, since there is nothing to export. Without a
     * session it opens login with pending action 9.
     */
    private void startOutput() {
        if(StringUtils.isNotEmpty(works.getAudioUrl())) {
            if(UserSession.getInstance().isLoggedIn()) {
                cancelOutput();
                // Source code for the exporter: type 4 gives 3, type 2 gives 0, and all other
                // types give 2.
                int exportFrom = 2;
                if(4 == works.getType()) {
                    exportFrom = 3;
                } else if(2 == works.getType()) {
                    exportFrom = 0;
                }
                outputTask = new WorksExporter(activity, exportFrom);
                outputTask.shareTitle = works.getWorksName();
                outputTask.shareImageUrl = works.getSpeakerImgUrl();
                outputTask.shareContent = works.getSpeakerName();
                outputTask.startOutputFromWorks(works);
            } else {
                openLoginForResult(9);
            }
        }
    }


    /**
     * Releases the exporter and drops it, so dismissOutputDialog has no effect afterwards.
     */
    private void cancelOutput() {
        if(outputTask != null) {
            outputTask.release();
            outputTask = null;
        }
    }

    /**
     * Does nothing while activity is null.
     */
    private void showActionDialog(String id, boolean isFolded) {
        if (activity != null) {
            RingDialog ringDialog = new RingDialog(activity, new ActionClickListener(id), isFolded);
            ringDialog.show();
        }
    }

    /**
     * The loading dialog opened here stays up across the whole poll chain and is closed by the
     * final callback.
     */
    private void requestRingGen(String id) {
        showDialog(-1, false, 0);
        new RingH5UrlGenRequest(genH5Callback, id).start(activity);
    }

    public void dismissOutputDialog(){
        if(outputTask != null) {
            outputTask.dismissDialogs();
        }
    }

    /**
     * Any previous detail request is cancelled first, so onResult only ever matches the newest
     * one.
     */
    private void requestWorksDetail() {
        if(works != null) {
            cancelDetailRequest();

            // Only types 1 and 2 have a detail request; other types start nothing here.
            if(works.getType() == 1) {
                currentRequest = new WorksQryRequest(this, works.getWorksId());

            } else if(works.getType() == 2) {
                currentRequest = new UserWorksQrySingleRequest(this, works.getWorksId());
            }

            if(currentRequest != null) {
                currentRequest.start(activity);
            }

            // The blocking dialog appears only when there is nothing to play yet; with text, the
            // fetch runs silently behind playback.
            if(!hasSynthText()){
                 showDialog(-1, true, 0);
            }
        }
    }

    /**
     * Nulling the field is what makes onResult drop a late response.
     */
    private void cancelDetailRequest() {
        if(currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    /**
     * Repeat is limited to paid works or VIP users. A works with pay amount 0 and a non-VIP user
     * gets a warning for one second and no change. Otherwise the flag flips, the icon is redrawn
     * and a toast confirms the new state.
     */
    private void toggleRepeat() {

        int mCurrentPayAmount = works.getPayAmount();
        boolean mUserIsVip = UserSession.getInstance().isVip();

        // A pay amount of 0 or less counts as free.
        if (0 >= mCurrentPayAmount && false == mUserIsVip) {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText("仅付费作品支持循环播放功能");

            // Removing the earlier hide task restarts the one second window on every tap.
            handler.removeCallbacks(hideWarningTask);
            handler.postDelayed(hideWarningTask, 1000);

            return;
        }

        // Only the flag changes; playback is left alone until the next stop, which onPlayerStop
        // uses to replay.
        repeatEnabled = !repeatEnabled;
        updateRepeatIcon(repeatEnabled);
        Toast.makeText(activity.getApplicationContext(), repeatEnabled ? "已打开重复播放":"已关闭重复播放", Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the on or off icon for the repeat state passed in.
     */
    private void updateRepeatIcon(boolean repeatEnabled) {
        if(repeatEnabled) {
            playLeftIcon.setImageResource(R.drawable.repeat_checked);
            playLeftText.setTextColor(Color.parseColor(""));
            playLeftText.setText("");
        } else {
            playLeftIcon.setImageResource(R.drawable.repeat_unchecked);
            playLeftText.setTextColor(Color.parseColor(""));
            playLeftText.setText("");
        }
    }
    
    /**
     * Type 2 works go through the sensitive-word dialog with type 1, whose callback shares. Other
     * types need a session and open login with fromtype 12 when there is none; showShareDialog
     * also requires a bound phone.
     */
    public void onShareClick() {
        if(works != null) {
            if(works.getType() == 2) {
                // The share itself happens in the check's callback, through showShareDialog.
                showSensitiveCheck(1);
            } else {
                if (UserSession.getInstance().isLoggedIn()) {
                    showShareDialog();
                    if(works != null) {
                        onEvent(works.getType() == 1 ? ""
                                : "");
                    }
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("fromtype", 12);
                    activity.startActivity(intent);
                }
            }
        }

    }

    /**
     * Passes only when a phone is bound. Otherwise it opens SMS login and returns false, so the
     * caller stops and the user has to trigger the action again after binding.
     */
    private boolean ensureLoggedIn() {
        if(UserSession.getInstance().isBindPhone()) {
            return true;
        }

        Intent intent = new Intent(activity, BaseTitleFragmentActivity.class);
        intent.putExtra("fragment_class_name", SmsLoginFragment.class.getName());
        intent.putExtra("fromtype", 10);
        activity.startActivity(intent);

        return false;
    }

    /**
     * The bound-phone check runs before the dialog is built.
     */
    private void showShareDialog(){
        if(!ensureLoggedIn()) {
            return;
        }

        WorksShareDialog dialog = new WorksShareDialog(activity, works);
        dialog.show();
    }

    /**
     * Shows the sensitive-word dialog for the works text and then shares (type 1) or exports (any
     * other value). Both callbacks act without reading isCheckPass.
     */
    private void showSensitiveCheck(final int type) {
        try {
            if(sensitiveDialog == null) {
                sensitiveDialog = new SensitiveWordHelper(activity, null);
            }

            // A works that is not a UserWorks throws ClassCastException here; the catch below
            // prints it and the action does not run.
            userWorks = (UserWorks)works;
            // The two branches pass the mode flag 1 or 0 on to the helper along with the level and
            // word list.
            if(type == 1){
                sensitiveDialog.showSensitiveDialog("", userWorks.getWorksText(),
                        userWorks.sensitive_level, userWorks.sensitive_words, 1, new SensitiveWordHelper.ResultCallback() {
                            @Override
                            public void onResult(boolean isCheckPass) {
                                showShareDialog();
                            }
                        });
            } else {
                sensitiveDialog.showSensitiveDialog("", userWorks.getWorksText(),
                        userWorks.sensitive_level, userWorks.sensitive_words, 0, new SensitiveWordHelper.ResultCallback() {
                            @Override
                            public void onResult(boolean isCheckPass) {
                                startOutputAndTrack();
                            }
                        });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void startOutputAndTrack() {
        startOutput();

        if(works != null) {
            onEvent(works.getType() == 1 ? ""
                    : "");
        }
    }

    /**
     * Only type 1 works with a non-empty id are queried. It cancels any detail request before
     * starting.
     */
    private void requestFavoriteStatus() {
        if(works != null
            && works.getType() == 1
            && StringUtils.isNotEmpty(works.getWorksId())) {
            cancelDetailRequest();

            favoriteStatusRequest = new UserFavoriteRequest(this, works.getWorksId(), 0);
            favoriteStatusRequest.start(activity);
        }
    }

    private void cancelStoreStatusRequest() {
        if(favoriteStatusRequest != null) {
            favoriteStatusRequest.cancel();
            favoriteStatusRequest = null;
        }
    }

    /**
     * Only storedState 1 draws as stored, so both unknown (-1) and unstored (0) show the unstored
     * icon.
     */
    private void refreshStoreIcon() {
        if(isStored()) {
            playLeftIcon.setImageResource(R.drawable.sample_store);
            playLeftText.setText("");
        } else {
            playLeftIcon.setImageResource(R.drawable.sample_unstore);
            playLeftText.setText("");
        }
    }

    /**
     * Updates the icon before the server answers. onStoreResult confirms this, or sets -1 on any
     * error or refusal.
     */
    private void storeSample() {
        if(works != null) {
            cancelStoreRequest();

            storeRequest = new UserFavoriteSaveRequest(this, works.getWorksId());
            storeRequest.start(activity);

            // Optimistic value; a tap during the request is treated as an unstore.
            storedState = 1;
            refreshStoreIcon();
        }
    }

    private void cancelStoreRequest() {
        if(storeRequest != null) {
            storeRequest.cancel();
            storeRequest = null;
        }
    }

    /**
     * Removes the works id, sent as a one-element list, and draws unstored at once.
     * onUnstoreResult sets 0 on success or restores 1 on failure.
     */
    private void unstoreSample() {
        if(works != null) {
            cancelUnstoreRequest();

            ArrayList<String> list = new ArrayList<String>();
            list.add(works.getWorksId());
            unstoreRequest = new UserFavoritesRemoveRequest(this, list);
            unstoreRequest.start(activity);

            // -1 rather than 0 while waiting, so getResultIntent reports unknown until the server
            // confirms.
            storedState = -1;
            refreshStoreIcon();
        }
    }

    private void cancelUnstoreRequest() {
        if(unstoreRequest != null) {
            unstoreRequest.cancel();
            unstoreRequest = null;
        }
    }

    /**
     * Errors 1 and 2 and refusals leave storedState at -1. A success sets 1, shows a one-time
     * explanation dialog or otherwise a toast, and counts the store.
     */
    private void onStoreResult(BaseResult result, int errorCode) {
        dismissDialog();

        if(errorCode == 1) {
            showToast(activity.getString(R.string.network_exception_retry_later));
            storedState = -1;
        } else if(errorCode == 2) {
            showToast(activity.getString(R.string.network_timeout));
            storedState = -1;
        } else {
            if(result.requestSuccess()) {
                storedState = 1;

                // The "first_store" flag in the "common_sp_name" preferences starts true. It is
                // cleared after the dialog, so later stores only get the toast.
                boolean isFirstStore = PrefsUtil.getPreferences(activity, "common_sp_name").getBoolean("first_store", true);
                if(isFirstStore) {
                    ConfirmDialog dialog = new ConfirmDialog(activity
                            , activity.getString(R.string.store_sample_success)
                            , activity.getString(R.string.store_sample_success_desc)
                            , ""
                            , ""
                            , false);
                    dialog.init();
                    dialog.show();

                    PrefsUtil.getPreferences(activity, "common_sp_name").edit().putBoolean("first_store", false).apply();
                } else {
                    showToastRes(R.string.store_sample_success);
                }

                // Raises FeatureHelper's store count by one for each successful store.
                FeatureHelper.getInstance().storeCount += 1;
            } else {
                storedState = -1;
                showToast(result.getMessage());
            }
        }

        refreshStoreIcon();
    }

    /**
     * Any failure restores 1, because the item is still a favorite on the server; only a success
     * sets 0.
     */
    private void onUnstoreResult(BaseResult result, int errorCode) {
        dismissDialog();

        if(errorCode == 1) {
            showToast(activity.getString(R.string.network_exception_retry_later));
            storedState = 1;
        } else if(errorCode == 2) {
            showToast(activity.getString(R.string.network_timeout));
            storedState = 1;
        } else {
            if(result.requestSuccess()) {
                storedState = 0;
                FeatureHelper.getInstance().onStoreRemoved();

                showToastRes(R.string.unstore_sample_success);
            } else {
                showToast(result.getMessage());
                storedState = 1;
            }
        }

        refreshStoreIcon();
    }

    /**
     * Sends storedState back to the caller as "stored": 1 for stored, 0 for unstored, -1 when
     * unknown or pending.
     */
    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("stored", storedState);
        return intent;
    }

    /**
     * Shows the background music line only when its name is present; otherwise it is hidden.
     */
    private void refreshTitleInfo() {
        if(works != null) {
            nameText.setText(works.getWorksName());
            if(StringUtils.isNotEmpty(works.getBgMusicName())) {
                bgMusicText.setVisibility(View.VISIBLE);
                bgMusicText.setText(works.getBgMusicName());
            } else {
                bgMusicText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless the works carries info. The panel type, multi-speaker or single-speaker,
     * is chosen from the first works bound; later calls only rebind that panel.
     */
    private void refreshInfoPanel() {
        if(works == null || !works.mHasInfo) {
            return;
        }

        // The panel is added to the layout once; later refreshes reuse it.
        if(infoPanel == null) {
            if(works.hasMultiSpeaker()) {
                infoPanel = new MultiSpeakerInfoPanel(activity);
            } else {
                infoPanel = new SingleSpeakerInfoPanel(activity);
            }

            addInfoView(infoPanel.getView());
        }

        infoPanel.bind(works);
    }

    /**
     * Fills the space between title_layout and operate_layout in the root layout.
     */
    private void addInfoView(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.operate_layout);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_layout);
        rootLayout.addView(view, layoutParams);
    }

    /**
     * 事件打点
     */
    private void onEvent(String type) {

    }


}
