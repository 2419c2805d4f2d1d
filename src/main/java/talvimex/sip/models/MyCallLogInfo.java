/*
 * Holds one call record and writes it to the app's own call-log table through DBAdapter and, on
 * request, to the Android system call log as well. Before each write, the contacts provider is
 * searched for the record's number and cached_name is overwritten with a matching display name.
 * The fields are filled by a constructor or the setters, and insertCallLog is then called; the
 * context given at construction supplies the content resolver for the contact lookup and the
 * system insert, and is also handed to DBAdapter.
 */
package talvimex.sip.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import talvimex.sip.db.DBAdapter;

public class MyCallLogInfo {

	/**
	 * Read and set only through get_id and set_id; neither insert path writes it, and the default
	 * constructor leaves it at 0.
	 */
	private long 
		_id; 				//主健

	private String 
		cached_name, 		//姓名
		cached_number_label, //电话标号
		number;				//号码

	private int
		cached_number_type,	//电话类型
		type,				//通话类型			
		calls_new; 			//新记录标记

	private long 
		date;  				//时间

	private int 
		duration;			//通话时长

	/**
	 * Supplies the content resolver for the contact lookup and the system insert, and is handed to
	 * DBAdapter; it must not be null.
	 */
	private Context context;

	/**
	 * Defaults describe an outgoing call stamped with the current time in milliseconds, with empty
	 * name, label and number, zero duration and not marked new.
	 */
	public MyCallLogInfo(Context context) {
		this.context = context;
		cached_name = "";
		cached_number_label = "";
		cached_number_type = 0;
		date = System.currentTimeMillis();
		duration = 0;
		calls_new = 0;
		number = "";
		type = CallLog.Calls.OUTGOING_TYPE;
	}

	/**
	 * Stores the arguments as given with no checks; a null number makes both insert paths throw at
	 * number.length().
	 */
	public MyCallLogInfo(Context context, String cached_name,
			String cached_number_label, final int cached_number_type,
			long date, int duration, int calls_new, String number, int type) {
		this.context = context;
		this.cached_name = cached_name;
		this.cached_number_label = cached_number_label;
		this.cached_number_type = cached_number_type;
		this.date = date;
		this.duration = duration;
		this.calls_new = calls_new;
		this.number = number;
		this.type = type;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getCached_name() {
		return cached_name;
	}

	public void setCached_name(String cached_name) {
		this.cached_name = cached_name;
	}

	public String getCached_number_label() {
		return cached_number_label;
	}

	public void setCached_number_label(String cached_number_label) {
		this.cached_number_label = cached_number_label;
	}

	public int getCached_number_type() {
		return cached_number_type;
	}

	public void setCached_number_type(int cached_number_type) {
		this.cached_number_type = cached_number_type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getCalls_new() {
		return calls_new;
	}

	public void setCalls_new(int calls_new) {
		this.calls_new = calls_new;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	// 插入一条通话记录
	public void insertCallLog(boolean bSystemCallLog) {
		// 先插入自己定义的通话记录
		insertMyCallLog();
		// 是否插入系统通话记录
		if (bSystemCallLog) {
			// Runs after the app's own row is written, so if the system insert throws, the app's
			// table already holds the record.
			insertSystemCallLog();
		}
	}

	private void insertMyCallLog() {
		Cursor pCur = null;

		// 取得号码姓名
		if (number.length() >= 7) {
			// Numbers of 7 or more characters match any stored contact number ending with them,
			// because the pattern is "%" + number; for example "1234567" also matches
			// "+861234567". Shorter numbers must match a stored number exactly.
			pCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
					new String[] { "%" + number }, null);
		} else {
			pCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
					new String[] { number }, null);
		}

		// With several matching contacts the last row's name wins; with none, cached_name keeps
		// the value it already had, an empty string after the default constructor.
		while (pCur.moveToNext()) {
			cached_name = pCur.getString(pCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		}
		pCur.close();

		// A fresh adapter is opened and closed around this single insert; the keys put here are
		// the same ones insertSystemCallLog uses.
		DBAdapter db = new DBAdapter(context);
		ContentValues value = new ContentValues();
		db.open();
		value.put("name", cached_name);
		value.put("numberlabel", cached_number_label);
		value.put("numbertype", cached_number_type);
		value.put("date", date);
		value.put("duration", duration);
		value.put("new", calls_new);
		value.put("number", number);
		value.put("type", type);
		db.insertCallLog(value);
		db.close();
	}

	/**
	 * Repeats the same contact lookup as insertMyCallLog, so when reached through insertCallLog
	 * the name is looked up twice.
	 */
	private void insertSystemCallLog() {
		Cursor pCur = null;

		// 取得号码姓名
		if (number.length() >= 7) {
			pCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
					new String[] { "%" + number }, null);
		} else {
			pCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
					new String[] { number }, null);
		}

		while (pCur.moveToNext()) {
			cached_name = pCur.getString(pCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		}

		pCur.close();

		ContentValues value = new ContentValues();
		value.put("name", cached_name);
		value.put("numberlabel", cached_number_label);
		value.put("numbertype", cached_number_type);
		value.put("date", date);
		value.put("duration", duration);
		value.put("new", calls_new);
		value.put("number", number);
		value.put("type", type);
		// The keys match the CallLog.Calls column names, so the platform stores date in
		// milliseconds and duration as given; this insert needs the app to hold call-log write
		// permission.
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, value);
	}

}
