/*
 * Shows the signed-in user's display name, with entries to change the password, log out and
 * unregister. createContentView wires all three entries to onClick. The password and unregister
 * entries start activities for result with request codes 1 and 2, and onActivityResultHandled
 * reacts only to their RESULT_OK. A successful password change posts message 1510 to
 * messageHandler, and handleMessage2 turns it into a toast; a successful unregister closes this
 * page. The static logout resets session, feature and cached state, and here it is called from the
 * confirmation dialog.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.service.UVoiceService;
import com.uvoice.peiyinsoftware.R;

/**
 * 编辑账号
 */
public class AccountEditPage extends ActivityController implements View.OnClickListener {

    private TextView callerText;

    private View modifyPasswordView;

    private View logoutView;
    private View unregisterView;

    public AccountEditPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.useraccount_edit_layout, null);
        callerText = (TextView) contentView.findViewById(R.id.caller);
        modifyPasswordView = contentView.findViewById(R.id.modify_password);
        logoutView = contentView.findViewById(R.id.logout);
        // Only official users get the password entry. For everyone else it is GONE, so its click
        // branch cannot be reached.
        if (UserSession.getInstance().isOfficialUser()){
            modifyPasswordView.setVisibility(View.VISIBLE);
        }else {
            modifyPasswordView.setVisibility(View.GONE);
        }
        unregisterView = contentView.findViewById(R.id.unregister);
        unregisterView.setOnClickListener(this);
        // The name is read once, when the view is built. It is not read again when a child screen
        // returns.
        callerText.setText(UserSession.getInstance().getDisplayName());
        modifyPasswordView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) { // modify password
            if (resultCode == Activity.RESULT_OK) {
                // The toast is not shown here. Message 1510 reaches handleMessage2 200 ms later,
                // and the toast is shown there.
                messageHandler.sendEmptyMessageDelayed(1510, 200);
            }
        } else if (requestCode == 2) { // unregister
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK finishes the page. A cancelled unregister leaves it open.
                activity.finish();
            }
        }
    }

    @Override
    public void onDialogButton(DialogCallback dialog, int whichButton) {

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in createContentView. Request codes
        // 1 and 2 used below must match the checks in onActivityResultHandled.
        if (v == modifyPasswordView) {
            Intent intent = new Intent(activity, ModifyPasswordActivity.class);
            activity.startActivityForResultWithAnim(intent, 1,
                    R.anim.push_left_in, R.anim.push_right_out);
        } else if (v == logoutView) {
            confirmLogout();
        } else if (v == unregisterView) {
            Intent intent = new Intent(activity, UserUnregisterActivity.class);
            activity.startActivityForResultWithAnim(intent, 2,
                    R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    /**
     * 退出登录
     */
    private void confirmLogout() {
        // Confirming runs logout and then finishes the page. Cancelling changes nothing.
        ConfirmDialog dialog = new ConfirmDialog(activity, "确认退出登录？", "", false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                AccountEditPage.logout(activity);
                activity.finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * 退出登录，清除用户登录信息
     */
    public static void logout(Activity activity){
        UserSession session = UserSession.getInstance();
        AccountEditPage.clearUserConfig(activity, session);
        // 退出登录
        session.userInfo.coins = -1;
        session.saveUserInfo(activity, new UserInfo());
        // Feature state goes back to not ready, disabled and a zero count, so nothing from the
        // previous account stays enabled.
        FeatureHelper.getInstance().ready = false;
        FeatureHelper.getInstance().enabled = false;
        FeatureHelper.getInstance().count = 0;
        // Pending synthesis queries are cancelled, the virtual speaker list is updated, the create
        // draft cache is cleared and the tracking session is reset.
        UVoiceService.cancelQryAllWorkSynth(activity);
        UVoiceService.updateVirtualSpeakers(activity);
        CacheForEverHelper.clearCreateDraft();
        UserSession.getInstance().clearIdataSession();
    }

    public static void clearUserConfig(Activity activity, UserSession session) {
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // Message 1510 is the delayed signal posted after a successful password change.
        if (msg.what == 1510) {
            showToastRes(R.string.modifypassword_success);
        }
    }
}
