/*
 * Exercises the account screens under Robolectric against a StubServer that records each SMS code
 * it sends. Each test registers a fresh random phone number and drives the reset or change
 * password activity by typing into its fields and clicking. It then checks the outcome with direct
 * login requests through AppCalls. Another test checks that bad input is refused by a toast before
 * any SMS goes out, and the last saves a user to a file, clears the session and loads it back.
 * setUp clears the session user so that no test starts with an earlier login.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Password reset and change screens, and the saved session, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private StubServer server;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        UserSession.getInstance().userInfo = null;
        // Ranges from 13710000000 to 13799999998, so each test very likely registers a number not
        // yet known to the server.
        phone = "137" + (10000000 + (int) (Math.random() * 89999999));
    }

    private void register(String password) throws Exception {
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        // The explicit type argument makes requestSuccess callable on the result. Registration
        // must succeed, otherwise the test stops here.
        assertTrue(AppCalls.<com.iflytek.domain.http.BaseResult>run(
                cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), password)).requestSuccess());
    }

    /**
     * Package-private and static so that LoginFlowTest can share it. It polls every 10 ms for up
     * to 15 seconds, idling the main looper so that toasts and finish calls posted there take
     * place.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Only the latest toast is read, so the waits compare it against the exact text they expect.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The id must name an EditText inside the activity, or the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The login screen's "forgot password" opens this page; the new password then logs in. */
    @Test
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        register("first1");
        Activity a = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)).setup().get();
        type(a, R.id.caller_edit, phone);
        a.findViewById(R.id.sendsmscode).performClick();
        // The success toast signals that the SMS request was answered; only then does the server
        // hold the code read on the next line.
        await(() -> str(R.string.sendsmscode_success).equals(toast()));
        type(a, R.id.smscode_edit, server.lastSmsCode(phone));
        type(a, R.id.password_edit, "second2");
        a.findViewById(R.id.regitserbtn).performClick();
        // The page reports success by finishing, and its result code is checked after that.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // This three-argument login carries no SMS code, so its success shows that the new
        // password was stored.
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "second2"));
        assertTrue(login.getMessage(), login.requestSuccess());
    }

    /** Account edit's "modify password" page, for the logged-in user. */
    @Test
    public void changesThePasswordOfTheLoggedInUser() throws Exception {
        register("first1");
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "first1"));
        UserSession.getInstance().userInfo = login.userInfo;
        Activity a = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class)).setup().get();
        // The page shows the logged-in user's phone, which comes from the session set above.
        assertTrue(((TextView) a.findViewById(R.id.caller)).getText().toString().contains(phone));
        type(a, R.id.old_password, "first1");
        type(a, R.id.new_password, "third33");
        type(a, R.id.confirm_password, "third33");
        a.findViewById(R.id.confirmbtn).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(AppCalls.<User_loginResult>run(cb -> new UserLoginRequest(cb, phone, "third33")).requestSuccess());
        // The old password must now fail, which shows the change replaced it.
        assertFalse(AppCalls.<User_loginResult>run(cb -> new UserLoginRequest(cb, phone, "first1")).requestSuccess());
    }

    /** A bad phone number, an empty code and a short password are refused before sending. */
    @Test
    public void smsPagesRefuseBadInputBeforeSending() throws Exception {
        register("first1");
        // Built without an intent, unlike the first test.
        Activity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // The last code recorded for the number, kept so the test can show that no further SMS was
        // sent.
        String before = server.lastSmsCode(phone);
        // Dropping the first digit leaves ten digits, which the page refuses with the phone number
        // toast.
        type(a, R.id.caller_edit, phone.substring(1));
        a.findViewById(R.id.sendsmscode).performClick();
        assertEquals(str(R.string.please_input_correct_phonenum), toast());
        // Spaces around the number pass the phone check, because the next toast complains about
        // the empty code instead.
        type(a, R.id.caller_edit, " " + phone + " ");
        a.findViewById(R.id.regitserbtn).performClick();
        assertEquals(str(R.string.please_input_correct_randomcode), toast());
        type(a, R.id.smscode_edit, "123456");
        // Six characters counting the trailing space, yet the expected answer is still the
        // not-enough-password toast.
        type(a, R.id.password_edit, "12345 ");
        a.findViewById(R.id.regitserbtn).performClick();
        assertEquals(str(R.string.please_input_enough_password_set), toast());
        // Runs the work posted to the main thread before the check, so a send triggered by the
        // clicks would already have taken place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.lastSmsCode(phone));
        // The refused attempts must leave the original password working.
        assertTrue(AppCalls.<User_loginResult>run(cb -> new UserLoginRequest(cb, phone, "first1")).requestSuccess());
    }

    /** The saved user comes back after a restart (memory cleared, file read again). */
    @Test
    public void theSavedUserSurvivesARestart() throws Exception {
        register("first1");
        UserInfo user = AppCalls.<User_loginResult>run(cb -> new UserLoginRequest(cb, phone, "first1")).userInfo;
        UserSession session = UserSession.getInstance();
        session.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        java.io.File file = RuntimeEnvironment.getApplication().getFileStreamPath("userinfo");
        // The file is written asynchronously. The test waits for it to be non-empty, then 200 ms
        // more, so the write is complete before the session is cleared.
        await(() -> file.length() > 0);
        Thread.sleep(200);
        session.userInfo = null;
        session.loadUserInfo(RuntimeEnvironment.getApplication());
        // Loading also finishes later, so the session is polled until the user is back.
        await(() -> session.userInfo != null);
        assertTrue(session.isLoggedIn());
        // The token and phone read back must match the user that was saved.
        assertEquals(user.token, session.getToken());
        assertEquals(phone, session.getValidPhone());
    }
}
