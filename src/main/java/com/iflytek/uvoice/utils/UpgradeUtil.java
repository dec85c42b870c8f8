package com.iflytek.uvoice.utils;

import android.app.Activity;

import com.iflytek.commonbizhelper.upgrade.UpdateManager;

/**
 * The home tabs' start-up upgrade check: silent when there is nothing new.
 */
public class UpgradeUtil {
    private static UpgradeUtil instance;

    public static synchronized UpgradeUtil getInstance() {
        if (instance == null) {
            instance = new UpgradeUtil();
        }
        return instance;
    }

    public void checkUpgrade(Activity activity, UpdateManager.UpdateCallback callback) {
        AppUpgradeChecker.getInstance().check(activity, false, true, callback);
    }
}
