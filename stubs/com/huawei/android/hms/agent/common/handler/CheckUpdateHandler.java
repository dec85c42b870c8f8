// Stand-in for the Huawei mobile services agent (not served): the app update check callback.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
