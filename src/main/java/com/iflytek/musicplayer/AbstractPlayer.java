/*
 * Common base for CachePlayer, CacheStreamPlayer and PcmPlayer; declares nothing beyond
 * AudioPlayerBase.
 */
package com.iflytek.musicplayer;

public abstract class AbstractPlayer extends AudioPlayerBase {
	
}
