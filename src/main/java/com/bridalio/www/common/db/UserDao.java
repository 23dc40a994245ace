/*
 * Stores at most one UserDb in the user table. getUser reads the first row into a new object.
 * saveOrUpdate deletes every row and inserts the given user in one transaction, and clear deletes
 * every row. Each call opens and closes its own DbHelper, so no connection is held between calls.
 */
package com.bridalio.www.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lanritra.unity.db.UserDb;

/**
 * Keeps the signed-in user across restarts. At most one user is stored.
 */
public class UserDao {

    /**
     * Order matters here. getUser reads these columns by index 0 to 6, so a column added here also
     * needs its matching cursor index there.
     */
    private static final String[] COLUMNS =
            {"id", "name", "phone", "money", "scores", "role_id", "role_type"};

    private final Context context;

    public UserDao(Context context) {
        this.context = context;
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public UserDb getUser() {
        DbHelper helper = new DbHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The limit "1" means only one row is read, even if more were present.
            Cursor cursor = db.query(DbHelper.TABLE_USER, COLUMNS, null, null, null, null, null, "1");
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                UserDb user = new UserDb();
                user.id = cursor.getString(0);
                user.name = cursor.getString(1);
                user.phone = cursor.getString(2);
                user.money = cursor.getString(3);
                user.scores = cursor.getString(4);
                user.role_id = cursor.getString(5);
                user.role_type = cursor.getString(6);
                return user;
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Stores the user in place of whoever was stored before.
     */
    public void saveOrUpdate(UserDb user) {
        DbHelper helper = new DbHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The transaction makes a failed insert roll back the delete, so the previous user
            // stays stored.
            db.beginTransaction();
            try {
                db.delete(DbHelper.TABLE_USER, null, null);
                ContentValues values = new ContentValues();
                // Null fields are stored as NULL and come back from getUser as null.
                values.put("id", user.id);
                values.put("name", user.name);
                values.put("phone", user.phone);
                values.put("money", user.money);
                values.put("scores", user.scores);
                values.put("role_id", user.role_id);
                values.put("role_type", user.role_type);
                db.insert(DbHelper.TABLE_USER, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            helper.close();
        }
    }

    public void clear() {
        DbHelper helper = new DbHelper(context);
        try {
            // A single delete needs no transaction, and an empty table is left as it is.
            helper.getWritableDatabase().delete(DbHelper.TABLE_USER, null, null);
        } finally {
            helper.close();
        }
    }
}
