/*
 * Holds integer resource ids as constants, each assigned in a static initializer and readable
 * without any Android context.
 */
package com.iflytek.domain;

public final class AppResources {
    public static final class StringResources {
        public static final int adsring;

        static {
            adsring = 2131623936;
        }
    }

    public static final class RawResources {
        public static final int tts_speakers;

        static {
            tts_speakers = 2130903044;
        }
    }

}
