package com.iflytek.rxjava;

import io.reactivex.ObservableEmitter;

/**
 * Emitter helper under the name some callers use; the same as RxSchedulers.emitValue.
 */
public class RxUtil {

    public static <T> void emitValue(ObservableEmitter<T> emitter, T value) {
        RxSchedulers.emitValue(emitter, value);
    }
}
