/*
 * Checks, using Robolectric's SQLite, that DraftDbHelper creates a draft table with the columns
 * DraftDao reads. It writes one row and reads it back by drafts_id.
 */
package com.iflytek.uvoice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraftDbHelperTest {
    @Test
    public void createsTheDraftTableThatDraftDaoReads() {
        SQLiteDatabase db = new DraftDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The bind arguments fill drafts_id, work_name and speaker_no in that order. speaker_no is
        // an int, so the read-back can check it with getInt.
        db.execSQL("INSERT INTO draft (drafts_id, work_name, speaker_no) VALUES (?, ?, ?)", new Object[]{"d1", "w", 3});
        try (Cursor c = db.rawQuery("SELECT work_name, speaker_no FROM draft WHERE drafts_id = ?", new String[]{"d1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("w", c.getString(0));
            assertEquals(3, c.getInt(1));
        }
    }
}
