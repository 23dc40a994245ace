/*
 * Creates the token and user tables with TEXT columns and no key. Keeping one row in each is left
 * to the DAOs, which delete before they insert.
 */
package com.bridalio.www.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one small database: the saved API token and the signed-in user, one row each.
 */
class DbHelper extends SQLiteOpenHelper {

    private static final String NAME = "takeout.db";
    private static final int VERSION = 1;

    static final String TABLE_TOKEN = "token";
    static final String TABLE_USER = "user";

    DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE token (token TEXT)");
        db.execSQL("CREATE TABLE user (id TEXT, name TEXT, phone TEXT, money TEXT, scores TEXT,"
                + " role_id TEXT, role_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them, so the saved token and user are
        // lost.
        db.execSQL("DROP TABLE IF EXISTS token");
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);
    }
}
