/*
 * Builds a dubbed audio track and remuxes the finished video by running ffmpeg command lines
 * through FFMPEGCoder. mixDubbing first silences each clip's time range in the voice recording. It
 * then amixes the clip files, that voice track and the background music. Each stage names its
 * output after a hash of its inputs and reuses the file if it already exists. A null result means
 * an ffmpeg run failed.
 */
package com.iflytek.uvoice.create.video.helper;

import android.util.Log;

import com.iflytek.common.util.DeviceUtils;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.ffmpeg.FFMPEGCoder;

public class DubbingMixer {
	/**
	 * 合成配音
	 */
	public String mixDubbing(Dubbing mDubbing, String mixRootPath, String mixCachePath) {

		if (mDubbing == null)
			return null;
		int size = mDubbing.clipSize();
		String mixPath = mDubbing.mVoicePath;
		StringBuilder sb = new StringBuilder();
		long time = System.currentTimeMillis();
		int ret = 0;
		// Muting and clip mixing happen only for a modified dubbing; otherwise mixPath stays the
		// original voice path and ret stays 0.
		if (mDubbing.hasModify()) {
			if (StringUtils.isNotEmpty(mDubbing.mVoicePath)
					&& size > 0) {
				// The muted file's name depends only on mVoicePath, so a file already there is
				// reused whatever the current clips are.
				mixPath = mixRootPath + HashUtil.hash(mDubbing.mVoicePath);
				if (!FileUtil.exists(mixPath)) {
					sb.append(mDubbing.mVoicePath);
					for (Dubbing.Clip clip : mDubbing.clips) {
						// Clip bounds are in milliseconds and become seconds for the filter's t
						// variable, e.g. begin 1500 and end 4200 give between(t,1.5,4.2).
						float start = clip.begin / 1000f;
						float end = clip.end / 1000f;
						String f = String
								.format("volume=enable='between(t,%1$s,%2$s)':volume=0,",
										start, end);
						sb.append(f);
					}
					String string = sb.toString();

					// The substring drops the comma left after the last volume filter.
					ret = runFfmpeg(string.substring(0, string.length() - 1) + " " + mixPath);
				}
			}

			if (ret != 0) {
				return null;
			}
		}
		Log.e("", "mix1 = " + (System.currentTimeMillis() - time));
		// Without an existing voice file no mixing is done, and the background music path,
		// possibly empty, becomes the result.
		if(StringUtils.isEmpty(mixPath) || !FileUtil.exists(mixPath)){
			mixPath = mDubbing.mBgmPath;
		} else {
			// 其他文件
			int inputCount = 0;
			String outputFilePath = buildMixPath(mDubbing, mixPath,
					mixCachePath);
			if (!FileUtil.exists(outputFilePath)) {
				sb.setLength(0);
				sb.append("ffmpeg");
				if (mDubbing.hasModify()) {
					for (int i = 0; i < size; i++) {
						Dubbing.Clip clip = mDubbing.getClip(i);
						sb.append(clip.mFilePath);
						clip.setAdelay(i);
						inputCount++;
					}
				}

				if (StringUtils.isNotEmpty(mixPath)
						&& FileUtil.exists(mixPath)) {
					sb.append(mixPath);
					inputCount++;
				}

				if (StringUtils.isNotEmpty(mDubbing.mBgmPath)
						&& FileUtil.exists(mDubbing.mBgmPath)) {
					sb.append(mDubbing.mBgmPath);
					inputCount++;
				}

				// 前缀滤镜complex_filter
				sb.append(" -filter_complex ");
				// 使用adelay滤镜
				if (mDubbing.hasModify()) {
					for (int i = 0; i < size; i++) {
						Dubbing.Clip clip = mDubbing.getClip(i);
						sb.append(clip.adelay);
					}
				}

				// Clip inputs take indices 0 to size-1, so the labels for the voice and music
				// inputs continue from there. For example, two clips plus voice and music give
				// inputCount 4 and labels 2 and 3.
				int start = mDubbing.hasModify() ? mDubbing.clipSize() : 0;

				for (int i = start; i < inputCount; i++) {
					sb.append("[").append(i);
				}

				if (mDubbing.hasModify()) {
					for (int i = 0; i < size; i++) {
						Dubbing.Clip clip = mDubbing.getClip(i);
						sb.append(clip.tmpIndex);
					}
				}

				String amix = String
						.format("amix=inputs=%s:duration=longest:dropout_transition=0",
								inputCount);
				sb.append(amix);
				sb.append(" ").append(outputFilePath); // 输出文件

				ret = runFfmpeg(sb.toString());
			}

			mixPath = outputFilePath;
		}
		Log.e("", "mix2 = " + (System.currentTimeMillis() - time));
		return ret != 0 ? null : mixPath;
	}

	public int remux(String inputRootPath, String inputName, String tmpPath,
			String store, String deviceJsonFile) {
		StringBuilder sb = new StringBuilder();
		// An empty store remuxes straight into deviceJsonFile. Any other value first writes a
		// temporary file with that extension, then remuxes it as MP4; either failing pass returns
		// -1, and the temporary file is deleted only after both succeed.
		if ("".equals(store)) {
			sb.setLength(0);
			sb.append("ffmpeg");
			sb.append(" -i ").append(inputRootPath).append("")
					.append(inputName);
			sb.append(" -vcodec copy").append(" -movflags faststart");
			sb.append(" ").append(deviceJsonFile);
			return runFfmpeg(sb.toString());
		} else {
			String filePath = tmpPath + DeviceUtils.getUniqueId()
					+ "." + store;
			sb.append("ffmpeg");
			sb.append(" -i ").append(inputRootPath).append("")
					.append(inputName);
			sb.append(" -vcodec copy").append(" -movflags faststart");
			sb.append(" ").append(filePath);
			if (runFfmpeg(sb.toString()) != 0) {
				return -1;
			}
			sb.setLength(0);
			sb.append("ffmpeg -i");
			sb.append(" ").append(filePath);
			sb.append(" -vcodec copy").append(" -movflags faststart")
					.append(" -f mp4");
			sb.append(" ").append(deviceJsonFile);

			if (runFfmpeg(sb.toString()) != 0) {
				return -1;
			}
			FileUtil.deleteFile(filePath);
		}
		return 0;
	}

	/**
	 * Concatenates the clip paths (only when modified), the voice path and the music path, then
	 * hashes the string, so the same inputs map to the same cached output file.
	 */
	private String buildMixPath(Dubbing mDubbing, String voicePath,
			String mixCachePath) {
		String busName = "";
		if (mDubbing.hasModify()) {
			for (Dubbing.Clip clip : mDubbing.clips) {
				busName = busName + clip.mFilePath;
			}
		}

		if (StringUtils.isNotEmpty(voicePath)) {
			busName += voicePath;
		}

		if (StringUtils.isNotEmpty(mDubbing.mBgmPath)) {
			busName += mDubbing.mBgmPath;
		}
		busName = HashUtil.hash(busName) + "";
		return mixCachePath + busName;
	}

	private int runFfmpeg(String cmd) {
		Log.e("", "cmdline = " + cmd);
		// The command is split on single spaces, so no argument, file paths included, may contain
		// a space; callers read a return of 0 as success.
		String[] ffmpegCommand = cmd.split(" ");

		return FFMPEGCoder.ffmpegcore(ffmpegCommand.length, ffmpegCommand);

	}

}
