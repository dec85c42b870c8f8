package com.iflytek.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpRequest;
import com.iflytek.framework.http.ResultCallback;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs one of the app's own requests against the stand-in server and waits (bounded) for its
 * callback, idling the main Looper that Volley delivers on. For tests of any area.
 */
public final class AppCalls {

    private AppCalls() {
    }

    /** A callback that keeps what it was given. */
    public static class Holder implements ResultCallback {
        public BaseHttpResult result;
        public int code = -1;

        @Override
        public void onResult(BaseHttpResult result, int code) {
            this.result = result;
            this.code = code;
        }
    }

    /** Starts the request built with the holder as callback and waits up to 20 s for the answer. */
    @SuppressWarnings("unchecked")
    public static <T extends BaseHttpResult> T run(java.util.function.Function<ResultCallback, HttpRequest> make)
            throws InterruptedException {
        Holder holder = new Holder();
        HttpRequest request = make.apply(holder);
        request.start(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 20000;
        while (holder.code == -1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (holder.code != 0) {
            throw new AssertionError("request " + request.getCacheKey() + " ended with code " + holder.code);
        }
        return (T) holder.result;
    }
}
