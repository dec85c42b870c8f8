/*
 * Opens mydraft.db at schema version 2 and creates the single draft table whose column names
 * DraftDao reads and writes as strings.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DraftDbHelper extends SQLiteOpenHelper
{
    private static final String TBL_NAME = "draft";
    private static final String DB_NAME = "mydraft.db";
    private static final int DB_VERSION = 2;
    
    /**
     * Package-private, so only classes in this package can open the database.
     */
    DraftDbHelper(Context context)        
    {    
        super(context, DB_NAME, null, DB_VERSION); 
    }

    @Override    
    public void onCreate(SQLiteDatabase db)        
    {    
        // id is AUTOINCREMENT, so SQLite never hands out the id of a deleted draft again.
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" + 
        		"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		"drafts_id TEXT, " +
        		"user_id TEXT, " +
        		"work_name TEXT, " +
        		"works_text TEXT, " +
        		"update_at INTEGER, " + 
        		"draft_type INTEGER, " +
        		"speaker_no INTEGER, " +
        		"speaker_name TEXT, " +
        		"speaker_url TEXT, " + 
        		"bgmusic_no INTEGER, " +
        		"bgmusic_name TEXT, " +
        		"bgmusic_url TEXT, " +
        		"scene_no INTEGER, " +
        		"scene_name TEXT, " +
        		"scene_url TEXT, " +
        		"rate INTEGER, " +
        		"pitch INTEGER, " +
        		"advancedparams TEXT, " +
        		"bgmusic_local_location TEXT" +
        		");");    
    }

    @Override    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)        
    {       
        // A version increase drops the table before recreating it, so every stored draft is lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME);     
        onCreate(db);    
    }
}
