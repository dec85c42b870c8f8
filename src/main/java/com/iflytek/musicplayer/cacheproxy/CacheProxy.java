/*
 * Plays a remote URL through a loopback HTTP server while filling a cache file. prepare starts the
 * one shared server and registers the proxy by id in the static map, which getProxyUrl turns into
 * an address. Each connection gets its own thread, where handle finds the proxy from the request
 * path and serve replays the cache or copies the source to the player and a part file.
 */
package com.iflytek.musicplayer.cacheproxy;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Caching proxy for a remote audio URL. prepare registers the URL with a small HTTP server on
 * 127.0.0.1 (one for the process) and getProxyUrl gives the local address to hand to a player.
 * A request to it is served from the cache file when that file is complete; otherwise the source
 * is fetched, streamed to the player and written to the cache file, which is kept only once the
 * whole body has arrived.
 */
public class CacheProxy {
    /**
     * Request threads look proxies up here while prepare adds them, so the map is concurrent.
     */
    private static final Map<String, CacheProxy> proxies = new ConcurrentHashMap<String, CacheProxy>();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static ServerSocket server;

    private String id;
    private String sourceUrl;
    private File cacheFile;
    private int bufferSize;
    private boolean cacheEnabled;

    /**
     * relativePath (a folder under cacheDir) and fileName name the cache file; without a file
     * name the source URL's hash does. bufferSize is the copy block in bytes. The remaining
     * arguments are not needed by this proxy.
     */
    public void prepare(String relativePath, String sourceUrl, String fileName, int bufferSize, int arg4, int arg5,
                        Context context, boolean cacheEnabled, String user, String password, boolean arg10,
                        boolean arg11, String cacheDir, String delay) {
        this.sourceUrl = sourceUrl;
        this.bufferSize = bufferSize > 0 ? bufferSize : 1024;
        this.cacheEnabled = cacheEnabled;
        File dir = relativePath == null ? new File(cacheDir) : new File(cacheDir, relativePath);
        // An empty fileName counts as none; the name then becomes the hex hashCode of the URL plus
        // ".cache".
        String name = fileName != null && fileName.length() > 0 ? fileName
                : Integer.toHexString(sourceUrl.hashCode()) + ".cache";
        this.cacheFile = new File(dir, name);
        // The id is taken only after the server runs, so a failed start leaves id null and
        // getProxyUrl returns null.
        try {
            startServer();
            this.id = String.valueOf(nextId.getAndIncrement());
            proxies.put(id, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The local address to play, or null when the proxy could not start. */
    public String getProxyUrl() {
        if (id == null || server == null) {
            return null;
        }
        return "http://127.0.0.1:" + server.getLocalPort() + "/" + id;
    }

    /**
     * Synchronized with the null check, so concurrent prepare calls share one server; port 0 lets
     * the system pick a free loopback port.
     */
    private static synchronized void startServer() throws IOException {
        if (server != null) {
            return;
        }
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("CacheProxy") {
            @Override
            public void run() {
                // One thread per connection keeps a long stream from holding up other requests;
                // the loop ends when accept throws.
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        new Thread("CacheProxy-request") {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void handle(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            // Headers are read and dropped up to the blank line, so a Range header is ignored and
            // every reply starts at byte 0.
            String requestLine = readLine(in);
            while (true) {
                String header = readLine(in);
                if (header == null || header.isEmpty()) {
                    break;
                }
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            // "GET /3 HTTP/1.1" looks up "3"; an unknown id or a path with a query string gets a
            // 404.
            CacheProxy proxy = parts.length >= 2 ? proxies.get(parts[1].substring(1)) : null;
            if (proxy == null) {
                writeHead(out, "404 Not Found", "text/plain", 0);
            } else {
                proxy.serve(out);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed after every request, matching the Connection: close header.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(OutputStream out) throws IOException {
        // The cache file appears only by renaming a complete download, so its length is exact.
        if (cacheEnabled && cacheFile.isFile()) {
            writeHead(out, "200 OK", "application/octet-stream", cacheFile.length());
            InputStream file = new FileInputStream(cacheFile);
            try {
                copy(file, out, null);
            } finally {
                file.close();
            }
            return;
        }
        InputStream source;
        URLConnection connection;
        try {
            connection = new URL(sourceUrl).openConnection();
            // A non-2xx status becomes an IOException inside this try, so like a connect failure
            // it reaches the player as 502.
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                ((HttpURLConnection) connection).disconnect();
                throw new IOException("HTTP " + code);
            }
            source = connection.getInputStream();
        } catch (IOException e) {
            writeHead(out, "502 Bad Gateway", "text/plain", 0);
            return;
        }
        // -1 when unknown; writeHead then omits Content-Length and the body ends when the socket
        // closes.
        long length = connection.getContentLengthLong();
        String type = connection.getContentType();
        writeHead(out, "200 OK", type == null ? "application/octet-stream" : type, length);
        // The thread id in the name keeps two requests for the same URL off one part file.
        File part = new File(cacheFile.getPath() + "." + Thread.currentThread().getId() + ".part");
        OutputStream cache = null;
        if (cacheEnabled) {
            cacheFile.getParentFile().mkdirs();
            cache = new FileOutputStream(part);
        }
        long copied;
        try {
            copied = copy(source, out, cache);
        } finally {
            source.close();
            if (cache != null) {
                cache.close();
            }
        }
        if (cache != null) {
            // Kept when the length was unknown or all of it arrived; a source ending at 2,000,000
            // of 3,000,000 bytes has its part deleted.
            if (length < 0 || copied == length) {
                part.renameTo(cacheFile);
            } else {
                part.delete();
            }
        }
    }

    private long copy(InputStream in, OutputStream out, OutputStream cache) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        int n;
        // Each block is written to the cache before the player; the total counts bytes read.
        while ((n = in.read(buffer)) != -1) {
            if (cache != null) {
                cache.write(buffer, 0, n);
            }
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    private static void writeHead(OutputStream out, String status, String type, long length) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nContent-Type: ").append(type)
                .append("\r\nConnection: close\r\n");
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // One byte at a time so nothing past the headers is consumed; CR is dropped.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        // null only when the stream ended before any byte; an empty string is the blank line that
        // ends the headers.
        return c == -1 && line.length() == 0 ? null : line.toString();
    }
}
