/*
 * Holds the fields of a PCM WAV header. toBytes serializes them in file order into 44 bytes, with
 * integers little-endian.
 */
package com.iflytek.common.wav;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {
	public final char[] riffId = {'R', 'I', 'F', 'F'};
	public int riffSize;
	public char[] waveId = {'W', 'A', 'V', 'E'};
	public char[] fmtId = {'f', 'm', 't', ' '};
	public int fmtSize;
	// 音频格式，1 为 PCM
	public short audioFormat;
	// 声道，单声道为1，立体声或双声道为2
	public short channels;
	// 采样频率
	public int sampleRate;
	// 波形音频数据传送速率，其值为数据块对齐单位×采样频率
	public int byteRate;
	// 数据块对齐单位，其值为声道数×每样本的数据位数/8
	public short blockAlign;
	// 每样本的数据位数
	public short bitsPerSample;
	// 数据块标识及数据长度
	public char[] dataId = {'d', 'a', 't', 'a'};
	public int dataSize;

	public WavHeader() {

	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Chunk ids, sizes and format fields must appear exactly in this sequence for a reader to
		// parse the header.
		writeChars(out, riffId);
		writeInt(out, riffSize);
		writeChars(out, waveId);
		writeChars(out, fmtId);
		writeInt(out, fmtSize);
		writeShort(out, audioFormat);
		writeShort(out, channels);
		writeInt(out, sampleRate);
		writeInt(out, byteRate);
		writeShort(out, blockAlign);
		writeShort(out, bitsPerSample);
		writeChars(out, dataId);
		writeInt(out, dataSize);
		out.flush();
		byte[] buffer = out.toByteArray();
		out.close();
		return buffer;
	}

	private void writeShort(ByteArrayOutputStream out, int v)
			throws IOException {
		byte[] buffer = new byte[2];
		// Low byte first: bits 0-7 go to buffer[0] and bits 8-15 to buffer[1], and the shifts
		// isolate each byte.
		buffer[1] = (byte) (v << 16 >> 24);
		buffer[0] = (byte) (v << 24 >> 24);
		out.write(buffer);
	}

	private void writeInt(ByteArrayOutputStream out, int v) throws IOException {
		byte[] buffer = new byte[4];
		buffer[3] = (byte) (v >> 24);
		// Example: 16000 (0x3E80) becomes bytes 0x80, 0x3E, 0x00, 0x00.
		buffer[2] = (byte) (v << 8 >> 24);
		buffer[1] = (byte) (v << 16 >> 24);
		buffer[0] = (byte) (v << 24 >> 24);
		out.write(buffer);
	}

	private void writeChars(ByteArrayOutputStream out, char[] c) {
		// Each char is written as its low 8 bits, which is enough for the ASCII ids used here.
		for (int i = 0; i < c.length; i++)
			out.write(c[i]);
	}
}
