// Stand-in for the speech SDK's com.iflytek.cloud.InitListener (the SDK is not served).
package com.iflytek.cloud;

/** Told once a SpeechSynthesizer is ready; code 0 means success. */
public interface InitListener {
    void onInit(int code);
}
