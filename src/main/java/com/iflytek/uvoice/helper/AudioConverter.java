/*
 * Converts an audio file to headerless 16 kHz mono signed 16-bit little-endian PCM by handing an
 * ffmpeg argument list to FFMPEGCoder.ffmpegcore; -y lets it overwrite outFile.
 */
package com.iflytek.uvoice.helper;

import android.util.Log;

import com.iflytek.ffmpeg.FFMPEGCoder;

public class AudioConverter {
	public static void convertToPcm(String inFile, String outFile)
	{
		String cmdline = "ffmpeg -y -i " + inFile + " -ar 16k -ac 1 -acodec pcm_s16le -f s16le " + outFile;
		Log.e("", "cmdline = " + cmdline);
		// Each argument is passed separately, so paths may contain spaces.
		String cmdlines[] = {"ffmpeg", "-y", "-i", inFile, "-ar", "16k", "-ac", "1", "-acodec", "pcm_s16le", "-f", "s16le", outFile};

		FFMPEGCoder.ffmpegcore(cmdlines.length, cmdlines);
	}
}
