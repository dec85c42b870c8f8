/*
 * Scans the device's codec list for AVC encoders. It returns the first one that lists the planar
 * YUV420 format and accepts the requested size; otherwise it returns the first usable encoder with
 * its first format. Callers read getCodecName and getColorFormat, which are null and -1 when no
 * encoder qualifies.
 */
package com.iflytek.uvoice.create.video.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * 选择本机的H.264硬件编码器及其输入颜色格式。
 * 找不到可用的编码器时，编码器名为空，颜色格式为-1。
 */
@TargetApi(16)
public class EncoderInfo {

    private static final String MIME_AVC = "video/avc";
    /** OMX_COLOR_FormatYUV420Planar，VideoEncoder只接受这种格式 */
    private static final int COLOR_FORMAT_PLANAR = 19;

    private final String codecName;
    private final int colorFormat;

    private EncoderInfo(String codecName, int colorFormat) {
        this.codecName = codecName;
        this.colorFormat = colorFormat;
    }

    public String getCodecName() {
        return codecName;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    /**
     * 在支持width x height的AVC编码器里，优先取支持YUV420Planar的一个；
     * 都不支持时取第一个编码器的第一种颜色格式。
     */
    public static EncoderInfo select(Context context, int width, int height) {
        MediaCodecInfo[] infos;
        // From API 21 the regular codec list is read in one call; older releases are walked by
        // index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } else {
            int count = MediaCodecList.getCodecCount();
            infos = new MediaCodecInfo[count];
            for (int i = 0; i < count; i++) {
                infos[i] = MediaCodecList.getCodecInfoAt(i);
            }
        }

        EncoderInfo fallback = null;
        for (MediaCodecInfo info : infos) {
            if (info == null || !info.isEncoder() || !supportsAvc(info)) {
                continue;
            }
            MediaCodecInfo.CodecCapabilities caps;
            try {
                caps = info.getCapabilitiesForType(MIME_AVC);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (caps == null || caps.colorFormats == null || caps.colorFormats.length == 0) {
                continue;
            }
            // The size check runs only from API 21 and only when video capabilities are reported,
            // so older devices are not filtered by size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && caps.getVideoCapabilities() != null
                    && !caps.getVideoCapabilities().isSizeSupported(width, height)) {
                continue;
            }
            // Example: if encoder A lists only another format and encoder B lists 19, B is
            // returned with 19. If neither lists 19, A with its first format is the result.
            for (int format : caps.colorFormats) {
                if (format == COLOR_FORMAT_PLANAR) {
                    return new EncoderInfo(info.getName(), format);
                }
            }
            if (fallback == null) {
                fallback = new EncoderInfo(info.getName(), caps.colorFormats[0]);
            }
        }
        return fallback != null ? fallback : new EncoderInfo(null, -1);
    }

    private static boolean supportsAvc(MediaCodecInfo info) {
        for (String type : info.getSupportedTypes()) {
            // The type is matched without regard to case.
            if (MIME_AVC.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }
}
