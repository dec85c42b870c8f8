/*
 * Base fragment that gives subclasses an optional presenter, lazy data loading, loading and
 * waiting dialogs, toasts, animated navigation, sorting of permission results, and title-bar hooks
 * read by BaseNoTitleFragmentActivity. The lifecycle drives shared state in order: onAttach stores
 * the activity, onCreate parses arguments and then creates the presenter, onActivityCreated marks
 * the view ready and tries the lazy load, setUserVisibleHint tracks visibility, onDestroyView
 * resets the view flags, onDestroy clears the handler and destroys the presenter, and onDetach
 * drops the activity. Many helpers read the activity field, so they depend on the fragment being
 * attached.
 */
package com.iflytek.commonactivity;

import com.uvoice.peiyinsoftware.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.iflytek.common.util.ListUtils;
import com.iflytek.commonactivity.mvp.BasePresenter;
import com.iflytek.commonactivity.mvp.MvpView;
import com.iflytek.controlview.dialog.DialogCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment<T extends BasePresenter> extends Fragment implements DialogInterface.OnCancelListener,
        MvpView, DialogCallback.LoadingDialogListener {

    /**
     * Thread that ran the constructor; postToMainThread compares against it, so the fragment must
     * be constructed on the main thread for that check to mean what its name says.
     */
    private Thread mainThread;
    private String tag;
    public Activity activity;
    protected T presenter;

    /**
     * 权限请求码
     */
    private static final int REQUEST_PERMISSION_CODE = 10000;

    /**
     * Static, with a weak reference, so queued messages do not keep the fragment alive; a message
     * or runnable that arrives after the fragment is collected or detached (activity null) is
     * dropped.
     */
    public static class FragmentHandler extends Handler {
        private WeakReference<BaseFragment> fragmentRef;

        public FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.activity == null) {
                return;
            }
            super.handleMessage(msg);
            fragment.onHandlerMessage(msg);
        }

        public void postRunnable(Runnable r) {
            BaseFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.activity == null) {
                return;
            }
            post(r);
        }

        public void postTask(Runnable r) {
            postRunnable(r);
        }
    }
    protected FragmentHandler handler;

    protected DialogCallback loadingDialog;

    private NewWaitingDialog waitingDialog;

    public BaseFragment() {
        // The no-argument Handler constructor binds to the constructing thread's Looper, the same
        // thread recorded in mainThread.
        handler = new FragmentHandler(this);
        mainThread = Thread.currentThread();
        tag = getClass().getSimpleName();
    }

    @Override
    public void onAttach(Activity a) {
        activity = a;
        super.onAttach(a);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed before createPresenter, so a presenter can be built from the parsed
        // values.
        onParseArguments(getArguments());
        presenter = createPresenter();
    }

    /**
     * Null by default; the presenter call in onDestroy is null-checked.
     */
    protected T createPresenter() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewCreated must be set before tryLoadData, which requires it.
        viewCreated = true;
        tryLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the flags so tryLoadData waits for the next onActivityCreated; firstLoad is not
        // reset, but tryLoadData does not read it, so a recreated view loads again.
        viewCreated = false;
        userVisible = false;
        dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and runnables before the presenter is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.destroy();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissLoadingDialog();
        activity = null;
    }

    /**
     * Unlike AnimationActivity.showLoadingDialog, this always replaces any current dialog and
     * takes cancelOutside before msgTips; the fragment must be attached because the dialog is
     * built on activity.
     */
    public void showLoadingDialog(boolean cancelOutside, int msgTips, int setId) {
        dismissLoadingDialog();
        loadingDialog = new DialogCallback(activity);
        loadingDialog.setDialogId(setId);
        loadingDialog.setCancelable(cancelOutside);
        loadingDialog.setTips(msgTips);
        loadingDialog.setOnCancelListener(BaseFragment.this);
        loadingDialog.setDialogListener(BaseFragment.this);
        loadingDialog.show();
    }

    @Override
    public void onDialogEvent(DialogCallback dialog, int type) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The first instance is kept until dismissWaitingDialog, so later calls reuse its message and
     * cancel listener and ignore the new arguments.
     */
    public final void showWaitingDialog(String msg, DialogInterface.OnCancelListener listener) {
        if (waitingDialog == null) {
            waitingDialog = NewWaitingDialog.newInstance(msg, listener);
        }
        waitingDialog.show(getFragmentManager(), "wait");
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    public final void showToast(String msg) {
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    public final void showToastRes(int msg) {
        if (activity != null) {
            Toast.makeText(activity.getApplication(), msg, Toast.LENGTH_LONG).show();
        }
    }

    public final void showToastWithLog(int resId, String logTxt) {
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
        }
        // Logged even when the fragment is detached and no toast is shown.
        Log.e("toast", logTxt);
    }

    protected void onParseArguments(Bundle arguments) {

    }

    protected void onPermissionsGranted(List<String> permissions){}

    protected void onPermissionsDenied(List<String> permissions){}

    protected void onUserVisibleChanged(boolean userVisible){}

    protected void onInitData() {
    }

    protected void onHandlerMessage(Message message) {

    }

    protected void onLazyLoad() {

    }

    protected boolean shouldLazyLoad() {
        return true;
    }

    /**
     * 在主线程执行，非主线程时通过Handler投递
     */
    public void postToMainThread(Runnable runnable) {
        // Runs inline on the recorded thread; from any other thread it posts through the handler,
        // which drops the runnable if the fragment is gone or detached.
        if (Thread.currentThread() == mainThread) {
            runnable.run();
        } else {
            handler.postRunnable(runnable);
        }
    }

    public final void startActivityDefaultAnim(final Intent intent) {
        startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out, null);
    }

    public final void startActivityWithAnim(final Intent intent, final int anim, final int go_anim) {
        startActivityWithAnim(intent, anim, go_anim, null);
    }

    public final void startActivityWithAnim(final Intent intent, final int anim, final int go_anim, final String logTag) {
        // go_anim travels as r_finish_anim_id, so AnimationActivity.finish of the launched screen
        // plays it as the exit animation; -1 leaves the exit to finish's default handling.
        intent.putExtra("r_finish_anim_id", go_anim);
        // super.startActivity bypasses this class's startActivity override and its
        // ActivityNavigator route; the enter animation is applied here instead, unless anim is -1.
        super.startActivity(intent);
        if (anim != -1) {
            activity.overridePendingTransition(anim, R.anim.ani_none);
        }
    }

    public final void startActivityForResultWithAnim(final Intent intent, final int requestCode, final int anim, final int go_anim) {
        startActivityForResultWithAnim(intent, requestCode, anim, go_anim, null);
    }

    public final void startActivityForResultWithAnim(final Intent intent, final int requestCode, final int anim, final int go_anim, final String logTag) {
        intent.putExtra("r_finish_anim_id", go_anim);
        super.startActivityForResult(intent, requestCode);
        if (anim != -1) {
            activity.overridePendingTransition(anim, R.anim.ani_none);
        }
    }

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return "";
    }

    public void onBackClick() {
        onBackAction();
    }

    public void onBackAction() {

    }

    public int getRightIconRes() {
        return 0;
    }

    public void onRightBtnClick() {
        onRightBtnAction();
    }

    public void onRightBtnAction() {

    }

    public void onRightTextClick() {

    }

    /**
     * 页面名称
     */
    public String getPageName() {
        return "";
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // 0 means no transition resource was given, so the default path is used.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation result;
        try {
            result = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        } catch (Exception e) {
            result = null;
        }
        if (result == null) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        // Any loaded animation is forced to 100 ms, whatever duration its resource sets.
        result.setDuration(100);
        // One listener is created lazily and shared by every animation; it forwards start and end
        // to animationCallback when one is set.
        if (animationListener == null) {
            animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (animationCallback != null) {
                        animationCallback.onFragmentAnimationStart(BaseFragment.this);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animationCallback != null) {
                        animationCallback.onFragmentAnimationEnd(BaseFragment.this);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
        }
        result.setAnimationListener(animationListener);
        return result;
    }

    private FragmentAnimationCallback animationCallback;
    private Animation.AnimationListener animationListener;

    /***
     * Fragment切换动画回调
     */
    public interface FragmentAnimationCallback {

        void onFragmentAnimationEnd(BaseFragment baseFragment);

        void onFragmentAnimationStart(BaseFragment baseFragment);
    }

    /**
     * 返回按钮点击回调
     */
    public void onBackClicked() {
    }

    /**
     * 右侧按钮点击回调
     */
    public void onRightBtnClicked() {
    }

    /**
     * 标志数据是否尚未加载，防止重复加载
     */
    private boolean firstLoad = true;

    /**
     * 已经执行了onActivityCreated()
     */
    private boolean viewCreated;

    /**
     * Fragment 可见状态
     */
    private boolean userVisible;

    /**
     * true 表示需要viewCreated并且可见时才加载数据
     * false 表示viewCreated后即加载数据
     */
    private boolean preloadEnabled = false;


    /**
     * Loads only once the view exists; with preloadEnabled at its initial false, visibility does
     * not matter, so onActivityCreated triggers onLazyLoad directly. firstLoad is written here but
     * is checked only by setUserVisibleHint.
     */
    private void tryLoadData() {
        if (shouldLazyLoad() && viewCreated && (userVisible || !preloadEnabled)) {
            firstLoad = false;
            onLazyLoad();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Worked order: a hint of true before onActivityCreated calls tryLoadData, which does
        // nothing yet because viewCreated is false, so firstLoad stays true and onActivityCreated
        // does the load; after the first load, later hints only report onUserVisibleChanged, and
        // only while a view exists.
        if (isVisibleToUser) {
            userVisible = true;
            if (firstLoad) {
                tryLoadData();
            } else {
                if (getView() != null) {
                    onUserVisibleChanged(true);
                }
            }
        } else {
            userVisible = false;
            if (getView() != null) {
                onUserVisibleChanged(false);
            }
        }
    }

    /**
     * 判断Fragment是否已附着且可用
     */
    public boolean isFragmentReady() {
        // All three must hold; getHost and getContext are null before attach and after detach.
        return getHost() != null && getContext() != null && isAdded();
    }



    @Override
    public void startActivity(Intent intent) {
        // Routes through ActivityNavigator with the push animations on the stored activity, so it
        // needs the fragment attached.
        ActivityNavigator.startActivity(activity, intent, R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ActivityNavigator.startActivityForResult(activity, intent, requestCode, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 结束当前Activity
     */
    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void requestPermission(String... perms) {
        requestPermissions(perms, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            List<String> denyPerms = new ArrayList<>();
            List<String> allowPerms = new ArrayList<>();
            // Splits results by index, relying on permissions and grantResults being parallel
            // arrays as the framework delivers them. Example: [CAMERA, RECORD_AUDIO] with
            // [GRANTED, DENIED] calls onPermissionsDenied([RECORD_AUDIO]) and then
            // onPermissionsGranted([CAMERA]).
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allowPerms.add(permissions[i]);
                } else {
                    denyPerms.add(permissions[i]);
                }
            }
            // Denied is reported before granted, each only when its list is non-empty; results for
            // other request codes are ignored.
            if (ListUtils.isNotEmpty(denyPerms)) {
                onPermissionsDenied(denyPerms);
            }
            if (ListUtils.isNotEmpty(allowPerms)) {
                onPermissionsGranted(allowPerms);
            }
        }
    }

}
