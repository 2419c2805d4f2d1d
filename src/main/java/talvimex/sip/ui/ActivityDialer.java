/*
 * Drives the dial screen: a number field fed by a keypad and an erase button, a call-log list
 * shown while the field is empty, and a contact search list shown while it holds text. AddressText
 * calls onInputNumberChanged whenever the number changes, and that method switches between the two
 * states and toggles the keypad, the call row and the host tab bar. chooseDialer places a call
 * through callback (wapCall), a chooser dialog or the system dialer, chosen by a stored preference
 * and the network type. A launch intent with a call:, sip: or tel: URI fills the field, and tel:
 * starts a callback at once; a saved flag keeps a rotation from repeating it. The static instance
 * and a balance broadcast receiver live from onCreate until onDestroy.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import talvimex.kuliao.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.services.BalanceService;
import talvimex.sip.ui.utils.AddressAware;
import talvimex.sip.ui.utils.AddressText;
import talvimex.sip.ui.utils.EraseButton;
import talvimex.sip.utils.AsyncCallBack;
import talvimex.sip.utils.CallLogManager;
import talvimex.sip.utils.MyCacheManager;
import talvimex.sip.utils.StringTools;

/**
 * 拨号
 * 
 */
public class ActivityDialer extends Activity implements View.OnClickListener, AddressText.InputNumberChangedListener{
	private static final String TAG = "ActivityDialer";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
	 */
	private static final String CURRENT_ADDRESS = "talvimex.lr.current-address";
	private static final String CURRENT_DISPLAYNAME = "talvimex.lr.current-displayname";
	/**
	 * Bundle key for mPreventDoubleCallOnRotation, read in onCreate.
	 */
	private static final String PREVENT_DOUBLE_CALL = "prevent_call_on_phone_rotation";

	private ListView callLogList;//呼叫记录
	private ListView contactList;//手机所有联系人
	private AddressText mAddress;
	/**
	 * Becomes true once a launch intent has been turned into a call; it is saved across rotation
	 * so the recreated activity skips checkIfOutgoingCallIntentReceived and does not dial again.
	 */
	private boolean mPreventDoubleCallOnRotation;
	private BroadcastReceiver receiver;
	private TextView mBalance;
	private TextView tvUsername;
	private PopupWindow mMenuPopupWindow;
	protected String username;
	/**
	 * Set near the end of onCreate and cleared in onDestroy, so instance() returns null whenever
	 * no dialer activity is alive.
	 */
	private static ActivityDialer instance;
	private ImageView imageViewSwitchPad;
	private LinearLayout linearLayoutInput;//输入框
	private LinearLayout linearLayoutTitle;//标题栏

	/**
	 * Get existing instance of DialerActivity
	 * @return
	 */
	public static ActivityDialer instance() {
		return instance;
	}

	public AddressText getAddress() {
		return mAddress;
	}

	public String getAddressNumber(){
		return mAddress.getText().toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dialer);
		initView();
		super.onCreate(savedInstanceState);
		// savedInstanceState is null on a fresh start, which leaves the flag false and lets the
		// launch intent be processed.
		mPreventDoubleCallOnRotation = savedInstanceState != null && savedInstanceState.getBoolean(PREVENT_DOUBLE_CALL, false);
		if (mPreventDoubleCallOnRotation){
			Log.i(TAG,"Prevent launching a new call on rotation");
		}else{
			checkIfOutgoingCallIntentReceived();
		}
		instance = this;
		setTitleNumber();
		// Shows the text from any "action.balance" broadcast in the balance label; a missing or
		// empty extra shows an empty label.
		receiver = new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action.balance")) {
					String balance = intent.getStringExtra("data.balance");
					balance = StringTools.isNull(balance) ? "" : balance;
					ActivityDialer.this.mBalance.setText(balance);
				}
			}
		};
		IntentFilter filter = new IntentFilter("action.balance");
		// Registered here and unregistered in onDestroy, so each created activity has its own
		// receiver for its lifetime.
		registerReceiver(receiver, filter);
		// Requests a balance right away when a username is stored.
		updateBalance();
	}
	
	/**
	 * 设置显示用户名
	 */
	public void setTitleNumber() {
		// Falls back to the app name when no username is stored.
		String username = CallBackPreferencesWrapper.getInstance().getUsername();
		if(!StringTools.isNull(username)) {
			tvUsername.setText(username);
		}else {
			tvUsername.setText(R.string.app_name);
		}
	}

	private void initView() {
		mAddress = (AddressText) findViewById(R.id.SipUri);
		
//		输入框部分内容		
		EraseButton erase = (EraseButton) findViewById(R.id.Erase);
		erase.setAddressWidget(mAddress);
		erase.requestFocus();
		
//		标题栏部分内容
		tvUsername = (TextView) findViewById(R.id.number_title_text);
		mBalance = (TextView) findViewById(R.id.balance_label_text);
		mBalance.setOnClickListener(this);
		
		linearLayoutInput = (LinearLayout) findViewById(R.id.linearLayout_input);
		// The input row starts hidden; onInputNumberChanged shows it once a number is typed.
		linearLayoutInput.setVisibility(View.GONE);
		linearLayoutTitle = (LinearLayout) findViewById(R.id.linearLayout_dialer_title);
		
//		拨号键盘
		AddressAware numpad = (AddressAware)findViewById(R.id.Dialer);
		if (numpad != null) {
			numpad.setAddressWidget(mAddress);
		}
		
//		呼叫记录列表
		callLogList = (ListView) findViewById(R.id.dialoldcalllist);
		getAllCallLog();
		callLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tvNumber = (TextView) view.findViewById(R.id.call_log_number);
				// Takes the number shown in the tapped row and hands it to the parent activity,
				// which must be a ContactPicked for the cast to succeed.
				String number = (String) tvNumber.getText();
				((ContactPicked)ActivityDialer.this.getParent())
					.setAddressAndGoToDialer(number, null, null);
			}
		});
		callLogList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the call log hides the keypad and restores the tab bar; returning
				// false lets the list still scroll and handle the tap.
				setNumberpadVisibility(false);
				if(TabHomeActivity.instance().getMainBarVisibility() != View.VISIBLE) {
					TabHomeActivity.instance().setMainBarVisibility(true);
				}
				return false;
			}
		});
		
//		搜索本地通信录
		contactList = (ListView) findViewById(R.id.dial_contactlist);
		contactList.setVisibility(View.GONE);
		
		
		findViewById(R.id.layout_wap_call).setOnClickListener(this);
		findViewById(R.id.img_icon).setOnClickListener(this);
		
		// The call row stays hidden until a number is entered.
		setNumberpadCallVisibility(false);
		// Registered last, after every view that onInputNumberChanged touches has been looked up.
		mAddress.setInputNumberChangedListener(this);
		
		imageViewSwitchPad = (ImageView) findViewById(R.id.imageview_switch_dialpad);
		imageViewSwitchPad.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch(v.getId()) {
			case R.id.img_icon://点击图标跳到查询余额界面
				startActivity(new Intent(this, ActivityQueryBalance.class));
				break;
			case R.id.balance_label_text://点击余额更新余额
				updateBalance();
				break;
			case R.id.imageview_switch_dialpad:
				switchNumberpad();
				break;
			case R.id.layout_wap_call://免费电话
				chooseDialer();
				break;
		}
	}
	
	/**
	 * 外网免费电话(回拨电话)
	 */
	public void wapCall() {
		String number = mAddress.getText().toString();
		// Empty input is ignored, so no request is sent and no toast is shown.
		if(!StringTools.isNull(number)) {
			Toast.makeText(this, R.string.text_prepare_calling, Toast.LENGTH_LONG).show();
			// The callback request runs on AsyncCallBack with the typed number, and the field is
			// cleared straight after starting it.
			new AsyncCallBack().execute(number);
			mAddress.setText("");
		}
	}
	
	/**
	 * 余额更新
	 */
	public void updateBalance() {
		String username = CallBackPreferencesWrapper.getInstance().getUsername();
		if(!StringTools.isNull(username)) {
			// The label shows the updating text until an "action.balance" broadcast replaces it
			// through the receiver.
			mBalance.setText(R.string.updata_balance);
			startService(new Intent(this, BalanceService.class));
		}else {
			// With no user stored, no service is started and only the title falls back to the app
			// name.
			tvUsername.setText(R.string.app_name);
		}
	}
	
	/**
	 * 呼叫记录
	 */
	private void getAllCallLog() {
		Cursor cursor = CallLogManager.getAllCallLog(this);
		callLogList.setAdapter(CallLogManager.createSimpleAdapter(this, cursor, true));
	}
	
	/**
	 * 号码搜索详细信息
	 * @param condition
	 */
	private void searchContact(String condition) {
		SimpleCursorAdapter contactsAdapter;
		// Closes the cursor of the adapter being replaced before building the new one.
		if(contactList.getAdapter() != null)
			((SimpleCursorAdapter) contactList.getAdapter()).changeCursor(null);
		// Empty text lists all contacts by name; otherwise the search adapter binds name and
		// number for matches of condition.
		if(StringTools.isNull(condition)) {
			contactsAdapter = ContactsWrapper.getInstance().getAllContactsAdapter(
					this, R.layout.contacts_list_item, new int[]{R.id.friend_name});
		}else {
			contactsAdapter = ContactsWrapper.getInstance().searchContactsAdapter(
					this, R.layout.contacts_list_item, new int[]{R.id.friend_name, R.id.friend_number},
					condition);
		}
		contactList.setAdapter(contactsAdapter);
	}
	
	private void checkIfOutgoingCallIntentReceived() {
		// If the launching intent carries a number to call
		Intent intent = getIntent();
		// Only intents with data are handled; for example "tel:5551234" has scheme "tel" and
		// scheme-specific part "5551234", which marks the intent as ACTION_CALL.
		if (intent.getData() != null) {
			if (intent.getData().getSchemeSpecificPart() != null) {
				intent.setAction(android.content.Intent.ACTION_CALL);
			}
			newOutgoingCall(intent);
			// Then clear data so it is not handled again
			intent.setData(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save current view status
		savedInstanceState.putCharSequence(CURRENT_ADDRESS, mAddress.getText());
		// The display name is saved only when present; on restore a missing key yields null and
		// setDisplayedName gets null.
		if (mAddress.getDisplayedName() != null) {
			savedInstanceState.putString(CURRENT_DISPLAYNAME, mAddress.getDisplayedName());
		}
		savedInstanceState.putBoolean(PREVENT_DOUBLE_CALL, mPreventDoubleCallOnRotation);
	}

	@Override protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		// Restore current view status

		CharSequence addr = savedState.getCharSequence(CURRENT_ADDRESS);
		if (addr != null && mAddress != null) {
			mAddress.setText(addr);
		}
		// Runs even when no address was saved, so the display name always matches the saved state.
		mAddress.setDisplayedName(savedState.getString(CURRENT_DISPLAYNAME));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so instance() stops returning a destroyed activity.
		instance = null;
		if(receiver != null) {
			unregisterReceiver(receiver);
		}

		if (mMenuPopupWindow != null) {
			mMenuPopupWindow.dismiss();
			mMenuPopupWindow = null;
		}
	}

	public void newOutgoingCall(Intent intent) {
		String scheme = intent.getData().getScheme();
		// "call" and "sip" only fill the field; "tel" fills it, switches to the dial tab and calls
		// wapCall at once; any other scheme is logged and fills the field.
		if (scheme.startsWith("call") || scheme.startsWith("sip")) {
			mAddress.setText(intent.getData().getSchemeSpecificPart());
		} else if (scheme.startsWith("tel")) {
			String number = intent.getData().getSchemeSpecificPart();
			// For "tel:5551234" the field gets "5551234", and wapCall then sends it and clears the
			// field.
			mAddress.setText(number);
			TabHomeActivity.instance().selectDialerTab();
			wapCall();
			mAddress.clearDisplayedName();
		
			intent.setData(null);
			mPreventDoubleCallOnRotation = true;
			// Storing the intent with its data removed makes later getIntent calls see no number,
			// so it is not handled twice.
			setIntent(intent);
			
			MyCacheManager.clearCache(this);
			// The tel path has already done the common cleanup below, so it returns early.
			return;
		} else {
			Log.e("Unknown scheme: ",scheme);
			mAddress.setText(intent.getData().getSchemeSpecificPart());
		}
		mAddress.clearDisplayedName();
		intent.setData(null);

		mPreventDoubleCallOnRotation = true;
		setIntent(intent);
	}
	
	/**
	 * 根据设置项来选择拨号方法
	 * 
	 */
	public void chooseDialer() {
		// Switches to the dial tab first, so the dialer is visible whichever path follows.
		TabHomeActivity.instance().selectDialerTab();
		String number = mAddress.getText().toString();
		// The stored pref_choose_dial_key selects the path: DIAL_CALLBACK always uses callback,
		// DIAL_USER asks with a dialog, DIAL_NETWORK decides by network type, and any other value
		// also shows the dialog.
		if(CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				"pref_choose_dial_key").equals(CallBackPreferencesWrapper.DIAL_CALLBACK)) {
			wapCall();
		} else if(CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				"pref_choose_dial_key").equals(CallBackPreferencesWrapper.DIAL_USER)) {
			new DialogCallChooser(this).show();
		} else if(CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				"pref_choose_dial_key").equals(CallBackPreferencesWrapper.DIAL_NETWORK)) {
			if(CallBackPreferencesWrapper.getInstance() != null) {
				// With no network the system dialer gets the typed number; mobile, Wi-Fi or other
				// networks use callback. Any other type does nothing.
				switch (CallBackPreferencesWrapper.getInstance().getNetWorkType()) {
					case CallBackPreferencesWrapper.NETWORK_NO://系统拨号
						DialogCallChooser.SystemCall(this, number);
						break;
					case CallBackPreferencesWrapper.NETWORK_MOBILE:
					case CallBackPreferencesWrapper.NETWORK_WIFI:
					case CallBackPreferencesWrapper.NETWORK_OTHER://回拨电话
					wapCall();
					break;
				}
			}
		} else {
			new DialogCallChooser(this).show();
		}
	}
	
	public void setContactAddress(String aContact, String aDisplayName, Uri photo) {
		mAddress.setText(aContact);
		mAddress.setDisplayedName(aDisplayName);
		mAddress.setPictureUri(photo);
	}

	public void switchNumberpad() {
		LinearLayout pad = (LinearLayout) findViewById(R.id.Dialer);
		// Showing the pad with an empty field hides the call row and shows the tab bar; with a
		// number typed it hides the tab bar, matching the non-empty state set in
		// onInputNumberChanged.
		if (pad.getVisibility() == View.GONE) {// 键盘不显示
			pad.setVisibility(View.VISIBLE);
			if(StringTools.isNull(mAddress.getText().toString())) {
				setNumberpadCallVisibility(false);
				if(TabHomeActivity.instance().getMainBarVisibility() != View.VISIBLE) {
					TabHomeActivity.instance().setMainBarVisibility(true);
				}
			}else {
				if(TabHomeActivity.instance().getMainBarVisibility() != View.GONE) {
					TabHomeActivity.instance().setMainBarVisibility(false);
				}
			}
		}else {//键盘已显示
			// Hiding the pad always brings the tab bar back.
			pad.setVisibility(View.GONE);
			if(TabHomeActivity.instance().getMainBarVisibility() != View.VISIBLE) {
				TabHomeActivity.instance().setMainBarVisibility(true);
			}
		}
	}
	
	/**
	 * 设置拨号键盘布局状态
	 * @param visible
	 */
	public void setNumberpadVisibility(boolean visible) {
		LinearLayout pad = (LinearLayout) findViewById(R.id.Dialer);
		if(visible) {//键盘显示
			pad.setVisibility(View.VISIBLE);
		}else {
			pad.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 拨号键盘中拨打布局
	 * @param visible
	 */
	public void setNumberpadCallVisibility(boolean visible) {
		if(visible) {//设置呼叫布局显示
			findViewById(R.id.layout_call).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.layout_call).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置输入位置
	 */
	public void setAddressCursorIndex() {
		String number = mAddress.getText().toString();
		if(!StringTools.isNull(number)) {
			// Moves the cursor to the end, e.g. "123" puts the selection at 3; an empty field is
			// left untouched.
			mAddress.setSelection(number.length());
		}
	}

	@Override
	public void onInputNumberChanged(String txt) {
		// Empty text reloads the call log so that new calls appear and restores the title and tab
		// bar; non-empty text searches contacts for txt and shows the keypad with its call row.
		if(StringTools.isNull(txt)) {
			getAllCallLog();
			callLogList.setVisibility(View.VISIBLE);
			contactList.setVisibility(View.GONE);
			linearLayoutInput.setVisibility(View.GONE);
			linearLayoutTitle.setVisibility(View.VISIBLE);
			TabHomeActivity.instance().setMainBarVisibility(true);
			setNumberpadCallVisibility(false);
		} else {
			searchContact(txt);
			callLogList.setVisibility(View.GONE);
			contactList.setVisibility(View.VISIBLE);
			linearLayoutTitle.setVisibility(View.GONE);
			linearLayoutInput.setVisibility(View.VISIBLE);
			setNumberpadVisibility(true);
			TabHomeActivity.instance().setMainBarVisibility(false);
			setNumberpadCallVisibility(true);
		}
	}
}
