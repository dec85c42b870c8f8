package com.iflytek.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.uvoice.AppPlayer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts PlayerService, binds to it as the app does (LocalBinder.getService) and records the
 * local broadcasts it sends, as "state:PLAYING", "error:8", "playbackcomplete" ...
 */
public abstract class PlayerServiceTestBase {
    protected Context context;
    protected PlayerService service;
    protected final List<String> events = new CopyOnWriteArrayList<String>();

    @Before
    public void startService() {
        context = RuntimeEnvironment.getApplication();
        // the application binds the player in onCreate: it gets this service's binder
        service = AppPlayer.bind();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"playstatechanged", "playbackcomplete", "playbackerror", "playbackprepare"}) {
            filter.addAction("com.iflytek.somusicbeta." + a);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                String action = i.getAction().substring("com.iflytek.somusicbeta.".length());
                if (action.equals("playstatechanged")) {
                    events.add("state:" + i.getStringExtra("playstate"));
                } else if (action.equals("playbackerror")) {
                    events.add("error:" + i.getIntExtra("playerrorcode", 0));
                } else {
                    events.add(action);
                }
            }
        }, filter);
    }

    /** Runs the main looper (without moving its clock) until event is seen or 20 s pass. */
    protected boolean awaitEvent(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (events.contains(event)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
