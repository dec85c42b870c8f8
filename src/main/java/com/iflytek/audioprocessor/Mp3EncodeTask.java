/*
 * Encodes a raw PCM file into an MP3 file with the MP3Recorder encoder, reporting progress and the
 * result to the listener as task type 8. run initialises the encoder and opens the input and a
 * fresh output file. It then loops: read a small block, convert it to 16-bit samples, encode, and
 * write the bytes, and it finally flushes the encoder's remaining output. Cancellation is checked
 * between steps, and a cancelled run stops without reporting; the finally block closes both
 * streams and the encoder on every path.
 */
package com.iflytek.audioprocessor;

import com.example.lamemp3.MP3Recorder;
import com.iflytek.common.util.ByteUtils;
import com.iflytek.common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * mp3编码线程
 */
public class Mp3EncodeTask extends AudioTask {

    private int sampleRate;
    private int channels;
    private int bitRate;

    public Mp3EncodeTask(String inPath, String outPath, int sampleRate, int channels, int bitRate,
                         AudioTask.ProcessListener listener) {
        super(inPath, outPath, listener);
        taskType = 8;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
    }

    @Override
    public void run() {
        FileInputStream mInputStream = null;
        FileOutputStream mOutputStream = null;
        try {
            MP3Recorder.init(channels, sampleRate, channels, bitRate, 4); //quality
            if (cancelled) {
                return;
            }

            mInputStream = new FileInputStream(inPath);
            // Any earlier output file is removed before a new stream is opened on the path.
            FileUtils.deleteFile(outPath);
            mOutputStream = new FileOutputStream(outPath);
            if (cancelled) {
                return;
            }
            // The read block is channels × 10 bytes, e.g. 10 bytes or five 16-bit samples for
            // mono; the output buffer is 7200 plus 2.5 times that, so 7225 bytes for mono.
            byte[] buffer = new byte[channels * 2 * 1 * 5];
            byte[] mp3Buffer = new byte[(int) (7200 + ((double) buffer.length * 2.0 * 1.25))];
            long totalRead = 0;
            long totalSize = new File(inPath).length();
            int mRead = FileUtils.readBytes(mInputStream, buffer);
            int encResult = 0;
            // Thread.interrupted also clears the thread's interrupt flag, so an interrupt ends
            // this loop once.
            while (mRead > 0 && !cancelled && !Thread.interrupted()) {
                totalRead += mRead;
                short[] shorts = ByteUtils.bytesToShorts(buffer, mRead);
                if (cancelled) {
                    break;
                }
                // The same sample array is passed for both channel arguments; a negative result is
                // an encoder error and ends the loop with encResult left negative.
                encResult = MP3Recorder.encode(shorts, shorts, shorts.length, mp3Buffer);
                if (encResult < 0) {
                    break;
                }
                if (cancelled) {
                    break;
                }
                if (listener != null) {
                    // Progress is bytes read over file size, e.g. 5000 of 20000 bytes gives 25.
                    listener.onProgress((int) (100L * totalRead / totalSize), 100, taskType);
                }
                FileUtils.writeBytes(mOutputStream, mp3Buffer, encResult);
                if (cancelled) {
                    break;
                }

                mRead = FileUtils.readBytes(mInputStream, buffer);
            }
            // Flush runs only if no encode step failed; the bytes it returns are written before
            // success is reported.
            if (encResult >= 0) {
                encResult = MP3Recorder.flush(mp3Buffer);
            }
            // After a cancel neither branch runs, so nothing is reported.
            if (!cancelled && encResult < 0) {
                reportError(-1);
            } else if (!cancelled) {
                FileUtils.writeBytes(mOutputStream, mp3Buffer, encResult);
                mInputStream.close();
                mOutputStream.close();
                reportSuccess();
            }
        } catch (IOException e) {
            // A disk-full I/O error maps to -3, any other I/O error to -1.
            if ("No space left on device".equalsIgnoreCase(e.getMessage())) {
                reportError(-3);
            } else {
                reportError(-1);
            }
        } catch (Exception e) {
            reportError(-1);
        } finally {
            FileUtil.close(mInputStream);
            FileUtil.close(mOutputStream);
            MP3Recorder.close();
        }
    }
}
