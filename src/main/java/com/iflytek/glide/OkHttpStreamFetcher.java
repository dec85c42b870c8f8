/*
 * Fetches a remote image's bytes for Glide over OkHttp. loadData builds a request from the
 * GlideUrl and its headers, keeps Glide's callback and enqueues the call with this object as the
 * OkHttp callback, so onFailure or onResponse later reports to that stored callback. A successful
 * response is wrapped in a length-checked stream; any other status becomes an HttpException. Glide
 * calls cleanup when it is done with the data and may call cancel while the call is in flight.
 */
package com.iflytek.glide;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {
    private final Call.Factory client;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;
    private DataFetcher.DataCallback<? super InputStream> callback;
    /**
     * Volatile because cancel can run on another thread than the one that set the call in
     * loadData.
     */
    private volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.glideUrl = url;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(this.glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : this.glideUrl.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = requestBuilder.build();
        // Stored before enqueue, because the OkHttp callbacks can fire on OkHttp's thread as soon
        // as the call is queued.
        this.callback = callback;
        this.call = this.client.newCall(request);
        this.call.enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (Log.isLoggable("OkHttpFetcher", 3)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        this.callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Kept even for an unsuccessful response so that cleanup still closes the body.
        this.responseBody = response.body();
        if (response.isSuccessful()) {
            // checkNotNull throws if the successful response has no body; the content length is
            // passed on so the wrapping stream can compare it with the bytes read.
            long contentLength = Preconditions.checkNotNull(this.responseBody).contentLength();
            this.stream = ContentLengthInputStream.obtain(this.responseBody.byteStream(), contentLength);
            this.callback.onDataReady(this.stream);
        } else {
            this.callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }

    }

    @Override
    public void cleanup() {
        // A close failure on the stream is swallowed so the response body below is still closed.
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException ignored) {
            // Ignored.
        }

        if (this.responseBody != null) {
            this.responseBody.close();
        }

        this.callback = null;
    }

    @Override
    public void cancel() {
        // Read once into a local so the null check and the cancel act on the same call.
        Call local = this.call;
        if (local != null) {
            local.cancel();
        }

    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
