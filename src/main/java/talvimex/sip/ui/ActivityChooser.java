/*
 * Dialog-style activity that OutgoingCallReceiver opens with an intercepted number, offering a
 * callback call through AsyncCallBack or a normal call through DialogCallChooser.SystemCall. An
 * image toggle stores "intercept_set_key", which decides what the system-call choice writes to
 * "first_intercept_key". The receiver reads that flag to decide whether the next outgoing call
 * shows this chooser. Both list choices, and a missing number, end in exit(), which calls
 * TabHomeActivity.exit() and finishes this activity.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.kuliao.R;
import talvimex.sip.utils.AsyncCallBack;

public class ActivityChooser extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView itemList;
	private ImageView viewOnOff;
	private String number;

	/**
	 * Map keys that tie each row's values to the adapter's from array; both must use the same
	 * strings.
	 */
	private final String LIST_ITEM_IMAGE = "item_image";
	private final String LIST_ITEM_NAME = "item_name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);

		initView();
		number = getIntent().getStringExtra("action.jcsip.call.data");
		// Without a number neither choice could dial, so the flag is reset to true, a toast is
		// shown and the activity closes.
		if(number == null) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
			Toast.makeText(this, "号码为空", Toast.LENGTH_LONG).show();
			exit();
		}
	}

	private void exit() {
		TabHomeActivity.exit();
		finish();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		itemList = (ListView) findViewById(R.id.customItemList);
		initList();
		itemList.setOnItemClickListener(this);

		viewOnOff = (ImageView) findViewById(R.id.dialog_onoff);
		// The icon shows the switch as stored when the activity is created.
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("intercept_set_key"))
			viewOnOff.setImageResource(R.drawable.on);
		else
			viewOnOff.setImageResource(R.drawable.off);
		viewOnOff.setOnClickListener(this);
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		// Row order matters: onItemClick treats position 0 as the callback call and position 1 as
		// the system call.
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
		map.put(LIST_ITEM_NAME, getString(R.string.text_sip_callback));
		listItem.add(map);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
		map2.put(LIST_ITEM_NAME, getString(R.string.text_sip_system_call));
		listItem.add(map2);

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.dialog_list_item, new String[] { LIST_ITEM_IMAGE,
						LIST_ITEM_NAME }, new int[] {
						R.id.custome_item_picture, R.id.custome_item_name });
		itemList.setAdapter(listItemAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (position == 0) {//点拨号
			// Set to true before the callback starts, so the next outgoing call shows the chooser
			// again.
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
			Toast.makeText(this, R.string.text_prepare_calling,
					Toast.LENGTH_LONG).show();
			AsyncCallBack callback = new AsyncCallBack();
			// The number goes to the async task as its single parameter.
			callback.execute(number);
		} else if (position == 1) {
			// 根据拦截开关决定下次拨号是否仍弹出选择框
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("intercept_set_key"))
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
			else
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", false);
			// first_intercept_key now mirrors the toggle: on writes true, off writes false, so the
			// receiver lets the next outgoing call through and then sets the flag back to true.
			DialogCallChooser.SystemCall(this, number);
		}
		// Runs for every position, so a tap on either row closes the chooser.
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_onoff:
			// The stored value and the icon are flipped together, so the icon always matches the
			// preference; clicks on other views do nothing.
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("intercept_set_key")) {
				viewOnOff.setImageResource(R.drawable.off);
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("intercept_set_key", false);
			} else {
				viewOnOff.setImageResource(R.drawable.on);
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("intercept_set_key", true);
			}
			break;
		}
	}
}
