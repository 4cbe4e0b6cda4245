/*
 * SQLite store in PSShareData.db holding one shared record of all-games text, daily-quest text and
 * a last-update number. Writers always use id 11, so the table normally holds one row:
 * insertSharedData inserts it when the table is empty and updates it otherwise, while
 * updateSharedData only updates. The schema is version 1, and any upgrade drops the table and
 * recreates it empty. getData returns a raw Cursor that the caller must close.
 */
package in.mellavo.common;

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
	public static final String COLUMN_DAILY_QUEST_DATA = "dqData";
	public static final String COLUMN_LAST_UPDATE = "lastUpdate";
	private HashMap hp;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME , null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id has no key or uniqueness constraint. The single row is kept only by the row-count
		// check in insertSharedData.
		db.execSQL(
				"create table sharedData " +
				"(id int, allGamesData text,dqData text,lastUpdate int8)"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discards all stored data instead of migrating it.
		db.execSQL("DROP TABLE IF EXISTS sharedData");
		onCreate(db);
	}

	public boolean insertSharedData(String argAllGamesData, String argDailyQustData, long argLastUpdate)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_ID, 11);
		contentValues.put(COLUMN_ALL_GAMES_DATA, argAllGamesData);
		contentValues.put(COLUMN_DAILY_QUEST_DATA, argDailyQustData);
		contentValues.put(COLUMN_LAST_UPDATE, argLastUpdate);

		// Counts every row, not only rows with id 11. So if a row with another id exists, the
		// update targets id 11 and changes nothing.
		if(numberOfRows() == 0) {
			db.insert(SHARED_DATA_TABLE_NAME, null, contentValues);
		}else{
			db.update(SHARED_DATA_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(11) } );
		}
		// The insert and update results are not checked, so true comes back even when nothing was
		// written.
		return true;
	}
	
	public Cursor getData(int id){
		SQLiteDatabase db = this.getReadableDatabase();
		// id is an int, so only digits are concatenated into the SQL; passing 11 selects the
		// shared row.
		Cursor res =  db.rawQuery( "select * from sharedData where id="+Integer.toString(id), null );
		return res;
	}
	
	public int numberOfRows(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts all rows in sharedData regardless of id.
		int numRows = (int) DatabaseUtils.queryNumEntries(db, SHARED_DATA_TABLE_NAME);
		return numRows;
	}
	
	/**
	 * Only updates row 11. On an empty table nothing is written, yet true is still returned. Use
	 * insertSharedData to create the row.
	 */
	public boolean updateSharedData (String argAllGamesData, String argDailyQustData, long argLastUpdate)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_ID, 11);
		contentValues.put(COLUMN_ALL_GAMES_DATA, argAllGamesData);
		contentValues.put(COLUMN_DAILY_QUEST_DATA, argDailyQustData);
		contentValues.put(COLUMN_LAST_UPDATE, argLastUpdate);
		db.update(SHARED_DATA_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(11) } );
		return true;
	}

	public Integer deleteSharedData (Integer id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the number of rows removed, or 0 when no row has that id. A null id throws when
		// it is unboxed for Integer.toString.
		int rowsDeleted=db.delete(SHARED_DATA_TABLE_NAME, 
				"id = ? ", 
				new String[] { Integer.toString(id) });
		return rowsDeleted;
	}
}
