/*
 * Callback reporting whether playback is running, plus an integer state value.
 */
package com.iflytek.controlview;

public interface StateListener {
	void onStateChanged(boolean playing, int state);
}
