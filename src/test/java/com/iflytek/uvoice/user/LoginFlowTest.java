/*
 * Drives LoginActivity and the screens it leads to under Robolectric against a StubServer. The
 * tests cover password and SMS login, registration, logout, unregistration, restoring after
 * recreation, and the third-party sign-in buttons. page() picks a fragment from the activity's
 * fragment manager by type: index 0 gives the PasswordLoginFragment and any other index the first
 * fragment of another type. The helpers reuse AccountsTest.await and the latest toast to see when
 * a request has been answered. smsCode reads back the code the server recorded for the number.
 */
package com.iflytek.uvoice.user;

import static com.iflytek.uvoice.res.ScreenTests.waitFor;
import static com.iflytek.uvoice.user.AccountsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.http.request.user.UserRegisterRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The mine tab's login entry (LoginActivity), stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private StubServer server;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        UserSession.getInstance().userInfo = null;
        // Ranges from 13610000000 to 13699999998, a fresh number for each test.
        phone = "136" + (10000000 + (int) (Math.random() * 89999999));
    }

    private void register() throws Exception {
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        // The register result is not checked here; a failure shows up later, when the login fails.
        AppCalls.run(cb -> new UserRegisterRequest(cb, phone, server.lastSmsCode(phone), "first1"));
    }

    /**
     * The view must hold the phone, send and code fields. The code can be read only after the
     * success toast shows that the server has answered.
     */
    private void smsCode(View v) throws InterruptedException {
        type(v, R.id.caller_edit, phone);
        v.findViewById(R.id.sendsmscode).performClick();
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.sendsmscode_success).equals(toast()));
        type(v, R.id.smscode_edit, server.lastSmsCode(phone));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Passes fromtype as an extra; the tests use 0 for the plain entry and 9 for the phone
     * binding.
     */
    private static Activity login(int fromType) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fromtype", fromType);
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    private static View page(Activity a, int index) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            // The two sides of the equality match when index 0 meets a PasswordLoginFragment, or
            // when any other index meets a fragment that is not one. The first match in
            // getFragments() order wins.
            if ((index == 0) == (f instanceof PasswordLoginFragment)) {
                return f.getView();
            }
        }
        // Reached when no attached fragment is of the wanted kind.
        throw new AssertionError();
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    @Test
    public void logsInByPasswordAndLogsOut() throws Exception {
        register();
        Activity a = login(0);
        View p = page(a, 0);
        type(p, R.id.caller_edit, phone);
        type(p, R.id.password_edit, "first1");
        p.findViewById(R.id.loginbtn).performClick();
        // A successful login finishes the activity, and the session then holds the registered
        // phone.
        await(a::isFinishing);
        assertEquals(phone, UserSession.getInstance().getValidPhone());
        Activity edit = Robolectric.buildActivity(UserAccountEditActivity.class).setup().get();
        edit.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation in a dialog, and its confirm button carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_confirm).performClick();
        // The finish and the cleared session are checked only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    /** Wrong password and wrong code: the server's message; the right code logs in. */
    @Test
    public void refusesWrongInputThenLogsInBySmsCode() throws Exception {
        register();
        Activity a = login(0);
        View p = page(a, 0);
        type(p, R.id.caller_edit, phone);
        type(p, R.id.password_edit, "wrong22");
        p.findViewById(R.id.loginbtn).performClick();
        // The toast carries the server's message and is compared word for word.
        await(() -> "wrong phone number or password".equals(toast()));
        View s = page(a, 1);
        type(s, R.id.caller_edit, phone);
        // A made-up code; the toast expected for it is the server's refusal.
        type(s, R.id.smscode_edit, "000000x");
        s.findViewById(R.id.loginbtn).performClick();
        await(() -> "wrong verification code".equals(toast()));
        // A real code is then requested and typed on the same SMS page before logging in.
        smsCode(s);
        s.findViewById(R.id.loginbtn).performClick();
        await(a::isFinishing);
        assertEquals(phone, UserSession.getInstance().getValidPhone());
    }

    /** Register from the password page; the new user is logged in. */
    @Test
    public void registersWithPhoneCodeAndPassword() throws Exception {
        Activity a = login(0);
        page(a, 0).findViewById(R.id.registertips).performClick();
        // The register page is built from the intent that the password page's tip started, popped
        // from the login activity's shadow.
        Activity r = Robolectric.buildActivity(RegisterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The decor view is passed because smsCode looks its fields up from a View.
        View v = r.getWindow().getDecorView();
        smsCode(v);
        type(v, R.id.password_edit, "first1");
        r.findViewById(R.id.checkbox).performClick();
        r.findViewById(R.id.regitserbtn).performClick();
        await(r::isFinishing);
        // The result intent must carry login_success as true, and the session must hold the new
        // phone.
        assertTrue(shadowOf(r).getResultIntent().getBooleanExtra("login_success", false));
        assertEquals(phone, UserSession.getInstance().getValidPhone());
    }

    /** Recreated (rotation): the restored password page comes up with its terms line. */
    @Test
    public void recreatedPasswordPageShowsItsTerms() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // recreate() destroys and rebuilds the activity as a configuration change does, so page()
        // finds the restored fragment.
        Activity a = Robolectric.buildActivity(LoginActivity.class, i).setup().recreate().get();
        // A non-empty terms line shows that the restored fragment filled in its text again.
        assertTrue(((TextView) page(a, 0).findViewById(R.id.clause)).getText().length() > 0);
    }

    /** Recreated: a password reset started from the shown page reports back on it. */
    @Test
    public void recreatedLoginForwardsTheResetResultToTheShownPage() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        Activity a = Robolectric.buildActivity(LoginActivity.class, i).setup().recreate().get();
        page(a, 0).findViewById(R.id.password_forget).performClick();
        // Delivers RESULT_OK for the popped reset intent; the expected toast shows that the result
        // reached the shown page.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.resetpassword_success), toast());
    }

    /** No WeChat app: install dialog; Huawei stand-in signs in, binds a phone (fromtype 9), unregisters. */
    @Test
    public void weChatHuaweiBindPhoneAndUnregister() throws Exception {
        // The value is saved here and put back once the Huawei sign-in has finished.
        String channel = AppConfig.secret;
        AppConfig.secret = "";
        Activity b = login(0);
        page(b, 0).findViewById(R.id.ll_wxlogin).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page(b, 0).findViewById(R.id.ll_hwlogin).performClick();
        // The Huawei sign-in finishes the activity with a logged-in session.
        await(b::isFinishing);
        AppConfig.secret = channel;
        assertTrue(UserSession.getInstance().isLoggedIn());
        // A second login activity in bind mode. It opens on the SMS page while the Huawei user is
        // still in session.
        Activity a = login(9);
        View s = page(a, 1);
        smsCode(s);
        s.findViewById(R.id.loginbtn).performClick();
        await(a::isFinishing);
        // After binding, the session's valid phone is the bound number.
        assertEquals(phone, UserSession.getInstance().getValidPhone());

        // The privacy entry and the checkbox are clicked before the unregister button. The
        // activity then finishes and the session is logged out.
        Activity u = Robolectric.buildActivity(UserUnregisterActivity.class).setup().get();
        u.findViewById(R.id.privacy).performClick();
        u.findViewById(R.id.checkbox).performClick();
        u.findViewById(R.id.unregister_btn).performClick();
        await(u::isFinishing);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    /** WeChat installed and signed in, but the server is out of reach: both pages drop their spinner. */
    @Test
    public void weChatLoginThatCannotReachTheServerDismissesTheSpinner() throws Exception {
        // WeChat as the SDK checks it: its package, signing certificate and SDK level
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The signature constant is private in the SDK class, so reflection reads it and the
        // installed package carries a matching signature.
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) cert.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D41);
        // Installed through the package manager's shadow, so the checks that query the package
        // manager find the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Activity a = login(0);
        page(a, 0).findViewById(R.id.ll_wxlogin).performClick();
        // Both pages' WeChat buttons are tapped, so two spinners are expected after the broadcast.
        page(a, 1).findViewById(R.id.ll_wxlogin).performClick();
        // Set after the taps and before the broadcast, so only the requests that follow the
        // broadcast go to the unreachable address.
        AppConfig.appKey = "http://127.0.0.1:9/api-mobile/";
        try {
            // what WXEntryActivity sends when WeChat hands back the sign-in code
            a.sendBroadcast(new Intent("wx_authorize").putExtra("wx_code", "wx-code-1").setPackage(a.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            // Counts the dialogs still showing after the broadcast, one spinner per page.
            assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
            // each page toasts its network failure
            waitFor("both pages answered", () -> ShadowToast.shownToastCount() == 2);
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
        } finally {
            // Put back in finally, so the server URL is restored even when an assertion fails.
            AppConfig.appKey = server.apiUrl();
        }
    }
}
