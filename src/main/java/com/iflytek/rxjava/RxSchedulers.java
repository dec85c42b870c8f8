package com.iflytek.rxjava;

import io.reactivex.q;
import io.reactivex.r;
import io.reactivex.t;
import io.reactivex.u;
import io.reactivex.w;

public class RxSchedulers {
    /**
     * The one scheduler passed in is reused for every stream the returned transformer is applied
     * to.
     */
    public static <T> u<T, T> applyIoToMain() {
        return applyScheduler(io.reactivex.f.a_2.b());
    }

    public static <T> u<T, T> applyScheduler(final w scheduler) {
        return new u<T, T>() {
            @Override
            public t<T> a(q<T> upstream) {
                return upstream.b(scheduler)
                        .a(io.reactivex.a.b.a_2.a());
            }
        };
    }

    public static <T> void emitValue(r<T> emitter, T value) {
        // Null or already disposed emitters are skipped, so a result arriving after disposal is
        // dropped without error.
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onNext(value);
            emitter.onComplete();
        }
    }

    public static <T> void emitError(r<T> emitter, Throwable error) {
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onError(error);
            emitter.onComplete();
        }
    }
}
