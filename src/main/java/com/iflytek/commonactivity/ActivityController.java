/*
 * Hosts one screen's content for an AnimationActivity. The view is built lazily on the first
 * getContentView call: onContentCreated runs at once, and onContentReady runs later from the
 * message queue. The host activity forwards its lifecycle through onPauseController,
 * onResumeController and onDestroyController. These toggle the resumed flag that gates toasts, and
 * they clear pending timers and messages. Timers and other messages go through two Handler
 * subclasses that hold the controller weakly, and at most one LoadingDialog is kept at a time,
 * with this controller as its cancel and loading listener.
 */
package com.iflytek.commonactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.common.util.log.LogUtil;
import com.iflytek.controlview.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * Activity 控制器
 */
public abstract class ActivityController implements DialogInterface.OnCancelListener, LoadingDialog.LoadingDialogListener {

    /**
     * Message code used only for the one-shot content-ready signal. Other messages sent to
     * messageHandler must avoid this value, or they are taken as that signal and never reach
     * handleMessage2.
     */
    private static final int MESSAGE_CONTENT_CREATED = 50;

    private View contentView;
    /**
     * True from content creation or onResumeController until the next pause or destroy; toasts
     * requested while it is false are dropped.
     */
    private boolean resumed;
    protected final ControllerMessageHandler messageHandler = new ControllerMessageHandler(this);
    /** Same handler as messageHandler: what it is sent other than 50 goes to handleMessage2. */
    protected final ControllerMessageHandler handler = messageHandler;
    protected LoadingDialog dialog = null;
    private final ControllerTimerHandler timerHandler = new ControllerTimerHandler(this);

    private int dialogId = -1;
    public AnimationActivity activity;

    public ActivityController(AnimationActivity activity) {
        this.activity = activity;
    }

    public final View getContentView() {
        // The view is built only once, and later calls return the cached view without running the
        // hooks again. The ready message is queued after onContentCreated, so onContentReady runs
        // on a later looper pass, after the caller (for example the activity's onCreate) has
        // returned.
        if (contentView == null) {
            contentView = createContentView();
            onContentCreated();
            messageHandler.sendEmptyMessage(MESSAGE_CONTENT_CREATED);
        }
        return contentView;
    }

    protected abstract View createContentView();


    protected void onContentCreated() {
        resumed = true;
    }

    /**
     * UI线程中，已经创建了contentview之后，第一个被处理的消息
     */
    protected void onContentReady() {

    }

    protected void handleMessage2(Message msg) {

    }

    protected final void showDialog(int dialogId, boolean cancelable, int progressStyle) {
        // While a dialog is showing, the call is ignored even if it asks for a different id. A
        // dismissed dialog is replaced by a new one.
        if (dialog != null && dialog.isShowing())
            return;

        this.dialog = new LoadingDialog(activity, dialogId);
        dialog.setCancelable(cancelable);
        dialog.setProgressStyle(progressStyle);
        dialog.setOnCancelListener(this);
        dialog.setLoadingDialogListener(this);

        dialog.show();
    }

    protected final void showLoadingDialog(int dialogId, boolean cancelable, int progressStyle) {
        showDialog(dialogId, cancelable, progressStyle);
    }

    public final void dismissLoadingDialog() {
        dismissDialog();
    }

    public final void dismissDialog(){
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * 启动一个timer
     *
     * @param timerId   定时器ID
     * @param timerSpan 延迟毫秒数，为0时使用30秒
     */
    public final void startTimer(final int timerId, int timerSpan) {
        // Zero means the 30 000 ms default, so startTimer(5, 0) fires timer 5 after 30 s. Removing
        // first restarts a timer that is already pending instead of queuing a second one.
        if (timerSpan == 0) {
            timerSpan = 30 * 1000;
        }
        timerHandler.removeMessages(timerId);
        timerHandler.sendEmptyMessageDelayed(timerId, timerSpan);
        LogUtil.error("devtag", "toast, 添加TIMER" + timerId);
    }

    /**
     * 取消一个已启动的定时器
     *
     * @param timerId 定时器ID
     */
    public final void cancelTimer(int timerId) {
        timerHandler.removeMessages(timerId);
        LogUtil.error("devtag", "toast, 删除TIMER" + timerId);
    }

    public final void cancelAllTimers() {
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 弹PopToast
     */
    protected final void showToast(final String toast) {
        if (resumed)
            activity.showToast(toast);
    }

    protected final void showToastRes(int toastResID) {
        if (resumed) {
            activity.showToastRes(toastResID);
        }
    }

    /**
     * 弹Toast
     */
    protected final void showToastWithTag(int toastResID, final String tag) {
        if (resumed) {
            activity.showToastRes(toastResID);
        }
        LogUtil.error("devtag", "toast:" + tag);
    }

    public void onPauseController() {
        // Pausing cancels every timer, so a timer started before onPause never fires, even after
        // resume; it has to be started again.
        resumed = false;
        cancelAllTimers();
    }

    public void onResumeController() {
        resumed = true;
    }

    public void onDestroyController() {
        resumed = false;
        cancelAllTimers();
        // onDestroy发消息的时候，强制清理
        messageHandler.removeCallbacksAndMessages(null);

        // Closes any dialog this controller showed, together with the controller's teardown.
        dismissDialog();
    }

    /**
     * 获得标题
     */
    public abstract CharSequence getTitle();

    public Intent getResultIntent() {
        return null;
    }

    public abstract void onActivityResultHandled(int requestCode, int resultCode, Intent data);

    protected boolean onBackPressed() {
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is routed, so onBackPressed is called once per press;
        // returning true from it tells the activity the key was consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return onBackPressed();
        }
        return false;
    }

    public void onStop() {
    }

    /**
     * Built with Handler's no-argument constructor, so it posts to the looper of the thread that
     * creates the controller. Once the weakly held controller is collected, its messages are
     * dropped silently.
     */
    public static class ControllerMessageHandler extends Handler {
        private final WeakReference<ActivityController> ref;

        public ControllerMessageHandler(ActivityController controller) {
            ref = new WeakReference<ActivityController>(controller);
        }

        @Override
        public final void handleMessage(Message msg) {

            final ActivityController controller = ref.get();
            if (controller == null) return;

            switch (msg.what) {
                case MESSAGE_CONTENT_CREATED:
                    controller.onContentReady();
                    break;

                default:
                    controller.handleMessage2(msg);
                    break;
            }
        }
    }

    public static class ControllerTimerHandler extends Handler {
        private WeakReference<ActivityController> ref;

        public ControllerTimerHandler(ActivityController controller) {
            ref = new WeakReference<ActivityController>(controller);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each expired timer calls onTimeout with a null first argument and the id that was
            // passed to startTimer.
            final ActivityController controller = ref.get();
            if (controller == null) return;
            // 定时器到期，以定时器ID回调监听
            controller.onTimeout(null, msg.what);

        }
    }

}
