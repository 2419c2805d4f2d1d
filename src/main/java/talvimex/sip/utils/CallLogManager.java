/*
 * Reads and deletes entries of the Android system call log through the ContentResolver, and turns
 * a call-log cursor into rows for a SimpleAdapter. The three query methods share one seven-column
 * projection, and the list builders read the call type by its position, index 5, in that
 * projection. createSimpleAdapter chooses between createListSort, which merges repeats of a number
 * into one row carrying a count, and createList, which keeps every entry; both build the type
 * icon, relative date and duration text. Numbers starting with "-" are hidden by the two
 * fixed-filter queries and are the only rows deletePrivateCallLog removes.
 */
package talvimex.sip.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.kuliao.R;
import talvimex.sip.contacts.ContactsWrapper;

/**
 * 通话记录管理
 * 
 */
public class CallLogManager {

	/**
	 * Every query and delete in this class targets this system call-log URI.
	 */
	private static final Uri CALLLOG_URL = CallLog.Calls.CONTENT_URI;
	
	/**
	 * 获取所有通话记录Cursor
	 * 
	 * @param context
	 * @return
	 */
	public static Cursor getAllCallLog(Context context) {
		// Column order matters: _ID 0, CACHED_NAME 1, CACHED_NUMBER_TYPE 2, DATE 3, NUMBER 4, TYPE
		// 5, DURATION 6, and TYPE is read at index 5 later on. The returned cursor is not closed
		// here; the caller owns it.
		String[] logs_projection = new String[] {
				CallLog.Calls._ID, 
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_TYPE, 
				CallLog.Calls.DATE,
				CallLog.Calls.NUMBER, 
				CallLog.Calls.TYPE,
				CallLog.Calls.DURATION
		};
		// LIKE '-%' matches numbers whose first character is "-", so those rows are left out.
		String selection = CallLog.Calls.NUMBER + " NOT LIKE '-%'";
		return context.getContentResolver().query(CALLLOG_URL, logs_projection, selection, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	/**
	 * 
	 * @param context
	 * @param type (值取值范围)：1 INCOMING_TYPE、2 OUTGOING_TYPE、3 MISSED_TYPE 4 VOICEMAIL_TYPE
	 * @return
	 */
	public static Cursor getCallLog(Context context, int type) {
		String[] logs_projection = new String[] {
				CallLog.Calls._ID, 
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_TYPE, 
				CallLog.Calls.DATE,
				CallLog.Calls.NUMBER, 
				CallLog.Calls.TYPE,
				CallLog.Calls.DURATION };
		// type is an int, so only digits enter the SQL; for type 3 the filter reads "number NOT
		// LIKE '-%' AND type=3".
		String selection = CallLog.Calls.NUMBER + " NOT LIKE '-%' AND " + CallLog.Calls.TYPE + "=" + type ;
		return context.getContentResolver().query(CALLLOG_URL, logs_projection, selection, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	/**
	 * The caller's selection is used as given, with no "-" filter added, unlike the other two
	 * queries.
	 */
	public static Cursor getCallLog(Context context, String selection) {
		String[] logs_projection = new String[] {
				CallLog.Calls._ID, 
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_TYPE, 
				CallLog.Calls.DATE,
				CallLog.Calls.NUMBER, 
				CallLog.Calls.TYPE,
				CallLog.Calls.DURATION };
		
		return context.getContentResolver().query(CALLLOG_URL, logs_projection, selection, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	/**
	 * 根据where和selectionArgs删除通话记录
	 * 
	 * @param context
	 * @param where
	 * @param selectionArgs
	 */
	public static void deleteCallLog(Context context, String where, String[] selectionArgs) {
		// A null where matches every row, which clears the whole log.
		context.getContentResolver().delete(CALLLOG_URL, where,	selectionArgs);
	}
	
	/**
	 * 根据联系人ID删除通话记录
	 * 
	 * @param context
	 * @param contactId
	 */
	public static void deleteContactCallLogs(Context context, Long contactId) {
		// contactId must not be null, since toString is called on it.
		ArrayList<ContactsWrapper.Phone> phones = ContactsWrapper.getInstance().getPhoneNumbers(context, contactId.toString());
			
		String selection = "";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		for (ContactsWrapper.Phone phone : phones) {
			// With two phones the clause grows to "number = ? OR number = ? OR " and the args to
			// the two numbers, in the same order as the placeholders.
			selection +=  CallLog.Calls.NUMBER + " = ? OR ";
			selectionArgs.add(String.valueOf(phone.getNumber()));
		}
		
		// If the contact has no phones, the selection is just " 1 != 1" with no args, so nothing
		// is deleted.
		selection += " 1 != 1"; //收尾，避免末尾多出OR
	
		context.getContentResolver().delete(CALLLOG_URL, selection,	selectionArgs.toArray(new String[selectionArgs.size()]));
	}
	
	/**
	 * 删除私人记录
	 * 
	 * @param context
	 */
	public static void deletePrivateCallLog(Context context) {
		// Deletes exactly the rows whose number starts with "-", the ones the fixed-filter queries
		// hide.
		context.getContentResolver().delete(CALLLOG_URL, CallLog.Calls.NUMBER + " LIKE '-%'", null);
	}
	
	/**
	 * 删除所有通话记录
	 * 
	 * @param context
	 */
	public static void deleteAllCallLogs(Context context) {
		// Null where and args remove every call-log row.
		context.getContentResolver().delete(CALLLOG_URL, null, null);
	}
	
	/**
	 * These keys label the values in each row map and form the adapter's from-array.
	 */
	public static final String	LIST_ITEM_NAME	  ="item_name";			// 姓名
	public static final String	LIST_ITEM_NUMBER	=	"item_number";	// phone
	public static final String	LIST_ITEM_TYPE	  = "item_type";		// icon_file
	public static final String	LIST_ITEM_DATE	  = "item_date";		// date
	public static final String	LIST_ITEM_DURATION = "item_duration";	// duration
	
	/**
	 * The from and to arrays pair by position, so the name maps to call_log_name and so on;
	 * LIST_ITEM_TYPE holds a drawable resource id, which SimpleAdapter sets as the icon's image.
	 */
	public final static SimpleAdapter createSimpleAdapter(Context context, Cursor cursor, boolean isSort) {
		ArrayList<Map<String, Object>> listItem;
		if (isSort) {
			listItem = createListSort(context, cursor);
		} else {
			listItem = createList(context, cursor);
		}

		return new SimpleAdapter(context, listItem,
				R.layout.call_log_entry2, new String[] { LIST_ITEM_NAME, LIST_ITEM_NUMBER,
						LIST_ITEM_TYPE, LIST_ITEM_DATE, LIST_ITEM_DURATION }, new int[] {
						R.id.call_log_name, R.id.call_log_number,
						R.id.call_log_type_icon, R.id.call_log_date, R.id.call_log_duration});
	}
	
	/**
	 * 同一号码只保留一条记录，重复次数以"(n)"附在姓名后
	 * 
	 * @param context
	 * @param cursor
	 * @return
	 */
	private static ArrayList<Map<String, Object>> createListSort(
			Context context, Cursor cursor) {
		// numberCache keeps each number the first time it appears, so the row kept for a number is
		// the first one the cursor yields; later rows for it add only to the count.
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();		
		ArrayList<String> numberCache = new ArrayList<String>();
		if (cursor.moveToFirst()) {
		do {
			String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)).trim();  
			// A row counts as a repeat when its trimmed number, or its Remove0ToPhoneNumber form,
			// is already in the cache.
			if (numberCache.contains(number) || numberCache.contains(StringTools.Remove0ToPhoneNumber(number))) {
				// 根据号码对listItem作处理
				for (Map<String, Object> map : listItem) {
					// Both sides are compared in Remove0ToPhoneNumber form, and only the first
					// matching map is updated.
					String number2 = StringTools.Remove0ToPhoneNumber(map.get(LIST_ITEM_NUMBER).toString().trim());
					if (number2.equals(StringTools.Remove0ToPhoneNumber(number))) {
						String cache_name = map.get(LIST_ITEM_NAME).toString();
						// A name ending in "(n)" with a number inside gets that number raised:
						// "Alice(2)" becomes "Alice(3)", while a plain "Alice" becomes "Alice(2)".
						if (cache_name.indexOf("(") > -1 && cache_name.endsWith(")") && 
								cache_name.lastIndexOf("(") < cache_name.lastIndexOf(")")) {
	                    	String strCount = cache_name.substring(cache_name.lastIndexOf("(") + 1, cache_name.lastIndexOf(")"));
	                    	try {
								int i = Integer.parseInt(strCount);
								i++;
								cache_name = cache_name.substring(0, cache_name.lastIndexOf("(")) + "(" + i + ")";	
								map.put(LIST_ITEM_NAME, cache_name);
	                    	} catch (Exception e) {
								// Non-numeric text in the brackets, such as "Bob(work)", cannot be
								// parsed, so the count is appended instead: "Bob(work)(2)".
								map.put(LIST_ITEM_NAME, cache_name + "(2)");	
	                    	}               
	                	} else {
							map.put(LIST_ITEM_NAME, cache_name + "(2)");	
	                	}
						break;
					}
				}
			} else {
				numberCache.add(number);
				HashMap<String, Object> map = new HashMap<String, Object>();		
				String cache_name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				// When StringTools.isNull holds for the cached name, the number is shown as the
				// name.
				if (StringTools.isNull(cache_name)) {
					cache_name = number;
				} 
				map.put(LIST_ITEM_NAME, cache_name);
				map.put(LIST_ITEM_NUMBER, number);
				// Index 5 is TYPE only because of the projection order used by the queries above.
				int type = Integer.parseInt(cursor.getString(5));
				int drawable = type;
				String type_name = "";
				// Types other than incoming, outgoing and missed leave type_name empty, so their
				// duration text has no type prefix.
				switch (type) {
				case CallLog.Calls.INCOMING_TYPE:
					drawable = R.drawable.icon_incoming_call;
					type_name =  context.getString(R.string.text_incoming_call);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					drawable = R.drawable.icon_outgoing_call;
					type_name =  context.getString(R.string.text_outgoing_call);
					break;
				case CallLog.Calls.MISSED_TYPE:
					drawable = R.drawable.icon_missed_call;
					type_name = context.getString(R.string.text_missed_call);
					break;
				default:
					break;
				}
				
				map.put(LIST_ITEM_TYPE, drawable);
				// Dates are shown relative to now, in words from DateUtils.
				map.put(LIST_ITEM_DATE,	DateUtils.getRelativeTimeSpanString(context,cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)),false));
				
				long seconds = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)); //注意，缺省单位为秒
				
				String durationString = "";
				// Example: 3725 seconds takes the hour branch with 1, 2 and 5; exactly 3600 falls
				// to the minute branch as 60 and 0, and exactly 60 to the second branch.
				if (seconds > 3600) {
					durationString = type_name + context.getString(R.string.text_time_hour, seconds / 3600, (seconds % 3600) / 60, (seconds % 3600) % 60);
				} else if (seconds > 60) {
					durationString = type_name + context.getString(R.string.text_time_minute, seconds / 60, seconds % 60);
				} else if (seconds > 0){
					durationString = type_name + context.getString(R.string.text_time_second, seconds);
				} else if (!type_name.equals(context.getString(R.string.text_missed_call))) {
					durationString = type_name + context.getString(R.string.text_time_no_second);
				}
				
				map.put(LIST_ITEM_DURATION, durationString);
				listItem.add(map);
			}
		} while (cursor.moveToNext());
		}

		return listItem;
	}


	/**
	 * Each cursor row becomes one map, with no merging and no trimming of the number, unlike
	 * createListSort.
	 */
	private static ArrayList<Map<String, Object>> createList(Context context,
			Cursor cursor) {
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		if (cursor.moveToFirst()) {
		do {
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				HashMap<String, Object> map = new HashMap<String, Object>();		
				String cache_name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				
				if (StringTools.isNull(cache_name)) { //无姓名，只有电话号码，使用号码
                	cache_name = number;
                } else { //有姓名，末尾和号码连接
                	cache_name = cache_name + "(" + number + ")";
                }
				map.put(LIST_ITEM_NAME, cache_name);
				map.put(LIST_ITEM_NUMBER, number);
				// Type, icon, date and duration are formed exactly as in createListSort, so
				// changes to one builder must be copied to the other to keep both lists alike.
				int type = Integer.parseInt(cursor.getString(5));
				int drawable = type;
				String type_name = "";
				switch (type) {
				case CallLog.Calls.INCOMING_TYPE:
					drawable = R.drawable.icon_incoming_call;
					type_name =  context.getString(R.string.text_incoming_call);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					drawable = R.drawable.icon_outgoing_call;
					type_name =  context.getString(R.string.text_outgoing_call);
					break;
				case CallLog.Calls.MISSED_TYPE:
					drawable = R.drawable.icon_missed_call;
					type_name = context.getString(R.string.text_missed_call);
					break;
				default:
					break;
				}
				
				map.put(LIST_ITEM_TYPE, drawable);
				map.put(LIST_ITEM_DATE,	DateUtils.getRelativeTimeSpanString(context,cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)),false));
				long seconds = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)); //注意，缺省单位为秒
				
				String durationString = "";
				if (seconds > 3600) {
					durationString = type_name + context.getString(R.string.text_time_hour, seconds / 3600, (seconds % 3600) / 60, (seconds % 3600) % 60);
				} else if (seconds > 60) {
					durationString = type_name + context.getString(R.string.text_time_minute, seconds / 60, seconds % 60);
				} else if (seconds > 0){
					durationString = type_name + context.getString(R.string.text_time_second, seconds);
				} else if (!type_name.equals(context.getString(R.string.text_missed_call))) {
					durationString = type_name  + context.getString(R.string.text_time_no_second);
				}
				
				map.put(LIST_ITEM_DURATION, durationString);
				listItem.add(map);
			} while (cursor.moveToNext());
		}
		return listItem;
	}
}
