/*
 * Exposes the app's string resource ids as static constants assigned in a static initializer.
 */
package com.iflytek.musicplayer;

import com.uvoice.peiyinsoftware.R;

public final class ResourceIds {

	public static final class StringIds {

		public static final int status_bar_notification_info_overflow;
		public static final int delay_dc;
		
		static{
			status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
			delay_dc = R.string.delay_dc;
		}
	}
	
}
