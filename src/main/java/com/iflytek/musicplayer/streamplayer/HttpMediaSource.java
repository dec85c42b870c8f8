/*
 * Streams a URL on a thread started by open, handing fixed-size blocks to the data listener and
 * status and errors to the others. Each open replaces the reader thread, and every thread checks
 * stopped before a callback, so close or a newer open silences an older loop.
 */
package com.iflytek.musicplayer.streamplayer;

import com.iflytek.common.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a URL (http, https or file) on its own thread and pushes it to the listeners in blocks.
 */
public class HttpMediaSource extends MediaSource {
    /** what given to onNetworkError when the URL cannot be read. */
    public static final int ERROR_CONNECT = 1;

    private String url;
    private volatile boolean closed;
    /**
     * Bytes handed to the data listener since the last open.
     */
    private volatile int delivered;
    private volatile Thread reader;

    private boolean stopped() {
        // A thread that is no longer the reader counts as stopped, so a loop left by an earlier
        // open ends after its current read.
        return closed || reader != Thread.currentThread();
    }

    @Override
    public void open(final String url, final int blockSize, boolean cacheEnabled) throws IOException {
        // Parsed on the calling thread, so a malformed URL throws from open rather than reaching
        // onNetworkError.
        final URL target = new URL(url);
        this.url = url;
        closed = false;
        delivered = 0;
        reader = new Thread("HttpMediaSource") {
            @Override
            public void run() {
                read(target, blockSize);
            }
        };
        reader.start();
    }

    private void read(URL target, int blockSize) {
        InputStream in = null;
        try {
            URLConnection connection = target.openConnection();
            // 10 s to connect and 20 s per read; a timeout ends as onNetworkError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) {
                    FileUtil.close(((HttpURLConnection) connection).getErrorStream());
                    ((HttpURLConnection) connection).disconnect();
                    throw new IOException("HTTP " + code);
                }
            }
            in = connection.getInputStream();
            long length = connection.getContentLengthLong();
            if (stopped()) {
                return;
            }
            // Order: onFileLength (only for a positive length), onSourceOpened with the content
            // type, then onSourceReady.
            if (statusListener != null) {
                if (length > 0) {
                    statusListener.onFileLength(length);
                }
                statusListener.onSourceOpened(connection.getContentType());
                statusListener.onSourceReady();
            }
            // The same array is reused for every callback, so a listener must copy what it keeps.
            byte[] block = new byte[blockSize];
            int index = 0;
            while (!stopped()) {
                int filled = 0;
                int n = 0;
                // Fills the block first, so every block but the last is blockSize bytes; n below 0
                // marks the end of the stream.
                while (filled < blockSize && (n = in.read(block, filled, blockSize - filled)) > 0) {
                    filled += n;
                }
                if (filled > 0 && !stopped()) {
                    delivered += filled;
                    if (dataListener != null) {
                        dataListener.onDataReceived(block, filled, index++);
                    }
                    if (statusListener != null && length > 0) {
                        // 262,144 of 1,048,576 bytes gives 25 percent.
                        statusListener.onSourceProgress((int) (delivered * 100L / length));
                    }
                }
                if (n < 0) {
                    break;
                }
            }
            if (!stopped() && statusListener != null) {
                statusListener.onSourceEnd();
            }
        } catch (IOException e) {
            if (!stopped() && eventListener != null) {
                eventListener.onNetworkError(ERROR_CONNECT);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        // The flag ends the loop and silences callbacks at the next stopped check.
        closed = true;
        if (reader != null) {
            reader.interrupt();
        }
    }

    @Override
    public void fetchMore() {
    }

    @Override
    public boolean seekTo(int position) {
        return false;
    }

    @Override
    public int getPlayPosition() {
        return delivered;
    }

    @Override
    public boolean isSameAs(MediaSource other) {
        // Two sources match when both read the same URL string.
        return other instanceof HttpMediaSource && url != null && url.equals(((HttpMediaSource) other).url);
    }
}
