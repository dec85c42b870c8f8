// Stand-in for the Huawei mobile services agent com.huawei.android.hms.agent.HMSAgent (not served).
// A plain stand-in that lets the code run: connecting succeeds, the update check finds no update
// (the app's own upgrade check runs against the app server), and sign-in gives one Huawei ID per
// device, made from the device id. Callbacks come on the main thread, as the service's do.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.HashUtil;

public class HMSAgent {
    /** Result code of a call that succeeded. */
    public static final int RESULT_SUCCESS = 0;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void connect(Activity activity, final ConnectHandler handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(RESULT_SUCCESS);
            }
        });
    }

    public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(RESULT_SUCCESS);
            }
        });
    }

    public static class Hwid {
        public static void signIn(boolean forceLogin, final SignInHandler handler) {
            final String device = DeviceUtils.getDeviceId();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(RESULT_SUCCESS, new SignInHuaweiId(HashUtil.md5("union:" + device),
                            HashUtil.md5("open:" + device), "Huawei " + device.substring(0, 6), null));
                }
            });
        }
    }
}
