/*
 * Runs background jobs for the app as a started service that no client can bind to. Static helpers
 * put an action string into an Intent, and onStartCommand compares it with the action constants to
 * pick a handler. Network requests use the service itself as their ResultCallback. onResult tells
 * the replies apart by comparing each result's request object with the fields that hold the live
 * requests, then caches the data, updates the user session or sends local broadcasts. Audio and
 * video synthesis is followed by one retry-based poller per work id, kept in two lists and stopped
 * on cancel or in onDestroy.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.NetIpProvider;
import com.iflytek.common.system.AppVersion;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.commonbizhelper.share.ShareSdkInitializer;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.create.output.VideoSynthPoller;
import com.iflytek.uvoice.create.output.WorksOutputTask;
import com.iflytek.uvoice.create.video.helper.TtfDownloader;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.SpeakersCategoryLoader;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.http.request.UserActivityRequest;
import com.iflytek.uvoice.http.request.LocationQryRequest;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.request.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.request.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.request.pay.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.request.user.UserDetailRequest;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ResultCallback, so every HTTP request started here reports back to onResult on this
 * same instance, and the request fields act as the keys that route each result.
 */
public class UVoiceService extends Service implements ResultCallback {
    /**
     * Extra key under which each static helper stores its action string. onStartCommand reads it
     * back and matches it with equals, so an intent that lacks it or carries an unknown value does
     * nothing.
     */
    private final static String KEY_ACTION = "action";
    private final static String VALUE_REQUEST_ATSTART = "request_atstart";
    private final static String VALUE_REQUEST_RESATSTART = "request_res_atstart";
    private final static String VALUE_CLEAR_DATA = "cleardata";
    private final static String VALUE_REQUEST_USER_EXTINFO = "requestuserextinfo";
    private final static String VALUE_REQUEST_SYNTH_SERVER = "requestsynthserver";
    /**
     * Extra that carries the province passed to requestSynthServer. It is read only for the synth
     * server action.
     */
    private final static String KEY_PROVINE = "province";
    private final static String VALUE_QRY_VIDEO_SYNTH = "qry_video_synth";
    private final static String VALUE_QRY_AUDIO_SYNTH = "qry_audio_synth";
    /**
     * Dispatched to qryAudioSynthTasks(false), which uses type 2 for both the cached works list
     * and the poller. The plain audio action uses type 1.
     */
    private final static String VALUE_QRY_AUDIO_SYNTH_ANCHOR = "qry_audio_synth_anchor";
    private final static String VALUE_CANCEL_QRY_ALLWORK_SYNTH = "cancel_qry_allwork_synth";  // 停止查询所有作品合成
    private final static String VALUE_DWONLOAD_TTF = "download_ttf";
    private final static String VALUE_REFRESH_USERINFO = "refresh_userinfo";
    private final static String VALUE_UPDATE_VIRTUAL_SPEAKERS = "update_virtaulspeakers";
    private final static String VALUE_QRY_NET_IP = "qry_net_ip";

    /**
     * Each request field holds the request in flight, or null. onResult matches results to these
     * fields by reference, so a field must still point at its request when the result arrives for
     * that result to be handled.
     */
    private UserActivityRequest ipLocationRequest;
    private LocationQryRequest atStartRequest;

    private AppBaseConfigRequest appConfigRequest;
    private RechargeOrderTotalCoinsRequest coinsOrderRequest;
    private AppCfgSynthServerRequest synthServerRequest;
    private UserDetailRequest userDetailRequest;

    /**
     * Matched in onResult, where each of the three sends its ProgQryResult to a different
     * CacheForEverHelper cache.
     */
    private ProgQryRequest videoProgressRequest;
    private ProgQryRequest audioProgressRequest;
    private ProgQryRequest anchorProgressRequest;

    /**
     * Overwritten with the cached list on every video query. The pollers in videoSynthTasks are
     * checked by work id so the same work is not tracked twice.
     */
    private ArrayList<VideoWorks> videoWorks = new ArrayList<>();
    private List<VideoSynthPoller> videoSynthTasks = new ArrayList<>();

    /**
     * Overwritten with the cached list on every audio query whose cache exists. audioSynthTasks is
     * checked by workId in the same way as the video pollers.
     */
    private ArrayList<UserWorks> userWorks = new ArrayList<>();
    private List<WorksOutputTask> audioSynthTasks = new ArrayList<>();

    /**
     * Stays null until the first addDisposable call and is disposed in onDestroy.
     */
    private CompositeDisposable disposables;

    /**
     * Starts the startup sequence: a location query, share SDK setup and the base app config
     * request.
     */
    public static void requestAtStart(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_REQUEST_ATSTART);
        context.startService(service);
    }

    /**
     * Starts the resource refresh, which reloads the virtual speaker categories.
     */
    public static void requestResAtStart(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_REQUEST_RESATSTART);
        context.startService(service);
    }

    public static void clearData(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_CLEAR_DATA);
        context.startService(service);
    }

    /**
     * Returns without starting the service when no user is logged in. The action runs the
     * total-coins query, and onResult saves its result into the session user info.
     */
    public static void requestUserExtInfo(Context context) {
        if (!UserSession.getInstance().isLoggedIn()) return;
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_REQUEST_USER_EXTINFO);
        context.startService(service);
    }

    /**
     * The province travels as an extra and is handed unchanged to the synth server config request.
     */
    public static void requestSynthServer(Context context, String province) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_REQUEST_SYNTH_SERVER);
        service.putExtra(KEY_PROVINE, province);
        context.startService(service);
    }

    /**
     * Reloads the full user detail. onResult saves it only when the reply passes both
     * requestSuccess and isValid.
     */
    public static void refreshUserInfo(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_REFRESH_USERINFO);
        context.startService(service);
    }

    /**
     * Resumes polling for cached video works that are still synthesizing or have not started. Does
     * nothing for a logged-out user.
     */
    public static void qryVideoSynth(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_QRY_VIDEO_SYNTH);
        context.startService(service);
    }

    /**
     * Resumes polling for cached audio works of type 1 that are still synthesizing. Does nothing
     * for a logged-out user.
     */
    public static void qryAudioSynth(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_QRY_AUDIO_SYNTH);
        context.startService(service);
    }

    /**
     * Stops every audio and video poller. Both lists keep their entries.
     */
    public static void cancelQryAllWorkSynth(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_CANCEL_QRY_ALLWORK_SYNTH);
        context.startService(service);
    }

    /**
     * 下载字体文件
     */
    public static void downloadTtf(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_DWONLOAD_TTF);
        context.startService(service);
    }

    /**
     * 更新虚拟形象
     */
    public static void updateVirtualSpeakers(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_UPDATE_VIRTUAL_SPEAKERS);
        context.startService(service);
    }

    /**
     * Looks up the public IP, then sends it with a user activity request.
     */
    public static void qryNetIp(Context context) {
        Intent service = new Intent(context, UVoiceService.class);
        service.putExtra(KEY_ACTION, VALUE_QRY_NET_IP);
        context.startService(service);
    }

    public UVoiceService() {
    }

    /**
     * Returning null prevents binding, so all work arrives through startService and the static
     * helpers.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service after its process was
        // killed. The action must not be read without this check.
        if (intent != null) {
            String action = intent.getStringExtra(KEY_ACTION);

            // The action values are all different, so the order of the branches does not matter. A
            // missing or unknown action falls through and no work is done.
            if (VALUE_REQUEST_ATSTART.equals(action)) {
                startAtStart();
            } else if (VALUE_REQUEST_RESATSTART.equals(action)) {
                startResAtStart();
            } else if (VALUE_CLEAR_DATA.equals(action)) {
                clearAppData();
            } else if (VALUE_REQUEST_USER_EXTINFO.equals(action)) {
                requestCoinsOrder();
            } else if (VALUE_REQUEST_SYNTH_SERVER.equals(action)) {
                String province = intent.getStringExtra(KEY_PROVINE);
                requestSynthServerFor(province);
            } else if (VALUE_REFRESH_USERINFO.equals(action)) {
                requestUserDetail();
            } else if (VALUE_QRY_VIDEO_SYNTH.equals(action)) {
                qryVideoSynthTasks();
            } else if (VALUE_CANCEL_QRY_ALLWORK_SYNTH.equals(action)) {
                cancelSynthTasks();
            } else if (VALUE_QRY_AUDIO_SYNTH.equals(action)) {
                qryAudioSynthTasks(true);
            } else if (VALUE_QRY_AUDIO_SYNTH_ANCHOR.equals(action)) {
                qryAudioSynthTasks(false);
            } else if (VALUE_DWONLOAD_TTF.equals(action)) {
                // 下载字体文件
                downloadTtfFont();
            } else if (VALUE_UPDATE_VIRTUAL_SPEAKERS.equals(action)) {
                updateVirtualSpeakers();
            } else if (VALUE_QRY_NET_IP.equals(action)) {
                requestNetIp();
            }
        }

        // Returns the restart mode that the base Service chooses by default, which is why a null
        // intent can reach the check above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates the container on first use so that every subscription lives until onDestroy disposes
     * it. The method is public, so any holder of this instance can add to it.
     */
    public void addDisposable(Disposable d) {
        if (null == disposables) {
            disposables = new CompositeDisposable();
        }
        disposables.add(d);
    }

    private void requestNetIp() {
        // Both the success consumer and the error consumer end in requestIpLocation. A failed IP
        // lookup therefore still sends the activity report, only without an address.
        addDisposable(NetIpProvider.getInstance().subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                onIpResult(response);
            }

            public void onIpResult(String result) throws Exception {
                requestIpLocation(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onIpError(throwable);
            }

            public void onIpError(Throwable throwable) throws Exception {
                requestIpLocation("");
            }
        }));
    }

    /**
     * Cancels any earlier activity request first, so onResult can match only the newest one. The
     * service acts as both the context and the callback.
     */
    private void requestIpLocation(String netip) {
        cancelIpLocation();
        ipLocationRequest = new UserActivityRequest(netip, this);
        ipLocationRequest.start(this);
    }

    private void cancelIpLocation() {
        if (null != ipLocationRequest) {
            ipLocationRequest.cancel();
            ipLocationRequest = null;
        }
    }

    /**
     * Sends the version name that AppVersion reads for this package. onResult caches the reply and
     * clears the field.
     */
    private void requestAppConfig() {
        cancelAppConfig();
        String appVersion = AppVersion.getAppVersionName(this, getPackageName());
        appConfigRequest = new AppBaseConfigRequest(this, appVersion);
        appConfigRequest.start(this);
    }

    private void cancelAppConfig() {
        if (null != appConfigRequest) {
            appConfigRequest.cancel();
            appConfigRequest = null;
        }
    }

    /**
     * The location query and the app config request are both asynchronous, so their results reach
     * onResult later and in either order.
     */
    private void startAtStart() {
        requestAtStartData();
        ShareSdkInitializer.initShareSdks(getApplicationContext());
        // 请求基础的配置信息
        requestAppConfig();
    }

    private void startResAtStart() {
        // 向服务器请求一些配置表信息
        updateVirtualSpeakers();
    }

    /**
     * Uses the same cancel-then-replace steps as the other request starters, so a second startup
     * call drops the first query.
     */
    private void requestAtStartData() {
        cancelAtStart();
        atStartRequest = new LocationQryRequest(this, 1);
        atStartRequest.start(this);
    }

    private void cancelAtStart() {
        if (null != atStartRequest) {
            atStartRequest.cancel();
            atStartRequest = null;
        }
    }

    /**
     * Skips the download when TtfDownloader reports the font is already present, so repeated
     * actions are cheap.
     */
    private void downloadTtfFont() {
        TtfDownloader downloader = TtfDownloader.getInstance();
        if (!downloader.isDownloaded()) {
            downloader.download(getApplicationContext(), null);
        }
    }

    private void qryVideoSynthTasks() {
        // 从缓存获取当前作品列表，跟踪未完成的作品
        if (!UserSession.getInstance().isLoggedIn())
            return;

        // If no cache exists for this user id, no video work is tracked.
        VideoWorksListResult resultVideoWorks = CacheForEverHelper.getVideoWorks(UserSession.getInstance().getUserId());
        if( null != resultVideoWorks )
        {
            videoWorks = resultVideoWorks.workses;
            int count = videoWorks.size();
            for( int i=0;i<count;i++)
            {
                // For example, a cached list with one synthesizing work, one not started and one
                // finished starts at most two pollers. Works that already have a poller are
                // skipped inside trackVideoWork.
                if( videoWorks.get(i).isSynthing() || videoWorks.get(i).isSynthNoStart() )
                    trackVideoWork(videoWorks.get(i) );
            }
        }
    }

    /**
     * Returns early for a null work or for a work id that already has a poller, so repeated
     * queries never start duplicates.
     */
    private void trackVideoWork(VideoWorks works) {
        if (null == works) {
            return;
        }

        if (null != videoSynthTasks) {
            int count = videoSynthTasks.size();
            for (int i = 0; i < count; i++) {
                if (videoSynthTasks.get(i).worksId.equals(works.id)) {
                    return;
                }
            }
        }

        // A synthesizing work gets 30 * 1000 as the poller's second argument. A work that has not
        // started gets 5 * 60 * 1000, which is ten times larger. A work in neither state gets no
        // poller.
        VideoSynthPoller poller = null;
        if (works.isSynthing()) {
            poller = new VideoSynthPoller(works.id, 30 * 1000);
        } else if (works.isSynthNoStart()) {
            poller = new VideoSynthPoller(works.id, 5 * 60 * 1000);
        }

        if (null != poller) {
            videoSynthTasks.add(poller);
            // onSuccess, onExhausted and onRetryDelay index 0 only change the next delay. onFailed
            // and onRetryDelay index 2 stop the poller and send a broadcast.
            poller.start(this, new PayRetryTask.PayRetryListener() {
                @Override
                public void onSuccess(PayRetryTask task) {
                    // After a successful poll, the next check waits 3 * 60 * 1000.
                    task.setRetryDelay(3 * 60 * 1000);
                }

                @Override
                public void onFailed(BaseResult result, PayRetryTask task) {
                    // onFailed is the path that carries the finished work detail here. The poller
                    // is stopped, the VideoWorksDetailResult is cached for the user and broadcast
                    // as a video synth success. The cast requires the poller to deliver that
                    // result type.
                    finishSynthTask(task);
                    VideoWorksDetailResult detailResult = (VideoWorksDetailResult) result;

                    CacheForEverHelper.cacheVideoWorksDetail(detailResult, UserSession.getInstance().getUserId()); // 缓存作品详情
                    Intent intent = new Intent("action_video_synth_success");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_video_synth_result", detailResult);
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
                }

                @Override
                public void onExhausted(BaseResult result, PayRetryTask task) {
                    // Sets the next wait to 30 * 1000 and does not stop the poller.
                    task.setRetryDelay(30 * 1000);
                }

                @Override
                public void onRetryCount(int count, int total, PayRetryTask task) {
                }

                @Override
                public void onRetryDelay(int index, long delay, PayRetryTask task) {
                    // Index 0 raises a short first delay to at least 30 * 1000, so 10 000 becomes
                    // 30 000 while 60 000 is kept. Index 2 stops the poller and broadcasts an
                    // error carrying the work id. Other indexes leave the delay unchanged.
                    if (index == 0) {
                        if (delay < 30 * 1000) {
                            delay = 30 * 1000;
                        }
                        task.setRetryDelay(delay);
                    } else if (index == 2) {
                        // 发送合成失败广播
                        finishSynthTask(task);
                        Intent intent = new Intent("action_video_synth_error");
                        if (null != task) {
                            intent.putExtra("key_video_synth_result_workid",((VideoSynthPoller) task).worksId);
                        }
                        LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
                    }
                }
            });
        }
    }

    private void qryAudioSynthTasks(boolean load) {
        if (!UserSession.getInstance().isLoggedIn())
            return;

        // load true reads the works list of type 1 and false reads type 2. The same choice is
        // passed on to each poller in trackAudioWork.
        Qry_user_works_listResult qryUserWorks = CacheForEverHelper.getMyWorks(UserSession.getInstance().getUserId(), load ? 1 : 2);
        if (null != qryUserWorks) {
            userWorks = qryUserWorks.userWorksList;
            // A missing or empty list returns here, and audioSynthTasks is left untouched.
            if (null == userWorks || userWorks.isEmpty())
                return;

            int count = userWorks.size();
            for (int i = 0; i < count; i++) {
                if (userWorks.get(i).synthIng())
                    trackAudioWork(userWorks.get(i), load);
            }
        }
    }

    private void trackAudioWork(UserWorks user_works, boolean load) {
        if (null == user_works) {
            return;
        }

        // A work id that already has a task returns early, so repeated audio queries never poll
        // the same work twice.
        if (null != audioSynthTasks && !audioSynthTasks.isEmpty()) {
            int count = audioSynthTasks.size();
            for (int i = 0; i < count; i++) {
                if (user_works.id.equals(audioSynthTasks.get(i).workId)) {
                    return;
                }
            }
        }

        WorksOutputTask task = new WorksOutputTask(user_works.id, (load ? 1 : 2));
        audioSynthTasks.add(task);
        task.start(this, new PayRetryTask.PayRetryListener() {
            @Override
            public void onSuccess(PayRetryTask task) {
                // After a successful poll, the next check waits 3 * 60 * 1000.
                task.setRetryDelay(3 * 60 * 1000);
            }

            @Override
            public void onFailed(BaseResult result, PayRetryTask task) {
                // The poller is stopped, and the result is broadcast as an audio synth success
                // together with the work id. Unlike the video path, nothing is cached here.
                finishSynthTask(task);
                User_works_qry_singleResult detailResult = (User_works_qry_singleResult) result;

                Intent intent = new Intent("action_audio_synth_success");
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_audio_synth_result", detailResult);
                if (null != task) {
                    bundle.putString("key_audio_synth_result_workid",((WorksOutputTask) task).workId);
                }
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
            }

            @Override
            public void onExhausted(BaseResult result, PayRetryTask task) {
                // Sets the next wait to 30 * 1000 and does not stop the poller.
                task.setRetryDelay(30 * 1000);
            }

            @Override
            public void onRetryCount(int count, int total, PayRetryTask task) {
                // 查询百分比
                Intent intent = new Intent("action_audio_synth_percent");
                // The retry count is forwarded unchanged as the percent extra, so receivers get
                // the count itself as the percent value.
                intent.putExtra("key_audio_synth_result_workid",((WorksOutputTask) task).workId);
                intent.putExtra("key_audio_synth_percent",count);
                LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
            }

            @Override
            public void onRetryDelay(int index, long delay, PayRetryTask task) {
                // The delay is multiplied by 1000 and divided by 10, which equals multiplying by
                // 100, with a floor of 3000. A delay of 20 gives 2000, which is raised to 3000; a
                // delay of 50 gives 5000.
                long delaytime = ((long) delay) * 1000 / 10 ;
                if (delaytime < 3000) {
                    delaytime = 3000;
                }
                task.setRetryDelay(delaytime);
                // On the audio path, index 0 is the failure signal. The new delay has already been
                // set; the poller is then stopped and an error broadcast with the work id is sent.
                if (index == 0) {
                    finishSynthTask(task);
                    // 发送合成失败广播
                    Intent intent = new Intent("action_audio_synth_error");
                    intent.putExtra("key_audio_synth_result_workid",((WorksOutputTask) task).workId);
                    LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Stops the task if it is not null. The task stays in its list, so the id checks in
     * trackVideoWork and trackAudioWork still find it.
     */
    private void finishSynthTask(PayRetryTask task) {
        if (null != task) {
            task.stop();
        }
    }

    /**
     * Called both by the cancel action and by onDestroy. Neither list is cleared.
     */
    private void cancelSynthTasks() {
        // 停止视频合成任务
        if (!videoSynthTasks.isEmpty()) {
            int count = videoSynthTasks.size();
            for (int i = 0; i < count; i++) {
                finishSynthTask(videoSynthTasks.get(i));
            }
        }
        // 停止音频合成任务
        if (!audioSynthTasks.isEmpty()) {
            int count = audioSynthTasks.size();
            for (int i = 0; i < count; i++) {
                finishSynthTask(audioSynthTasks.get(i));
            }
        }
    }

    private void updateVirtualSpeakers() {
        SpeakersCategoryLoader loader = new SpeakersCategoryLoader(null);
        loader.load(this, 1);
    }

    /**
     * Results are routed by comparing result.getHttpRequest() by reference with the request
     * fields, and a result that matches none is dropped. In every branch, data is used only when
     * errType is 0 and requestSuccess() holds.
     */
    @Override
    public void onResult(BaseHttpResult result, int errType) {
        if (null == result) {
            return;
        }

        if (result.getHttpRequest() == videoProgressRequest) {
            if (errType == 0) {
                ProgQryResult progResult = (ProgQryResult) result;
                if (progResult.requestSuccess()) {
                    CacheForEverHelper.cacheRecommendProg(progResult);
                }
            }
        } else if (result.getHttpRequest() == audioProgressRequest) {
            if (errType == 0) {
                ProgQryResult progResult = (ProgQryResult) result;
                if (progResult.requestSuccess()) {
                    CacheForEverHelper.cacheVideoProg(progResult);
                }
            }
        } else if (result.getHttpRequest() == anchorProgressRequest) {
            if (errType == 0) {
                ProgQryResult progResult = (ProgQryResult) result;
                if (progResult.requestSuccess()) {
                    CacheForEverHelper.cacheTextSampleProg(progResult);
                }
            }
        } else if (result.getHttpRequest() == coinsOrderRequest) {
            // The field is cleared before the result is used. App config, synth server and user
            // detail do the same, while the location and IP branches keep their fields until the
            // next request replaces them.
            cancelCoinsOrder();
            if (errType == 0) {
                Recharge_order_total_coinsResult ttResult = (Recharge_order_total_coinsResult) result;
                if (ttResult.requestSuccess()) {
                    // Only the coins value of the session user info changes before it is saved.
                    // The reqcoins_success local broadcast then tells listeners to read it again.
                    UserInfo info = UserSession.getInstance().userInfo;
                    info.coins = ttResult.getCoins();
                    UserSession.getInstance().saveUserInfo(this, info);
                    Intent intent = new Intent("reqcoins_success");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }
        } else if (result.getHttpRequest() == appConfigRequest) {
            cancelAppConfig();
            if (errType == 0) {
                // 返回app配置数据
                AppBaseConfigResult ttsResult = (AppBaseConfigResult) result;
                if (ttsResult.requestSuccess()) {
                    CacheForEverHelper.cacheAppBaseConfig(ttsResult);
                }
            }
        } else if (result.getHttpRequest() == synthServerRequest) {
            cancelSynthServer();
            if (errType == 0) {
                App_cfg_synth_serverResult serverResult = (App_cfg_synth_serverResult) result;
                if (serverResult.requestSuccess()) {
                    CacheForEverHelper.cacheAppSynthServer(serverResult);
                }
            }
        } else if (result.getHttpRequest() == userDetailRequest) {
            cancelUserDetail();
            if (errType == 0) {
                User_detail_qryResult detail = (User_detail_qryResult) result;
                // A reply that fails isValid leaves the saved session untouched, even when
                // requestSuccess holds.
                if (detail.requestSuccess() && detail.isValid()) {
                    UserSession.getInstance().saveUserInfo(this, detail.userInfo);
                }
            }
        } else if (result.getHttpRequest() == atStartRequest) {
            // 记录所在区域
            if (errType == 0) {
                LocationQryResult resultLoc = (LocationQryResult) result;
                if (resultLoc.requestSuccess()) {
                    CacheForEverHelper.cacheLocation(resultLoc);
                }
            }
        } else if (result.getHttpRequest() == ipLocationRequest) {
            if (errType == 0) {
                BaseResult resultLoc = (BaseResult) result;
                if (resultLoc.requestSuccess()) {
                    // A successful activity report sets request_user_active to false in the
                    // common_sp_name preferences. apply writes the change asynchronously.
                    SharedPreferences sp = PrefsUtil.getPrefs(this, "common_sp_name");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("request_user_active", false).apply();
                }
            }
        }
    }

    private void clearAppData() {
        // 缓存数据
        CacheForEverHelper.clearBgMusicCategory();
        StorageDirs dirs = StorageDirs.getInstance();
        // Deletes the works cache directory, the crop directory and the video temp files, and
        // clears the cached background music categories.
        dirs.deleteDir(new File(dirs.getWorksCacheDir(this)));
        dirs.deleteDir(new File(dirs.getCropDir()));
        // video临时文件
        FileUtil.deleteFile(dirs.getVideoTempDir(this));
    }

    private void requestCoinsOrder() {
        coinsOrderRequest = new RechargeOrderTotalCoinsRequest(this);
        coinsOrderRequest.start(this);
    }

    private void cancelCoinsOrder() {
        if (null != coinsOrderRequest) {
            coinsOrderRequest.cancel();
            coinsOrderRequest = null;
        }
    }

    /**
     * Cancels the earlier synth server request first, so only the newest province's result is
     * matched and cached.
     */
    private void requestSynthServerFor(String province) {
        cancelSynthServer();
        synthServerRequest = new AppCfgSynthServerRequest(this, province);
        synthServerRequest.start(this);
    }

    private void cancelSynthServer() {
        if (null != synthServerRequest) {
            synthServerRequest.cancel();
            synthServerRequest = null;
        }
    }

    private void requestUserDetail() {
        // Cancels any earlier detail request, so only the newest one is matched in onResult.
        cancelUserDetail();
        userDetailRequest = new UserDetailRequest(this);
        userDetailRequest.start(this);
    }

    private void cancelUserDetail() {
        if (null != userDetailRequest) {
            userDetailRequest.cancel();
            userDetailRequest = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops all pollers, disposes the Rx subscriptions including the IP lookup, and cancels
        // the activity request. This keeps late callbacks from reaching a destroyed service.
        super.onDestroy();
        cancelSynthTasks();

        if (null != disposables) {
            disposables.dispose();
        }

        cancelIpLocation();
    }
}
