/*
 * Serializable holder of four public fields, with no logic of its own.
 */
package com.iflytek.musicplayer;

import java.io.Serializable;

public class LrcItem implements Serializable{

	public int mTime;
	public long mDataBytesIndex;
	public String mDisPlayText;
	public String mSynthText;
}
