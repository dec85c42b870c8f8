/*
 * Tells whether AppConfig.secret equals a channel string resource, and keeps a ready flag that
 * setReady sets; ChannelCallback declares no methods.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.domain.config.AppConfig;
import com.iflytek.uvoice.UVoiceApplication;
import com.uvoice.peiyinsoftware.R;

public class ChannelHelper
{

    private boolean ready = false;

    public void setReady()
    {
        ready = true;
    }

    public static boolean isBaiduChannel(){
        return UVoiceApplication.getInstance().getString(R.string.channel_baidu).equals(AppConfig.secret);
    }

    public interface ChannelCallback{
    }
}
