package com.iflytek.musicplayer.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.codec.MP3PullDecoderWrapper;

/**
 * Picks the format parser and decoder for a stream, by the audio type given to the player or by
 * the MIME type the source reports. Each lookup makes a new pair, since both keep stream state.
 */
public class DecoderRegistry {
    /** Type for a WAV (RIFF, 16-bit PCM) stream. */
    public static final int TYPE_WAV = 2;
    /** Type for an MP3 stream; StreamAudioPlayer picks it for any stream that is not MP4. */
    public static final int TYPE_MP3 = 3;

    private static final DecoderRegistry instance = new DecoderRegistry();

    public static DecoderRegistry getInstance() {
        return instance;
    }

    /** The decoder pair for an audio type, or null when none is known. */
    public DecoderBinding findBinding(int audioType) {
        switch (audioType) {
            case TYPE_WAV:
                WavFormatParser parser = new WavFormatParser();
                return new DecoderBinding(parser, new WavDecoder());
            case TYPE_MP3:
                return new DecoderBinding(new Mp3FormatParser(), new MP3PullDecoderWrapper());
            default:
                return null;
        }
    }

    /** The decoder pair for a MIME type (parameters after ';' ignored), or null. */
    public DecoderBinding findBinding(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String type = mimeType.split(";")[0].trim().toLowerCase();
        if (type.equals("audio/wav") || type.equals("audio/x-wav") || type.equals("audio/wave")) {
            return findBinding(TYPE_WAV);
        }
        if (type.equals("audio/mpeg") || type.equals("audio/mp3")) {
            return findBinding(TYPE_MP3);
        }
        return null;
    }

    public static class DecoderBinding {
        private final FormatParser formatParser;
        private final BaseAudioDecoder decoder;

        public DecoderBinding(FormatParser formatParser, BaseAudioDecoder decoder) {
            this.formatParser = formatParser;
            this.decoder = decoder;
        }

        public FormatParser getFormatParser() {
            return formatParser;
        }

        public BaseAudioDecoder getDecoder() {
            return decoder;
        }
    }
}
