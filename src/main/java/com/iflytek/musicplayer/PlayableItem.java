/*
 * Base for anything the players can open. Subclasses supply the type, player type, URL and content
 * matching, and inherit defaults: no download, not seekable, playable, no path, and no-op setUrl
 * and close.
 */
package com.iflytek.musicplayer;

import java.io.IOException;

public abstract class PlayableItem {
	public enum PlayableItemType {
		Type_TTS, Type_NOR, TYPE_LOCALTTS, Type_PCM, TYPE_CACHE
	};

	public boolean isSameAs(PlayableItem another) {
		// A null argument or a different PlayableItemType returns false before matchesContent is
		// consulted.
		if (another == null || (this.getType() != another.getType())) {
			return false;
		}
		return matchesContent(another);
	}

	protected abstract boolean matchesContent(PlayableItem obj);

	public abstract PlayableItemType getType();

	public abstract PlayerType getPlayerType();

	public abstract String getUrl();

	public boolean needsDownload() {
		return false;
	}
	public void setUrl(String url) {
	}
	
	public void close() throws IOException {
	}

	public boolean isSeekable() {
		return false;
	}

	public boolean isPlayable() {
		return true;
	}

	public String getPath2() {
		return null;
	}

}
