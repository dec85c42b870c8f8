/*
 * Checks small helpers behind work creation: DraftDao's local draft store, SerialCopier's deep
 * copy, TextNormalizer, Md5Util and Unzipper. The draft test is one ordered sequence: save without
 * a user, save with one, read back, update and delete. It depends on the UserSession user set
 * halfway through, and logOut clears that user after every test. The unzip test builds its
 * archives with the zip helper in a temporary folder.
 */
package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserSession;
import com.iflytek.uvoice.create.TextNormalizer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Rules the create-work jobs rest on: the local draft store, text normalising, unzip, md5. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkRulesTest {

    /**
     * Holds the zip files and the unzip target; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void logOut() {
        // UserSession is a single shared instance, so a user set by one test would otherwise
        // remain for the next.
        UserSession.getInstance().userInfo = null;
    }

    @Test
    public void draftIsSavedReopenedWithItsSettingsUpdatedAndDeleted() {
        // get() without setup only creates the activity, which serves here as the DAO's Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        DraftDao dao = new DraftDao(activity);
        UserDrafts draft = new UserDrafts();
        draft.works_text = "hello";
        // without a user nothing is stored
        assertEquals(-2, dao.insertDraft(draft));

        UserInfo user = new UserInfo();
        user.id = "u1";
        UserSession.getInstance().userInfo = user;
        // a draft not yet on the server (no drafts_id) is still kept locally
        assertTrue(dao.insertDraft(new UserDrafts()) > 0);

        draft.drafts_id = "77";
        draft.speaker_no = "60100";
        draft.speaker_name = "Anna";
        draft.bgmusic_no = "5";
        draft.bgmusic_name = "Calm";
        draft.scene_no = 3;
        draft.rate = 100;
        draft.default_pitch = 60;
        draft.advanced_params = "{\"a\":1}";
        draft.bgmusic_local_location = "/sdcard/Music/my song.mp3";
        long id = dao.insertDraft(draft);
        // The row id insertDraft returned is what getIdByDraftsId finds for drafts id 77.
        assertEquals(id, dao.getIdByDraftsId("77"));

        // Every field set above comes back, and user_id holds u1 from the session user even though
        // the draft never set it.
        UserDrafts back = dao.getDraftByDraftsId("77");
        assertEquals("hello", back.works_text);
        assertEquals("u1", back.user_id);
        assertEquals("60100", back.speaker_no);
        assertEquals("Anna", back.speaker_name);
        assertEquals("5", back.bgmusic_no);
        assertEquals("Calm", back.bgmusic_name);
        assertEquals(3, back.scene_no);
        assertEquals(100, back.rate);
        assertEquals(60, back.default_pitch);
        assertEquals("{\"a\":1}", back.advanced_params);
        assertEquals("/sdcard/Music/my song.mp3", back.bgmusic_local_location);

        back.works_text = "changed";
        // updateDraft reports one row changed; the text change is kept, while the out-of-range
        // rate comes back as 50.
        back.rate = Integer.MIN_VALUE;
        assertEquals(1, dao.updateDraft(back));
        UserDrafts updated = dao.getDraftByDraftsId("77");
        assertEquals("changed", updated.works_text);
        assertEquals(50, updated.rate);

        // After the delete, each lookup reports absence its own way: existsById false, the draft
        // null, the id -1.
        assertEquals(1, dao.deleteById(id));
        assertFalse(dao.existsById(id));
        assertNull(dao.getDraftByDraftsId("77"));
        assertEquals(-1, dao.getIdByDraftsId("77"));
    }

    @Test
    public void draftCopyIsIndependentOfTheOriginal() {
        UserDrafts draft = new UserDrafts();
        draft.works_text = "a";
        // deepCopy returns Object, hence the cast; changing the original's text afterwards leaves
        // the copy's at a.
        UserDrafts copy = (UserDrafts) SerialCopier.deepCopy(draft);
        assertNotSame(draft, copy);
        draft.works_text = "b";
        assertEquals("a", copy.works_text);
    }

    @Test
    public void textIsNormalisedForSynthesis() {
        assertEquals("", TextNormalizer.normalize(null));
        // CRLF becomes LF, a tab and an ideographic space (U+3000) each become a plain space, and
        // the zero-width space (U+200B) is removed.
        assertEquals("a\nb  c", TextNormalizer.normalize("a\r\nb\t\u3000c\u200b"));
        // A line of only a space counts as blank, and the run of blank lines between one and two
        // shrinks to a single empty line.
        assertEquals("one\n\ntwo", TextNormalizer.normalize("one\n\n \n\n\ntwo"));
        String plain = "Grand opening this Saturday.\nCome and see us.";
        assertEquals(plain, TextNormalizer.normalize(plain));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // The digest of a starts with byte 0x0c, so the expected text keeps that byte's leading 0.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.md5Hex("a".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void unzipWritesEntriesAndRefusesOnesOutsideTheTarget() throws Exception {
        File zip = tmp.newFile("t.zip");
        // A directory entry d/ with no content, then d/x.txt holding x; out doesn't exist yet, so
        // unzip has to create it.
        zip(zip, "d/", null, "d/x.txt", "x");
        File out = new File(tmp.getRoot(), "out");
        Unzipper.unzip(zip.getPath(), out.getPath());
        assertEquals("x", new String(Files.readAllBytes(new File(out, "d/x.txt").toPath()), StandardCharsets.UTF_8));

        File evil = tmp.newFile("e.zip");
        // ../evil.txt would resolve to the temporary folder's root, one level above out.
        zip(evil, "../evil.txt", "e");
        try {
            Unzipper.unzip(evil.getPath(), out.getPath());
            fail("entry outside the target was written");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    /**
     * Takes entry names and texts in pairs; a null text writes an entry with no bytes, as for the
     * directory entry d/.
     */
    private static void zip(File file, String... nameThenText) throws IOException {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < nameThenText.length; i += 2) {
                z.putNextEntry(new ZipEntry(nameThenText[i]));
                if (nameThenText[i + 1] != null) {
                    z.write(nameThenText[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                z.closeEntry();
            }
        }
    }
}
