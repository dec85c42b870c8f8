package com.iflytek.idata.nativecrash;

/**
 * Listener object that NativeCrashCollect hands to the native crash collector.
 */
public interface NativeCrashCallback {
}
