/*
 * Reads and writes the single row of the token table. Each call opens its own DbHelper and closes
 * it in a finally block, so no connection outlives a call. save replaces the row inside one
 * transaction.
 */
package com.bridalio.www.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lanritra.unity.db.TokenDb;

/**
 * Keeps the one API token across restarts.
 */
public class TokenDao {

    private final Context context;

    public TokenDao(Context context) {
        this.context = context;
    }

    /**
     * The saved token, or null when none was saved.
     */
    public TokenDb getToken() {
        DbHelper helper = new DbHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The limit "1" reads only the first row; save keeps at most one row anyway.
            Cursor cursor = db.query(DbHelper.TABLE_TOKEN, new String[]{"token"},
                    null, null, null, null, null, "1");
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                TokenDb token = new TokenDb();
                token.setToken(cursor.getString(0));
                return token;
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Replaces the saved token.
     */
    public void save(TokenDb token) {
        DbHelper helper = new DbHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Delete and insert share a transaction. If the insert throws, endTransaction runs
            // without setTransactionSuccessful, and the old token stays.
            db.beginTransaction();
            try {
                db.delete(DbHelper.TABLE_TOKEN, null, null);
                ContentValues values = new ContentValues();
                // A null token string is stored as SQL NULL and read back as null.
                values.put("token", token.getToken());
                db.insert(DbHelper.TABLE_TOKEN, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            helper.close();
        }
    }
}
