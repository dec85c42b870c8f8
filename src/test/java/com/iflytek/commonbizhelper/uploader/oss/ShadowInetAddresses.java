package com.iflytek.commonbizhelper.uploader.oss;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On the JVM host isNumericAddress("localhost") is true (the name resolves); on a device it is
 * false. The OSS client asks it to choose between an IP endpoint and a host name, so the device's
 * answer is given here: only a literal IPv4 or IPv6 address is numeric.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {
	@Implementation
	public static boolean isNumericAddress(String address) {
		return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
	}
}
