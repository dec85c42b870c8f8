/*
 * Encodes frames rendered by the native MovUser library into a raw H.264 stream with MediaCodec.
 * init must run first: it picks an encoder through EncoderInfo and accepts only color format 19.
 * It starts the encoder at 25 fps, 1 Mbit/s and one key frame per second. makeVideo renders each
 * frame and passes it to encodeFrame, which appends the encoder's output to the file at tmpPath.
 * It then sends an end-of-stream buffer and releases the codec, so each init serves one encoding.
 */
package com.iflytek.uvoice.create.video.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.iflytek.common.util.FileUtil;
import com.iflytek.fastcv.MovUser;
import com.iflytek.uvoice.service.SynthVideoService;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
public class VideoEncoder {

	public static interface ProgressListener {
		/**
		 * 进度改变
		 */
		public abstract void onProgress(int progress);
	}

	private MediaCodec codec;
	private int frameRate;
	private int bitRate;
	private Context context;
	private byte[] configData = null;
	private ProgressListener progressListener;
	private String outputPath;

	public boolean init(Context context, int width, int height,
			ProgressListener listener) {
		this.context = context;
		this.frameRate = 25;
		this.bitRate = 1000000;
		this.progressListener = listener;

		EncoderInfo ci = EncoderInfo.select(context, width,
				height);
		// Any other color format returns false before a codec is created.
		if (ci.getColorFormat() != 19)// OMX_COLOR_FormatYUV420Planar
		{
			return false;
		}
		try {
			codec = MediaCodec.createByCodecName(ci.getCodecName());
			MediaFormat format = MediaFormat.createVideoFormat("video/avc",
					width, height);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, ci.getColorFormat());
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			codec.configure(format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Leaves codec null, so init is needed again before any further encoding.
	 */
	public void release() {
		codec.stop();
		codec.release();
		codec = null;
	}

	public int makeVideo(SynthVideoParam param, float volume, String tmpPath) {
		this.outputPath = tmpPath;
		long time = System.currentTimeMillis();
		long handle = MovUser.VideoMakeInit(param.mConfigFileName, param.mVideoFileName,
				param.mSubTitleFileName, param.mResDir, param.mEditDir,
				param.mFontPath,
				SynthVideoService.getWatermarkPath(context, param.mWatermark),
				param.mWatermark, volume);
		if (handle != 0) {
			int count = MovUser.GetVideoFrameCount(handle);
			Log.e("", "frameCount = " + count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {

					// Progress is reported every fifth frame as a percentage, e.g. frame 50 of 200
					// gives 25.
					if(progressListener != null && i % 5 == 0) {
						progressListener.onProgress((int) (i / (float) count * 100));
					}
					
					byte[] frame = MovUser.VideoFrameMake(handle, true, i);
					if (frame != null && frame.length > 0) {
						try {
							// Presentation times come from System.nanoTime in microseconds, not
							// from the frame index; frames that render as null or empty are
							// skipped.
							encodeFrame(frame,System.nanoTime() / 1000L, 0);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// end of stream: the encoder hands back the frames it still holds
				try {
					encodeFrame(new byte[0], System.nanoTime() / 1000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// When the frame count is zero, no end-of-stream buffer is sent before the native
			// handle is freed.
			MovUser.VideoMakeUninit(handle);
		} else {
			release();
			return -1;
		}
		Log.e("", "synth time = " + (System.currentTimeMillis() - time));
		
		release();
		return 0;
	}

	private void encodeFrame(byte[] source, long time, int flags) throws IOException {

		// A timeout of -1 blocks until an input buffer is free.
		int inputIndex = codec.dequeueInputBuffer(-1);
		if (inputIndex >= 0) {
			ByteBuffer inputBuffer = getInputBuffer(inputIndex);
			((Buffer) inputBuffer).clear();
			inputBuffer.put(source);
			codec.queueInputBuffer(inputIndex, 0, source.length, time, flags);
		}

		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		// For an ordinary frame the loop only drains output that is already ready and stops at the
		// first negative index.
		int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		// at the end of stream, wait until the encoder hands back its last buffer
		while (outIndex >= 0 || flags != 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
			if (outIndex < 0) {
				// Negative indexes, such as try-again or format-changed, are retried with a 10 ms
				// wait.
				outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
				continue;
			}
			ByteBuffer outputBuffer = getOutputBuffer(outIndex);
			byte[] outData = new byte[bufferInfo.size];
			outputBuffer.get(outData);

			// Flag value 2 marks the codec-config buffer.
			if (bufferInfo.flags == 2) {
				// codec config data, prepended to every key frame
				configData = new byte[outData.length];
				configData = outData;
			} else if (bufferInfo.flags % 8 == 1) {
				byte[] keyframe = new byte[outData.length + configData.length];
				System.arraycopy(configData, 0, keyframe, 0, configData.length);
				System.arraycopy(outData, 0, keyframe, configData.length,
						outData.length);
				FileUtil.writeBytes(keyframe, 0, keyframe.length, outputPath, true);
			} else if (bufferInfo.flags != 4/* BUFFER_FLAG_END_OF_STREAM */) {
				FileUtil.writeBytes(outData, 0, outData.length, outputPath, true);
			}
			codec.releaseOutputBuffer(outIndex, false);
			outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			Log.e("jdoe", "outIndex-->" + outIndex);
		}
	}

	private ByteBuffer getOutputBuffer(int inputIndex) {
		ByteBuffer outputBuffer = null;
		// From API 21 buffers are fetched per index; older versions index the array of all
		// buffers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			outputBuffer = codec.getOutputBuffer(inputIndex);
		} else {
			outputBuffer = codec.getOutputBuffers()[inputIndex];
		}
		return outputBuffer;
	}

	private ByteBuffer getInputBuffer(int inputIndex) {
		ByteBuffer outputBuffer = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			outputBuffer = codec.getInputBuffer(inputIndex);
		} else {
			outputBuffer = codec.getInputBuffers()[inputIndex];
		}
		return outputBuffer;
	}

}
