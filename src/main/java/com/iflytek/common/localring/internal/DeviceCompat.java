package com.iflytek.common.localring.internal;

/**
 * Device differences in picking content.
 */
public class DeviceCompat {

    /**
     * Pick pictures with GET_CONTENT (any provider) instead of the MediaStore pick: on the
     * platforms where the document UI is there.
     */
    public static boolean useGetContent() {
        return SdkVersionHelper.isNewApi();
    }
}
