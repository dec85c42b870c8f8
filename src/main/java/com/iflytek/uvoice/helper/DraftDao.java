/*
 * Reads and writes rows of the local draft table kept by DraftDbHelper. Rows are keyed by the
 * local autoincrement id and can also be looked up by the drafts_id string. Each public method
 * opens a writable database, runs one query, insert, delete or update, and closes cursor and
 * database in a finally block through closeQuietly, so no connection is held between calls.
 * Inserts and updates stamp the current UserSession user id and write nothing without one, while
 * reads, deletes and existence checks do not filter by user.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.config.UserSession;

/**
 * 
 * 用户草稿表数据访问对象
 * 
 */
public class DraftDao {

    /**
	 * 草稿表字段名称
	 */
    private static final String DRAFT_COLUMNS[] = {
            "drafts_id", "user_id", "work_name", "works_text", "update_at", "draft_type", "speaker_no", "speaker_name", "speaker_url",
            "bgmusic_no", "bgmusic_name", "bgmusic_url", "scene_no", "scene_name", "scene_url", "rate", "advancedparams", "bgmusic_local_location"
    };

    /**
     * 计数查询列
     */
    private static final String[] COUNT_COLUMN = { "COUNT(1)" };

    /**
     * Projection used when only existence or the row id matters, so the cursor carries no draft
     * data.
     */
    private static final String[] ID_COLUMN = { "id" };

    /**
     * 数据表名称
     */
    private final static String TBL_NAME = "draft";

    /**
     * Created lazily by getDbHelper; only deleteById uses it, and the other methods build a fresh
     * DraftDbHelper on each call.
     */
    private DraftDbHelper dbHelper;

    /**
     * Serves only as the Context for DraftDbHelper.
     */
    private final Activity activity;

    public DraftDao(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取数据库Helper
     */
    private DraftDbHelper getDbHelper() {
        if (null == this.dbHelper)
            this.dbHelper = new DraftDbHelper(activity);

        return this.dbHelper;
    }

    /**
     * 根据id删除草稿
     *
     * @param id
     *            草稿id
     * @return 影响数据库中数据条目数
     */
    public int deleteById(long id) {
        SQLiteOpenHelper helper = getDbHelper();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Returns the number of deleted rows, 0 when no row has that id; the id is bound as
            // text, e.g. 7 becomes "7".
            return db.delete(TBL_NAME, "id=?", new String[] { "" + id });
        } finally {
            closeQuietly(null, db);
        }
    }

    /**
     * 根据DraftsId获取草稿
     *
     * @param id
     *            草稿drafts_id
     */
    public UserDrafts getDraftByDraftsId(String id) {

        DraftDbHelper draftDbHelper = new DraftDbHelper(activity);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = draftDbHelper.getWritableDatabase();
            // Null columns selects every column, which the getColumnIndex lookups below rely on.
            cursor = db.query(TBL_NAME, null, "drafts_id=?", new String[] { id }, null, null, null, null);

            // Only the first matching row is read; an unknown drafts_id returns null.
            if (cursor != null && cursor.moveToNext()) {

                UserDrafts draft = new UserDrafts();

                // getColumnIndex gives -1 for an absent column, so every name read here must exist
                // in the schema DraftDbHelper creates.
                draft.id = cursor.getInt(cursor.getColumnIndex("id"));
                draft.drafts_id = cursor.getString(cursor.getColumnIndex("drafts_id"));
                draft.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                draft.work_name = cursor.getString(cursor.getColumnIndex("work_name"));
                draft.works_text = cursor.getString(cursor.getColumnIndex("works_text"));

                // update_at is read with getInt, so a stored value must fit in 32 bits to come
                // back intact.
                draft.update_at = cursor.getInt(cursor.getColumnIndex("update_at"));
                // Column and field names differ here and for pitch below: draft_type fills
                // drafts_type, and pitch fills default_pitch.
                draft.drafts_type = cursor.getInt(cursor.getColumnIndex("draft_type"));

                draft.speaker_no = cursor.getString(cursor.getColumnIndex("speaker_no"));
                draft.speaker_name = cursor.getString(cursor.getColumnIndex("speaker_name"));
                draft.speaker_url = cursor.getString(cursor.getColumnIndex("speaker_url"));

                draft.bgmusic_no = cursor.getString(cursor.getColumnIndex("bgmusic_no"));
                draft.bgmusic_name = cursor.getString(cursor.getColumnIndex("bgmusic_name"));
                draft.bgmusic_url = cursor.getString(cursor.getColumnIndex("bgmusic_url"));

                draft.scene_no = cursor.getInt(cursor.getColumnIndex("scene_no"));
                draft.scene_name = cursor.getString(cursor.getColumnIndex("scene_name"));
                draft.scene_url = cursor.getString(cursor.getColumnIndex("scene_url"));

                draft.rate = cursor.getInt(cursor.getColumnIndex("rate"));
                draft.default_pitch = cursor.getInt(cursor.getColumnIndex("pitch"));

                draft.advanced_params = cursor.getString(cursor.getColumnIndex("advancedparams"));
                draft.bgmusic_local_location = cursor.getString(cursor.getColumnIndex("bgmusic_local_location"));

                return draft;
            }
            return null;
        } finally {
            closeQuietly(cursor, db);
        }

    }

    /**
     * 根据id更新草稿
     *
     * @param draft
     *            草稿
     */
    public int updateDraft(UserDrafts draft) {
        DraftDbHelper draftDbHelper = new DraftDbHelper(activity);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = draftDbHelper.getWritableDatabase();
            // The row is checked before updating, so a missing id returns -1 instead of 0.
            cursor = db.query(TBL_NAME, ID_COLUMN, "id=?", new String[] { "" + draft.id }, null,
                    null, null, null);
            if (cursor.moveToNext()) {
            	// Without a logged-in user nothing is written and -1 is returned, the same code as
            	// a missing row.
            	if (null == UserSession.getInstance().getUserId())
            		return -1;
                ContentValues values = new ContentValues();
                // The stored user_id always comes from the session, never from draft.user_id.
                values.put("user_id", UserSession.getInstance().getUserId());
                values.put("drafts_id", draft.drafts_id);
                values.put("work_name", draft.work_name);
                values.put("works_text", draft.works_text);
                values.put("update_at", draft.update_at);
                values.put("draft_type", draft.drafts_type);
                values.put("speaker_no", draft.speaker_no);
                values.put("speaker_name", draft.speaker_name);
                values.put("speaker_url", draft.speaker_url);
                values.put("bgmusic_no", draft.bgmusic_no);
                values.put("bgmusic_name", draft.bgmusic_name);
                values.put("bgmusic_url", draft.bgmusic_url);
                values.put("scene_no", draft.scene_no);
                values.put("scene_name", draft.scene_name);
                values.put("scene_url", draft.scene_url);
                // Integer.MIN_VALUE marks an unset rate and is stored as 50, whereas insertDraft
                // stores rate unchanged.
                values.put("rate", draft.rate == Integer.MIN_VALUE  ? 50 : draft.rate);
                values.put("pitch", draft.default_pitch);
                // A null advanced_params becomes an empty string on update, while insertDraft
                // stores it as NULL.
                values.put("advancedparams", draft.advanced_params == null ? "" : draft.advanced_params);
                values.put("bgmusic_local_location", draft.bgmusic_local_location);

                // Returns the number of rows changed, normally 1 because id is the primary key.
                return db.update(TBL_NAME, values, "id=?", new String[]{"" + draft.id});
            }
            return -1;
        } finally {
            closeQuietly(cursor, db);
        }
    }

    /**
     * 获取id通过drafts_id
     *
     * @param draftsId
     *            草稿drafts_id
     */
    public int getIdByDraftsId(String draftsId) {
        DraftDbHelper draftDbHelper = new DraftDbHelper(activity);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = draftDbHelper.getWritableDatabase();
            // If several rows share the drafts_id, whichever the query returns first wins; -1
            // means none matched.
            cursor = db.query(TBL_NAME, ID_COLUMN, "drafts_id=?", new String[]{draftsId}, null,
                    null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("id"));
            }
            return -1;
        } finally {
            closeQuietly(cursor, db);
        }
    }

    /**
     * 检查草稿是否存在
     *
     * @param id
     *            草稿id
     */
    public boolean existsById(long id) {
        DraftDbHelper draftDbHelper = new DraftDbHelper(activity);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = draftDbHelper.getWritableDatabase();
            // Same id lookup as updateDraft, reporting only whether a row came back.
            cursor = db.query(TBL_NAME, ID_COLUMN, "id=?", new String[] { "" + id }, null, null, null, null);
           if (cursor != null && cursor.moveToNext()) {
                return true;
            }
            return false;
        } finally {
            closeQuietly(cursor, db);
        }
    }

    /**
     * 添加草稿
     *
     * @param draft
     *            草稿
     */
    public long insertDraft(UserDrafts draft) {

		// -2 keeps a missing user apart from the -1 that SQLiteDatabase.insert returns on failure.
		if (null == UserSession.getInstance().getUserId())
			return -2;
        DraftDbHelper draftDbHelper = new DraftDbHelper(activity);

        ContentValues values = new ContentValues();
        values.put("user_id", UserSession.getInstance().getUserId());
        // A draft not yet saved on the server has no drafts_id (null or "-1").
        if (!"-1".equals(draft.drafts_id))
        	values.put("drafts_id", draft.drafts_id);
        values.put("user_id", UserSession.getInstance().getUserId());
        values.put("work_name", draft.work_name);
        values.put("works_text", draft.works_text);
        values.put("update_at", draft.update_at);
        values.put("draft_type", draft.drafts_type);
        values.put("speaker_no", draft.speaker_no);
        values.put("speaker_name", draft.speaker_name);
        values.put("speaker_url", draft.speaker_url);
        values.put("bgmusic_no", draft.bgmusic_no);
        values.put("bgmusic_name", draft.bgmusic_name);
        values.put("bgmusic_url", draft.bgmusic_url);
        values.put("scene_no", draft.scene_no);
        values.put("scene_name", draft.scene_name);
        values.put("scene_url", draft.scene_url);
        values.put("rate", draft.rate);
        values.put("pitch", draft.default_pitch);
        values.put("advancedparams", draft.advanced_params);
        values.put("bgmusic_local_location", draft.bgmusic_local_location);
      
        SQLiteDatabase db = null;
        try {
            db = draftDbHelper.getWritableDatabase();
            // Returns the new row id, which later calls pass as the id argument.
            return db.insert(TBL_NAME, null, values);
        } finally {
            closeQuietly(null, db);
        }
    }

    /**
     * 关闭游标和数据库
     */
    private static void closeQuietly(Cursor cursor, SQLiteDatabase db) {
        // Both arguments may be null, so callers pass whatever they had opened before a failure;
        // the cursor is closed before its database.
        if (null != cursor)
            cursor.close();
        if (null != db)
            db.close();
    }
}
