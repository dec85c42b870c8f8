package com.iflytek.lib.localringset.inter;

/**
 * Result of setting a ring: success, and 0 or an error code.
 */
public interface RingSetListener {
    void onResult(boolean success, int code);
}
