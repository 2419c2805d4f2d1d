/*
 * Takes a phone number and card details, rejects the first empty field, and sends a card recharge
 * with carrier code "2" from a worker thread. The recharge, an order-status query and an ad fetch
 * each run off the main thread and post their reply to the one shared handle. The handle picks a
 * case by what value and reads the string from the Bundle key paired with it. initView relies on
 * the layout already being set, and it creates the dialogs that onDestroy dismisses. The order
 * query uses an order id saved in preferences under a key specific to this screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

public class ActivityRechargeMobileUNICOM extends Activity implements
		View.OnClickListener {

	private EditText my_number;
	private EditText amount_edit;
	private EditText card_number;
	private EditText card_password;
	private Spinner sp_card_type;
	private Button okButton;
	private Button cancelButton;
	private Button getOrderStatusButton;
	private TalvimexDialog mDialog;
	private TalvimexDialog mOrderDialog;

	/**
	 * Holds the card-type entries from the array_card_type resource. Filled once in initView and
	 * displayed by the spinner via adapter_card_type.
	 */
	ArrayList<String> card_type_list = new ArrayList<String>();
	ArrayAdapter<String> adapter_card_type;

	/**
	 * Each what code pairs with the Bundle key declared next to it. The posting thread and the
	 * handler case must use the same pair, or the handler reads null.
	 */
	private final int RECHARGE_RESULT = 0;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";

	private final int ORDER_RESULT = 1;
	private final String DATA_ORDER_RESULT = "data.order.result";
	
	private final int RECHARGE_AD_RESULT = 2;
	private final String DATA_RECHARGE_AD_RESULT = "data.rechargead.result";

	/**
	 * The title feature is removed before setContentView because window features cannot be
	 * requested after content is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_mobile_unicom);
		initView();
	}

	/**
	 * Dismisses both progress dialogs built in initView so that neither stays attached to a
	 * destroyed window.
	 */
	@Override
	protected void onDestroy() {
		mDialog.dismiss();
		mOrderDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Looks up the views, fills the number with the saved username, and attaches this activity as
	 * the click listener. It then populates the spinner, creates the two dialogs and launches the
	 * ad request.
	 */
	public void initView() {
		my_number = (EditText) this.findViewById(R.id.this_number_edit);
		amount_edit = (EditText) this.findViewById(R.id.recharge_amount_edit);

		card_number = (EditText) this.findViewById(R.id.card_number_edit);
		card_password = (EditText) this.findViewById(R.id.card_password_edit);
		sp_card_type = (Spinner) this.findViewById(R.id.spinner_card_type);
		okButton = (Button) this.findViewById(R.id.ok_common_recharge_bt);
		cancelButton = (Button) this
				.findViewById(R.id.cancel_common_recharge_bt);
		
		getOrderStatusButton = (Button) this.findViewById(R.id.btn_get_orderbalance);

		String username = CallBackPreferencesWrapper.getInstance()
				.getUsername();
		my_number.setText(username);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		getOrderStatusButton.setOnClickListener(this);

		String[] ls = getResources().getStringArray(R.array.array_card_type);
		for (int i = 0; i < ls.length; i++) {
			card_type_list.add(ls[i]);
		}
		adapter_card_type = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, card_type_list);
		adapter_card_type
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_card_type.setAdapter(adapter_card_type);
		sp_card_type.setPrompt(getString(R.string.text_recharge_card_type));

		// mDialog shows while a recharge runs and mOrderDialog while an order query runs. Each is
		// created once here and dismissed by its worker thread.
		mDialog = new TalvimexDialog(
				ActivityRechargeMobileUNICOM.this,
				null,
				getString(R.string.title_warning),
				getString(R.string.text_recharge_recharging),
				false, true);
		
		mOrderDialog = new TalvimexDialog(
				ActivityRechargeMobileUNICOM.this,
				null,
				getString(R.string.title_warning),
				getString(R.string.text_recharge_ordering),
				false, true);
		
		// The ad request leaves the main thread. handle is assigned during construction, so it is
		// ready here. RECHARGE_MOBILE is sent unchanged.
		new Thread("recharge_get_ad"){
			public void run() {
				super.run();				
				String result = AbstractCallBack.getInstance().getRechargeAD(
						CallBackPreferencesWrapper.getInstance().getUsername(),AbstractCallBack.RECHARGE_MOBILE);
				
				Message message = Message.obtain();
				message.what = RECHARGE_AD_RESULT;
				Bundle data = new Bundle();
				data.putString(DATA_RECHARGE_AD_RESULT, result);
				message.setData(data);
				handle.sendMessage(message);
			};
		
		}.start();
	}

	/**
	 * Built during field initialization with the no-argument constructor, so it runs on the main
	 * thread's looper. All UI work from the worker replies happens here.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the screen is left is not shown.
			if (isFinishing())
				return;
			switch (msg.what) {
			// The reply string becomes the dialog message as is, with no check of its content.
			case ORDER_RESULT: {
				String result = msg.getData().getString(DATA_ORDER_RESULT);				
					new TalvimexDialog(ActivityRechargeMobileUNICOM.this, null,
						getString(R.string.recharge_title),
						result, true, false,false).show();					
			 }
			break;
			case RECHARGE_RESULT: {
				String result = msg.getData()
						.getString(DATA_RECHARGE_RESULT);
				// Any non-empty reply that differs from the recharge_fail text counts as success
				// and shows the fixed success message. Null, "" or that exact failure text shows
				// the failure message instead.
				if (result != null && result.length() > 0&& !result.equals(getString(R.string.recharge_fail))) {
					new TalvimexDialog(ActivityRechargeMobileUNICOM.this, null,
							getString(R.string.recharge_title),
							getString(R.string.text_cmcc_rechrge_success), true, false,false).show();
				} else {
					new TalvimexDialog(ActivityRechargeMobileUNICOM.this, null,
							getString(R.string.recharge_title),
							getString(R.string.recharge_fail), true, false,false).show();
				}

			}
			break;
			case RECHARGE_AD_RESULT: {
				String result = msg.getData().getString(DATA_RECHARGE_AD_RESULT);
				View view_container = ActivityRechargeMobileUNICOM.this.findViewById(R.id.layout_ad);
				// Hides the ad area when StringTools.isNull accepts the reply or the reply matches
				// the t_http_get_error text. Any other reply is displayed.
				if(StringTools.isNull(result) || result.equals(getString(R.string.t_http_get_error))){
					if(view_container != null){
						view_container.setVisibility(View.GONE);
					}
				}
				else{
					// The reply fills textview_ad as text and the WebView as HTML. The container
					// is shown before the WebView loads.
					TextView textview = (TextView)ActivityRechargeMobileUNICOM.this.findViewById(R.id.textview_ad);
					textview.setText(result);
					if(view_container != null){
						view_container.setVisibility(View.VISIBLE);
					}
					WebView webview = (WebView)ActivityRechargeMobileUNICOM.this.findViewById(R.id.webview);
					// Clearing cache and history first leaves only this reply in the WebView.
					webview.clearCache(true);
					webview.clearHistory();
					webview.loadDataWithBaseURL("", result, "text/html", "utf-8", "");
				}
	            break;
				}
			}
		}
	};

	/**
	 * Handles the cancel, recharge and order-query buttons. A rejected input ends the case through
	 * break without starting a thread.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_common_recharge_bt: {
			finish();
		}
			break;
		case R.id.ok_common_recharge_bt: {
			// Copied into final locals so the worker thread captures the values present at the
			// tap.
			final String mynumber = my_number.getText().toString();
			final String cardNumber = card_number.getText().toString();
			final String cardPassword = card_password.getText().toString();
			final String cardAmount = amount_edit.getText().toString();
			sp_card_type.getSelectedItemPosition();
			// Fields are checked in screen order. The first empty one gets its own message and the
			// focus, and the request is not sent.
			if (mynumber.length() < 1) {
				new TalvimexDialog(ActivityRechargeMobileUNICOM.this, null,
						getString(R.string.recharge_title),
						getString(R.string.recharge_number_null), true, false,false).show();
				my_number.requestFocus();
				break;
			}
			if (cardNumber.length() < 1) {
				new TalvimexDialog(ActivityRechargeMobileUNICOM.this, null,
						getString(R.string.recharge_title),
						getString(R.string.recharge_cmcc_cardno_null), true, false,false).show();
				card_number.requestFocus();
				break;
			}
			if (cardPassword.length() < 1) {
				new TalvimexDialog(ActivityRechargeMobileUNICOM.this, null,
						getString(R.string.recharge_title),
						getString(R.string.recharge_cmcc_password_null), true, false,false).show();
				card_password.requestFocus();
				break;
			}
			if (cardAmount.length() < 1) {
				new TalvimexDialog(ActivityRechargeMobileUNICOM.this, null,
						getString(R.string.recharge_title),
						getString(R.string.recharge_cmcc_money_null), true, false,false).show();
				amount_edit.requestFocus();
				break;
			}

			// Shown before the worker starts. The worker dismisses it after posting the result.
			mDialog.show();

			new Thread("mobilecard_rechage") {
				public void run() {
					super.run();
					//1  移动 2  联通 3 电信
					String result = AbstractCallBack.getInstance()
							.recharge_cmcc(mynumber, cardNumber, cardPassword,
									cardAmount,"2");

					// A pooled Message carries the result under DATA_RECHARGE_RESULT, the key read
					// by the RECHARGE_RESULT case.
					Message message = Message.obtain();
					message.what = RECHARGE_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_RECHARGE_RESULT, result);
					message.setData(data);
					handle.sendMessage(message);
					if(mDialog != null){
						mDialog.dismiss();
					}
				};

			}.start();
		}
			break;

		case R.id.btn_get_orderbalance: {
			//根据订单查询余额和流量
			final String number = my_number.getText().toString();
			// Reads the saved order id from the pre_pay_order_unicom preference. If it is missing
			// or empty, a toast is shown instead of running a query.
			final String order =
					CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pre_pay_order_unicom");
			
			if (number == null || number.length()<1 ){
				new TalvimexDialog(ActivityRechargeMobileUNICOM.this, null,
						getString(R.string.recharge_title),
						getString(R.string.recharge_number_null), true, false,false).show();							
				my_number.requestFocus();
				break;
			}
			
			if (order == null || order.length()<1 ){
				Toast.makeText(ActivityRechargeMobileUNICOM.this, getString(R.string.text_order_null), Toast.LENGTH_LONG).show();
				break;
			}
			
			mOrderDialog.show();
			
			// Queries with the number and the saved order id. The reply is posted as ORDER_RESULT
			// for the handler to show as is.
			new Thread("query_order") {
				public void run() {
					super.run();
					
					//1 移动 2 联通 3  电信
					String result = AbstractCallBack.getInstance().query_order_status(number, order,"2");

					Message message = Message.obtain();
					message.what = ORDER_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_ORDER_RESULT, result);
					message.setData(data);
					handle.sendMessage(message);
					if(mOrderDialog != null){
						mOrderDialog.dismiss();
					}
				};
				
			}.start();
		}
		break;
		
		}
	}

}
