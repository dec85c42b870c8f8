/*
 * Wraps a raw mono PCM file in a 44-byte WAV header. It reads the file once to count its bytes and
 * builds the header from that size. It then reads the file again to copy the samples after the
 * header.
 */
package com.iflytek.common.wav;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class WavConverter {
	public static void convertPcmToWav(String pcmPath, String wavPath,
			int sampleRate, int bitsPerSample) throws Exception {
		final int PCM_BUF_SIZE = 1024 * 4;
		byte[] buf = new byte[PCM_BUF_SIZE];
		FileInputStream fis = new FileInputStream(pcmPath);
		FileOutputStream fos = new FileOutputStream(wavPath);
		int read = fis.read(buf);
		int size = 0;
		while (read != -1) {
			size += read;// total size of PCM file without wav header
			read = fis.read(buf);
		}
		fis.close();
		WavHeader h = new WavHeader();
		// The value is the data size plus 36: 4 for WAVE, 8 for the fmt chunk header, 16 for its
		// body and 8 for the data chunk header.
		h.riffSize = size + 4 + 8 + 16 + 8;
		h.fmtSize = 16;
		h.bitsPerSample = (short) bitsPerSample;
		h.channels = 1;
		h.audioFormat = 1;
		h.sampleRate = sampleRate;
		h.blockAlign = (short) (h.channels * h.bitsPerSample / 8);
		// Example: 16-bit mono at 16000 Hz gives blockAlign 2 and byteRate 32000.
		h.byteRate = h.blockAlign * h.sampleRate;
		h.dataSize = size;
		byte[] headerBuf = h.toBytes();
		assert headerBuf.length == 44;
		fos.write(headerBuf, 0, headerBuf.length);
		fis = new FileInputStream(pcmPath);
		read = fis.read(buf);
		while (read != -1) {
			fos.write(buf, 0, read);
			read = fis.read(buf);
		}
		fis.close();
		fos.close();
		System.out.println("Convert OK!");
	}
}
