/*
 * Reports a short label for the current connection: Wi-Fi is checked first through NetworkUtil,
 * and otherwise the active APN name from APNMgr is returned. The string arrays group APN names for
 * callers to compare against.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.net.ConnectivityManager;

public class ApnNames {

    public final static String[] net3gApns = {"3gnet", "uninet"};
    public final static String[] net3gWapApns = {"3gwap", "uniwap"};

    public final static String[] cmnetApns = {"cmnet"};
    public final static String[] cmwapApns = {"cmwap"};

    public final static String[] ctnetApns = {"ctnet"};
    public final static String[] ctwapApns = {"ctwap"};

    private static final String[] networkTypeNames = {"wifi", "2G", "3G"};


    public final static String getNetworkType(Context context) {
        NetworkUtil networkUtil = NetworkUtil.getInstance(context);
        int netType = networkUtil.getActiveNetworkType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return "Wifi";
        }
        // Not on Wi-Fi, which includes having no connected network at all, so the APN name is
        // tried. A missing APN or a null name both fall through to the "Wifi" default below.
        APNMgr apnMgr = APNMgr.getInstance(context);
        APNMgr.ApnInfo apnSet = apnMgr.getCurrentApn(context);
        if(apnSet!=null){
            String apnName = apnSet.getName();
            if(apnName!=null){
                return apnName; 
            }
        }
        return "Wifi";  
    }
}
