/*
 * SQLite store for cross-game shared data in PSShareData.db, table sharedData with the columns id,
 * allGamesData, lastUpdate and crossGameProgress. Writers always use id 11: insertSharedData
 * inserts when the table is empty and otherwise updates row 11, so the table holds one row. The
 * schema is version 2.
 */
package in.mellavo.tripcross.pspn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PSShareData.db";
    public static final String SHARED_DATA_TABLE_NAME = "sharedData";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String COLUMN_LAST_UPDATE = "lastUpdate";
    public static final String COLUMN_CROSS_GAME_PROGRESS = "crossGameProgress";

    private HashMap hp;

    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME , null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table sharedData " +
                        "(id int, allGamesData text, lastUpdate int8, crossGameProgress text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it, so all stored shared data is lost.
        db.execSQL("DROP TABLE IF EXISTS sharedData");
        onCreate(db);
    }

    public boolean insertSharedData  (String allGamesData, long lastUpdate, String crossGameProgress)
    {
        Log.i("TripCross", "this is sql insert");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 11);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("crossGameProgress", crossGameProgress);
        // Counts all rows, not just id 11; if the table has rows but none with id 11, the update
        // changes nothing.
        if(numberOfRows() == 0)
        {
            db.insert("sharedData", null, contentValues);
        }
        else
        {
            db.update("sharedData", contentValues, "id = ? ", new String[]{Integer.toString(11)});
        }
        return true;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from sharedData where id="+Integer.toString(id), null );
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, SHARED_DATA_TABLE_NAME);
        return numRows;
    }

    /**
     * Updates only; when the table is empty, no row is created.
     */
    public boolean updateSharedData(String allGamesData, long lastUpdate, String crossGameProgress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 11);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("crossGameProgress", crossGameProgress);
        db.update("sharedData", contentValues, "id = ? ", new String[]{Integer.toString(11)});
        return true;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has that id.
     */
    public Integer deleteSharedData (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("sharedData",
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

}
