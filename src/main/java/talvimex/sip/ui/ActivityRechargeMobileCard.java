/*
 * Lets the user top up a phone number with a prepaid card whose type is picked from a spinner. The
 * spinner position chooses both the type sent with the recharge and the preference key used to
 * find the order id for a status check. Validation runs on the UI thread, and each request runs on
 * its own thread that posts its result string to the shared Handler for a dialog. No thread here
 * fetches advertisement text, so the Handler's ad case receives nothing from this class.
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

public class ActivityRechargeMobileCard extends Activity implements View.OnClickListener {
	
	/**
	 * Copied from the array_card_type resource in initView. Its order sets the positions that the
	 * recharge and the order lookup turn into card types.
	 */
	ArrayList<String> card_type_list=new ArrayList<String>();
	private EditText my_number,amount_edit,card_number, card_password;
	private Spinner sp_card_type;
	private Button okButton, cancelButton,getOrderStatusButton;
	/**
	 * Shown before a worker thread starts and dismissed by that thread. onDestroy dismisses both,
	 * so they must have been created by initView.
	 */
	private TalvimexDialog mDialog,mOrderDialog;
	
	ArrayAdapter<String> adapter_card_type;
	
	/**
	 * Each msg.what code is paired with the Bundle key of its payload, and senders and
	 * handleMessage must agree on both.
	 */
	private final int RECHARGE_RESULT = 0;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";
	private final int ORDER_RESULT = 1;
	private final String DATA_ORDER_RESULT = "data.order.result";
	private final int RECHARGE_AD_RESULT = 2; 
	private final String DATA_RECHARGE_AD_RESULT = "data.rechargead.result";
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the screen is left is not shown.
			if (isFinishing())
				return;
			switch (msg.what) {
			case RECHARGE_RESULT:
				String result_type = msg.getData().getString(
						DATA_RECHARGE_RESULT);
				// Success means a non-empty result other than the exact recharge_fail text. A null
				// result shows the failure dialog.
				if (result_type != null && result_type.length() > 0
						&& !result_type.equals(getString(R.string.recharge_fail))) {
					
					new TalvimexDialog(ActivityRechargeMobileCard.this, null, getString(R.string.recharge_title),
								getString(R.string.text_cmcc_rechrge_success),
								true, false, false).show();
				} else {
					new TalvimexDialog(ActivityRechargeMobileCard.this, null, getString(R.string.recharge_title),
							getString(R.string.recharge_fail),
							true, false, false).show();
				}
				break;
				
			case ORDER_RESULT:
				// The order-status reply is shown verbatim as the dialog message.
				String result = msg.getData().getString(DATA_ORDER_RESULT);
				new TalvimexDialog(ActivityRechargeMobileCard.this, null, getString(R.string.recharge_title),
						result,true, false, false).show();
				break;
			case RECHARGE_AD_RESULT:
				String resultad = msg.getData().getString(DATA_RECHARGE_AD_RESULT);
				View v = findViewById(R.id.layout_ad);
				// The ad area is hidden for an empty result or the HTTP error text. Otherwise the
				// text goes both to the TextView and, as HTML, into a WebView whose cache and
				// history are cleared first.
				if (StringTools.isNull(resultad) || resultad.equals(getString(R.string.t_http_get_error))) {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
				else {
					TextView tv = (TextView) findViewById(R.id.textview_ad);
					tv.setText(resultad);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					WebView webView = (WebView) findViewById(R.id.webview);
					webView.clearCache(true);
					webView.clearHistory();
					webView.loadDataWithBaseURL("", resultad, "text/html", "utf-8", "");
				}
				break;
			default:
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_mobile);
		initView();
	}

	@Override
	protected void onDestroy() {
		mDialog.dismiss();
		mOrderDialog.dismiss();
		super.onDestroy();
	}

	public void initView() {
		my_number = (EditText) findViewById(R.id.this_number_edit);
		amount_edit = (EditText) findViewById(R.id.recharge_amount_edit);
		card_number = (EditText) findViewById(R.id.card_number_edit);
		card_password = (EditText) findViewById(R.id.card_password_edit);
		sp_card_type = (Spinner) findViewById(R.id.spinner_card_type);
		okButton = (Button) findViewById(R.id.ok_common_recharge_bt);
		cancelButton = (Button) findViewById(R.id.cancel_common_recharge_bt);
		getOrderStatusButton =(Button) findViewById(R.id.btn_get_orderbalance);
		String username = CallBackPreferencesWrapper.getInstance().getUsername();
		// Prefills the number field with the stored username.
		my_number.setText(username);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		getOrderStatusButton.setOnClickListener(this);
		
		String[] ls=getResources().getStringArray(R.array.array_card_type);
		for(int i=0;i<ls.length;i++)
			card_type_list.add(ls[i]);
		adapter_card_type=new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item,card_type_list);
		adapter_card_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_card_type.setAdapter(adapter_card_type);
		sp_card_type.setPrompt(getString(R.string.text_recharge_card_type));
		// Both progress dialogs are built before any listener can fire.
		mDialog=new TalvimexDialog(ActivityRechargeMobileCard.this, null,getString(R.string.title_warning),
				getString(R.string.text_recharge_recharging),false,true);
		mOrderDialog=new TalvimexDialog(ActivityRechargeMobileCard.this, null,getString(R.string.title_warning),
				getString(R.string.text_recharge_ordering),false,true);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_common_recharge_bt:
			this.finish();
			break;
		case R.id.ok_common_recharge_bt:
			final String mynumber=my_number.getText().toString();
			final String cardNumber=card_number.getText().toString();
			final String cardPassword=card_password.getText().toString();
			final String cardAmount=amount_edit.getText().toString();
			// The position is captured on the UI thread with the other inputs. For example, the
			// first entry (position 0) is sent as "1".
			final int i=sp_card_type.getSelectedItemPosition();
			// Fields are checked in form order. The first empty one shows a dialog, gets focus and
			// stops the click, and whitespace-only input passes.
			if(mynumber.length()<1)
			{
				new TalvimexDialog(this, null, getString(R.string.recharge_title),
						getString(R.string.recharge_number_null), true, false, false).show();
				my_number.requestFocus();
				return;
			}
			if(cardNumber.length()<1)
			{
				new TalvimexDialog(this, null, getString(R.string.recharge_title),
						getString(R.string.recharge_cmcc_cardno_null), true, false, false).show();
				card_number.requestFocus();
				return;
			}
			if(cardPassword.length()<1)
			{
				new TalvimexDialog(this, null, getString(R.string.recharge_title),
						getString(R.string.recharge_cmcc_password_null), true, false, false).show();
				card_password.requestFocus();
				return;
			}
			if(cardAmount.length()<1)
			{
				new TalvimexDialog(this, null, getString(R.string.recharge_title),
						getString(R.string.recharge_cmcc_money_null), true, false, false).show();
				amount_edit.requestFocus();
				return;
			}
			// The dialog is shown before the thread starts and dismissed inside it after the
			// result is posted.
			mDialog.show();
			new Thread("mobilecard_rechage") {
				public void run() {
					super.run();
					// the card type is sent 1-based
					String result = AbstractCallBack
						.getInstance().recharge_cmcc(mynumber, cardNumber, cardPassword, cardAmount, String.valueOf(i+1));
					Message message = Message.obtain();
					message.what = RECHARGE_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_RECHARGE_RESULT,result);
					message.setData(data);
					handle.sendMessage(message);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				};

			}.start();
			break;
			
		case R.id.btn_get_orderbalance:
			final String number=my_number.getText().toString();
			// Order id stored by recharge_cmcc under the key of the card type chosen in the spinner.
			int t=sp_card_type.getSelectedItemPosition()+1;
			// Worked mapping: position 0 → t=1 → "pre_pay_order_cmcc", 1 → "pre_pay_order_unicom",
			// 2 → "pre_pay_order_telcom". Any other t, including 0 when nothing is selected
			// (position -1), reads "pre_pay_order".
			final String order=CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(t==1?"pre_pay_order_cmcc":t==2?"pre_pay_order_unicom":t==3?"pre_pay_order_telcom":"pre_pay_order");
			// The number is checked before the order. A missing order only shows a toast and
			// starts no thread.
			if(number==null || number.length()<1)
			{
				new TalvimexDialog(this, null,getString(R.string.recharge_title),
						getString(R.string.recharge_number_null),true, false, false).show();
				my_number.requestFocus();
				return;
			}else if(order==null || order.length()<1)
			{
				Toast.makeText(this, getString(R.string.text_order_null), Toast.LENGTH_LONG).show();
				return;
			}
			mOrderDialog.show();
			new Thread("query_order") {
				public void run() {
					super.run();
					// Passes "0" as the last argument for every card type, while the order id
					// itself comes from the type-specific key above.
					String result = AbstractCallBack.getInstance().query_order_status(number, order,"0");
					Message message = Message.obtain();
					message.what = ORDER_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_ORDER_RESULT, result);
					message.setData(data);
					handle.sendMessage(message);
					if (mOrderDialog != null) {
						mOrderDialog.dismiss();
					}
				};
			}.start();
			break;
			
		}
	}
	
}
