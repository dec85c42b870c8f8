/*
 * A single shared checker builds a fresh UpdateManager and ServerChecker for each check call. The
 * manager gets the app name, the files directory and the application context.
 * ServerChecker.startCheck sends app_upgrade with itself as the callback. Its onResult turns the
 * reply into one onCheckResult call on the listener it inherits from UpgradeChecker, passing along
 * its silent flag.
 */
package com.iflytek.uvoice.utils;

import android.app.Activity;
import android.content.Context;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.commonbizhelper.upgrade.UpdateManager;
import com.iflytek.commonbizhelper.upgrade.UpgradeChecker;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.config.AppUpgradeRequest;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.uvoice.peiyinsoftware.R;

/**
 * Asks the server (app_upgrade) whether a newer version exists and hands the answer to an
 * UpdateManager, which shows the dialog and downloads the package.
 */
public class AppUpgradeChecker {
    /**
     * Created lazily by getInstance; it has no state, since every check builds its own objects.
     */
    private static AppUpgradeChecker instance;

    /**
     * The method is synchronized, so two threads calling it at once still get the same instance.
     */
    public static synchronized AppUpgradeChecker getInstance() {
        if (instance == null) {
            instance = new AppUpgradeChecker();
        }
        return instance;
    }

    /**
     * @param suppressed only report the status to the callback, show nothing
     * @param silent     a start-up check: no toast when there is nothing new
     */
    public void check(Activity activity, boolean suppressed, boolean silent, UpdateManager.UpdateCallback callback) {
        // A new manager per call means settings such as suppressed never carry over from an
        // earlier check.
        UpdateManager manager = new UpdateManager(activity.getString(R.string.app_name),
                StorageDirs.getInstance().getAppFilesDir());
        // The application context is passed, rather than the activity, as the manager's app
        // context.
        manager.setAppContext(activity.getApplicationContext());
        manager.setSuppressed(suppressed);
        manager.setup(activity, new ServerChecker(activity, silent), callback);
    }

    /**
     * Bridges the HTTP reply to the UpgradeChecker listener.
     */
    static class ServerChecker extends UpgradeChecker implements ResultCallback {
        /**
         * Passed unchanged as the first argument of every onCheckResult call.
         */
        private final boolean silent;

        ServerChecker(Context context, boolean silent) {
            super(context);
            this.silent = silent;
        }

        @Override
        public void startCheck() {
            // The checker is its own result callback, so the reply arrives in onResult below.
            new AppUpgradeRequest(this).start(context);
        }

        @Override
        public void onResult(BaseHttpResult result, int error) {
            // Without a listener the reply is dropped.
            if (listener == null) {
                return;
            }
            // A non-zero error code, a reply of another type or a refused request are all reported
            // the same way. The report has 0 for the need-upgrade value, no URL, the
            // network-failure text as the description and no version.
            if (error != 0 || !(result instanceof App_upgradeResult)
                    || !((App_upgradeResult) result).requestSuccess()) {
                listener.onCheckResult(silent, 0, null, context.getString(R.string.net_fail_tip), null);
                return;
            }
            App_upgradeResult upgrade = (App_upgradeResult) result;
            listener.onCheckResult(silent, upgrade.is_need_upgrade, upgrade.download_url,
                    upgrade.upgrade_desc, upgrade.target_version_no);
        }
    }
}
