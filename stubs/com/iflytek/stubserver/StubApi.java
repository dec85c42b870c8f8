/*
 * Stands in for the API server's method handlers: one per method name the client's request
 * classes pass (user_login, works_synth_add, pay_order_gen, video_template_list ...). Each reads
 * the request JSON (all values strings, plus uid/token of the logged-in user), works on StubStore
 * and returns the body JSON whose keys are the fields of the client's result classes and beans.
 * Lists page with page_index (0-based) / page_size and answer page_number, next_page_number,
 * previous_page_number, last_page_number, page_size, total_count.
 */
package com.iflytek.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.stubserver.StubServer.ApiError;
import com.iflytek.stubserver.StubServer.Part;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubApi {

    static final int ORDER_UNPAID = 0;
    static final int ORDER_PAID = 1;
    static final int ORDER_CANCELLED = 2;

    /** Error statuses (any non-"0" status is an error the client shows with its message). */
    static final String ERR_PARAM = "10001";
    static final String ERR_LOGIN = "10002";
    static final String ERR_NOT_FOUND = "10003";
    static final String ERR_CODE = "10004";
    static final String ERR_EXISTS = "10005";
    static final String ERR_PASSWORD = "10006";
    static final String ERR_COINS = "10007";
    static final String ERR_STATE = "10008";
    static final String ERR_SYNTH = "10009";
    static final String ERR_METHOD = "10404";

    /** The channel (AppConfig.secret) of the Huawei build, which pays by coins or Huawei (ChannelResources). */
    static final String HUAWEI_CHANNEL = "10010036";
    /** Extra price in fen of an H5 works whose end page is deleted (diyH5Config.last_page_price). */
    static final int LAST_PAGE_PRICE = 500;

    private final StubServer server;
    private final StubStore db;

    StubApi(StubServer server, StubStore db) {
        this.server = server;
        this.db = db;
    }

    JSONObject call(String method, JSONObject req, Map<String, Part> parts) {
        synchronized (db) {
            return dispatch(method, req, parts);
        }
    }

    private JSONObject dispatch(String m, JSONObject q, Map<String, Part> parts) {
        switch (m) {
            // ---- configuration ----
            case "app_base_config": return appBaseConfig();
            case "app_upgrade": return appUpgrade(q);
            case "app_cfg_sharing": return list("sharingContents", filter(db.seedList("sharingContents"), "content_type", q.getString("content_type")));
            case "app_cfg_synth_server": return list("synth_servers", db.seedList("synthServers"));
            case "app_third_party_open_platform_config": return appThirdParty();
            // ---- users ----
            case "user_send_sms": return sendSms(q);
            case "user_register": return register(q);
            case "user_login": return login(q);
            case "user_reset_pwd": return resetPwd(q);
            case "user_update_pwd": return updatePwd(q);
            case "user_detail_qry": return userInfoBody(user(q));
            case "user_bind_phone": return bindPhone(q);
            case "user_wx_login":
            case "user_wx_info_get": return thirdPartyLogin("wx", q.getString("code"), null, null);
            case "huawei_login": return thirdPartyLogin("hw", q.getString("unionId"), q.getString("displayName"), q.getString("photoUrl"));
            case "user_cancel": return cancelUser(q);
            case "user_update_info":
            case "user_activity":
            case "save_user_listen":
            case "user_agent": db.activities.add(q); return new JSONObject();
            case "user_vip_info": return vipInfo(q);
            case "user_data_stat": return dataStat(q);
            case "user_bind_recommender": return bindRecommender(q);
            case "recharge_recommend_list": return recommendList(q);
            case "comm_qrcode_scanned": db.qrcodeScans.add(q); return new JSONObject();
            case "user_feedback":
            case "feedback":
            case "feedback_add": return feedback(q);
            // ---- catalogue ----
            case "prog_qry": return list("progs", db.seedList("progs"));
            case "location_qry": return locations();
            case "category_qry":
            case "category_qry_by_prog": return list("categories", filter(db.seedList("categories"), "prog_no", q.getString("prog_no")));
            case "speaker_list_qry2":
            case "speakers_qry_by_categ": return speakers(q);
            case "speakers_qry_by_prog": return list("speakers", db.seedList("speakers"));
            case "speaker_qry": return speakerQry(q);
            case "speaker_works_qry": return page(publicWorks(q.getString("speaker_no")), q, "works");
            case "speaker_price_list": return page(filter(db.seedList("speakerPrices"), "speaker_id", q.getString("speaker_id")), q, "speakerPrices");
            case "speker_price_batch_calc": return priceBatch(q);
            case "tag_list_qry2": return list("tags", filter(db.seedList("tags"), "tag_type", q.getString("tag_type")));
            case "text_template_list_qry2":
            case "text_samples_qry_by_prog": return page(filter(db.seedList("textTemplates"), "tag", q.getString("tag")), q, "textTemplates");
            case "scene_list_qry2":
            case "scenes_qry":
            case "scene_list": return list("scenes", db.seedList("scenes"));
            case "scene_qry2": return sceneQry(q);
            case "banners_qry": return list("banners", db.seedList("banners"));
            case "bgmusics_qry_by_categ":
            case "bgmusic_list_qry2":
            case "bgmusics_qry": return page(db.seedList("bgmusics"), q, "bgmusics");
            case "bgmusic_upload": return bgMusicUpload(q, parts);
            case "branding_qry_by_prog": return list("brandings", new JSONArray());
            case "ads_qry":
            case "ads": return ad();
            case "comm_audit_text": return auditText(q);
            case "text_segment": return textSegment(q);
            // ---- works ----
            case "works_synth_add": return synthAdd(q);
            case "works_synth_ret_offline": return synthRetOffline(q);
            case "works_qry": return worksQry(q);
            case "works_qry_by_prog": return worksByProg(q);
            case "works_list_qry2": return page(filter(filter(publicWorks(null), "tag", q.getString("tag")), "speaker_type", q.getString("speaker_type")), q, "works");
            case "free_works_qry": return freeWorks(q);
            case "user_works_qry_list": return page(filter(userWorks(user(q)), "speaker_type", q.getString("speaker_type")), q, "userWorksList");
            case "user_works_qry_single": return worksSingle(q);
            case "user_works_delete": return deleteOwned(db.works, user(q), q.getJSONArray("works_ids"));
            case "ring_h5_url_gen": return ringH5Gen(q);
            case "ring_h5_url_get": return ringH5Get(q);
            // ---- drafts and favourites ----
            case "user_drafts_save": return draftSave(q);
            case "user_drafts_list_qry": return page(filter(owned(db.drafts.values(), user(q)), "drafts_type", q.getString("drafts_type")), q, "userDraftsList");
            case "user_drafts_del": return deleteOwned(db.drafts, user(q), q.getJSONArray("drafts_ids"));
            case "user_favorite_save": return favoriteSave(q);
            case "user_favorite_qry": return favoriteQry(q);
            case "user_favorites_qry_list": return favoritesList(q);
            case "user_favorites_remove": return favoritesRemove(q);
            // ---- H5 works ----
            case "h5_works_qry_list": return page(owned(db.h5Works.values(), user(q)), q, "workses");
            case "h5_works_update": return h5Update(q);
            case "h5_works_del": return deleteOwned(db.h5Works, user(q), q.getJSONArray("works_ids"));
            case "h5_works_save": return h5Save(q);
            // ---- video ----
            case "video_template_list": return page(db.seedList("videoTemplates"), q, "templates");
            case "h5_template_list": return page(db.seedList("h5Templates"), q, "templates");
            case "video_template_list_qry2": return page(filter(filter(db.seedList("videoTemplates"), "video_type", q.getString("video_type")), "tag", q.getString("tag")), q, "videoTemplates");
            case "video_template_detail": return videoTemplateDetail(q);
            case "video_price_list": return videoPrices(q);
            case "video_works_save": return videoWorksSave(q);
            case "video_works_img_save": return videoImgSave(q, parts);
            case "video_works_detail": return videoWorksDetail(q);
            case "video_works_list": return page(owned(db.videoWorks.values(), user(q)), q, "workses");
            // ---- pay ----
            case "vip_price_list": return list("vipPrices", db.seedList("vipPrices"));
            case "pay_order_gen": return payOrderGen(q);
            case "pay_order_detail":
            case "delay_pay_order_detail": return orderDetail(order(q, q.getString("pay_order_id")), str(q, "channel"));
            case "pay_order_list":
            case "delay_pay_order_list": return payOrderList(q);
            case "pay_order_cancel": return payOrderCancel(q);
            case "pay_order_coins_confirm": return payByCoins(q);
            case "pay_order_prepayment": return prepayment(q);
            case "pay_order_qry_message": return payMessage(q);
            case "app_alipay_no": return alipayNo(q);
            case "app_weixin_pry_info": return weixinPrepay(q);
            case "recharge_template_list": return page(db.seedList("rechargeTemplates"), q, "rechargeTemplates");
            case "recharge_order_gen": return rechargeGen(q);
            case "recharge_order_detail": return rechargeDetail(q);
            case "recharge_order_list": return page(filter(owned(db.rechargeOrders.values(), user(q)), "order_status", String.valueOf(ORDER_PAID)), q, "rechargeOrders");
            case "recharge_order_total_coins": return coins(user(q));
            default:
                throw new ApiError(ERR_METHOD, "unknown method " + m);
        }
    }

    // ================= helpers =================

    static String str(JSONObject q, String key) {
        String s = q.getString(key);
        return s == null ? "" : s.trim();
    }

    static int num(JSONObject q, String key, int def) {
        try {
            return Integer.parseInt(str(q, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static ApiError err(String status, String message) {
        return new ApiError(status, message);
    }

    /** The logged-in user named by the request's uid and token. */
    JSONObject user(JSONObject q) {
        JSONObject u = optUser(q);
        if (u == null) {
            throw err(ERR_LOGIN, "please log in");
        }
        return u;
    }

    JSONObject optUser(JSONObject q) {
        String token = str(q, "token");
        String uid = db.loginTokens.get(token);
        if (uid == null || !uid.equals(str(q, "uid"))) {
            return null;
        }
        return db.users.get(uid);
    }

    static JSONObject one(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    static JSONObject list(String key, Collection<?> items) {
        return one(key, new JSONArray(new ArrayList<>(items)));
    }

    static JSONArray filter(Collection<?> items, String key, String value) {
        JSONArray out = new JSONArray();
        for (Object o : items) {
            JSONObject j = (JSONObject) o;
            Object v = j.get(key);
            boolean match = value == null || value.isEmpty() || value.equals(String.valueOf(v))
                    || v instanceof JSONArray && ((JSONArray) v).contains(value);
            if (match) {
                out.add(j);
            }
        }
        return out;
    }

    static JSONArray owned(Collection<JSONObject> items, JSONObject user) {
        JSONArray out = new JSONArray();
        String uid = user.getString("id");
        for (JSONObject j : items) {
            if (uid.equals(j.getString("user_id"))) {
                out.add(j);
            }
        }
        Collections.reverse(out); // newest first
        return out;
    }

    /** One page of items: page_index (0-based), page_size (default 20). */
    static JSONObject page(List<?> items, JSONObject q, String key, Object... extra) {
        int index = Math.max(0, num(q, "page_index", 0));
        int size = num(q, "page_size", 20);
        if (size <= 0) {
            size = 20;
        }
        int total = items.size();
        int pages = Math.max(1, (total + size - 1) / size);
        int from = Math.min(total, index * size);
        int to = Math.min(total, from + size);
        JSONObject o = new JSONObject(true);
        o.put(key, new JSONArray(new ArrayList<>(items.subList(from, to))));
        o.put("page_number", index);
        o.put("page_size", size);
        o.put("total_count", total);
        o.put("last_page_number", pages - 1);
        o.put("next_page_number", index + 1 < pages ? index + 1 : -1);
        o.put("previous_page_number", index - 1);
        for (int i = 0; i + 1 < extra.length; i += 2) {
            o.put((String) extra[i], extra[i + 1]);
        }
        return o;
    }

    static int wordCount(String text) {
        if (text == null) {
            return 0;
        }
        int n = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                n++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!inWord) {
                    n++;
                }
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return n;
    }

    // ================= configuration =================

    private JSONObject appBaseConfig() {
        JSONObject o = new JSONObject(true);
        String base = server.baseUrl();
        o.put("ext2_field", "0");
        o.put("qq", "10000");
        o.put("weixin_account", "uvoice-stub");
        o.put("website", base);
        o.put("contact_url", base + "h5/contact");
        o.put("help_url", base + "h5/help");
        o.put("privacy_url", base + "h5/privacy");
        o.put("agreement_url", base + "h5/agreement");
        o.put("user_unregister_url", base + "h5/unregister");
        o.put("shops_url", base + "h5/shops");
        o.put("splash_pics", new JSONArray());
        o.put("synth_slow_rate", -300);
        o.put("synth_fast_rate", 300);
        o.put("temp_worsk_synth_max_len", 20000);
        o.put("locmusic_size_min", 100);
        o.put("locmusic_size_max", 20);
        o.put("locmusic_duration_min", 20);
        JSONObject vip = new JSONObject();
        vip.put("free_limit", 300);
        vip.put("xfad", 0);
        o.put("ext5_field", vip);
        JSONObject wm = new JSONObject();
        wm.put("ismix", 0);
        wm.put("savetext", 1);
        wm.put("seg", 50);
        wm.put("threshold", 0);
        o.put("ext7_field", wm);
        JSONObject h5 = new JSONObject();
        h5.put("default_speaker_no", "60100");
        h5.put("water_mark_url", "");
        h5.put("water_mark_volume", "0.8");
        h5.put("last_page_price", String.valueOf(LAST_PAGE_PRICE));
        o.put("diyH5Config", h5);
        // by host name, as a setting would: the OSS client puts an IP endpoint's bucket in the path and
        // sends a Host header that the app doesn't set; a host name's objects lie under the root
        o.put("oss_OSS_FILE_URL_PREFIX", base);
        o.put("oss_BUCKET_NAME", StubServer.BUCKET);
        o.put("oss_END_POINT_INTERNET", "http://localhost:" + server.port());
        o.put("oss_ACCESS_KEY", "stub-access-key");
        o.put("oss_ACCESS_SECRET", "stub-access-secret");
        o.put("version_num", 1);
        return o;
    }

    /**
     * An update (2: offered, not forced) when the latest version the replacement holds, the setting
     * stubserver.latestVersion (none by default), is newer than the request's; its package is served.
     */
    private JSONObject appUpgrade(JSONObject q) {
        String latest = System.getProperty("stubserver.latestVersion", "");
        boolean newer = compareVersions(latest, str(q, "app_version")) > 0;
        JSONObject o = new JSONObject(true);
        o.put("is_need_upgrade", newer ? "2" : "0");
        o.put("target_version_no", newer ? latest : str(q, "app_version"));
        o.put("upgrade_desc", newer ? "Version " + latest + " is out" : "");
        o.put("download_url", newer ? apk(latest) : "");
        return o;
    }

    /** Dotted versions compared number by number (a missing number counts as 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The package of the version: an archive naming it (the stand-in installs nothing). */
    private String apk(String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.finish();
            return server.saveFile("uvoice-" + version.replaceAll("[^0-9.]", "") + ".apk", bytes.toByteArray());
        } catch (IOException e) {
            throw err(ERR_PARAM, "no package for " + version);
        }
    }

    private JSONObject appThirdParty() {
        JSONObject o = new JSONObject(true);
        o.put("weixin_app_id", "wx-stub");
        o.put("weixin_partner_id", "stub-partner");
        o.put("weixin_pay_signkey", "");
        return o;
    }

    private JSONObject locations() {
        JSONArray locs = new JSONArray();
        int i = 1;
        for (Object p : db.seedList("progs")) {
            JSONObject prog = (JSONObject) p;
            JSONObject loc = new JSONObject(true);
            loc.put("location_id", i++);
            loc.put("location_name", prog.getString("prog_name"));
            loc.put("area_id", prog.getIntValue("prog_no"));
            loc.put("display_type", 1);
            loc.put("prog", prog);
            locs.add(loc);
        }
        return one("locations", locs);
    }

    // ================= users =================

    private static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private JSONObject sendSms(JSONObject q) {
        String phone = str(q, "phone");
        if (!validPhone(phone)) {
            throw err(ERR_PARAM, "invalid phone number");
        }
        // No SMS is sent. The code goes into smsCodes, where useCode checks it, and is printed to
        // the server's standard output, which is where it must be read for register, SMS login,
        // reset and bind. %06d pads to six digits, so a random value of 4217 gives "004217".
        String code = String.format("%06d", server.randomInt(1000000));
        db.smsCodes.put(phone, code);
        System.out.println("stubserver: SMS code for " + phone + " (type " + str(q, "type") + "): " + code);
        return new JSONObject();
    }

    /** Checks and uses up the SMS code sent to the phone. */
    private void useCode(String phone, String code) {
        String expected = db.smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            throw err(ERR_CODE, "wrong verification code");
        }
        db.smsCodes.remove(phone);
    }

    private JSONObject findByPhone(String phone) {
        for (JSONObject u : db.users.values()) {
            if (phone.equals(u.getString("phone"))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject newUser(String phone, String nickname) {
        JSONObject u = new JSONObject(true);
        String id = db.nextId();
        u.put("id", id);
        u.put("phone", phone);
        u.put("nickname", nickname != null ? nickname
                : phone != null && phone.length() >= 4 ? "user" + phone.substring(phone.length() - 4) : "user" + id);
        u.put("coins", 0);
        u.put("presentCoins", 0);
        u.put("isVip", false);
        u.put("vip_speaker_count", 0);
        u.put("u_type", 0);
        u.put("bind_phone", phone != null && !phone.isEmpty() ? 1 : 0);
        u.put("recommend_code", "R" + id);
        u.put("recommend_qrcode_url", "");
        u.put("recommender_phone", "");
        u.put("poster", "");
        u.put("isNew", true);
        u.put("create_at", System.currentTimeMillis());
        db.users.put(id, u);
        return u;
    }

    /** A new login token for the user; the answer holds userInfo (the client keeps it). */
    private JSONObject loginBody(JSONObject u) {
        String token = server.newId(32);
        db.loginTokens.put(token, u.getString("id"));
        u.put("token", token);
        JSONObject body = userInfoBody(u);
        u.put("isNew", false);
        return body;
    }

    private static JSONObject userInfoBody(JSONObject u) {
        JSONObject info = (JSONObject) u.clone();
        JSONObject o = new JSONObject(true);
        o.put("userInfo", info);
        o.put("user_id", info.getString("id"));
        o.put("token", info.getString("token"));
        return o;
    }

    private JSONObject register(JSONObject q) {
        String phone = str(q, "phone");
        String pwd = str(q, "pass_word");
        if (!validPhone(phone) || pwd.isEmpty()) {
            throw err(ERR_PARAM, "phone and password are required");
        }
        if (findByPhone(phone) != null) {
            throw err(ERR_EXISTS, "this phone number is already registered");
        }
        useCode(phone, str(q, "validate_code"));
        JSONObject u = newUser(phone, null);
        db.passwords.put(u.getString("id"), pwd);
        return loginBody(u);
    }

    private JSONObject login(JSONObject q) {
        String phone = str(q, "phone");
        String pwd = str(q, "pass_word");
        String code = str(q, "valid_code");
        JSONObject u = findByPhone(phone);
        if (!code.isEmpty()) {
            useCode(phone, code);
            if (u == null) {
                u = newUser(phone, null); // SMS login registers a new phone
            }
            return loginBody(u);
        }
        if (u == null || pwd.isEmpty() || !pwd.equals(db.passwords.get(u.getString("id")))) {
            throw err(ERR_PASSWORD, "wrong phone number or password");
        }
        return loginBody(u);
    }

    private JSONObject resetPwd(JSONObject q) {
        String phone = str(q, "phone");
        String pwd = str(q, "pass_word");
        JSONObject u = findByPhone(phone);
        if (u == null) {
            throw err(ERR_NOT_FOUND, "this phone number is not registered");
        }
        if (pwd.isEmpty()) {
            throw err(ERR_PARAM, "password is required");
        }
        useCode(phone, str(q, "validate_code"));
        db.passwords.put(u.getString("id"), pwd);
        return new JSONObject();
    }

    private JSONObject updatePwd(JSONObject q) {
        JSONObject u = user(q);
        String old = db.passwords.get(u.getString("id"));
        if (old != null && !old.equals(str(q, "source_pwd"))) {
            throw err(ERR_PASSWORD, "the old password is wrong");
        }
        if (str(q, "new_pwd").isEmpty()) {
            throw err(ERR_PARAM, "new password is required");
        }
        db.passwords.put(u.getString("id"), str(q, "new_pwd"));
        return new JSONObject();
    }

    private JSONObject bindPhone(JSONObject q) {
        JSONObject u = user(q);
        String phone = str(q, "phone");
        if (!validPhone(phone)) {
            throw err(ERR_PARAM, "invalid phone number");
        }
        JSONObject other = findByPhone(phone);
        if (other != null && other != u) {
            throw err(ERR_EXISTS, "this phone number is bound to another account");
        }
        useCode(phone, str(q, "validate_code"));
        u.put("phone", phone);
        u.put("bind_phone", 1);
        return userInfoBody(u);
    }

    /** WeChat / Huawei sign-in: the stand-in SDKs hand over a code or id; one account per id. */
    private JSONObject thirdPartyLogin(String kind, String id, String name, String photo) {
        // The WeChat code or Huawei unionId is taken as the account key as given; nothing is
        // exchanged with WeChat's or Huawei's servers, whereas a real WeChat sign-in trades the
        // code for the user's openid. So the same code always reaches the same account, and two
        // different codes from one WeChat user make two accounts.
        if (id == null || id.isEmpty()) {
            throw err(ERR_PARAM, "sign-in code is required");
        }
        JSONObject u = null;
        for (JSONObject c : db.users.values()) {
            if ((kind + ":" + id).equals(c.getString("third_id"))) {
                u = c;
            }
        }
        if (u == null) {
            u = newUser("", name);
            u.put("third_id", kind + ":" + id);
            u.put("poster", photo == null ? "" : photo);
        }
        return loginBody(u);
    }

    private JSONObject cancelUser(JSONObject q) {
        JSONObject u = user(q);
        String id = u.getString("id");
        db.users.remove(id);
        db.passwords.remove(id);
        db.loginTokens.values().removeIf(id::equals);
        return new JSONObject();
    }

    private JSONObject vipInfo(JSONObject q) {
        JSONObject u = user(q);
        JSONObject o = new JSONObject(true);
        boolean vip = u.getBooleanValue("isVip") && u.getLongValue("vip_end_at") > System.currentTimeMillis();
        o.put("vipStatus", vip ? 1 : 0);
        JSONObject vipUser = new JSONObject(true);
        vipUser.put("end_at", vip ? String.valueOf(u.getLongValue("vip_end_at")) : "");
        o.put("vipUser", vipUser);
        return o;
    }

    private JSONObject dataStat(JSONObject q) {
        JSONObject u = user(q);
        JSONObject o = new JSONObject(true);
        o.put("works_count", owned(db.works.values(), u).size() - filter(owned(db.works.values(), u), "is_temp_works", "1").size());
        o.put("fav_count", db.favorites.getOrDefault(u.getString("id"), Collections.emptyList()).size());
        o.put("drafts_count", owned(db.drafts.values(), u).size());
        o.put("vip_speaker_count", u.getIntValue("vip_speaker_count"));
        o.put("most_present_coins", 0);
        o.put("coins", u.getIntValue("coins"));
        return o;
    }

    private JSONObject bindRecommender(JSONObject q) {
        JSONObject u = user(q);
        String code = str(q, "recommender_code");
        JSONObject by = null;
        for (JSONObject c : db.users.values()) {
            if (code.equals(c.getString("recommend_code")) || code.equals(c.getString("phone")) && !code.isEmpty()) {
                by = c;
            }
        }
        if (by == null || by == u) {
            throw err(ERR_NOT_FOUND, "no such recommender");
        }
        if (!u.getString("recommender_phone").isEmpty()) {
            throw err(ERR_EXISTS, "a recommender is already bound");
        }
        u.put("recommender_phone", by.getString("phone"));
        u.put("recommender_id", by.getString("id"));
        JSONObject o = new JSONObject(true);
        o.put("recommended_award_amount", 0); // no coins are given away
        return o;
    }

    /** One row per user who entered this user's recommend code (no coins are given away for them). */
    private JSONObject recommendList(JSONObject q) {
        JSONArray friends = new JSONArray();
        for (Object f : filter(db.users.values(), "recommender_id", user(q).getString("id"))) {
            friends.add(one("nickname", ((JSONObject) f).getString("nickname")));
        }
        return page(friends, q, "rechargeRecommends", "total_coin_amount", 0, "total_user_count", friends.size());
    }

    private JSONObject feedback(JSONObject q) {
        JSONObject f = (JSONObject) q.clone();
        f.put("id", db.nextId());
        f.put("create_at", System.currentTimeMillis());
        db.feedback.add(f);
        return one("id", f.getString("id"));
    }

    // ================= catalogue =================

    private JSONObject speakers(JSONObject q) {
        JSONArray all = db.seedList("speakers");
        // the app sends a tag's name; speakers list tag ids
        JSONObject tag = str(q, "tag").isEmpty() ? null : db.seedFind("tags", "tag_name", str(q, "tag"));
        String tagId = tag != null ? tag.getString("tag_id") : str(q, "tag");
        JSONArray out = filter(filter(all, "speaker_type", str(q, "speaker_type")), "tags", tagId);
        if ("1".equals(str(q, "isvip"))) {
            out = filter(out, "is_vip", "1");
        }
        if (!str(q, "category_id").isEmpty()) {
            out = filter(out, "category_id", str(q, "category_id"));
        }
        return page(out, q, "speakers");
    }

    private JSONObject speakerQry(JSONObject q) {
        JSONObject s = db.seedFind("speakers", "speaker_no", str(q, "speaker_no"));
        if (s == null) {
            throw err(ERR_NOT_FOUND, "no such speaker");
        }
        JSONObject o = one("speaker", s);
        o.put("speakerPrices", filter(db.seedList("speakerPrices"), "speaker_id", str(q, "speaker_no")));
        return o;
    }

    /** Price in fen of a text of words words with the speaker (VIP voices cost 2 fen a word). */
    int price(JSONObject speaker, int words, boolean scene) {
        if (speaker == null) {
            return 0;
        }
        if (speaker.getIntValue("speaker_type") == 2) {
            for (Object p : filter(db.seedList("speakerPrices"), "speaker_id", speaker.getString("speaker_no"))) {
                JSONObject sp = (JSONObject) p;
                if (words >= sp.getIntValue("min_num") && words <= sp.getIntValue("max_num")) {
                    return sp.getIntValue(scene ? "scene_real_amount" : "real_amount");
                }
            }
            return words * 10;
        }
        return speaker.getIntValue("is_vip") == 1 ? words * 2 : 0;
    }

    private JSONObject priceBatch(JSONObject q) {
        JSONArray items = JSON.parseArray(str(q, "content").isEmpty() ? "[]" : q.getString("content"));
        JSONArray out = new JSONArray();
        boolean scene = !str(q, "scene_no").isEmpty();
        for (Object o : items) {
            JSONObject item = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
            String no = item.getString("speaker_no");
            int words = item.containsKey("total_words") ? item.getIntValue("total_words") : wordCount(item.getString("content"));
            JSONObject sp = new JSONObject(true);
            sp.put("speaker_id", no);
            sp.put("min_num", words);
            sp.put("max_num", words);
            int amount = price(db.seedFind("speakers", "speaker_no", no), words, scene);
            sp.put("real_amount", amount);
            sp.put("source_amount", amount);
            out.add(sp);
        }
        return one("speakerPrices", out);
    }

    private JSONObject sceneQry(JSONObject q) {
        JSONObject s = db.seedFind("scenes", "scene_no", str(q, "scene_no"));
        if (s == null) {
            throw err(ERR_NOT_FOUND, "no such scene");
        }
        return one("scene", s);
    }

    private JSONObject auditText(JSONObject q) {
        String text = str(q, "text").isEmpty() ? str(q, "content") : str(q, "text");
        JSONArray found = new JSONArray();
        JSONArray detail = new JSONArray();
        // Only these two fixed words are looked for, matched case-insensitively as substrings of
        // the lower-cased text, so "Forbiddenness" is flagged and any text without them passes
        // with audit_ret 1.
        for (String w : new String[]{"badword", "forbidden"}) {
            if (text.toLowerCase().contains(w)) {
                found.add(w);
                JSONObject word = new JSONObject(true);
                word.put("text", w);
                word.put("level", 1);
                detail.add(word);
            }
        }
        // audit_ret 0: the text holds words to warn of (the client then warns: SensitiveWordHelper), with
        // their levels in the detail; 1: the text passed
        JSONObject o = new JSONObject(true);
        o.put("audit_ret", found.isEmpty() ? 1 : 0);
        o.put("audit_ret_desc", found.isEmpty() ? "ok" : "text holds blocked words");
        o.put("senstive_words", found);
        o.put("senstive_words_detail", detail.toJSONString());
        return o;
    }

    private JSONObject textSegment(JSONObject q) {
        String text = str(q, "text");
        int lineLen = Math.max(1, num(q, "line_len", 50));
        JSONArray segs = new JSONArray();
        StringBuilder cur = new StringBuilder();
        for (String sentence : text.split("(?<=[.!?;。！？；\\n])")) {
            if (cur.length() > 0 && cur.length() + sentence.length() > lineLen) {
                segs.add(cur.toString().trim());
                cur.setLength(0);
            }
            cur.append(sentence);
            while (cur.length() > lineLen) {
                segs.add(cur.substring(0, lineLen).trim());
                cur.delete(0, lineLen);
            }
        }
        if (cur.toString().trim().length() > 0) {
            segs.add(cur.toString().trim());
        }
        return one("segments", segs);
    }

    private JSONObject bgMusicUpload(JSONObject q, Map<String, Part> parts) {
        JSONObject u = user(q);
        String url = str(q, "audio_url");
        for (Part p : parts.values()) {
            if (p.filename != null) {
                try {
                    url = server.saveFile(db.nextId() + "_" + new File(p.filename).getName(), p.data);
                } catch (Exception e) {
                    throw err(ERR_PARAM, "upload failed");
                }
            }
        }
        if (url.isEmpty()) {
            throw err(ERR_PARAM, "no music given");
        }
        JSONObject m = new JSONObject(true);
        m.put("music_id", db.nextId());
        m.put("music_name", str(q, "music_name").isEmpty() ? "my music" : str(q, "music_name"));
        m.put("audio_url", url);
        m.put("user_id", u.getString("id"));
        return one("bgmusic", m);
    }

    // ================= works and synthesis =================

    private JSONArray publicWorks(String speakerNo) {
        JSONArray out = new JSONArray();
        for (JSONObject w : db.works.values()) {
            if (w.getIntValue("is_public") == 1 && (speakerNo == null || speakerNo.equals(w.getString("speaker_no")))) {
                out.add(w);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private JSONArray userWorks(JSONObject u) {
        return filter(owned(db.works.values(), u), "is_temp_works", "0");
    }

    private JSONObject synthAdd(JSONObject q) {
        JSONObject u = optUser(q); // a guest may listen: its temporary works belong to nobody
        JSONArray infos = q.getJSONArray("synth_infos");
        if (infos == null || infos.isEmpty()) {
            throw err(ERR_PARAM, "nothing to synthesise");
        }
        StringBuilder allText = new StringBuilder();
        JSONArray parts = new JSONArray();
        String id = db.nextId();
        int duration = 0;
        JSONObject firstSpeaker = null;
        for (int i = 0; i < infos.size(); i++) {
            JSONObject info = infos.getJSONObject(i);
            String text = str(info, "speaking_text");
            JSONObject speaker = db.seedFind("speakers", "speaker_no", str(info, "speaker_no"));
            if (speaker == null) {
                throw err(ERR_NOT_FOUND, "no such speaker " + str(info, "speaker_no"));
            }
            if (firstSpeaker == null) {
                firstSpeaker = speaker;
            }
            StubSynth.Audio audio;
            // Each part is synthesised within this call, before the answer is sent, so the works
            // is stored already finished (status 2). A failure in any part ends the request with
            // ERR_SYNTH, and no works is stored.
            try {
                audio = StubSynth.speak(server.filesDir(), "works_" + id + "_" + i, text,
                        speaker.getString("speaker_code"), num(info, "speaking_rate", 0),
                        info.containsKey("default_pitch") ? num(info, "default_pitch", 50) : speaker.getIntValue("default_pitch"));
            } catch (Exception e) {
                throw err(ERR_SYNTH, "synthesis failed: " + e.getMessage());
            }
            duration += audio.durationSec;
            JSONObject p = new JSONObject(true);
            p.put("speaker_no", speaker.getString("speaker_no"));
            p.put("audio_url", server.fileUrl(audio.file.getName()));
            p.put("audio_duration", audio.durationSec);
            p.put("bgmusic_no", str(info, "bgmusic_no"));
            parts.add(p);
            allText.append(text);
        }
        JSONObject w = new JSONObject(true);
        w.put("id", id);
        w.put("works_id", id);
        w.put("user_id", u == null ? "" : u.getString("id"));
        w.put("works_name", str(infos.getJSONObject(0), "speaker_name").isEmpty()
                ? "works " + id : firstSpeaker.getString("speaker_name") + " " + id);
        w.put("works_text", allText.toString());
        w.put("works_type", num(q, "works_type", 1));
        w.put("is_temp_works", "1");
        w.put("is_offline_works", str(q, "is_offline_works"));
        w.put("scene_no", str(q, "scene_no"));
        JSONObject scene = db.seedFind("scenes", "scene_no", str(q, "scene_no"));
        w.put("is_ring", scene == null ? 0 : scene.getIntValue("is_ring")); // a ring scene's works: the play page offers the ring
        w.put("speaker_no", firstSpeaker.getString("speaker_no"));
        w.put("speaker_name", firstSpeaker.getString("speaker_name"));
        w.put("speaker_img_url", firstSpeaker.getString("img_url"));
        w.put("speaker_type", firstSpeaker.getIntValue("speaker_type"));
        w.put("img_url", firstSpeaker.getString("img_url"));
        w.put("audio_url", parts.getJSONObject(0).getString("audio_url"));
        w.put("audio_duration", duration);
        w.put("audios", parts);
        w.put("bgmusic_no", parts.getJSONObject(0).getString("bgmusic_no"));
        w.put("total_words", wordCount(allText.toString()));
        w.put("create_at", System.currentTimeMillis());
        w.put("status", 2); // synthesised
        w.put("synth_stauts", 2);
        w.put("synth_status", 2);
        w.put("is_paid", 0);
        w.put("is_public", 0);
        w.put("sensitive_level", 0);
        db.works.put(id, w);
        String draftId = str(q, "draft_id");
        if (!draftId.isEmpty()) {
            db.drafts.remove(draftId);
        }
        JSONObject o = new JSONObject(true);
        o.put("temp_works_id", id);
        o.put("works_id", id);
        o.put("drafts_id", draftId);
        o.put("audio_url", w.getString("audio_url"));
        o.put("audio_duration", duration);
        o.put("works", w);
        return o;
    }

    private JSONObject synthRetOffline(JSONObject q) {
        JSONObject u = user(q);
        JSONObject w = ownedWorks(u, str(q, "works_id"));
        w.put("audio_url", str(q, "audio_url"));
        w.put("audio_duration", num(q, "audio_duration", w.getIntValue("audio_duration")));
        w.put("bgmusic_url", str(q, "bgmusic_url"));
        w.put("is_temp_works", "0");
        return new JSONObject();
    }

    private JSONObject ownedWorks(JSONObject u, String id) {
        JSONObject w = db.works.get(id);
        if (w == null || !u.getString("id").equals(w.getString("user_id"))) {
            throw err(ERR_NOT_FOUND, "no such works");
        }
        return w;
    }

    private JSONObject worksQry(JSONObject q) {
        JSONObject w = db.works.get(str(q, "works_id"));
        JSONObject u = optUser(q);
        if (w == null || w.getIntValue("is_public") != 1 && !"".equals(w.getString("user_id"))
                && (u == null || !u.getString("id").equals(w.getString("user_id")))) {
            throw err(ERR_NOT_FOUND, "no such works");
        }
        JSONObject o = one("works", w);
        o.put("speaker", db.seedFind("speakers", "speaker_no", w.getString("speaker_no")));
        return o;
    }

    private JSONObject worksByProg(JSONObject q) {
        JSONObject o = page(publicWorks(null), q, "works");
        if ("1".equals(str(q, "need_banners")) || "true".equals(str(q, "need_banners"))) {
            o.put("banners", db.seedList("banners"));
        }
        o.put("categories", filter(db.seedList("categories"), "prog_no", str(q, "prog_no")));
        return o;
    }

    private JSONObject freeWorks(JSONObject q) {
        JSONObject u = optUser(q);
        int used = u == null ? 0 : owned(db.works.values(), u).size();
        JSONObject o = new JSONObject(true);
        o.put("count", Math.max(0, 3 - used));
        return o;
    }

    private JSONObject worksSingle(JSONObject q) {
        JSONObject w = ownedWorks(user(q), str(q, "works_id"));
        JSONObject o = one("user_works", w);
        o.put("percent", 100);
        o.put("remaining_time", 0);
        return o;
    }

    private JSONObject deleteOwned(Map<String, JSONObject> map, JSONObject u, JSONArray ids) {
        if (ids == null || ids.isEmpty()) {
            throw err(ERR_PARAM, "no ids given");
        }
        int n = 0;
        for (Object id : ids) {
            Object key = id instanceof JSONObject ? ((JSONObject) id).getString("id") : String.valueOf(id);
            JSONObject item = map.get(key);
            if (item != null && u.getString("id").equals(item.getString("user_id"))) {
                map.remove(key);
                n++;
            }
        }
        return one("deleted", n);
    }

    private JSONObject ringH5Gen(JSONObject q) {
        JSONObject w = ownedWorks(user(q), str(q, "works_id"));
        String gen = db.nextId();
        db.ringH5.put(gen, w.getString("works_id"));
        JSONObject o = one("gen_id", gen);
        o.put("url", server.baseUrl() + "h5/works?id=" + w.getString("works_id"));
        return o;
    }

    private JSONObject ringH5Get(JSONObject q) {
        String worksId = db.ringH5.get(str(q, "gen_id"));
        if (worksId == null) {
            throw err(ERR_NOT_FOUND, "no such link");
        }
        return one("url", server.baseUrl() + "h5/works?id=" + worksId);
    }

    // ================= drafts and favourites =================

    private JSONObject draftSave(JSONObject q) {
        JSONObject u = user(q);
        String id = str(q, "drafts_id");
        JSONObject d = id.isEmpty() || "-1".equals(id) ? null : db.drafts.get(id);
        if (d != null && !u.getString("id").equals(d.getString("user_id"))) {
            throw err(ERR_NOT_FOUND, "no such draft");
        }
        if (d == null) {
            d = new JSONObject(true);
            id = db.nextId();
            d.put("id", id);
            d.put("drafts_id", id);
            d.put("user_id", u.getString("id"));
            db.drafts.put(id, d);
        }
        for (Map.Entry<String, Object> e : q.entrySet()) {
            String k = e.getKey();
            if (!k.equals("uid") && !k.equals("token") && !k.equals("drafts_id") && !k.equals("os")
                    && !k.equals("channel") && !k.equals("version_num")) {
                d.put(k, e.getValue());
            }
        }
        JSONObject sp = db.seedFind("speakers", "speaker_no", str(q, "speaker_no"));
        if (sp != null) {
            d.put("speaker_name", sp.getString("speaker_name"));
            d.put("speaker_url", sp.getString("img_url"));
        }
        JSONObject bg = db.seedFind("bgmusics", "music_id", str(q, "bgmusic_no"));
        if (bg != null) {
            d.put("bgmusic_name", bg.getString("music_name"));
            d.put("bgmusic_url", bg.getString("audio_url"));
        }
        d.put("update_at", (int) (System.currentTimeMillis() / 1000));
        return one("drafts_id", id);
    }

    private JSONObject favoriteSave(JSONObject q) {
        JSONObject u = user(q);
        String id = str(q, "works_id");
        if (!db.works.containsKey(id)) {
            throw err(ERR_NOT_FOUND, "no such works");
        }
        List<String> favs = db.favorites.computeIfAbsent(u.getString("id"), k -> new ArrayList<>());
        if (!favs.contains(id)) {
            favs.add(id);
        }
        return new JSONObject();
    }

    private JSONObject favoriteQry(JSONObject q) {
        JSONObject u = user(q);
        String id = str(q, "works_id");
        boolean stored = db.favorites.getOrDefault(u.getString("id"), Collections.emptyList()).contains(id);
        JSONObject o = new JSONObject(true);
        o.put("is_stored", stored ? 1 : 0);
        if ("1".equals(str(q, "need_works")) && db.works.containsKey(id)) {
            o.put("works", db.works.get(id));
        }
        return o;
    }

    private JSONObject favoritesList(JSONObject q) {
        JSONObject u = user(q);
        JSONArray items = new JSONArray();
        List<String> favs = new ArrayList<>(db.favorites.getOrDefault(u.getString("id"), Collections.emptyList()));
        Collections.reverse(favs);
        for (String id : favs) {
            JSONObject w = db.works.get(id);
            if (w != null) {
                JSONObject f = new JSONObject(true);
                f.put("id", id);
                f.put("works_id", id);
                f.put("audio_url", w.getString("audio_url"));
                f.put("works", w);
                items.add(f);
            }
        }
        return page(items, q, "favoritesList");
    }

    private JSONObject favoritesRemove(JSONObject q) {
        JSONObject u = user(q);
        JSONArray ids = q.getJSONArray("works_ids");
        if (ids == null || ids.isEmpty()) {
            throw err(ERR_PARAM, "no ids given");
        }
        List<String> favs = db.favorites.getOrDefault(u.getString("id"), new ArrayList<>());
        int before = favs.size();
        for (Object id : ids) {
            favs.remove(String.valueOf(id));
        }
        return one("deleted", before - favs.size());
    }

    // ================= H5 works =================

    private JSONObject h5Save(JSONObject q) {
        JSONObject u = user(q);
        JSONObject h = new JSONObject(true);
        String id = db.nextId();
        h.put("id", id);
        h.put("user_id", u.getString("id"));
        h.put("works_name", str(q, "works_name").isEmpty() ? "H5 works " + id : str(q, "works_name"));
        h.put("works_url", server.baseUrl() + "h5/works?id=" + id);
        h.put("share_url", server.baseUrl() + "h5/works?id=" + id);
        h.put("audio_url", str(q, "audio_url"));
        h.put("subtitle", str(q, "subtitle"));
        h.put("template_id", str(q, "template_id"));
        h.put("thumb_url", str(q, "thumb_url"));
        h.put("status_at", 1);
        h.put("create_at", System.currentTimeMillis());
        db.h5Works.put(id, h);
        JSONObject r = one("works_id", id);
        r.put("temp_works_id", id); // WorksSynthRequest (diyh5) reads temp_works_id
        return r;
    }

    private JSONObject h5Update(JSONObject q) {
        JSONObject u = user(q);
        JSONObject h = db.h5Works.get(str(q, "works_id"));
        if (h == null || !u.getString("id").equals(h.getString("user_id"))) {
            throw err(ERR_NOT_FOUND, "no such H5 works");
        }
        if (!str(q, "status_at").isEmpty()) {
            h.put("status_at", num(q, "status_at", h.getIntValue("status_at")));
        }
        if (!str(q, "audio_url").isEmpty()) {
            h.put("audio_url", str(q, "audio_url"));
        }
        return new JSONObject();
    }

    // ================= video =================

    private JSONObject videoTemplateDetail(JSONObject q) {
        JSONObject t = db.seedFind("videoTemplates", "id", str(q, "template_id"));
        if (t == null) {
            throw err(ERR_NOT_FOUND, "no such template");
        }
        return one("template", t);
    }

    private JSONObject videoPrices(JSONObject q) {
        JSONArray prices = filter(db.seedList("videoPrices"), "video_tpl_id", q.getString("video_tpl_id"));
        JSONObject o = page(prices, q, "videoPrices");
        boolean free = !prices.isEmpty();
        for (Object p : prices) {
            free &= ((JSONObject) p).getIntValue("real_amount") == 0;
        }
        o.put("is_free", free ? 1 : 0);
        return o;
    }

    /** The one advert AdsResult holds (its fields at the top of the body). */
    private JSONObject ad() {
        JSONObject a = (JSONObject) db.seedList("ads").getJSONObject(0).clone();
        a.put("impr_url", new JSONArray());
        a.put("click_url", new JSONArray());
        a.put("deep_link_monitor_url", new JSONArray());
        return a;
    }

    private JSONObject videoWorksSave(JSONObject q) {
        JSONObject u = user(q);
        if (db.seedFind("videoTemplates", "id", str(q, "template_id")) == null) {
            throw err(ERR_NOT_FOUND, "no such template");
        }
        JSONObject v = new JSONObject(true);
        String id = db.nextId();
        v.put("id", id);
        v.put("works_id", id);
        v.put("user_id", u.getString("id"));
        for (String k : new String[]{"template_id", "name", "speaker_no", "speaker_name", "bgmusic_id", "resolution",
                "template_type", "video_url", "video_duration", "video_size", "video_thumb_url", "description"}) {
            v.put(k, str(q, k));
        }
        v.put("thumb_url", str(q, "video_thumb_url"));
        v.put("sensitive_level", 0);
        v.put("synth_status", 2);
        v.put("create_at", System.currentTimeMillis());
        db.videoWorks.put(id, v);
        return one("works_id", id);
    }

    private JSONObject videoImgSave(JSONObject q, Map<String, Part> parts) {
        user(q);
        JSONArray urls = new JSONArray();
        for (Part p : parts.values()) {
            if (p.filename != null) {
                try {
                    urls.add(server.saveFile(db.nextId() + "_" + new File(p.filename).getName(), p.data));
                } catch (Exception e) {
                    throw err(ERR_PARAM, "upload failed");
                }
            }
        }
        if (urls.isEmpty()) {
            throw err(ERR_PARAM, "no images given");
        }
        JSONObject o = one("img_url", urls.getString(0));
        o.put("urls", urls);
        return o;
    }

    private JSONObject videoWorksDetail(JSONObject q) {
        JSONObject u = user(q);
        JSONObject v = db.videoWorks.get(str(q, "works_id"));
        if (v == null || !u.getString("id").equals(v.getString("user_id"))) {
            throw err(ERR_NOT_FOUND, "no such video works");
        }
        JSONObject o = one("works", v);
        o.put("template", db.seedFind("videoTemplates", "id", v.getString("template_id")));
        return o;
    }

    // ================= pay =================

    /** Marks the order paid and applies what it buys (VIP time, a paid works). */
    static void settle(StubStore db, JSONObject order, String how) {
        order.put("order_status", ORDER_PAID);
        order.put("pay_status", ORDER_PAID);
        order.put("pay_at", System.currentTimeMillis());
        order.put("pay_way", how);
        JSONObject u = db.users.get(order.getString("user_id"));
        if (u != null && order.getIntValue("works_type") == 5) {
            long from = Math.max(System.currentTimeMillis(), u.getLongValue("vip_end_at"));
            u.put("isVip", true);
            u.put("vip_end_at", from + 30L * 24 * 3600 * 1000 * Math.max(1, order.getIntValue("months")));
        }
        JSONObject w = db.works.get(order.getString("works_id"));
        if (w != null) {
            w.put("is_paid", 1);
            w.put("is_temp_works", "0");
        }
    }

    private JSONObject payOrderGen(JSONObject q) {
        JSONObject u = user(q);
        int worksType = num(q, "works_type", 1);
        JSONObject o = new JSONObject(true);
        String id = db.nextId();
        o.put("id", id);
        o.put("order_no", "PO" + System.currentTimeMillis() + id);
        o.put("user_id", u.getString("id"));
        o.put("order_name", str(q, "order_name"));
        o.put("works_id", str(q, "works_id"));
        o.put("works_type", worksType);
        o.put("pay_type", str(q, "pay_type"));
        o.put("sn", str(q, "sn"));
        o.put("order_status", ORDER_UNPAID);
        o.put("pay_status", ORDER_UNPAID);
        o.put("create_at", System.currentTimeMillis());
        int amount;
        int h5Amount = 0;
        int words = 0;
        JSONArray speakers = q.getJSONArray("pay_order_speakers");
        if (worksType == 5) { // VIP: works_id is the VIP price's id
            JSONObject p = db.seedFind("vipPrices", "id", str(q, "works_id"));
            if (p == null) {
                throw err(ERR_NOT_FOUND, "no such VIP price");
            }
            amount = p.getIntValue("real_amount");
            o.put("months", p.getIntValue("months"));
        } else if (!str(q, "video_tpl_id").isEmpty()) {
            JSONArray prices = filter(db.seedList("videoPrices"), "video_tpl_id", str(q, "video_tpl_id"));
            if (prices.isEmpty()) {
                throw err(ERR_NOT_FOUND, "no such video template");
            }
            int level = Math.max(0, Math.min(prices.size() - 1, num(q, "level", 1) - 1));
            amount = prices.getJSONObject(level).getIntValue("real_amount");
        } else {
            boolean h5 = worksType == 8;
            JSONObject w = (h5 ? db.h5Works : db.works).get(str(q, "works_id"));
            if ((h5 || speakers == null || speakers.isEmpty())
                    && (w == null || !u.getString("id").equals(w.getString("user_id")))) {
                throw err(ERR_NOT_FOUND, "no such works");
            }
            if (h5) { // an H5 works: its template's price, more without its end page, and its voice's if given
                JSONObject t = db.seedFind("h5Templates", "template_id", w.getString("template_id"));
                h5Amount = (t == null ? 0 : t.getIntValue("price")) + (num(q, "del_end_page", 0) == 1 ? LAST_PAGE_PRICE : 0);
                speakers = speakers == null ? new JSONArray() : speakers;
            } else if (speakers == null || speakers.isEmpty()) {
                speakers = new JSONArray();
                JSONObject s = new JSONObject();
                s.put("speaker_id", w.getString("speaker_no"));
                s.put("total_words", w.getIntValue("total_words"));
                speakers.add(s);
            }
            boolean scene = !str(q, "scene_no").isEmpty();
            boolean vip = u.getBooleanValue("isVip") && u.getLongValue("vip_end_at") > System.currentTimeMillis();
            amount = h5Amount;
            for (Object x : speakers) {
                JSONObject s = (JSONObject) x;
                int n = s.containsKey("total_words") && s.getIntValue("total_words") > 0
                        ? s.getIntValue("total_words") : wordCount(s.getString("content"));
                words += n;
                JSONObject sp = db.seedFind("speakers", "speaker_no", s.getString("speaker_id"));
                if (sp == null) {
                    throw err(ERR_NOT_FOUND, "no such speaker " + s.getString("speaker_id"));
                }
                s.put("speaker_name", sp.getString("speaker_name"));
                s.put("img_url", sp.getString("img_url"));
                int p = price(sp, n, scene);
                amount += vip && sp.getIntValue("speaker_type") == 1 ? 0 : p;
            }
        }
        o.put("total_words", words);
        o.put("speaker_no", speakers == null || speakers.isEmpty() ? "" : speakers.getJSONObject(0).getString("speaker_id"));
        o.put("real_amount", amount);
        o.put("pay_amount", amount);
        o.put("audio_real_amount", amount - h5Amount);
        o.put("source_amount", amount);
        o.put("scene_real_amount", amount);
        o.put("h5_real_amount", h5Amount);
        db.payOrders.put(id, o);
        JSONObject body = one("payOrder", o);
        body.put("payOrderSpeakers", speakers == null ? new JSONArray() : speakers);
        body.put("payDiscounts", discounts(amount, str(q, "channel")));
        body.put("activityTip", "");
        return body;
    }

    /** The order with what its pay screen shows: a price per way of paying on the channel and the speaker. */
    private JSONObject orderDetail(JSONObject o, String channel) {
        JSONObject body = one("payOrder", o);
        body.put("payDiscounts", discounts(o.getIntValue("real_amount"), channel));
        JSONObject sp = db.seedFind("speakers", "speaker_no", o.getString("speaker_no"));
        body.put("speaker", sp == null ? new JSONObject() : sp);
        return body;
    }

    /** A price per way the app pays by on its channel: 3 coins, with 101 Huawei on Huawei's, else 1 Alipay and 2 WeChat. */
    private static JSONArray discounts(int amount, String channel) {
        JSONArray list = new JSONArray();
        for (int source : HUAWEI_CHANNEL.equals(channel) ? new int[]{3, 101} : new int[]{1, 2, 3}) {
            JSONObject d = new JSONObject(true);
            d.put("discount_source", source);
            d.put("pay_amount", String.valueOf(amount));
            list.add(d);
        }
        return list;
    }

    private JSONObject order(JSONObject q, String idOrNo) {
        JSONObject u = user(q);
        JSONObject o = db.payOrders.get(idOrNo);
        if (o == null) {
            for (JSONObject j : db.payOrders.values()) {
                if (j.getString("order_no").equals(idOrNo)) {
                    o = j;
                }
            }
        }
        if (o == null || !u.getString("id").equals(o.getString("user_id"))) {
            throw err(ERR_NOT_FOUND, "no such order");
        }
        return o;
    }

    private JSONObject payOrderList(JSONObject q) {
        JSONObject u = user(q);
        String status = str(q, "order_status");
        return page(filter(owned(db.payOrders.values(), u), "order_status", status), q, "payOrders");
    }

    private JSONObject payOrderCancel(JSONObject q) {
        JSONObject o = order(q, str(q, "pay_order_id").isEmpty() ? str(q, "pay_order_no") : str(q, "pay_order_id"));
        if (o.getIntValue("order_status") != ORDER_UNPAID) {
            throw err(ERR_STATE, "only an unpaid order can be cancelled");
        }
        o.put("order_status", ORDER_CANCELLED);
        o.put("pay_status", ORDER_CANCELLED);
        o.put("cancel_reason", str(q, "reason"));
        return one("payOrder", o);
    }

    private JSONObject payByCoins(JSONObject q) {
        JSONObject u = user(q);
        JSONObject o = order(q, str(q, "pay_order_id"));
        if (o.getIntValue("order_status") != ORDER_UNPAID) {
            throw err(ERR_STATE, "the order is not open for payment");
        }
        int amount = o.getIntValue("real_amount");
        if (u.getIntValue("coins") < amount) {
            throw err(ERR_COINS, "not enough coins");
        }
        u.put("coins", u.getIntValue("coins") - amount);
        settle(db, o, "coins");
        JSONObject body = one("payOrder", o);
        body.put("coins", u.getIntValue("coins"));
        return body;
    }

    private JSONObject prepayment(JSONObject q) {
        JSONObject u = user(q);
        JSONObject o = new JSONObject(true);
        o.put("coins", u.getIntValue("coins"));
        o.put("unpaid_count", filter(owned(db.payOrders.values(), u), "order_status", String.valueOf(ORDER_UNPAID)).size());
        return o;
    }

    private JSONObject payMessage(JSONObject q) {
        JSONObject o = order(q, str(q, "order_no"));
        JSONObject body = new JSONObject(true);
        body.put("order_status", o.getIntValue("order_status"));
        body.put("pay_status", o.getIntValue("order_status"));
        body.put("message", o.getIntValue("order_status") == ORDER_PAID ? "paid" : "not paid");
        return body;
    }

    /** The order string the Alipay SDK would take; the stand-in SDK never pays it. */
    private JSONObject alipayNo(JSONObject q) {
        String no = str(q, "out_trade_no");
        JSONObject o = "1".equals(str(q, "order_type")) ? rechargeOf(user(q), no) : order(q, no);
        // The string holds only the order number, subject and amount, with no app id and no
        // signature, so the Alipay SDK could not pay it. total_fee is the amount in fen turned
        // into yuan: real_amount 500 gives 5.0.
        String s = "out_trade_no=" + o.getString("order_no") + "&subject=" + str(q, "subject")
                + "&total_fee=" + (o.getIntValue("real_amount") / 100.0);
        return one("alipay_no", s);
    }

    private JSONObject weixinPrepay(JSONObject q) {
        String target = str(q, "target");
        JSONObject u = user(q);
        JSONObject o = db.payOrders.containsKey(target) ? order(q, target) : rechargeOf(u, target);
        return one("appWeiXinPayInfo", wxInfo(o));
    }

    private JSONObject wxInfo(JSONObject o) {
        JSONObject w = new JSONObject(true);
        w.put("app_id", "wx-stub");
        w.put("partner_id", "stub-partner");
        w.put("prepay_id", "prepay-" + o.getString("order_no"));
        w.put("package_string", "Sign=WXPay");
        w.put("nonce", server.newId(16));
        w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is only the MD5 of order_no followed by the nonce. WeChat Pay's app
        // signature is made over the pay fields with the merchant key, so the real WeChat SDK
        // would refuse this prepay info.
        w.put("signature", StubServer.md5Hex((o.getString("order_no") + w.getString("nonce")).getBytes()));
        return w;
    }

    private JSONObject rechargeOf(JSONObject u, String idOrNo) {
        for (JSONObject r : db.rechargeOrders.values()) {
            if ((idOrNo.equals(r.getString("id")) || idOrNo.equals(r.getString("order_no")))
                    && u.getString("id").equals(r.getString("user_id"))) {
                return r;
            }
        }
        throw err(ERR_NOT_FOUND, "no such order");
    }

    private JSONObject rechargeGen(JSONObject q) {
        JSONObject u = user(q);
        JSONObject t = db.seedFind("rechargeTemplates", "id", str(q, "recharge_template_id"));
        if (t == null) {
            throw err(ERR_NOT_FOUND, "no such recharge option");
        }
        JSONObject r = new JSONObject(true);
        String id = db.nextId();
        r.put("id", id);
        r.put("order_no", "RO" + System.currentTimeMillis() + id);
        r.put("recharge_no", r.getString("order_no"));
        r.put("user_id", u.getString("id"));
        r.put("recharge_template_id", t.getString("id"));
        r.put("coins", t.getIntValue("coins"));
        r.put("present_coins", t.getIntValue("present_coins"));
        r.put("real_amount", t.getIntValue("real_amount"));
        r.put("pay_type", str(q, "pay_type"));
        r.put("order_status", ORDER_UNPAID);
        r.put("pay_status", ORDER_UNPAID);
        r.put("create_at", System.currentTimeMillis());
        db.rechargeOrders.put(id, r);
        JSONObject body = one("rechargeOrder", r);
        if ("2".equals(str(q, "pay_type"))) {
            body.put("appWeiXinPayInfo", wxInfo(r));
        }
        return body;
    }

    private JSONObject rechargeDetail(JSONObject q) {
        return one("rechargeOrder", rechargeOf(user(q), str(q, "recharge_order_id")));
    }

    private JSONObject coins(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("coins", u.getIntValue("coins"));
        o.put("total_coins", u.getIntValue("coins"));
        return o;
    }

    // ================= raw endpoints (analytics, collector) and pages =================

    boolean handlesRawPost(String path) {
        // Raw posts are not checked for content. Apart from logconfig, each one is only logged as
        // path, byte count and time in db.collected, and is answered with status "0".
        return path.endsWith("/logconfig") || path.contains("/collect") || path.contains("/idata");
    }

    String rawPost(String path, byte[] body) {
        synchronized (db) {
            if (path.endsWith("/logconfig")) {
                return onlineConfig(new String(body, StandardCharsets.UTF_8));
            }
            JSONObject rec = new JSONObject(true);
            rec.put("path", path);
            rec.put("bytes", body.length);
            rec.put("at", System.currentTimeMillis());
            db.collected.add(rec);
            JSONObject o = new JSONObject(true);
            o.put("status", "0");
            o.put("received", body.length);
            o.put("count", db.collected.size());
            return o.toJSONString();
        }
    }

    /** The analytics online config (OnlineConfigTask's form: appid, time, type, source) held for the type; status 0: none. */
    private String onlineConfig(String form) {
        String type = "";
        for (String pair : form.split("&")) {
            if (pair.startsWith("type=")) {
                type = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        JSONObject held = db.seed.getJSONObject("onlineConfigs").getJSONObject(type);
        return held == null ? one("status", "0").toJSONString() : held.toJSONString();
    }

    /** Simple HTML pages for the links the server hands out (h5/...). */
    String page(String path, String query) {
        if (!path.startsWith("/h5/")) {
            return null;
        }
        synchronized (db) {
            String name = path.substring(4);
            if ("works".equals(name) && query != null && query.startsWith("id=")) {
                String id = query.substring(3);
                JSONObject w = db.works.containsKey(id) ? db.works.get(id) : db.h5Works.get(id);
                if (w == null) {
                    return null;
                }
                String title = w.getString("works_name");
                String audio = w.getString("audio_url");
                return "<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
                        + (audio == null || audio.isEmpty() ? "" : "<audio controls src=\"" + esc(audio) + "\"></audio>"
                        // The app's ring bridge (WebPageView's ToneExt): type 1 = RingtoneManager.TYPE_RINGTONE.
                        + "<button data-ring=\"" + esc(ringArgs(id, title, audio)) + "\" onclick=\"ToneExt.setRing(this.dataset.ring)\">Set as ring</button>")
                        + "</body></html>";
            }
            return "<html><head><title>" + esc(name) + "</title></head><body><h1>" + esc(name) + "</h1></body></html>";
        }
    }

    private static String ringArgs(String id, String title, String audio) {
        JSONObject o = new JSONObject(true);
        o.put("rno", id);
        o.put("name", title);
        o.put("url", audio);
        o.put("type", 1);
        o.put("skey", "");
        o.put("format", audio.substring(audio.lastIndexOf('.') + 1));
        return o.toJSONString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
