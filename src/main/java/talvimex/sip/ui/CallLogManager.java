/*
 * Reads the system call log through the ContentResolver and turns it into rows for a
 * SimpleAdapter. The two query methods select the same seven columns, skip entries whose number
 * starts with '-', and sort newest first. createSimpleAdapter passes such a cursor to createList,
 * which makes one row per distinct number. Each row binds name, number, type icon, relative date
 * and a type-plus-duration label to views of the call_log_entry2 layout. The delete methods remove
 * rows from the same call log provider.
 */
package talvimex.sip.ui;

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
import talvimex.sip.utils.StringTools;

public class CallLogManager {
    /**
     * Map keys shared by createList and the from-array in createSimpleAdapter; both must use the
     * same names for a value to reach its view.
     */
    public static final String LIST_ITEM_NAME = "item_name";
    public static final String LIST_ITEM_NUMBER = "item_number";
    public static final String LIST_ITEM_TYPE = "item_type";
    public static final String LIST_ITEM_DATE = "item_date";
    public static final String LIST_ITEM_DURATION = "item_duration";

    private static final Uri CALLLOG_URL = CallLog.Calls.CONTENT_URI;

    /**
     * Get call log
     */
    public static Cursor getAllCallLog(Context context) {
        String[] logs_projection = new String[] { CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
                CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.DURATION };
        // LIKE '-%' matches numbers that begin with a minus sign, so those rows are left out of
        // the result.
        final String selection = CallLog.Calls.NUMBER + " NOT LIKE '-%'";
        return context.getContentResolver().query(CALLLOG_URL,
                logs_projection, selection, null, "date DESC");
    }

    public static Cursor getCallLog(Context context, int type) {
        String[] logs_projection = new String[] { CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
                CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.DURATION };
        // type is an int concatenated into the clause; for example, CallLog.Calls.MISSED_TYPE (3)
        // gives "type=3".
        final String selection = CallLog.Calls.NUMBER + " NOT LIKE '-%' AND "
                + CallLog.Calls.TYPE + "=" + type;
        return context.getContentResolver().query(CALLLOG_URL,
                logs_projection, selection, null, "date DESC");
    }

    /**
     * column is passed as the whole selection clause and number as its arguments, so the clause
     * needs one ? per element, for example "number=?" with {"123"}. deleteAllCallLogs passes no
     * clause and so removes every row the provider allows.
     */
    public static void deleteCallLog(Context context, String column, String[] number) {
        context.getContentResolver().delete(CALLLOG_URL, column, number);
    }

    public static void deleteAllCallLogs(Context context) {
        context.getContentResolver().delete(CALLLOG_URL, null, null);
    }

    public static SimpleAdapter createSimpleAdapter(Context context, Cursor cur) {
        // The row list is built up front, so the adapter holds a snapshot and does not follow
        // later changes to the cursor.
        return new SimpleAdapter(context, createList(context, cur),
                R.layout.call_log_entry2, new String[] {
                        LIST_ITEM_NAME, LIST_ITEM_NUMBER, LIST_ITEM_TYPE,
                        LIST_ITEM_DATE, LIST_ITEM_DURATION }, new int[] {
                        R.id.call_log_name, R.id.call_log_number,
                        R.id.call_log_type_icon, R.id.call_log_date,
                        R.id.call_log_duration });
    }

    /**
     * Walks the cursor once and keeps the first row seen for each number; with the newest-first
     * queries above, that is the latest call. Later rows with the same number only raise a counter
     * in that row's name.
     */
    private static ArrayList<Map<String, Object>> createList(Context context, Cursor cur) {
        ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
        ArrayList<String> numberCache = new ArrayList<String>();
        if (cur.moveToFirst())
            do {
                String number = cur.getString(cur.getColumnIndex("number"));

                if (numberCache.contains(number)) {
                    // Repeated number: increase the "(n)" counter in the existing entry's name
                    for (Map<String, Object> map : listItem) {
                        if (map.get(LIST_ITEM_NUMBER).toString().equals(number)) {
                            String cache_name = map.get(LIST_ITEM_NAME).toString();
                            // Takes the text between the last '(' and a closing ')' at the end as
                            // the count. "Ann" becomes "Ann(2)", then "Ann(3)". If that text is
                            // not a number, as in "Ann(x)", "(2)" is appended instead, giving
                            // "Ann(x)(2)".
                            if (cache_name.indexOf("(") > -1 && cache_name.endsWith(")") && cache_name.lastIndexOf("(") < cache_name.lastIndexOf(")")) {
                                String strCount = cache_name.substring(cache_name.lastIndexOf("(") + 1, cache_name.lastIndexOf(")"));
                                try {
                                    int count = Integer.parseInt(strCount);
                                    count++;
                                    cache_name = (cache_name.substring(0, cache_name.lastIndexOf("("))) + "(" + count + ")";
                                    map.put(LIST_ITEM_NAME, cache_name);
                                } catch (Exception e) {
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
                    Map<String, Object> map = new HashMap<String, Object>();
                    String cache_name = cur.getString(cur.getColumnIndex("name"));
                    // A row with no cached name shows its number in the name slot.
                    if (StringTools.isNull(cache_name)) {
                        cache_name = number;
                    }
                    map.put(LIST_ITEM_NAME, cache_name);
                    map.put(LIST_ITEM_NUMBER, number);

                    // Column 5 is CallLog.Calls.TYPE in the projection used by both queries. For a
                    // type other than incoming, outgoing or missed, drawable keeps the raw type
                    // value and the label starts empty.
                    int type = Integer.parseInt(cur.getString(5));
                    int drawable = type;
                    String strType = "";
                    switch (type) {
                        case CallLog.Calls.INCOMING_TYPE:
                            drawable = R.drawable.icon_incoming_call;
                            strType = context.getString(R.string.text_incoming_call);
                            break;

                        case CallLog.Calls.OUTGOING_TYPE:
                            drawable = R.drawable.icon_outgoing_call;
                            strType = context.getString(R.string.text_outgoing_call);
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                            drawable = R.drawable.icon_missed_call;
                            strType = context.getString(R.string.text_missed_call);
                            break;

                        default:
                            break;
                    }

                    map.put(LIST_ITEM_TYPE, drawable);

                    map.put(LIST_ITEM_DATE, DateUtils.getRelativeTimeSpanString(context, cur.getLong(cur.getColumnIndex("date")), false));

                    // Duration is in seconds. 3725 takes the hour format with 1, 2, 5, and 125
                    // takes the minute format with 2, 5. Exactly 3600 is not above 3600, so it
                    // takes the minute format with 60, 0, and exactly 60 takes the second format
                    // with 60.
                    long duration = cur.getLong(cur.getColumnIndex("duration"));
                    if (duration > 3600) {
                        strType += context.getString(
                                R.string.text_time_hour, duration / 3600, duration % 3600 / 60, duration % 3600 % 60);
                    } else if (duration > 60) {
                        strType += context.getString(
                                R.string.text_time_minute, duration / 60, duration % 60);
                    } else {
                        strType += context.getString(
                                R.string.text_time_second, duration);
                    }

                    map.put(LIST_ITEM_DURATION, strType);
                    listItem.add(map);
                }

            } while (cur.moveToNext());
        return listItem;
    }

}
