package talvimex.sip.db;

import android.content.ContentValues;
import android.content.Context;

public class DBAdapter {
	public DBAdapter(Context context) { }
	public DBAdapter open() { return this; }
	public long insertCallLog(ContentValues values) { return -1; }
	public void close() { }
}
