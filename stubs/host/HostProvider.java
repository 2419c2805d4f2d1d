package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/**
 * Host stand-in: Android's contacts provider (authority com.android.contacts) and call-log provider
 * (authority call_log), which a device has and Robolectric lacks. One in-memory SQLite database a
 * provider, so every app run starts with no contacts and no calls. It runs the app's own projections,
 * selections and sort orders against tables and views named with the platform's column names:
 * raw_contacts and data (written the way a device's contacts are: a raw contact, then its name and
 * phone rows), contacts (one contact a raw contact), data/phones, and calls (newest first unless the
 * query sorts). Inserts, deletes and updates go to raw_contacts, data and calls (deleting a raw
 * contact drops its data rows); contacts and data/phones are read only. One instance serves both
 * authorities; AppHost.prepare() registers a fresh one for every app run.
 */
public class HostProvider extends ContentProvider {

	public static final String CONTACTS = "com.android.contacts";
	public static final String CALL_LOG = "call_log";

	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";

	private SQLiteOpenHelper helper;

	/** Registers a fresh provider (empty database) for both authorities. */
	public static HostProvider register() {
		ProviderInfo info = new ProviderInfo();
		info.authority = CONTACTS + ";" + CALL_LOG;
		info.exported = true;
		return Robolectric.buildContentProvider(HostProvider.class).create(info).get();
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder data = new StringBuilder();
				for (int i = 1; i <= 15; i++) {
					data.append(", data").append(i).append(" TEXT");
				}
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL" + data + ")");
				// One contact per raw contact, unlike Android's contacts provider, which can join
				// several raw contacts of one person into a single contact.
				db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
						+ " COALESCE((SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + NAME + "'),"
						+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "')) AS display_name,"
						+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "') AS has_phone_number"
						+ " FROM raw_contacts r WHERE r.deleted = 0");
				db.execSQL("CREATE VIEW view_data AS SELECT d.*, c._id AS contact_id, c.display_name AS display_name"
						+ " FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
				db.execSQL("CREATE VIEW phones AS SELECT * FROM view_data WHERE mimetype = '" + PHONE + "'");
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
						+ " date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT,"
						+ " numbertype INTEGER, numberlabel TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table or view a uri reads, and the row id it names, if any. */
	private static String[] target(Uri uri, boolean write) {
		String path = uri.getAuthority() + "/" + TextUtils.join("/", uri.getPathSegments());
		String id = null;
		String last = uri.getLastPathSegment();
		if (last != null && TextUtils.isDigitsOnly(last)) {
			id = last;
			path = path.substring(0, path.length() - last.length() - 1);
		}
		String table;
		switch (path) {
		case CALL_LOG + "/calls": table = "calls"; break;
		case CONTACTS + "/raw_contacts": table = "raw_contacts"; break;
		case CONTACTS + "/data": table = write ? "data" : "view_data"; break;
		case CONTACTS + "/data/phones": table = write ? null : "phones"; break;
		case CONTACTS + "/contacts": table = write ? null : "contacts"; break;
		default: table = null;
		}
		if (table == null) {
			throw new UnsupportedOperationException("host stand-in does not serve " + uri);
		}
		return new String[] { table, id };
	}

	private static String where(String id, String selection) {
		if (id == null) {
			return selection;
		}
		return (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "_id = ?";
	}

	private static String[] args(String id, String[] selectionArgs) {
		if (id == null) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		for (int i = 0; i < n; i++) {
			all[i] = selectionArgs[i];
		}
		all[n] = id;
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri, false);
		if (sortOrder == null && t[0].equals("calls")) {
			sortOrder = "date DESC";
		}
		Cursor c = helper.getReadableDatabase().query(t[0], projection, where(t[1], selection), args(t[1], selectionArgs),
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] t = target(uri, true);
		long id = helper.getWritableDatabase().insertOrThrow(t[0], "_id", values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] t = target(uri, true);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = where(t[1], selection);
		String[] args = args(t[1], selectionArgs);
		if (t[0].equals("raw_contacts")) {
			// Rows are removed outright, unlike Android's contacts provider, which marks a raw
			// contact deleted and keeps it until its sync adapter removes it when an ordinary app
			// deletes it.
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
					+ (where == null ? "" : " WHERE " + where) + ")", args);
		}
		int n = db.delete(t[0], where, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] t = target(uri, true);
		int n = helper.getWritableDatabase().update(t[0], values, where(t[1], selection), args(t[1], selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri, unlike Android's contacts and call-log providers, which answer MIME
		// types such as vnd.android.cursor.dir/contact or vnd.android.cursor.dir/calls.
		return null;
	}
}
