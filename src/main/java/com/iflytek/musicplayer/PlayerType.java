/*
 * Player kinds; AudioPlayerImpl.supportsType accepts only TypeNORMusic.
 */
package com.iflytek.musicplayer;

public enum PlayerType {
	TypeNETTTS, TypeNORMusic, TypeLOCALTTS, TypeIFLYTTS, TypePCM, TYPE_CACHE
};
