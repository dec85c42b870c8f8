// Stand-in for the speech SDK's com.iflytek.cloud.SynthesizerListener (the SDK is not served).
package com.iflytek.cloud;

import android.os.Bundle;

/** Events of one startSpeaking call, delivered on the main thread. */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    /** Synthesis progress in percent, with the text range done so far. */
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    /** null when the text was spoken to the end. */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    /** Playback progress in percent, with the text range being spoken. */
    void onSpeakProgress(int percent, int beginPos, int endPos);
}
