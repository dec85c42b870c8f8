// Stand-in for the speech SDK's com.iflytek.cloud.util.ResourceUtil (the SDK is not served).
package com.iflytek.cloud.util;

import android.content.Context;

/** Names the voice resources of the local engine. */
public class ResourceUtil {
    public enum RESOURCE_TYPE {
        assets
    }

    /**
     * The address of a resource: for assets the Android asset URL of path. The espeak-ng stand-in
     * of SpeechSynthesizer takes its voices from espeak-ng and reads no resource file.
     */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return "file:///android_asset/" + path;
    }
}
