/*
 * Builds the "app_upgrade" request that reports the installed app version, and names the result
 * and parser for the reply. Unlike AppBaseConfigRequest, it does not take the version as an
 * argument or trim it. Instead it reads the version from the running application when the request
 * is constructed.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.common.system.AppVersion;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.ProtocolRequest;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.parser.config.AppUpgradeParser;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * Description:APP升级
 */
public class AppUpgradeRequest extends ProtocolRequest {
    public AppUpgradeRequest(ResultCallback callback) {
        // The version is read once, here, so a request object keeps the version it saw at
        // construction.
        super(callback, "app_upgrade", generateParams());
    }

    private static ProtocolParams generateParams() {
        ProtocolParams params = new ProtocolParams();
        // UVoiceApplication.getInstance() must already return the application when this
        // constructor runs, because both the context and the package name come from it.
        params.addStringParam("app_version", AppVersion.getAppVersionName(UVoiceApplication.getInstance(),
                UVoiceApplication.getInstance().getPackageName()));
        return params;
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new App_upgradeResult();
    }

    @Override
    public HttpResponseParser<? extends BaseHttpResult> getParser() {
        return new AppUpgradeParser();
    }
}
