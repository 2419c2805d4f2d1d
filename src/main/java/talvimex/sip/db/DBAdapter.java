/*
 * Keeps the app's own call records in one local SQLite table. A caller constructs DBAdapter, calls
 * open before insertCallLog, and calls close when done; DatabaseHelper creates the table the first
 * time the database is opened.
 */
package talvimex.sip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：保存本软件自己的通话记录，列与系统通话记录同名
 * 
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "talvimex.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CALLLOG = "calllog";
	private static final String CREATE_TABLE_CALLLOG = "CREATE TABLE " + TABLE_CALLLOG + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numberlabel TEXT, numbertype INTEGER, "
			+ "date INTEGER, duration INTEGER, new INTEGER, number TEXT, type INTEGER)";

	private final DatabaseHelper dbHelper;
	/**
	 * Null until open is called, so insertCallLog before open throws a NullPointerException.
	 */
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_CALLLOG);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, so stored call records
			// are lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
			onCreate(db);
		}
	}

	public DBAdapter(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public DBAdapter open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 插入一条通话记录
	 * @param values
	 * @return 新记录的_id，失败为-1
	 */
	public long insertCallLog(ContentValues values) {
		// Keys in values must be column names from CREATE_TABLE_CALLLOG; _id is assigned by
		// AUTOINCREMENT.
		return db.insert(TABLE_CALLLOG, null, values);
	}

	public void close() {
		dbHelper.close();
	}
}
