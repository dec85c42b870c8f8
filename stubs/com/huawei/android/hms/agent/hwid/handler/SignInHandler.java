// Stand-in for the Huawei mobile services agent (not served): the Huawei ID sign-in callback.
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler {
    void onResult(int retCode, SignInHuaweiId result);
}
