/*
 * Starts draft-save, payment-order and synthesis requests with the Context given at construction,
 * and reads one help flag. Each request method builds its request, starts it at once and returns
 * it, so results arrive through the callback. The payment and synthesis methods fill in a device
 * identifier themselves, so callers never pass one.
 */
package com.iflytek.uvoice.res.model;

import android.content.Context;

import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsSaveRequest;

import java.util.ArrayList;

public class SynthRequestFactory {

    private Context context;

    public SynthRequestFactory(Context context) {
        this.context = context;
    }

    /**
     * Makes the same call as ApiRequestFactory.newUserRequest: the arguments pass unchanged to
     * UserDraftsSaveRequest.
     */
    public UserDraftsSaveRequest newUserRequest(ResultCallback callback, String id, String name,
                                                String content, int speakerNo, int synthBgmId, int keepMilsec) {
        final UserDraftsSaveRequest request;
        request = new UserDraftsSaveRequest(callback, id, name, content, speakerNo, synthBgmId, keepMilsec);
        request.start(context);
        return request;
    }

    public PayOrderGenRequest newPayRequest(ResultCallback callback,
                                                                       String payName, String payParam,
                                                                       int payParamType, ArrayList<PayOrderSpeaker> speakers,
                                                                       int speakerPayNum, int sourceAppId) {
        final PayOrderGenRequest request;
        // DeviceUtils.getDeviceId() is inserted between payParam and payParamType, and the
        // caller's remaining arguments follow in their order.
        request = new PayOrderGenRequest(callback, payName, payParam, DeviceUtils.getDeviceId(),
                payParamType, speakers, speakerPayNum, sourceAppId);
        request.start(context);
        return request;
    }

    public WorksSynthAddRequest newSynthRequest(ResultCallback callback,
                                                ArrayList<SynthInfo> synthInfo, int payMode, String payId,
                                                String textFileId, boolean needRecharge, int waterId) {
        final WorksSynthAddRequest request;
        // The unique id from the DeviceInfo singleton goes right after payId, ahead of textFileId.
        request = new WorksSynthAddRequest(callback, synthInfo, payMode, payId,
                DeviceInfo.getInstance().getUniqueId(), textFileId, needRecharge, waterId);
        request.start(context);
        return request;
    }

    public boolean isAdvanceHelpEnabled() {
        // Reads advance_help from the same common_sp_name store that holds ApiRequestFactory's
        // create_help flag, defaulting to true when unset. This class never writes the flag.
        return PrefsUtil.getPrefs(context, "common_sp_name").getBoolean("advance_help", true);
    }
}
