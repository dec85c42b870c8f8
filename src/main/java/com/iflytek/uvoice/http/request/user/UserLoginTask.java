package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.http.result.user.User_loginResult;

/**
 * Repeats UserWxInfoGetRequest until a response carries user info.
 */
public class UserLoginTask extends PayRetryTask {
    private String code;

    public UserLoginTask(String code) {
        this.code = code;
        // Waits one second between attempts.
        setRetryDelay(1000L);
    }

    @Override
    public AuthorizedRequest buildRequest() {
        return new UserWxInfoGetRequest(this, code);
    }

    @Override
    public boolean checkResult(BaseResult result) {
        User_loginResult loginResult = (User_loginResult) result;
        // A result without userInfo counts as unfinished, so the listener is not called and false
        // is returned.
        boolean isTaskFinish = (loginResult != null && loginResult.userInfo != null);
        // The listener may be null; it is notified only on success, through onFailed (as the
        // pay queries report a finished task).
        if (isTaskFinish && listener != null) {
            listener.onFailed(loginResult, this);
        }
        return isTaskFinish;
    }
}
