/*
 * Stand-in for the Cocos2d-x local storage (org.cocos2dx.lib.Cocos2dxLocalStorage), the game's key-value store:
 * a SQLite file (jsb.sqlite) with one table (data) of key and value, as JS's localStorage writes it.
 */
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Cocos2dxLocalStorage {
    private static Context sContext = null;
    private static String sTableName = "data";
    private static SQLiteDatabase sDatabase = null;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static boolean init(String dbName, String tableName) {
        if (sContext == null) {
            return false;
        }
        sTableName = tableName;
        final String table = tableName;
        sDatabase = new SQLiteOpenHelper(sContext, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                // The table is made on every open, not only when the file is first created as in
                // Cocos2d-x, so an existing jsb.sqlite without the table still gets it here.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (key TEXT PRIMARY KEY, value TEXT)");
            }
        }.getWritableDatabase();
        return true;
    }

    public static void setItem(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        sDatabase.insertWithOnConflict(sTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getItem(String key) {
        Cursor cursor = sDatabase.query(sTableName, new String[]{"value"}, "key=?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
