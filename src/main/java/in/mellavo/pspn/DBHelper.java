/*
 * Keeps one row of cross-game shared data (all-games data, a last-update time and cross-game
 * progress) in a SQLite table managed through SQLiteOpenHelper. insertSharedData inserts that row
 * while the table is empty and otherwise updates the row whose id equals the size of
 * XPromoConstants.PSGamesPackageIds. getData reads rows by id, numberOfRows counts them and
 * deleteSharedData removes them. Raising the schema version drops and recreates the table, so
 * stored data is lost.
 */
package in.mellavo.pspn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PSShareData.db";
    public static final String SHARED_DATA_TABLE_NAME = "sharedData";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String COLUMN_LAST_UPDATE = "lastUpdate";
    public static final String COLUMN_CROSS_GAME_PROGRESS = "crossGameProgress";
    private HashMap valueMap;

    public DBHelper(Context context)
    {
        // Schema version 2. Opening a database created with an older version runs onUpgrade, which
        // deletes every stored row.
        super(context, DATABASE_NAME , null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id has no primary key or unique constraint, so the table itself allows two rows with the
        // same id. insertSharedData avoids this by inserting only into an empty table.
        db.execSQL(
                "create table " + SHARED_DATA_TABLE_NAME + " (" + COLUMN_ID + " int, " + COLUMN_ALL_GAMES_DATA + " text, " + COLUMN_LAST_UPDATE + " int8, " + COLUMN_CROSS_GAME_PROGRESS + " text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, so an upgrade starts from an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + SHARED_DATA_TABLE_NAME);
        onCreate(db);
    }

    public boolean insertSharedData (String allGamesData, long lastUpdate, String crossGameProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The single shared row always uses id 11
        contentValues.put("id", XPromoConstants.PSGamesPackageIds.length);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("crossGameProgress", crossGameProgress);

        // An empty table gets an insert. Otherwise the update changes only a row whose id is 11,
        // so a row stored under any other id is left as it is.
        if(numberOfRows() == 0) {
            db.insert(SHARED_DATA_TABLE_NAME, null, contentValues);
        }
        else
        {
            db.update(SHARED_DATA_TABLE_NAME, contentValues, COLUMN_ID + " = ? ", new String[]{Integer.toString(XPromoConstants.PSGamesPackageIds.length)});
        }
        // Returns true whatever insert or update reports, including a failed insert returning -1.
        return true;
    }

    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor starts before its first row and stays open until the caller closes it.
        Cursor res =  db.rawQuery( "select * from " + SHARED_DATA_TABLE_NAME + " where id="+Integer.toString(id), null );
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, SHARED_DATA_TABLE_NAME);
        return numRows;
    }

    public boolean updateSharedData (String allGamesData, long lastUpdate, String crossGameProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The single shared row always uses id 11
        contentValues.put("id", XPromoConstants.PSGamesPackageIds.length);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("crossGameProgress", crossGameProgress);

        // Writes nothing when no row has this id yet. Only insertSharedData creates the row, and only
        // on an empty table.
        db.update(SHARED_DATA_TABLE_NAME, contentValues, COLUMN_ID + " = ? ", new String[] { Integer.toString(XPromoConstants.PSGamesPackageIds.length) } );
        return true;
    }

    public Integer deleteSharedData (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when no row has that id.
        return db.delete(SHARED_DATA_TABLE_NAME,
                COLUMN_ID + " = ? ",
                new String[] { Integer.toString(id) });
    }
}
