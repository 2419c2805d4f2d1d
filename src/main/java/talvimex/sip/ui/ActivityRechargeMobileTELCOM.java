/*
 * Collects a phone number, card number, card password and amount, checks that each is non-empty,
 * and submits a card recharge with carrier code "3" on a worker thread. Three background calls
 * share the single handle: the recharge, an order-status query and an ad fetch. Each posts a
 * Message whose what value picks the handler case, with the result string stored in the Bundle
 * under a matching key. initView must run after setContentView, because it looks up the inflated
 * views and builds the two progress dialogs that onDestroy later dismisses. The order query takes
 * its order id from preferences, not from the screen.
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

public class ActivityRechargeMobileTELCOM extends Activity implements View.OnClickListener{
	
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
	 * Filled once in initView from the array_card_type resource, in resource order, and shown in
	 * the spinner through adapter_card_type.
	 */
	ArrayList<String> card_type_list = new ArrayList<String>();
	ArrayAdapter<String> adapter_card_type;
	
	/**
	 * Each what code pairs with the Bundle key below it. A worker stores its result under the key,
	 * and handleMessage reads it back only under that same key, so the two must stay matched.
	 */
	private final int RECHARGE_RESULT = 0;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";
	
	private final int ORDER_RESULT = 1;
	private final String DATA_ORDER_RESULT = "data.order.result";
	
	private final int RECHARGE_AD_RESULT = 2;
	private final String DATA_RECHARGE_AD_RESULT = "data.rechargead.result";
	
	/**
	 * Android requires window features to be requested before content is set, so the no-title
	 * request comes before setContentView. initView then needs the inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_mobile_telcom);
		initView();
	}

	/**
	 * Both dialogs are built in initView, so they exist once onCreate has finished. Dismissing
	 * them here stops a showing progress dialog from outliving its window.
	 */
	@Override
	protected void onDestroy() {
		mDialog.dismiss();
		mOrderDialog.dismiss();
		super.onDestroy();
	}
	/**
	 * Prefills the number field with the saved username, so the user's own line can be recharged
	 * without typing it. It then wires the three buttons, fills the spinner, builds the dialogs
	 * and starts the ad fetch.
	 */
	public void initView(){
		my_number = (EditText)this.findViewById(R.id.this_number_edit);
		amount_edit = (EditText)this.findViewById(R.id.recharge_amount_edit);
		card_number = (EditText)this.findViewById(R.id.card_number_edit);
		card_password = (EditText)this.findViewById(R.id.card_password_edit);		
		sp_card_type = (Spinner) this.findViewById(R.id.spinner_card_type);
		okButton = (Button)this.findViewById(R.id.ok_common_recharge_bt);
		cancelButton = (Button)this.findViewById(R.id.cancel_common_recharge_bt);
		getOrderStatusButton = (Button)this.findViewById(R.id.btn_get_orderbalance);
		
		String username = CallBackPreferencesWrapper.getInstance().getUsername();
		my_number.setText(username);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		getOrderStatusButton.setOnClickListener(this);
		
		String[] ls=getResources().getStringArray(R.array.array_card_type);
		for (int i=0;i<ls.length;i++)
			{
			card_type_list.add(ls[i]);
			}
		adapter_card_type = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, card_type_list);
		adapter_card_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_card_type.setAdapter(adapter_card_type);
		sp_card_type.setPrompt(getString(R.string.text_recharge_card_type));
		// Both dialogs are built once and reused: mDialog covers a running recharge and
		// mOrderDialog a running order query. The worker threads dismiss them after posting their
		// result.
		mDialog = new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
				getString(R.string.title_warning),
				getString(R.string.text_recharge_recharging), false, true);
		mOrderDialog = new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
				getString(R.string.title_warning),
				getString(R.string.text_recharge_ordering), false, true);
		
		// The ad is fetched off the main thread. handle already exists at this point because field
		// initializers run before onCreate. RECHARGE_MOBILE is passed as it stands, and both recharge
		// screens send the same value.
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
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread. Workers post here so that every dialog and view change runs on
	 * that thread.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the screen is left is not shown.
			if (isFinishing())
				return;
			switch (msg.what) {				
			// The query reply is passed to the dialog exactly as received, with no success or
			// failure check.
			case ORDER_RESULT: {
				String result = msg.getData().getString(DATA_ORDER_RESULT);				
				new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
					getString(R.string.recharge_title),
					result, true, false,false).show();
			 }
			 break;
			
			 case RECHARGE_RESULT: {
				String result = msg.getData().getString(DATA_RECHARGE_RESULT);
				// Success means any non-empty reply other than the recharge_fail text. For
				// example, null or "" shows failure, and so does a reply equal to that localized
				// failure string. Any other text shows the fixed success message, not the reply
				// itself.
				if (result != null && result.length() > 0&& !result.equals(getString(R.string.recharge_fail))) {
					new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
							getString(R.string.recharge_title),
							getString(R.string.text_cmcc_rechrge_success), true, false,false).show();
				} else {
					new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
							getString(R.string.recharge_title),
							getString(R.string.recharge_fail), true, false,false).show();
				}
	           }
			break;
			case RECHARGE_AD_RESULT: {
				String result = msg.getData().getString(DATA_RECHARGE_AD_RESULT);
				View view_container = ActivityRechargeMobileTELCOM.this.findViewById(R.id.layout_ad);
				// When StringTools.isNull accepts the reply, or the reply equals the
				// t_http_get_error text, the ad area is hidden. Otherwise the reply is shown as ad
				// content.
				if(StringTools.isNull(result) || result.equals(getString(R.string.t_http_get_error))){
					if(view_container != null){
						view_container.setVisibility(View.GONE);
					}
				}
				else{
					// The same reply is set as plain text in textview_ad and loaded as HTML into
					// the WebView. The container is made visible before the page loads.
					TextView textview = (TextView)ActivityRechargeMobileTELCOM.this.findViewById(R.id.textview_ad);
					textview.setText(result);
					if(view_container != null){
						view_container.setVisibility(View.VISIBLE);
					}
					WebView webview = (WebView)ActivityRechargeMobileTELCOM.this.findViewById(R.id.webview);
					// Cache and history are cleared first so that the WebView holds only this
					// reply, not pages from an earlier load.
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
	 * Dispatches on the view id among the three buttons wired in initView. A case that stops early
	 * uses break to leave the switch.
	 */
	@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancel_common_recharge_bt: {
					finish();
				}
				break;
				case R.id.ok_common_recharge_bt: {
					// The field values are copied into final locals so the worker thread sends
					// what was on screen at the moment of the tap.
					final String mynumber = my_number.getText().toString();
					final String cardNumber = card_number.getText().toString();
					final String cardPassword = card_password.getText().toString();
					final String cardAmount = amount_edit.getText().toString();
					
					sp_card_type.getSelectedItemPosition();
					
					// The checks run in screen order and stop at the first empty field. Its
					// message is shown, focus moves to that field, and no request is started.
					if (mynumber.length()<1 ){
						new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
								getString(R.string.recharge_title),
								getString(R.string.recharge_number_null), true, false,false).show();							
						my_number.requestFocus();
						break;
					}
					
					if (cardNumber.length()<1 ){
						new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
								getString(R.string.recharge_title),
								getString(R.string.recharge_cmcc_cardno_null), true, false,false).show();							
						card_number.requestFocus();
						break;
					}
					if (cardPassword.length()<1 ){
						new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
								getString(R.string.recharge_title),
								getString(R.string.recharge_cmcc_password_null), true, false,false).show();							
						card_password.requestFocus();
						break;
					}
					if (cardAmount.length()<1 ){
						new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
								getString(R.string.recharge_title),
								getString(R.string.recharge_cmcc_money_null), true, false,false).show();							
						amount_edit.requestFocus();
						break;
					}
					
					// The progress dialog is shown before the thread starts, and the thread
					// dismisses it after posting the result.
					mDialog.show();
					
					new Thread("mobilecard_rechage") {
						public void run() {
							super.run();
							//1 移动 2 联通  3  电信
							String result = AbstractCallBack.getInstance().recharge_cmcc(
									mynumber, cardNumber, cardPassword,cardAmount,"3");

							// Message.obtain reuses a pooled message. The result goes under
							// DATA_RECHARGE_RESULT, the key the RECHARGE_RESULT case reads.
							Message message = Message.obtain();
							message.what = RECHARGE_RESULT;
							Bundle data = new Bundle();
							data.putString(DATA_RECHARGE_RESULT, result);
							message.setData(data);
							handle.sendMessage(message);
							if (mDialog != null) {
								mDialog.dismiss();
							}
						};
						
					}.start();
				}
				break;
				
				case R.id.btn_get_orderbalance: {
					//根据订单查询余额和流量
					final String number = my_number.getText().toString();
					// The order id comes from the pre_pay_order_telcom preference. If none is
					// stored, a toast is shown and no query is sent.
					final String order =
							CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pre_pay_order_telcom");
					
					if (number == null || number.length()<1 ){
						new TalvimexDialog(ActivityRechargeMobileTELCOM.this, null,
								getString(R.string.recharge_title),
								getString(R.string.recharge_number_null), true, false,false).show();							
						my_number.requestFocus();
						break;
					}
					
					if (order == null || order.length()<1 ){
						Toast.makeText(ActivityRechargeMobileTELCOM.this, getString(R.string.text_order_null), Toast.LENGTH_LONG).show();
						break;
					}
					
					mOrderDialog.show();
					
					// Sends the number and the stored order id. The reply is posted as
					// ORDER_RESULT and shown unchanged by the handler.
					new Thread("query_order") {
						public void run() {
							super.run();
							
							//1 移动 2 联通  3  电信
							String result = AbstractCallBack.getInstance().query_order_status(number, order,"3");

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
