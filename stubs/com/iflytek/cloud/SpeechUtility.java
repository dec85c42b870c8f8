// Stand-in for the speech SDK's com.iflytek.cloud.SpeechUtility (the SDK is not served).
// The local engine here is Debian's espeak-ng, which needs no app id or login.
package com.iflytek.cloud;

import android.content.Context;

/** Process-wide SDK setup; keeps the "key=value,key=value" parameters it was created with. */
public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
