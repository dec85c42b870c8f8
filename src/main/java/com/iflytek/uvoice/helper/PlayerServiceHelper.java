/*
 * Gives static access to the player service held by the application instance.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.UVoiceApplication;

public class PlayerServiceHelper {

    public static final PlayerService getPlayerService() {
        return UVoiceApplication.getInstance().getPlayerService();
    }
}
