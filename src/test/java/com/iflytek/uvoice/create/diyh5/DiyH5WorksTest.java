/*
 * Calls the app's own H5 requests directly through AppCalls, against the test server, with no
 * screens involved. The first test loads the template list and round-trips it through Java
 * serialisation. The second logs a new user in with the SMS code the server issued. That user then
 * saves a work, finds it in the works list and deletes it. setUp clears the session's user so each
 * test starts logged out.
 */
package com.iflytek.uvoice.create.diyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.domain.bean.H5Works;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.stubserver.AppCalls;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.create.diyh5.previewdiy.reuqest.WorksSynthRequest;
import com.iflytek.uvoice.create.diyh5.template.H5TemplateListRequest;
import com.iflytek.uvoice.create.diyh5.template.H5_template_listResult;
import com.iflytek.uvoice.http.request.user.H5WorksDeleteRequest;
import com.iflytek.uvoice.http.request.user.H5WorksQryListRequest;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.request.user.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.user.H5WorksListResult;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

/** H5 templates and H5 works through the app's own requests against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DiyH5WorksTest {
    /**
     * Kept so the second test can read back the SMS code the server issued.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Clearing the session's user keeps a user logged in by an earlier test from leaking into
        // this one.
        UserSession.getInstance().userInfo = null;
    }

    @Test
    public void templateListLoadsAndSurvivesTheCache() throws Exception {
        // AppCalls.run builds the request with a callback and returns the typed result that
        // callback receives.
        H5_template_listResult list = AppCalls.run(cb -> new H5TemplateListRequest(cb, 0, 20));
        assertTrue(list.requestSuccess());
        assertEquals("601", list.templates.get(0).template_id);
        assertFalse(list.templates.get(0).template_data.isEmpty());

        // CacheForEverHelper stores the result by Java serialisation
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The round trip fails if any object inside the result cannot be serialised, which would
        // break caching.
        new ObjectOutputStream(bytes).writeObject(list);
        H5_template_listResult back = (H5_template_listResult) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Greeting card", back.templates.get(0).template_name);
    }

    @Test
    public void h5WorkIsSavedListedAndDeleted() throws Exception {
        // A random value from 10000000 to 99999998 is appended, giving an 11-character number.
        // Each run is therefore likely to register a fresh user.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        AppCalls.run(cb -> new UserSendSmsRequest(cb, phone, "1"));
        // The server records the code it sent, so the test can log in without a real SMS.
        String code = server.lastSmsCode(phone);
        User_loginResult login = AppCalls.run(cb -> new UserLoginRequest(cb, phone, "", code));
        // Storing the user in the session makes the save, list and delete requests below act as
        // this user.
        UserSession.getInstance().userInfo = login.userInfo;

        Works_synth_addResult saved = AppCalls.run(cb -> new WorksSynthRequest("601", "{}", "", "",
                "My card", "for you", 0, cb));
        assertTrue(saved.getMessage(), saved.requestSuccess());

        H5WorksListResult list = AppCalls.run(cb -> new H5WorksQryListRequest(cb, 0, 20));
        H5Works works = list.workses.get(0);
        // The id returned by the save must be the id the works list reports, which is also what
        // the delete request takes.
        assertEquals(saved.temp_works_id, works.id);
        assertEquals("My card", works.works_name);
        assertEquals("for you", works.subtitle);

        // Delete takes a list of ids. Here it gets a one-element list.
        BaseResult del = AppCalls.run(cb -> new H5WorksDeleteRequest(cb, Collections.singletonList(works.id)));
        assertTrue(del.requestSuccess());
        H5WorksListResult after = AppCalls.run(cb -> new H5WorksQryListRequest(cb, 0, 20));
        assertEquals(0, after.size());
    }
}
