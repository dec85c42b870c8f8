/*
 * Helpers for RxJava 2 streams. applyIoToMain returns a transformer that subscribes on the io
 * scheduler and delivers results on the Android main thread, while applyScheduler lets the caller
 * pick the subscribe scheduler. The emit helpers send only when the emitter is non-null and not
 * disposed.
 */
package com.iflytek.rxjava;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

public class RxSchedulers {
    public static <T> ObservableTransformer<T, T> applyIoToMain() {
        return applyScheduler(io.reactivex.schedulers.Schedulers.io());
    }

    public static <T> ObservableTransformer<T, T> applyScheduler(final Scheduler scheduler) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(scheduler)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> void emitValue(ObservableEmitter<T> emitter, T value) {
        // Sends exactly one value followed by completion, which makes the stream single-shot.
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onNext(value);
            emitter.onComplete();
        }
    }

    public static <T> void emitError(ObservableEmitter<T> emitter, Throwable error) {
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onError(error);
            emitter.onComplete();
        }
    }
}
