/*
 * Talks to the test server's API over plain HTTP, without a token header. post sends a JSON
 * request as the single multipart field data and parses the JSON answer, and req builds those
 * requests. newUser logs in a random phone with the SMS code that the server exposes to tests.
 * Every test shares the one server set in start, so each makes its own phones and users instead of
 * expecting a clean state.
 */
package com.iflytek.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The server's own rules, spoken to in the unencrypted form of the protocol (no token header). */
public class StubServerRulesTest {

    /**
     * Set once in start, before any test runs, and used by every request below.
     */
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.shared();
    }

    /** POSTs data as the app's multipart form and returns the whole answer. */
    static JSONObject post(String method, JSONObject data) throws Exception {
        // Each API method is its own URL, the server's base followed by a name such as user_login.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + method).openConnection();
        c.setDoOutput(true);
        // The boundary named here must match the --BND and --BND-- lines written below, or the
        // data part cannot be found.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BND");
        try (OutputStream os = c.getOutputStream()) {
            os.write(("--BND\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n" + data.toJSONString()
                    + "\r\n--BND--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = JSON.parseObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
        // The answer carries body as a JSON string, so it is replaced by the parsed object to let
        // callers chain getJSONObject("body").
        answer.put("body", JSON.parseObject(answer.getString("body")));
        return answer;
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    static JSONObject req(Object... kv) {
        JSONObject o = new JSONObject();
        // Arguments alternate key and value. A key that is not a String throws ClassCastException,
        // and an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Logs a new phone in by SMS and returns uid and token as request fields. */
    static JSONObject newUser() throws Exception {
        // The tail always has eight digits, 10000000 plus at most 89999998, so a random value of
        // 0.5 gives 137 followed by 54999999. Random phones keep users apart on the shared server.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        post("user_send_sms", req("phone", phone, "type", "2"));
        // lastSmsCode gives the code the server made for this phone at the send step just above,
        // so the login has to come after that send.
        JSONObject info = post("user_login", req("phone", phone, "valid_code", server.lastSmsCode(phone)))
                .getJSONObject("body").getJSONObject("userInfo");
        return req("uid", info.getString("id"), "token", info.getString("token"));
    }

    @Test
    public void smsLoginTakesOnlyTheGeneratedCodeAndOnlyOnce() throws Exception {
        String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        // A phone as short as 12 gets status 10001, not 0.
        assertEquals("10001", post("user_send_sms", req("phone", "12")).getString("status"));
        post("user_send_sms", req("phone", phone, "type", "2"));
        String code = server.lastSmsCode(phone);
        // Picks a six-digit code that is sure to differ from the generated one.
        String wrong = code.equals("000000") ? "000001" : "000000";
        assertEquals("10004", post("user_login", req("phone", phone, "valid_code", wrong)).getString("status"));
        JSONObject ok = post("user_login", req("phone", phone, "valid_code", code));
        assertEquals("0", ok.getString("status"));
        assertEquals(phone, ok.getJSONObject("body").getJSONObject("userInfo").getString("phone"));
        // Reusing the code that just worked gives the same status as a wrong code, so a code is
        // spent by its first login.
        assertEquals("10004", post("user_login", req("phone", phone, "valid_code", code)).getString("status"));
    }

    @Test
    public void synthesisGivesAPlayableFileAndAnOrderStaysUnpaidUntilTheTestPays() throws Exception {
        JSONObject user = newUser();
        JSONArray infos = new JSONArray();
        infos.add(req("speaker_no", "60101", "speaking_text", "Hello from the stub server.", "speaking_rate", "0"));
        JSONObject synth = post("works_synth_add", req("uid", user.get("uid"), "token", user.get("token"),
                "works_type", "1", "synth_infos", infos)).getJSONObject("body");
        String worksId = synth.getString("temp_works_id");
        HttpURLConnection audio = (HttpURLConnection) new URL(synth.getString("audio_url")).openConnection();
        byte[] bytes = read(audio.getInputStream());
        assertTrue(audio.getContentType().startsWith("audio/"));
        assertTrue(bytes.length > 2000);

        JSONObject gen = post("pay_order_gen", req("uid", user.get("uid"), "token", user.get("token"),
                "works_id", worksId, "works_type", "1", "order_name", "hello")).getJSONObject("body");
        JSONObject order = gen.getJSONObject("payOrder");
        assertTrue(order.getIntValue("real_amount") > 0); // a VIP voice costs 2 fen a word
        // Confirming with coins for a new user gets 10007, and the order stays unpaid, which the
        // next read of the detail checks.
        assertEquals("10007", post("pay_order_coins_confirm", req("uid", user.get("uid"), "token", user.get("token"),
                "pay_order_id", order.getString("id"))).getString("status"));
        JSONObject detail = req("uid", user.get("uid"), "token", user.get("token"), "pay_order_id", order.getString("id"));
        assertEquals(0, post("pay_order_detail", detail).getJSONObject("body").getJSONObject("payOrder").getIntValue("order_status"));
        // The test hook payOrder takes order_no, not id, and it moves order_status from 0 to 1.
        assertTrue(server.payOrder(order.getString("order_no")));
        assertEquals(1, post("pay_order_detail", detail).getJSONObject("body").getJSONObject("payOrder").getIntValue("order_status"));
    }

    @Test
    public void listsPageAndOtherUsersSeeNoOneElsesDrafts() throws Exception {
        // Page indices start at 0. Four speakers at three a page leave 4 - 3 = 1 on page 1, and -1
        // says there is no page after it.
        JSONObject page = post("speaker_list_qry2", req("page_index", "1", "page_size", "3")).getJSONObject("body");
        assertEquals(1, page.getJSONArray("speakers").size());
        assertEquals(4, page.getIntValue("total_count"));
        assertEquals(-1, page.getIntValue("next_page_number"));

        JSONObject a = newUser();
        JSONObject b = newUser();
        post("user_drafts_save", req("uid", a.get("uid"), "token", a.get("token"), "work_name", "mine", "drafts_type", "2"));
        // a holds just uid and token, so it serves as the whole list request.
        assertEquals(1, post("user_drafts_list_qry", a).getJSONObject("body").getIntValue("total_count"));
        assertEquals(0, post("user_drafts_list_qry", b).getJSONObject("body").getIntValue("total_count"));
        // A real uid with a forged token gets status 10002 instead of a list.
        assertEquals("10002", post("user_drafts_list_qry", req("uid", a.get("uid"), "token", "forged")).getString("status"));
    }
}
