package com.iflytek.commonbizhelper.media;

import java.io.Serializable;

/**
 * One audio file found on the device.
 */
public class AudioInfo implements Serializable {
	public String mName;
	public String mPath;
	public String mSinger;
	/** Milliseconds. */
	public long mDuration;
	/** Bytes. */
	public long mSize;
}
