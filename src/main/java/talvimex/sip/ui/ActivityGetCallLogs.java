/*
 * Fetches the user's call history through AbstractCallBack on a worker thread and shows it as a
 * table. The thread gets raw data for the stored username and posts it to a Handler, which hides
 * the querying indicator, parses the data into CallLogEntry objects and builds a SimpleAdapter
 * whose first row is a header. When parsing gives null or no entries, an empty-state text replaces
 * the list.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.kuliao.R;
import talvimex.sip.models.CallLogEntry;
import talvimex.sip.utils.AbstractCallBack;

public class ActivityGetCallLogs extends Activity implements View.OnClickListener{
	private ListView callLogsList;
	private TextView callLogsListEmpty;
	public static final int MENU_ITEM_DELETE_CALL=1;
	public static final int MENU_ITEM_DELETE_ALL=2;
//	呼叫记录属性
	private final String CALLLOG_DATE="call_date";
	private final String CALLLOG_TIME="call_time";
	private final String CALLLOG_NUMBER="call_number";
	private final String CALLLOG_DURATION="call_duration";
	private final String CALLLOG_COST_MONEY="call_costmoney";
//	Handler.handleMessage 的 what常量值
	private final int GETCALLLOG_RESULT=0;
//	消息数据键
	private final String DATA_GETCALLLOG_RESULT="data.callog.result";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_calllogs);
		
		callLogsList = (ListView) findViewById(R.id.call_logs_list);
		callLogsListEmpty = (TextView) findViewById(R.id.call_logs_list_empty);
		findViewById(R.id.btn_back).setOnClickListener(this);
//		使用线程
		new Thread("get_calllogs") {
			@Override
			public void run() {
				super.run();
				String result = AbstractCallBack.getInstance().getCallLogsRawData(
						CallBackPreferencesWrapper.getInstance().getUsername());
				// The raw result travels in the message Bundle under DATA_GETCALLLOG_RESULT.
				Message message = Message.obtain();
				message.what = GETCALLLOG_RESULT;
				Bundle data = new Bundle();
				data.putString(DATA_GETCALLLOG_RESULT, result);
				message.setData(data);
				handle.sendMessage(message);
			}
		}.start();
	}
	
	private void showEmpty(boolean bShow) {
		if(bShow) {
			callLogsList.setVisibility(View.GONE);
			callLogsListEmpty.setVisibility(View.VISIBLE);
		}else {
			callLogsList.setVisibility(View.VISIBLE);
			callLogsListEmpty.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may update views.
	 */
	private Handler handle = new Handler() {
		@Override 
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The querying indicator is hidden for any message, even one whose result cannot be
			// parsed.
			findViewById(R.id.layout_querying).setVisibility(View.GONE);
			switch(msg.what) {
			case GETCALLLOG_RESULT:
				String result = msg.getData().getString(DATA_GETCALLLOG_RESULT);
				ArrayList<CallLogEntry> callLogs = AbstractCallBack.getInstance().convertToCallLogEntrys(result);
				getAllCallLog(callLogs);
				break;
			}
		};
	};
	 
	private void getAllCallLog(ArrayList<CallLogEntry> callLogs) {
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String,Object>>();
		if (null != callLogs) {
			// The header is built from string resources and added as the first item, so it uses
			// the same row layout as the data.
			HashMap<String, Object> maptilte = new HashMap<String, Object>();
//			设置表标题
			maptilte.put(CALLLOG_DATE, getString(R.string.getcalllog_date));
			maptilte.put(CALLLOG_TIME, getString(R.string.getcalllog_time));
			maptilte.put(CALLLOG_NUMBER, getString(R.string.getcalllog_callee));
			maptilte.put(CALLLOG_DURATION, getString(R.string.getcalllog_duration));
			maptilte.put(CALLLOG_COST_MONEY, getString(R.string.getcalllog_cost));
			listItem.add(maptilte);
			for (CallLogEntry entry : callLogs) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(CALLLOG_DATE, entry.call_date);
				map.put(CALLLOG_TIME, entry.call_time);
				map.put(CALLLOG_NUMBER, entry.callee);
				map.put(CALLLOG_DURATION, entry.duration);
				map.put(CALLLOG_COST_MONEY, entry.cost_money);
				listItem.add(map);
			}
			// A size below 2 means only the header row is present; for example, zero entries gives
			// size 1 and the empty text is shown.
			if(listItem.size() < 2) {
				showEmpty(true);
				return;
			}else {
				showEmpty(false);
			}
			SimpleAdapter adapter = new SimpleAdapter(
					this,
					listItem,
					R.layout.get_calllogs_entry,
					new String[] { CALLLOG_DATE, CALLLOG_TIME, CALLLOG_NUMBER,
							CALLLOG_DURATION, CALLLOG_COST_MONEY },
					new int[] { R.id.call_logs_date, R.id.call_logs_time,
							R.id.call_logs_number, R.id.call_logs_duration,
							R.id.call_logs_cost });
			callLogsList.setAdapter(adapter);
		} else {
			showEmpty(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
