package com.iflytek.common.system;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * The mobile access point (APN) in use.
 */
public class APNMgr {

    private static final Uri PREFER_APN = Uri.parse("content://telephony/carriers/preferapn");

    private static APNMgr instance;

    public static class ApnInfo {
        private final String name;

        ApnInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static synchronized APNMgr getInstance(Context context) {
        if (instance == null) {
            instance = new APNMgr();
        }
        return instance;
    }

    /**
     * The preferred APN from the telephony provider; where the platform does not let apps read
     * it, the APN the active mobile connection reports. Null when neither is known.
     */
    public ApnInfo getCurrentApn(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(PREFER_APN, new String[]{"apn"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                String apn = c.getString(0);
                if (apn != null) {
                    return new ApnInfo(apn.toLowerCase());
                }
            }
        } catch (Exception e) {
            // not readable by apps on this platform
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
            return new ApnInfo(info.getExtraInfo().toLowerCase());
        }
        return null;
    }
}
