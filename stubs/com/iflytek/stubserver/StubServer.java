/*
 * Stands in for the app's API server (the host that AppConfig.appKey names), which can't be had.
 * A small working replacement on 127.0.0.1 (a free port): it speaks the protocol the client code
 * defines (com.iflytek.domain.http.AuthorizedRequest / ProtocolRequest / ExchangeRequest,
 * com.iflytek.domain.authorizeapi.CryptoUtils, BaseResultParser), keeps its data in memory
 * (StubStore), synthesises with espeak-ng (StubSynth) and serves the files it makes or receives
 * (audio, OSS-style uploads) over HTTP.
 *
 * Wire format (read from the client code):
 *  {base} is the address in AppConfig.appKey: apiUrl() (.../api-mobile/) or baseUrl() (.../).
 *  - POST {base}exchange: body = RSA/ECB/PKCS1 (blocks of 244 bytes) of
 *    aesKey(16) | len(productId) | productId | salt | AES(aesKey, salt). Answer (plain):
 *    {"status":"0","body":"{\"token\":..,\"expire\":..}"}.
 *  - POST {base}[path/]METHOD: multipart form (version, appid, time, salt, sign, data,
 *    and file parts), header "token" = exchange token, "base-param" = device JSON. data =
 *    Base64(AES/ECB/PKCS5(key, json)). Answer: {"status","message","body": Base64(AES(json))}.
 *    Status 40003 asks the client for a new exchange token.
 *  - GET {base}c/METHOD?version=..&appid=..&data=JSON: plain JSON answer body.
 *  - PUT /KEY (/BUCKET/KEY from an IP endpoint): OSS-style object upload; GET of the same path
 *    serves it back.
 *  - POST /logconfig: the analytics online config of the form's type.
 *  - GET /files/NAME: files the server made (synthesised audio).
 */
package com.iflytek.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** Path under which the API methods live (the default address has the same shape). */
    public static final String API_PATH = "/api-mobile/";
    /** Lifetime of an exchange token in seconds (sent to the client as "expire"). */
    public static final int TOKEN_SECONDS = 7200;
    /** Bucket name of the OSS-style object store. */
    public static final String BUCKET = "uvoice-oss";

    private static StubServer shared;

    private final HttpServer http;
    private final PrivateKey privateKey;
    private final File dataDir;
    final StubStore store;
    private final StubApi api;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static class Session {
        final String key;
        final long expireAt;

        Session(String key, long expireAt) {
            this.key = key;
            this.expireAt = expireAt;
        }
    }

    /** Thrown by handlers: answered as {"status": status, "message": message}. */
    public static class ApiError extends RuntimeException {
        public final String status;

        public ApiError(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One part of a multipart request. */
    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    public StubServer(PrivateKey privateKey, File dataDir) throws IOException {
        this.privateKey = privateKey;
        this.dataDir = dataDir;
        new File(dataDir, "files").mkdirs();
        new File(dataDir, "oss").mkdirs();
        StubFont.install(new File(dataDir, "files"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        store = new StubStore(this);
        api = new StubApi(this, store);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (free port) with the key pair of the project. */
    public static StubServer start() throws Exception {
        File dir = Files.createTempDirectory("stubserver").toFile();
        StubServer server = new StubServer(StubKeys.loadPrivateKey(), dir);
        server.http.start();
        System.out.println("stubserver: listening on " + server.apiUrl());
        return server;
    }

    /** One server for the whole process (tests share it). */
    public static synchronized StubServer shared() throws Exception {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The address to put into AppConfig.appKey. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API_PATH;
    }

    public File dataDir() {
        return dataDir;
    }

    /** Public URL of a file the server made under dataDir/files. */
    public String fileUrl(String name) {
        return baseUrl() + "files/" + name;
    }

    public File filesDir() {
        return new File(dataDir, "files");
    }

    // ---- test-only calls (nothing over HTTP reaches these) ----

    /** The last SMS code the server generated for the phone (the server also logs it). */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** Marks a pay order paid (only a test calls this; no HTTP method pays an order). */
    public boolean payOrder(String orderIdOrNo) {
        return store.markOrderPaid(orderIdOrNo);
    }

    /** Marks a recharge order paid and credits its coins (test-only). */
    public boolean payRechargeOrder(String orderIdOrNo) {
        return store.markRechargePaid(orderIdOrNo);
    }

    public StubStore store() {
        return store;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String verb = ex.getRequestMethod();
            if ("PUT".equals(verb)) {
                handleObjectPut(ex, path);
                return;
            }
            if ("POST".equals(verb) && api.handlesRawPost(path)) {
                byte[] body = readAll(ex.getRequestBody());
                send(ex, 200, "application/json; charset=utf-8",
                        api.rawPost(path, body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            // POST base/[path/]METHOD, or GET base/c/METHOD (base = "/" or API_PATH)
            if ("POST".equals(verb) || "GET".equals(verb) && path.matches(".*/c/[a-z_0-9]+")) {
                handleApi(ex, path);
                return;
            }
            if ("GET".equals(verb) || "HEAD".equals(verb)) {
                handleFileGet(ex, path);
                return;
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Throwable th) {
            th.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(th).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String path) throws IOException {
        String method = path.substring(path.lastIndexOf('/') + 1);
        if ("GET".equals(ex.getRequestMethod())) {
            JSONObject req = parseGetData(ex.getRequestURI().getRawQuery());
            sendJson(ex, answer(method, req, new LinkedHashMap<>(), null, ex));
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        if ("exchange".equals(method)) {
            sendJson(ex, exchange(body));
            return;
        }
        Map<String, Part> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String token = ex.getRequestHeaders().getFirst("token");
        Session session = null;
        if (token != null && token.length() > 0 && !"null".equals(token)) {
            session = sessions.get(token);
            if (session == null || session.expireAt < System.currentTimeMillis()) {
                // an expired session's key still encrypts the (empty) body of the answer
                sendJson(ex, result("40003", "token invalid or expired", session == null ? null : "{}", session));
                return;
            }
        }
        Part dataPart = parts.get("data");
        String data = dataPart == null ? "" : new String(dataPart.data, StandardCharsets.UTF_8);
        if (session != null && data.length() > 0) {
            try {
                data = new String(aes(Cipher.DECRYPT_MODE, session.key, Base64.getMimeDecoder().decode(data)),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                sendJson(ex, result("40003", "data does not decrypt with the session key", null, null));
                return;
            }
        }
        JSONObject req = data.length() == 0 ? new JSONObject() : JSON.parseObject(data);
        if (req == null) {
            req = new JSONObject();
        }
        sendJson(ex, answer(method, req, parts, session, ex));
    }

    private String answer(String method, JSONObject req, Map<String, Part> parts, Session session, HttpExchange ex) {
        JSONObject body;
        try {
            body = api.call(method, req, parts);
        } catch (ApiError e) {
            System.out.println("stubserver: " + method + " <- " + req.toJSONString() + " -> " + e.status + " " + e.getMessage());
            return result(e.status, e.getMessage(), "{}", session);
        }
        System.out.println("stubserver: " + method + " <- " + req.toJSONString());
        return result("0", "ok", body == null ? null : body.toJSONString(), session);
    }

    private String result(String status, String message, String body, Session session) {
        JSONObject json = new JSONObject(true);
        json.put("status", status);
        json.put("message", message);
        json.put("salt", Long.toHexString(random.nextLong()));
        if (body != null) {
            if (session != null) {
                try {
                    body = Base64.getEncoder().encodeToString(
                            aes(Cipher.ENCRYPT_MODE, session.key, body.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            json.put("body", body);
        }
        return json.toJSONString();
    }

    /** Key exchange of AuthorizeManager / ExchangeRequest. */
    private String exchange(byte[] cipherText) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            int block = (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int off = 0; off < cipherText.length; off += block) {
                rsa.init(Cipher.DECRYPT_MODE, privateKey);
                plain.write(rsa.doFinal(cipherText, off, Math.min(block, cipherText.length - off)));
            }
            byte[] buf = plain.toByteArray();
            String aesKey = new String(buf, 0, 16, StandardCharsets.UTF_8);
            int idLen = buf[16] & 0xff;
            String productId = new String(buf, 17, idLen, StandardCharsets.UTF_8);
            int rest = buf.length - 17 - idLen;
            // salt | AES(salt): the cipher text is the salt length rounded up to the next block
            String salt = null;
            for (int s = 0; s <= rest; s++) {
                if (s + (s / 16 + 1) * 16 == rest) {
                    byte[] saltBytes = Arrays.copyOfRange(buf, 17 + idLen, 17 + idLen + s);
                    byte[] check = aes(Cipher.DECRYPT_MODE, aesKey,
                            Arrays.copyOfRange(buf, 17 + idLen + s, buf.length));
                    if (Arrays.equals(saltBytes, check)) {
                        salt = new String(saltBytes, StandardCharsets.UTF_8);
                    }
                    break;
                }
            }
            if (salt == null) {
                return result("40001", "salt does not match", null, null);
            }
            String token = newId(24);
            sessions.put(token, new Session(aesKey, System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
            System.out.println("stubserver: exchange for product " + productId + " -> token " + token);
            JSONObject body = new JSONObject();
            body.put("token", token);
            body.put("expire", String.valueOf(TOKEN_SECONDS));
            return result("0", "ok", body.toJSONString(), null);
        } catch (Exception e) {
            return result("40001", "exchange failed: " + e, null, null);
        }
    }

    /** Ends an exchange session (a test uses this to see the client ask for a new token). */
    public void expireSessions() {
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            e.setValue(new Session(e.getValue().key, 0));
        }
    }

    static byte[] aes(int mode, String key, byte[] data) throws Exception {
        byte[] k = new byte[16];
        byte[] kb = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"));
        return c.doFinal(data);
    }

    /**
     * The GET form puts the JSON unencoded into the query (UrlBuilder appends values as they are),
     * in HashMap order: data runs from "data=" up to the next "&version=" or "&appid=".
     */
    static JSONObject parseGetData(String query) {
        if (query == null) {
            return new JSONObject();
        }
        int start = query.startsWith("data=") ? 0 : query.indexOf("&data=") + 1;
        if (start < 0 || !query.startsWith("data=", start)) {
            return new JSONObject();
        }
        String data = query.substring(start + 5);
        for (String next : new String[]{"&version=", "&appid="}) {
            int i = data.lastIndexOf(next);
            if (i >= 0 && data.indexOf('}', i) < 0) {
                data = data.substring(0, i);
            }
        }
        if (!data.startsWith("{")) {
            try {
                data = URLDecoder.decode(data, "UTF-8");
            } catch (Exception ignored) {
            }
        } else if (data.contains("%22") || data.contains("%7D")) {
            data = URLDecoder.decode(data.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        JSONObject json = JSON.parseObject(data);
        return json == null ? new JSONObject() : json;
    }

    static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        boundary = boundary.replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length;
            if (headStart + 2 <= body.length && body[headStart] == '-' && body[headStart + 1] == '-') {
                break;
            }
            headStart += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (part.name != null) {
                String name = part.name;
                for (int i = 2; parts.containsKey(name); i++) {
                    name = part.name + "#" + i;
                }
                parts.put(name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String param(String line, String name) {
        String key = " " + name + "=\"";
        int i = line.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = line.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int end = line.indexOf('"', i + key.length());
        return end < 0 ? null : line.substring(i + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- files ----

    private void handleObjectPut(HttpExchange ex, String path) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        File f = objectFile(path);
        if (f == null) {
            send(ex, 400, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body);
        String etag = "\"" + md5Hex(body).toUpperCase() + "\"";
        ex.getResponseHeaders().add("ETag", etag);
        ex.getResponseHeaders().add("x-oss-request-id", newId(16));
        System.out.println("stubserver: stored object " + path + " (" + body.length + " bytes)");
        send(ex, 200, null, new byte[0]);
    }

    /** Saves bytes under dataDir/files and returns the public URL. */
    public String saveFile(String name, byte[] data) throws IOException {
        File f = new File(filesDir(), name);
        Files.write(f.toPath(), data);
        return fileUrl(name);
    }

    private File objectFile(String rawPath) {
        String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        if (path.contains("..")) {
            return null;
        }
        return new File(new File(dataDir, "oss"), path.substring(1));
    }

    private void handleFileGet(HttpExchange ex, String rawPath) throws IOException {
        File f;
        if (rawPath.startsWith("/files/")) {
            String name = URLDecoder.decode(rawPath.substring(7), StandardCharsets.UTF_8);
            f = name.contains("/") || name.contains("..") ? null : new File(filesDir(), name);
        } else {
            f = objectFile(rawPath);
        }
        if (f == null || !f.isFile()) {
            String page = api.page(rawPath, ex.getRequestURI().getRawQuery());
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- helpers ----

    private void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    String newId(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static PrivateKey privateKeyFromPkcs8(byte[] der) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** Start from a shell: prints the address and runs until killed. */
    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("stubserver: set AppConfig.appKey = " + server.apiUrl());
        Thread.currentThread().join();
    }
}
