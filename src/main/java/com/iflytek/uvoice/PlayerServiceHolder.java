/*
 * Static shortcut to the application's player service, null until binding completes.
 */
package com.iflytek.uvoice;

import com.iflytek.musicplayer.PlayerService;

public class PlayerServiceHolder {

    public static final PlayerService getPlayerService(){
       return UVoiceApplication.getInstance().getPlayerService();
    }

}
