/*
 * Stores heart-rate history in one SQLite table with an auto-increment id, a bpm text column and a
 * description text column. open() must be called before any other method, since it creates the
 * helper and the writable database that every query, insert and delete uses, and close() closes
 * that helper. getHistoryData reads all rows in query order and reverses them, so the last row
 * returned comes first.
 */
package heart.beat.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryDatabase {


	public static final String KEY_ROWID = "_id";
	public static final String KEY_BPM = "bpm";
	public static final String KEY_DESC = "description";

	public static final String DATABASE_NAME = "new_database";
	public static final String DATABASE_TABLE = "history_lists";
	public static final int DATABASE_VERSION = 1;

	DbHelper ourHelper;
	Context ourContext;
	SQLiteDatabase ourDatabase;
	
	Time today;

	public HistoryDatabase(Context c) {
		ourContext = c;
	}

	class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT , " + KEY_BPM
					+ " TEXT NOT NULL, " + KEY_DESC + " TEXT NOT NULL );");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table and recreates it, discarding every stored row.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public void close() {
		ourHelper.close();

	}
	
	public void deleteAll() {
		// A null where clause deletes every row.
		ourDatabase.delete(DATABASE_TABLE, null, null);
	}
	
	public SQLiteDatabase getDatabase() {
		return ourDatabase;
	}

	public Cursor getDatabaseCursor() {

		String[] columns = new String[] { KEY_ROWID, KEY_BPM, KEY_DESC };
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, null, null, null,
				null, null);

		return c;
	}
	
	public ArrayList<String> getHistoryData () {
		
		ArrayList<String> history = new ArrayList<String>();
		
		
		Cursor c = getDatabaseCursor();
		String bpm,desc;

		c.moveToFirst();
		while (!c.isAfterLast()) {
			

			// 0 is the ID
			// 1 is the bpm
			// 2 is the description

			bpm = c.getString(c.getColumnIndex(KEY_BPM));
			desc = c.getString(c.getColumnIndex(KEY_DESC));
			
			// Each entry joins bpm and description with a newline, e.g. "72\nNormal".
			history.add(bpm+ "\n" + desc);

			c.moveToNext();

		}
		c.close();
		Collections.reverse(history);
		
		return history;
	}

	public int getRowCount() {
		String[] columns = new String[] { KEY_ROWID, KEY_BPM, KEY_DESC };
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, null, null, null,
				null, null);
		
		// Runs a full query over all three columns only to count the rows, then closes the cursor.
		int count = c.getCount();
		c.close();
		return count;
	}

	public void newEntry(String bpm, String desc) {
		
		ContentValues cv = new ContentValues();
		cv.put(KEY_BPM, bpm);
		cv.put(KEY_DESC, desc);
		// Both values are stored as text, matching the NOT NULL TEXT columns; the row id that
		// insert returns is not used.
		ourDatabase.insert(DATABASE_TABLE, null, cv);


		
		
	}

	public HistoryDatabase open() {
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;

	}

}
