/*
 * Application singleton that, in the main process only, applies config, initializes the Fresco
 * cache and loads the saved user session. It also owns the app's binding to PlayerService:
 * bindPlayerService starts and binds it, the inner connection fills playerService when the bind
 * completes, and getPlayerService rebinds on demand. clearUserData resets per-user caches and the
 * lazily created UserHelper.
 */
package com.iflytek.uvoice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.ProcessUtils;
import com.iflytek.commonbizhelper.UserCache;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.ConfigInitializer;
import com.iflytek.uvoice.helper.UserHelper;
import com.iflytek.uvoice.res.presenter.CreateWorkPresenter;

public class UVoiceApplication extends MultiDexApplication {
    private static UVoiceApplication instance;
    private String deviceId;
    private PlayerService playerService;
    private PlayerServiceConnection playerConnection;
    private boolean playerBound = false;
    private UserHelper helper;
    public UVoiceApplication(){
        instance = this;
        // Keeps the first 16 characters of the device id; an id shorter than 16 characters makes
        // substring throw.
        deviceId = DeviceUtils.getDeviceId().substring(0, 16);
    }
    /**
     * Returns the instance the constructor registered, creating one only if none exists yet;
     * synchronized so concurrent first calls create at most one.
     */
    public synchronized static UVoiceApplication getInstance() {
        if (instance == null) {
            instance = new UVoiceApplication();
        }
        return instance;
    }
    public String getAppDeviceId() {
        return deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("","UVoiceApplication onCreate");
        // Other processes of the app skip all setup; an empty process name counts as non-main.
        if(!isMainProcess()) return ;
        ConfigInitializer.applyConfig(this);
        FrescoCacheUtil.init(this);
        initConfig();
    }

    private void initConfig(){
        UserSession.getInstance().loadUserInfo(this);
    }

    public void bindPlayerService(){
        if(!playerBound){
            playerConnection = new PlayerServiceConnection();
            Intent intent = new Intent(this, PlayerService.class);
            // Starting before binding keeps the service alive after unbindService; playerBound
            // records whether bindService accepted, while playerService arrives later in
            // onServiceConnected.
            startService(intent);
            playerBound = bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }
    public void unbindPlayerService(){
        if(!playerBound) return ;
        if(playerConnection != null){
            unbindService(playerConnection);
            playerBound = false;
            playerConnection = null;
        }
    }
    public PlayerService getPlayerService(){
        if(playerService == null && !playerBound){
            // Binds again only when no accepted bind request is still waiting for its callback.
            unbindPlayerService();
            bindPlayerService();
        }
        // May still be null right after a bind request, since the connection callback runs later.
        return playerService;
    }

    public UserHelper getHelper() {
        if(helper == null){
            helper = new UserHelper();
        }
        return helper;
    }

    public void clearUserData(){
        // Dropping the helper makes getHelper build a fresh UserHelper for the next user.
        helper = null;
        AuthorizeInfo.getInstance().clear();
        UserCache.clear();
        CreateWorkPresenter.clearCache();
    }

    public class PlayerServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            playerService = ((PlayerService.LocalBinder)iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Leaves playerBound true, so getPlayerService returns null without rebinding until
            // unbindPlayerService clears the flag.
            playerService = null;
        }
    }
    private boolean isMainProcess(){
        String processName = ProcessUtils.getProcessName(this);
        if(TextUtils.isEmpty(processName)) return false;
        return getPackageName().equals(processName);
    }
}
