/*
 * Stands in for the API server's database: everything the StubServer keeps, in memory (users,
 * SMS codes, login tokens, works, drafts, favourites, H5 and video works, pay and recharge orders,
 * feedback, uploads seen, analytics received) plus the seed catalogue of StubSeed.
 */
package com.iflytek.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class StubStore {

    final StubServer server;
    final JSONObject seed;

    /** uid -> user (the UserInfo JSON the client reads, without the password). */
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    /** phone -> last SMS code generated for it. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** login token -> uid. */
    final Map<String, String> loginTokens = new HashMap<>();
    /** works id -> works (synthesised works, temporary and saved). */
    final Map<String, JSONObject> works = new LinkedHashMap<>();
    final Map<String, JSONObject> drafts = new LinkedHashMap<>();
    /** uid -> favourite works ids, in order of saving. */
    final Map<String, List<String>> favorites = new HashMap<>();
    final Map<String, JSONObject> h5Works = new LinkedHashMap<>();
    final Map<String, JSONObject> videoWorks = new LinkedHashMap<>();
    final Map<String, JSONObject> payOrders = new LinkedHashMap<>();
    final Map<String, JSONObject> rechargeOrders = new LinkedHashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> activities = new ArrayList<>();
    final List<JSONObject> qrcodeScans = new ArrayList<>();
    /** Analytics / collector uploads received (path and size). */
    final List<JSONObject> collected = new ArrayList<>();
    final Map<String, String> ringH5 = new HashMap<>();

    private final AtomicLong ids = new AtomicLong(100000);

    StubStore(StubServer server) {
        this.server = server;
        this.seed = StubSeed.load(server.baseUrl());
        makeSeedMedia();
        seedSampleWorks();
    }

    /** The public sample works of the home tab: 22 synthetic and 22 real-voice ones, tag "Popular". */
    private void seedSampleWorks() {
        try {
            Files.write(new File(server.filesDir(), "sample.wav").toPath(), StubSynth.toneWav("sample.wav", 2));
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 1; i <= 44; i++) {
            JSONObject w = new JSONObject();
            w.put("works_id", "s" + i);
            w.put("works_name", "Sample " + i);
            w.put("works_text", "This is sample number " + i + ".");
            w.put("img_url", server.baseUrl() + "files/banner1.png");
            w.put("audio_url", server.baseUrl() + "files/sample.wav");
            w.put("speaker_no", "60100");
            w.put("speaker_name", "Anna");
            w.put("speaker_type", i % 2 == 0 ? "2" : "1");
            w.put("tag", "Popular");
            w.put("is_public", 1);
            w.put("is_temp_works", 0);
            works.put("s" + i, w);
        }
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    JSONArray seedList(String name) {
        JSONArray a = seed.getJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    JSONObject seedFind(String list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Object o : seedList(list)) {
            JSONObject j = (JSONObject) o;
            if (value.equals(j.getString(key))) {
                return j;
            }
        }
        return null;
    }

    /** Makes the files the seed names under {base}files/ (placeholders: solid PNG, tone WAV). */
    private void makeSeedMedia() {
        String prefix = server.baseUrl() + "files/";
        String text = seed.toJSONString();
        int i = 0;
        while ((i = text.indexOf(prefix, i)) >= 0) {
            int end = i + prefix.length();
            while (end < text.length() && "\"\\ ".indexOf(text.charAt(end)) < 0) {
                end++;
            }
            String name = text.substring(i + prefix.length(), end);
            i = end;
            File f = new File(server.filesDir(), name);
            if (f.exists() || name.contains("/")) {
                continue;
            }
            try {
                if (name.endsWith(".png")) {
                    Files.write(f.toPath(), StubSynth.png(name));
                } else if (name.endsWith(".wav")) {
                    Files.write(f.toPath(), StubSynth.toneWav(name, 8));
                } else {
                    StubVideoMedia.make(f);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ---- test-only hooks (called by StubServer's Java methods, never over HTTP) ----

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    private JSONObject findOrder(Map<String, JSONObject> orders, String idOrNo) {
        JSONObject o = orders.get(idOrNo);
        if (o == null) {
            for (JSONObject j : orders.values()) {
                if (idOrNo.equals(j.getString("order_no"))) {
                    return j;
                }
            }
        }
        return o;
    }

    synchronized boolean markOrderPaid(String idOrNo) {
        JSONObject o = findOrder(payOrders, idOrNo);
        if (o == null || o.getIntValue("order_status") != StubApi.ORDER_UNPAID) {
            return false;
        }
        StubApi.settle(this, o, "test");
        return true;
    }

    synchronized boolean markRechargePaid(String idOrNo) {
        JSONObject o = findOrder(rechargeOrders, idOrNo);
        if (o == null || o.getIntValue("order_status") != StubApi.ORDER_UNPAID) {
            return false;
        }
        o.put("order_status", StubApi.ORDER_PAID);
        o.put("pay_status", StubApi.ORDER_PAID);
        o.put("pay_at", System.currentTimeMillis());
        JSONObject user = users.get(o.getString("user_id"));
        if (user != null) {
            user.put("coins", user.getIntValue("coins") + o.getIntValue("coins") + o.getIntValue("present_coins"));
        }
        return true;
    }

    /** The pay order as the server keeps it (tests read its status). */
    public synchronized JSONObject payOrder(String idOrNo) {
        JSONObject o = findOrder(payOrders, idOrNo);
        return o == null ? null : (JSONObject) o.clone();
    }

    public synchronized JSONObject user(String uid) {
        JSONObject u = users.get(uid);
        return u == null ? null : (JSONObject) u.clone();
    }
}
