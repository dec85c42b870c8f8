package com.iflytek.rxjava;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableTransformer;

/**
 * Helpers under the name some callers use; the same as RxSchedulers.applyIoToMain and emitValue.
 */
public class RxUtil {

    public static <T> ObservableTransformer<T, T> applyIoToMain() {
        return RxSchedulers.applyIoToMain();
    }

    public static <T> void emitValue(ObservableEmitter<T> emitter, T value) {
        RxSchedulers.emitValue(emitter, value);
    }
}
