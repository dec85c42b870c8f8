// Stand-in for the speech SDK's com.iflytek.cloud.SpeechError (the SDK is not served).
package com.iflytek.cloud;

/** A synthesis failure with its code. */
public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
