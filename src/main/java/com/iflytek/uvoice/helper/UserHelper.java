package com.iflytek.uvoice.helper;

import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * Per-user state the application keeps while it runs (UVoiceApplication.getHelper(); a new one
 * after clearUserData): the app upgrade answers the upgrade check and the screens share.
 */
public class UserHelper {
    /** The upgrade answer the home tabs' check works with. */
    public App_upgradeResult upgradeInfo;
    /** The upgrade answer the settings and about pages show. */
    public App_upgradeResult upgradeResult;
    /** The upgrade answer the mine tab marks its about item with. */
    public App_upgradeResult appUpgradeResult;
}
