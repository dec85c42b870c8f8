/*
 * Runs SMS code, registration, login and an authenticated user-detail query against a stub server,
 * using the app's own request classes through AppCalls. The code sent by SMS is read back from the
 * server's record. UserSession's userInfo decides whether the detail request goes out anonymously
 * or with the login token.
 */
package com.iflytek.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.user.UserDetailRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.result.user.User_registerResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Register, login and token round trip through the app's own request classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountRoundTripTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Clears any session left by an earlier test, so the first detail query below is
        // anonymous.
        UserSession.getInstance().userInfo = null;
    }

    @Test
    public void registersWithTheSmsCodeThenLogsInAndUsesTheToken() throws Exception {
        // 10000000 plus a value in [0, 89999999) gives an 8-digit suffix, so the number is 11
        // digits starting with 139 and is unlikely to repeat an account registered earlier on the
        // same server.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        BaseResult sms = AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        assertTrue(sms.requestSuccess());
        // The code is taken from the server's record, because no SMS is actually delivered.
        String code = server.lastSmsCode(phone);

        // Prefixing "x" makes the code wrong, so registration must be refused before the correct
        // code succeeds.
        User_registerResult wrong = AppCalls.run(cb -> new UserRegisterRequest(cb, phone, "x" + code, "secret1"));
        assertFalse(wrong.requestSuccess());
        User_registerResult reg = AppCalls.run(cb -> new UserRegisterRequest(cb, phone, code, "secret1"));
        assertTrue(reg.getMessage(), reg.requestSuccess());

        // The wrong password must fail before the correct one is tried.
        User_loginResult bad = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "secret2"));
        assertFalse(bad.requestSuccess());
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "secret1"));
        assertTrue(login.requestSuccess());
        assertEquals(phone, login.userInfo.phone);

        // without a logged-in user the server refuses; with the login token it answers
        User_detail_qryResult anonymous = AppCalls.run(UserDetailRequest::new);
        assertFalse(anonymous.requestSuccess());
        // Putting the login's userInfo into the session is what lets the next request carry its
        // token.
        UserSession.getInstance().userInfo = login.userInfo;
        User_detail_qryResult detail = AppCalls.run(UserDetailRequest::new);
        assertTrue(detail.getMessage(), detail.requestSuccess());
        // The detail must describe the same user as the login and include a token.
        assertEquals(login.userInfo.id, detail.userInfo.id);
        assertNotEquals(null, detail.userInfo.token);
    }
}
