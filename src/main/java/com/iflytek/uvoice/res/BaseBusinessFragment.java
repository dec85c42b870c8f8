/*
 * Fragments built on this class start sample playback through the shared PlayerService, remember
 * the item they started and its row, and turn the service's local broadcasts into onPlayer hooks
 * that subclasses override. The receiver is registered in onViewCreated and unregistered in
 * onDestroyView, so the hooks fire only while the view exists. Each broadcast is checked by object
 * identity against currentPlayItem, so playback that another screen started gives no callbacks
 * here. Handler messages from the base fragment are passed on to handleMessage.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.uvoice.peiyinsoftware.R;

/**
 * Base of the home tab's fragments: plays a sample through the player service, hears the
 * service's state broadcasts for the item it started (onPlayerXxx), hands handler messages to
 * handleMessage and opens pages with the app's slide animation.
 */
public class BaseBusinessFragment extends BaseFragment {

    /** The item this page started, and the row it belongs to (-1: none). */
    protected PlayableItem currentPlayItem;
    /**
     * Set together with currentPlayItem in playAudio and compared with the tapped row there to
     * decide between toggling and starting anew.
     */
    protected int playingItemPosition = -1;

    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerService player = PlayerServiceHelper.getPlayerService();
            // Identity, not URL, decides: once the service holds any other item object, even one
            // with the same URL, every event is ignored here.
            if (player == null || currentPlayItem == null || player.getCurrentItem() != currentPlayItem) {
                return;
            }
            String action = intent.getAction();
            if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                String state = intent.getStringExtra("playstate");
                // The playstate extra carries the enum's toString text, so states are matched as
                // strings; READY is treated as stopped.
                if (PlayState.PLAYING.toString().equals(state)) {
                    onPlayerStarted();
                } else if (PlayState.PAUSED.toString().equals(state)) {
                    onPlayerPaused();
                } else if (PlayState.READY.toString().equals(state)) {
                    onPlayerStopped();
                }
            } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {
                onPlayerPrepared();
            } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)
                    || "com.iflytek.somusicbeta.playbackerror".equals(action)) {
                // An error ends the same way as a normal finish, so subclasses reset their row in
                // one place.
                onPlayerCompleted();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        // Paired with the unregister in onDestroyView; registering on every view creation without
        // it would add the receiver again.
        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(playStateReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getContext is null once the fragment is detached, and then the unregister is skipped.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playStateReceiver);
        }
    }

    /**
     * Plays url for the row (itemPosition, pagerPosition). Tapping the row that is playing or
     * loading stops it; a paused one resumes.
     */
    protected void playAudio(String url, int itemPosition, int pagerPosition) {
        PlayerService player = PlayerServiceHelper.getPlayerService();
        if (player == null || StringUtils.isEmpty(url)) {
            return;
        }
        // The toggle applies only when the same row is tapped and the service still holds this
        // fragment's item; for example, tapping row 2 while row 2 loads stops it, while tapping
        // row 3 falls through and plays the new URL.
        if (currentPlayItem != null && player.getCurrentItem() == currentPlayItem
                && itemPosition == playingItemPosition) {
            PlayState state = player.getState();
            if (state == PlayState.PLAYING || state == PlayState.OPENING || state == PlayState.PREPARE) {
                player.stopAndClear();
                return;
            }
            // Any other state of the same row, such as READY after a stop, falls through and
            // starts a fresh item.
            if (state == PlayState.PAUSED) {
                player.resumePlayback();
                return;
            }
        }
        playingItemPosition = itemPosition;
        // A new item object on every start keeps the identity checks able to tell this play from
        // an earlier one with the same URL.
        currentPlayItem = new NormalMusicItem(url);
        player.play(currentPlayItem);
    }

    protected void onPlayerPrepared() {
    }

    protected void onPlayerStarted() {
    }

    protected void onPlayerPaused() {
    }

    protected void onPlayerStopped() {
    }

    protected void onPlayerCompleted() {
    }

    /** Called when a pull-to-refresh of the page has finished. */
    protected void onRefreshFinished() {
    }

    @Override
    protected void onHandlerMessage(Message message) {
        handleMessage(message);
    }

    protected void handleMessage(Message msg) {
    }

    protected void launchActivity(Intent intent) {
        // instanceof is false for null, so the else-if covers the case of no activity.
        if (activity instanceof AnimationActivity) {
            ((AnimationActivity) activity).startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else if (activity != null) {
            activity.startActivity(intent);
        }
    }
}
