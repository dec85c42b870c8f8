/*
 * Runs the app's HTTP layer against a stub server that is started before each test. The first
 * request with no session key performs a key exchange, which leaves a 16-character key and a token
 * in the shared AuthorizeInfo singleton; later requests reuse them. Tests cover the RSA key
 * pairing, encrypted round trips of several request kinds, a fresh exchange when the token has
 * expired or is unknown, error statuses, and an HTTP 500 or silence on a raw socket, which give
 * callback codes 1 and 2. AuthorizeInfo is cleared after every test, so no session leaks into the
 * next.
 */
package com.iflytek.domain.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.domain.AppResources;
import com.iflytek.domain.authorizeapi.CryptoUtils;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.AuthorizeInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.framework.http.HttpRequest;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubKeys;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.VideoTemplatesQueryRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.request.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.request.pay.RechargeTemplateListRequest;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.request.user.UserDetailRequest;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Function;

import javax.crypto.Cipher;

/** The HTTP layer: key exchange, encrypted requests and replies, error and timeout paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpLayerTest {

    /**
     * Stub server returned by TestServer.start; the expired-token test uses it to drop the
     * sessions it holds.
     */
    private StubServer server;
    /**
     * Raw listening socket, opened only by the HTTP-error test and closed in tearDown.
     */
    private ServerSocket socket;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Leaves no logged-in user, which the error-status test relies on.
        UserSession.getInstance().userInfo = null;
    }

    @After
    public void tearDown() throws Exception {
        // a test may leave another session key behind: the next request then exchanges anew
        AuthorizeInfo.getInstance().clear();
        if (socket != null) {
            socket.close();
        }
    }

    @Test
    public void publicKeyInAdsringPairsWithTheServersPrivateKey() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getResources()
                .openRawResource(AppResources.StringResources.adsring);
        PublicKey key = CryptoUtils.publicKeyFromStream(in);
        // longer than one RSA block, so the chunking of encryptRsa is exercised too
        byte[] plain = new byte[300];
        Arrays.fill(plain, (byte) 'k');
        byte[] enc = CryptoUtils.encryptRsa(plain, key);
        // Two 256-byte RSA blocks: encryptRsa split the 300 bytes into a first chunk of 244 and a
        // second of 56, as the decrypted lengths below confirm.
        assertEquals(512, enc.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, StubKeys.loadPrivateKey());
        // Each 256-byte block is decrypted in its own doFinal call, since PKCS#1 RSA handles one
        // block at a time.
        byte[] first = rsa.doFinal(enc, 0, 256);
        byte[] second = rsa.doFinal(enc, 256, 256);
        assertEquals(244, first.length);
        assertEquals(56, second.length);
    }

    @Test
    public void exchangesKeyThenRoundTripsEncryptedRequestsOfEachKind() throws Exception {
        // Starting with no session key forces the first request below through the key exchange.
        AuthorizeInfo.getInstance().clear();
        AppBaseConfigResult config = AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.2.3"));
        assertTrue(config.getMessage(), config.requestSuccess());
        assertTrue(AuthorizeInfo.getInstance().isValid());
        // This is the same length as the AES key the parser test sets by hand.
        assertEquals(16, AuthorizeInfo.getInstance().key.length());

        WorksRequestResult works = AppCalls.run(cb -> new WorksListRequest("1", "", 0, 5, cb));
        assertTrue(works.requestSuccess());
        assertNotNull(works.works);

        VideoTemplatesRequestResult videos = AppCalls.run(cb -> new VideoTemplatesQueryRequest("", "", 0, 5, cb));
        assertTrue(videos.requestSuccess());
        assertFalse(videos.videoTemplates.isEmpty());

        Recharge_template_listResult pay = AppCalls.run(cb -> new RechargeTemplateListRequest(cb, 0, 20));
        assertTrue(pay.requestSuccess());
        assertTrue(pay.size() > 0);
    }

    @Test
    public void expiredTokenIsExchangedAgainAndTheRequestResent() throws Exception {
        AppBaseConfigResult first = AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.2.3"));
        assertTrue(first.status + " " + first.getMessage(), first.requestSuccess());
        String oldToken = AuthorizeInfo.getInstance().token;
        // The server now rejects the current token; the second call only succeeds if the layer
        // exchanges keys again and resends, which the changed token proves.
        server.expireSessions();
        AppBaseConfigResult again = AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.2.3"));
        assertTrue(again.status + " " + again.getMessage(), again.requestSuccess());
        assertFalse(oldToken.equals(AuthorizeInfo.getInstance().token));
    }

    @Test
    public void tokenTheServerNoLongerKnowsIsExchangedAgain() throws Exception {
        AppBaseConfigResult first = AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.2.3"));
        assertTrue(first.status + " " + first.getMessage(), first.requestSuccess());
        // the server answers a token it does not know with the expired status and no body
        AuthorizeInfo.getInstance().token = "forgotten";
        AppBaseConfigResult again = AppCalls.run(cb -> new AppBaseConfigRequest(cb, "1.2.3"));
        assertTrue(again.status + " " + again.getMessage(), again.requestSuccess());
        assertFalse("forgotten".equals(AuthorizeInfo.getInstance().token));
    }

    @Test
    public void errorStatusReachesTheCallerWithItsMessage() throws Exception {
        // the user's details need a logged-in user: the server answers an error status
        User_detail_qryResult result = AppCalls.run(UserDetailRequest::new);
        assertFalse(result.requestSuccess());
        assertFalse(result.isValid());
    }

    @Test
    public void httpErrorGivesCodeOneAndSilenceGivesCodeTwo() throws Exception {
        // Port 0 lets the system choose a free port, and AppConfig.appKey is pointed at it so the
        // requests below reach this socket instead of the stub server.
        socket = new ServerSocket(0);
        AppConfig.appKey = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        // Accepts one connection, reads up to 4096 bytes of the request, answers 500 with an empty
        // body and closes.
        Thread answerer = new Thread(() -> {
            try (Socket s = socket.accept()) {
                s.getInputStream().read(new byte[4096]);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception ignored) {
            }
        });
        answerer.start();
        AppCalls.Holder error = call(cb -> new SpeakerQryRequest(cb, "1"), 0);
        assertEquals(1, error.code);
        // Even on failure the callback receives a result of the request's own type.
        assertTrue(error.result instanceof SpeakerQryResult);
        // Waits up to 5 s for the answering thread, so its connection is finished before the next
        // request.
        answerer.join(5000);

        // the next connection is accepted by the backlog and never answered
        AppCalls.Holder timeout = call(cb -> new SpeakerQryRequest(cb, "1"), 500);
        // With a 500 ms timeout and no answer, the callback reports code 2.
        assertEquals(2, timeout.code);
        assertTrue(timeout.result instanceof SpeakerQryResult);
        // Starts the stub server again after appKey was redirected to the raw socket.
        TestServer.start();
    }

    @Test
    public void parserDecryptsPostBodiesWithTheSessionKey() throws Exception {
        // Sets the session key directly, so the parser decrypts with a known key and no exchange
        // takes place.
        AuthorizeInfo.getInstance().key = "0123456789abcdef";
        String body = "{\"token\":\"t\"}";
        String cipher = com.iflytek.common.util.EncodingUtil.encode(
                CryptoUtils.encryptAes("0123456789abcdef", body.getBytes("UTF-8")));
        // The reply has status "0" and an encrypted body: AES under the session key, then
        // EncodingUtil.encode.
        String reply = "{\"status\":\"0\",\"message\":\"ok\",\"body\":\"" + cipher + "\"}";
        BaseResultParser parser = new BaseResultParser();
        // The parser is given a request to work for; its callback is null because the request is
        // never started.
        parser.mRequest = new AppBaseConfigRequest(null, "1.0.0");
        BaseResult result = new BaseResult();
        parser.parserBaseParam(result, reply);
        assertEquals(body, result.body);
        // Also checks that decryptAes inverts encryptAes for the same key.
        assertArrayEquals(body.getBytes("UTF-8"),
                CryptoUtils.decryptAes("0123456789abcdef", CryptoUtils.encryptAes("0123456789abcdef", body.getBytes("UTF-8"))));
    }

    /**
     * Starts the request with the given timeout and polls for up to 15 s of real time until the
     * callback moves holder.code off -1. The holder is returned even if no callback came, in which
     * case the code is still -1.
     */
    private static AppCalls.Holder call(Function<ResultCallback, HttpRequest> make, int timeoutMs)
            throws Exception {
        AppCalls.Holder holder = new AppCalls.Holder();
        HttpRequest request = make.apply(holder);
        request.startRequest(RuntimeEnvironment.getApplication(), timeoutMs);
        long end = System.currentTimeMillis() + 15000;
        while (holder.code == -1 && System.currentTimeMillis() < end) {
            // moves the main Looper's clock on as real time passes, so the timeout message fires
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return holder;
    }
}
