/*
 * Base activity that adds a reusable toast, a loading dialog whose events reach overridable hooks,
 * page tracking, and exit transitions read from intent extras. onCreate registers the activity
 * with ActivityStack unless it runs on an emulator, and onDestroy removes it, cancels the toast
 * and clears the handler. onResume and onPause report getPageName to IDataTracker and queue marker
 * messages on the handler; messages with any other what value reach onHandlerMessage. Resources
 * are forced to a default configuration on every access.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AnimRes;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.iflytek.common.system.EmulatorCheck;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.idata.IDataTracker;

import java.lang.ref.WeakReference;

/**
 * 具备动画功能的Activity，从左侧进入，右侧退出
 */
@SuppressLint("Registered")
public class AnimationActivity extends AppCompatActivity {

    /**
     * Single toast reused by both showToast methods; it is created lazily with placeholder text,
     * which setText then replaces.
     */
    private Toast toast = null;
    private Toast lastToast = null;

    /**
     * Weakly tracks the activity; once that reference is cleared, the next message empties the
     * queue instead of being dispatched. What values 0 and 1 are the markers posted by onResume
     * and onPause and are swallowed here, so subclasses must use other codes for onHandlerMessage.
     */
    private class ActivityHandler extends Handler {

        WeakReference<Context> contextRef;

        public ActivityHandler(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (contextRef != null && contextRef.get() != null) {
                switch (msg.what) {
                    case 0:
                    case 1:
                        break;
                    default:
                        AnimationActivity.this.onHandlerMessage(msg);
                        break;
                }
            } else {
                this.removeCallbacksAndMessages(null);
            }
        }

    }

    protected DialogCallback loadingDialog = null;
    /**
     * Set to null in onDestroy, so nothing may post to it after that.
     */
    protected Handler handler = new ActivityHandler(AnimationActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On an emulator the activity finishes after super.onCreate and returns, so
        // registerActivity never runs and it never enters ActivityStack.
        if(EmulatorCheck.isEmulator()) {
            AnimationActivity.this.finish();
            return;
        }

        registerActivity();
    }

    protected void registerActivity() {
        //注册当前Activity
        ActivityStack.getInstance().addActivity(this);
    }


    /**
     * 显示提示消息
     */
    public final void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_LONG);
        }

        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }
        toast.setText(msg);
        toast.show();
    }

    /**
     * 显示提示消息
     */
    public final void showToastRes(int stringRes) {

        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), " ", Toast.LENGTH_LONG);
        }

        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }

        String msg = this.getResources().getString(stringRes);
        toast.setText(msg);
        toast.show();
    }

    @Override
    public void finish() {
        super.finish();
        // -1 means the extra is absent; BaseFragment.startActivityWithAnim fills r_finish_anim_id,
        // so the launching screen chooses this screen's exit animation.
        int anim = getIntent().getIntExtra("l_finish_anim_id", -1);
        int go_anim = getIntent().getIntExtra("r_finish_anim_id", -1);

        // If only one extra is present, the other slot plays ani_none; e.g. r_finish_anim_id = X
        // and no l extra gives overridePendingTransition(ani_none, X). With neither extra, the
        // system default transition is kept.
        if (anim != -1 || go_anim != -1) {
            this.overridePendingTransition(anim == -1 ? R.anim.ani_none : anim, go_anim == -1 ? R.anim.ani_none : go_anim);

        }
    }

    protected void onHandlerMessage(Message message) {

    }

    public final void startActivityWithAnim(Intent intent, @AnimRes int enterAnim, @AnimRes int existAnim) {
        ActivityNavigator.startActivity(this, intent, enterAnim, existAnim);
    }

    public final void startActivityDefaultAnim(Intent intent) {
        ActivityNavigator.startActivity(this, intent, R.anim.push_left_in, R.anim.push_right_out);
    }

    public final void startActivityForResultWithAnim(Intent intent, int requestCode, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        ActivityNavigator.startActivityForResult(this, intent, requestCode, enterAnim, exitAnim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing both markers first keeps at most one pending, so a pause followed quickly by a
        // resume drops the delayed message 1.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessage(0);
        IDataTracker.onEventStart(getPageName());
    }

    /**
     * Empty by default; subclasses return the name reported to IDataTracker.
     */
    protected String getPageName() {
        return "";
    }
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
        IDataTracker.onEvent(getPageName());
    }


    /**
     * 页面进入回调
     */
    public void onStartPage() {

    }

    /**
     * 页面离开回调
     */
    public void onEndPage() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消Toast
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Pairs with registerActivity; it also runs on an emulator, where the activity was never
        // added.
        ActivityStack.getInstance().removeActivity(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 显示 Loading对话框
     */
    public void showLoadingDialog(int msgTips, boolean cancelOutside, int setId) {
        // A dialog that is still showing is left as is, so a second call while it is up does not
        // change its tips, id or cancelable flag.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new DialogCallback(this, msgTips);
            loadingDialog.setCancelable(cancelOutside);    //是否可取消
            loadingDialog.setDialogId(setId);
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.setDialogListener(dialogCallback);
            loadingDialog.show();
        }
    }

    /**
     * 对话框回调监听
     */
    private DialogCallback.LoadingDialogListener dialogCallback = new DialogCallback.LoadingDialogListener() {

        @Override
        public void onDialogEvent(DialogCallback dialog, int type) {
            AnimationActivity.this.onDialogEvent(dialog, type);
        }
    };
    /**
     * 对话框关闭事件监听
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            onDialogCancel(dialog);
        }
    };


    /**
     * 对话框 回调事件
     */
    protected void onDialogEvent(DialogCallback dialog, int type) {

    }

    /**
     * 不做字体大小适配，确保字体大小一致
     */
    @Override
    public Resources getResources() {
        // setToDefaults resets fontScale to 1 along with the other configuration fields, and
        // updateConfiguration applies this to the returned Resources on every call, including the
        // one inside showToastRes.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return resources;
    }


    protected void onDialogCancel(DialogInterface dialog) {
        // The cast assumes the cancelled dialog is the DialogCallback from showLoadingDialog, the
        // only place cancelListener is attached in this class.
        DialogCallback dialogCallback = (DialogCallback) dialog;
        onDialogCancelled(dialogCallback.getDialogId());
    }

    protected void onDialogCancelled(int dialogId) {
    }

    /**
     * 消失 Loading对话框
     */
    public void dismissLoadingDialog() {
        // Nulling lets the next showLoadingDialog build a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
