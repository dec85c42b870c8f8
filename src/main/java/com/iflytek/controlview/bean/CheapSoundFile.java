/*
 * Reduces a WAV or MP3 file to one loudness number per frame. create picks the format. readWav
 * walks RIFF chunks to the data chunk and takes the RMS of each 1024-sample block. readMp3 scans
 * for Layer III frame headers and reads global_gain from each frame's side info. Both fill the
 * format fields and the gain array that the getters and getDuration read afterwards.
 */
package com.iflytek.controlview.bean;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 声音文件的波形概要：把文件切成帧，每帧一个音量值（gain），供波形控件画图。
 * 读 WAV（16 位 PCM）和 MP3（逐帧读帧头和 side info 里的 global_gain，不解码）。
 */
public class CheapSoundFile {

    /** 读文件时报告进度（0 到 1）；返回 false 时停止读取 */
    public interface ProgressListener {
        /**
         * Called once per frame; returning false stops reading.
         */
        boolean reportProgress(double fractionComplete);
    }

    /** WAV 每帧的采样数 */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    /**
     * Bitrate in kbit/s by the header's 4-bit index; the 0 entries at indices 0 and 15 are never
     * used, because the header check rejects those indices.
     */
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * MPEG1 rates by the 2-bit index; readMp3 shifts them right once for MPEG2 and twice for
     * MPEG2.5.
     */
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000, 0};

    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    /**
     * Equals frameGains.length after every read; frameGains starts empty, so getFrameGains never
     * returns null.
     */
    private int numFrames;
    private int[] frameGains = new int[0];
    private String fileType;

    protected CheapSoundFile() {
    }

    /**
     * 读一个声音文件。type 为 "wav" 或 "mp3"；为空时按扩展名，再按文件头判断。
     * 文件不存在、读不了或格式不认识时返回 null。
     */
    public static CheapSoundFile create(String path, ProgressListener listener, String type) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            String kind = type == null ? "" : type.toLowerCase(Locale.US);
            if (kind.length() == 0) {
                kind = kindOf(file);
            }
            CheapSoundFile soundFile = new CheapSoundFile();
            if ("wav".equals(kind)) {
                soundFile.readWav(file, listener);
            } else if ("mp3".equals(kind)) {
                soundFile.readMp3(file, listener);
            } else {
                return null;
            }
            return soundFile;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The extension wins. Otherwise RIFF means WAV, and an ID3 tag or an MPEG sync pattern (0xFF,
     * then a byte with its top three bits set) means MP3. Fewer than four bytes, or anything else,
     * gives an empty kind.
     */
    private static String kindOf(File file) throws IOException {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".wav")) {
            return "wav";
        }
        if (name.endsWith(".mp3")) {
            return "mp3";
        }
        byte[] head = new byte[4];
        InputStream in = new FileInputStream(file);
        try {
            if (in.read(head) < 4) {
                return "";
            }
        } finally {
            in.close();
        }
        if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F') {
            return "wav";
        }
        if ((head[0] == 'I' && head[1] == 'D' && head[2] == '3')
                || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0)) {
            return "mp3";
        }
        return "";
    }

    /**
     * The RIFF size is read and ignored. The chunk loop leaves only through the data chunk or an
     * exception, including EOFException when no data chunk exists.
     */
    private void readWav(File file, ProgressListener listener) throws IOException {
        fileType = "wav";
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                throw new IOException("not a RIFF file");
            }
            readIntLE(in);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                throw new IOException("not a WAVE file");
            }
            int bitsPerSample = 0;
            while (true) {
                in.readFully(id);
                int size = readIntLE(in);
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    int format = readShortLE(in);
                    channels = readShortLE(in);
                    sampleRate = readIntLE(in);
                    readIntLE(in);
                    readShortLE(in);
                    bitsPerSample = readShortLE(in);
                    // Skips whatever the fmt chunk holds past its 16 standard bytes, plus the pad
                    // byte of an odd size; e.g. size 18 skips 2.
                    skipFully(in, size - 16 + (size & 1));
                    if (format != 1 || bitsPerSample != 16 || channels < 1) {
                        throw new IOException("only 16-bit PCM wav is supported");
                    }
                } else if ("data".equals(chunk)) {
                    // sampleRate is still 0 only if no fmt chunk came first.
                    if (sampleRate == 0) {
                        throw new IOException("data before fmt chunk");
                    }
                    readWavData(in, size, listener);
                    return;
                } else {
                    // Chunks are padded to an even length, so an odd size skips one byte more.
                    skipFully(in, size + (size & 1));
                }
            }
        } finally {
            in.close();
        }
    }

    private void readWavData(DataInputStream in, int size, ProgressListener listener) throws IOException {
        samplesPerFrame = WAV_SAMPLES_PER_FRAME;
        int bytesPerSample = 2 * channels;
        // Size is read as unsigned. E.g. stereo gives 4 bytes per sample, so 10000 bytes are 2500
        // samples and 3 frames of 1024, 1024 and 452.
        long totalSamples = (size & 0xFFFFFFFFL) / bytesPerSample;
        numFrames = (int) ((totalSamples + samplesPerFrame - 1) / samplesPerFrame);
        frameGains = new int[numFrames];
        byte[] buffer = new byte[samplesPerFrame * bytesPerSample];
        long samplesLeft = totalSamples;
        for (int frame = 0; frame < numFrames; frame++) {
            int samples = (int) Math.min(samplesPerFrame, samplesLeft);
            int read = readUpTo(in, buffer, samples * bytesPerSample);
            samples = read / bytesPerSample;
            double sum = 0;
            for (int s = 0; s < samples; s++) {
                int mix = 0;
                for (int c = 0; c < channels; c++) {
                    int o = (s * channels + c) * 2;
                    // Little-endian signed 16-bit: the low byte is masked, the high byte keeps its
                    // sign through the shift, and the cast to short fixes the range.
                    mix += (short) ((buffer[o] & 0xFF) | (buffer[o + 1] << 8));
                }
                double v = (double) mix / channels;
                sum += v * v;
            }
            // RMS of the frame scaled so full scale is about 255.
            frameGains[frame] = samples == 0 ? 0 : (int) (Math.sqrt(sum / samples) / 128);
            samplesLeft -= samplesPerFrame;
            // A short read with samples still expected means the data chunk is cut off, so the
            // gains shrink to the frames read. The last frame's short read leaves samplesLeft at
            // zero or below and skips this.
            if (read < samplesPerFrame * bytesPerSample && samplesLeft > 0) {
                numFrames = frame + 1;
                frameGains = java.util.Arrays.copyOf(frameGains, numFrames);
                break;
            }
            // Stopping here keeps numFrames and leaves the gains of unread frames at 0.
            if (listener != null && !listener.reportProgress((double) (frame + 1) / numFrames)) {
                break;
            }
        }
    }

    /**
     * Slides a 4-byte window through the file. On a valid header it reads the whole frame, records
     * its gain and takes the next 4 bytes as the next candidate; otherwise it moves one byte on.
     */
    private void readMp3(File file, ProgressListener listener) throws IOException {
        fileType = "mp3";
        long length = file.length();
        BufferedInputStream buffered = new BufferedInputStream(new FileInputStream(file));
        DataInputStream in = new DataInputStream(buffered);
        int[] gains = new int[64];
        int count = 0;
        long pos = 0;
        try {
            byte[] header = new byte[10];
            // Marked so the 10 bytes can be given back when there is no ID3 tag.
            buffered.mark(16);
            in.readFully(header, 0, 10);
            if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                // Synchsafe size, 7 bits per byte; e.g. bytes 0, 0, 2, 1 give 2*128+1 = 257. It
                // excludes the 10-byte tag header, hence pos = 10 + tagSize.
                int tagSize = ((header[6] & 0x7F) << 21) | ((header[7] & 0x7F) << 14)
                        | ((header[8] & 0x7F) << 7) | (header[9] & 0x7F);
                skipFully(in, tagSize);
                pos = 10 + tagSize;
            } else {
                buffered.reset();
            }
            in.readFully(header, 0, 4);
            pos += 4;
            // The search for a frame starts at these 4 bytes.
            int b0 = header[0] & 0xFF, b1 = header[1] & 0xFF, b2 = header[2] & 0xFF, b3 = header[3] & 0xFF;
            // Big enough for any frame the tables allow. The longest, e.g. MPEG1 at 320 kbit/s and
            // 32000 Hz, is 144*320000/32000+1 = 1441 bytes.
            byte[] frameBody = new byte[2880];
            while (true) {
                // Eleven sync bits set and layer bits equal to 1, the Layer III code.
                if (b0 == 0xFF && (b1 & 0xE0) == 0xE0 && ((b1 >> 1) & 3) == 1) {
                    int version = (b1 >> 3) & 3; // 3 = MPEG1, 2 = MPEG2, 0 = MPEG2.5
                    int bitrateIndex = (b2 >> 4) & 0xF;
                    int rateIndex = (b2 >> 2) & 3;
                    int padding = (b2 >> 1) & 1;
                    boolean mono = ((b3 >> 6) & 3) == 3;
                    // A clear protection bit means a 16-bit CRC follows the header, so the side
                    // info starts 2 bytes into the body.
                    boolean crc = (b1 & 1) == 0;
                    // Rejects the reserved version, the free-format and invalid bitrate indices
                    // and the reserved rate index; such a window falls through to the one-byte
                    // shift.
                    if (version != 1 && bitrateIndex != 0 && bitrateIndex != 15 && rateIndex != 3) {
                        boolean mpeg1 = version == 3;
                        // E.g. rate index 0 gives 44100 for MPEG1, 22050 for MPEG2 and 11025 for
                        // MPEG2.5.
                        int rate = MPEG1_SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
                        int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
                        // E.g. MPEG1 at 128 kbit/s and 44100 Hz: 144*128000/44100 = 417 bytes, 418
                        // with padding, counting the 4-byte header.
                        int frameLength = (mpeg1 ? 144 : 72) * bitrate / rate + padding;
                        int bodyLength = frameLength - 4;
                        int got = readUpTo(in, frameBody, bodyLength);
                        pos += got;
                        if (got < bodyLength) {
                            break;
                        }
                        // The first valid frame sets the format for the whole file.
                        if (sampleRate == 0) {
                            sampleRate = rate;
                            channels = mono ? 1 : 2;
                            samplesPerFrame = mpeg1 ? 1152 : 576;
                        }
                        if (count == gains.length) {
                            gains = java.util.Arrays.copyOf(gains, count * 2);
                        }
                        gains[count++] = globalGain(frameBody, crc ? 2 : 0, mpeg1, mono);
                        if (listener != null && length > 0 && !listener.reportProgress((double) pos / length)) {
                            break;
                        }
                        // Frames normally follow back to back, so the 4 bytes after one are tried
                        // as the next header without a byte-by-byte search.
                        int next = readUpTo(in, frameBody, 4);
                        pos += next;
                        if (next < 4) {
                            break;
                        }
                        b0 = frameBody[0] & 0xFF;
                        b1 = frameBody[1] & 0xFF;
                        b2 = frameBody[2] & 0xFF;
                        b3 = frameBody[3] & 0xFF;
                        continue;
                    }
                }
                // Not a frame header here: move on by one byte.
                int next = in.read();
                if (next < 0) {
                    break;
                }
                pos++;
                b0 = b1;
                b1 = b2;
                b2 = b3;
                b3 = next;
            }
        } catch (EOFException e) {
            // A file shorter than a header holds no frames.
        } finally {
            in.close();
        }
        numFrames = count;
        frameGains = java.util.Arrays.copyOf(gains, count);
    }

    /**
     * global_gain of the first granule (the larger of both channels), read from the side info that
     * follows the frame header (and its CRC); 0 for a granule that codes no data.
     */
    private static int globalGain(byte[] body, int offset, boolean mpeg1, boolean mono) {
        int channelCount = mono ? 1 : 2;
        int bit = offset * 8;
        if (mpeg1) {
            // Skips main_data_begin (9 bits in MPEG1, 8 in MPEG2), the private bits (5 or 3 in
            // MPEG1, 1 or 2 in MPEG2) and, in MPEG1, 4 scfsi bits per channel.
            bit += 9 + (mono ? 5 : 3) + 4 * channelCount;
        } else {
            bit += 8 + (mono ? 1 : 2);
        }
        int gain = 0;
        for (int c = 0; c < channelCount; c++) {
            // A granule without coded bits (part2_3_length 0) is silent, whatever its gain field says.
            int codedBits = readBits(body, bit, 12);
            // global_gain sits after part2_3_length (12 bits) and big_values (9 bits).
            int g = codedBits == 0 ? 0 : readBits(body, bit + 12 + 9, 8);
            gain = Math.max(gain, g);
            // One channel's granule info: 59 bits (MPEG1) or 63 bits (MPEG2, with 9-bit scalefac_compress).
            bit += mpeg1 ? 59 : 63;
        }
        return gain;
    }

    /**
     * Reads count bits most significant first, counting from the top bit of data[0]; e.g. bit 10
     * is the third-highest bit of data[1].
     */
    private static int readBits(byte[] data, int bit, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int b = bit + i;
            value = (value << 1) | ((data[b >> 3] >> (7 - (b & 7))) & 1);
        }
        return value;
    }

    /**
     * Keeps reading until length bytes or end of stream, so a short count means the stream ended.
     */
    private static int readUpTo(InputStream in, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int n = in.read(buffer, total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * skip may return 0 before the end; reading one byte tells a stall from the end, which throws
     * EOFException.
     */
    private static void skipFully(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        // Little-endian; e.g. bytes 0x44, 0xAC, 0, 0 give 44100.
        int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(), b2 = in.readUnsignedByte(), b3 = in.readUnsignedByte();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
        return b0 | (b1 << 8);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public String getFiletype() {
        return fileType;
    }

    /** 时长（毫秒） */
    public long getDuration() {
        // Long arithmetic keeps the product in range; e.g. 1000 MP3 frames of 1152 samples at
        // 44100 Hz give 26122 ms.
        return sampleRate == 0 ? 0 : (long) numFrames * samplesPerFrame * 1000L / sampleRate;
    }
}
