/*
 * Lets the user top up a phone number with a prepaid card. The form is checked on the UI thread,
 * and the recharge and order-status requests run on their own worker threads. Each thread puts its
 * result string in a Message and posts it to the shared Handler, which shows it in a dialog. A
 * third thread started in initView fetches advertisement text, and the Handler either hides the ad
 * area or shows the text there and in a WebView. Both requests in this class pass the fixed card
 * type "1", whatever the spinner shows.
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

public class ActivityRechargeMobileCMCC extends Activity implements View.OnClickListener {
	
	/**
	 * Backs the spinner's adapter; initView copies the array_card_type resource into it.
	 */
	ArrayList<String> card_type_list=new ArrayList<String>();
	private EditText my_number,amount_edit,card_number, card_password;
	private Spinner sp_card_type;
	private Button okButton, cancelButton,getOrderStatusButton;
	/**
	 * Created once in initView and reused. Each is shown before a request thread starts and
	 * dismissed by that thread after it posts its result. onDestroy dismisses both, so initView
	 * must already have run.
	 */
	private TalvimexDialog mDialog,mOrderDialog;
	
	ArrayAdapter<String> adapter_card_type;
	
	/**
	 * Each msg.what code is paired with the Bundle key its result string travels under. The
	 * sending thread and handleMessage must use the same pair, or getString returns null.
	 */
	private final int RECHARGE_RESULT = 0;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";
	private final int ORDER_RESULT = 1;
	private final String DATA_ORDER_RESULT = "data.order.result";
	private final int RECHARGE_AD_RESULT = 2; 
	private final String DATA_RECHARGE_AD_RESULT = "data.rechargead.result";
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where views and dialogs may be touched.
	 */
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
				// Any non-empty result that is not exactly the recharge_fail text counts as
				// success. For example, null, "" and the failure text all show the failure dialog.
				if (result_type != null && result_type.length() > 0
						&& !result_type.equals(getString(R.string.recharge_fail))) {
					new TalvimexDialog(ActivityRechargeMobileCMCC.this, null, getString(R.string.recharge_title),
								getString(R.string.text_cmcc_rechrge_success),
								true, false, false).show();
				} else {
					new TalvimexDialog(ActivityRechargeMobileCMCC.this, null, getString(R.string.recharge_title),
							getString(R.string.recharge_fail),
							true, false, false).show();
				}
				break;
			case ORDER_RESULT:
				// The returned status text is shown as the dialog message without any checking.
				String result = msg.getData().getString(DATA_ORDER_RESULT);
				new TalvimexDialog(ActivityRechargeMobileCMCC.this, null, getString(R.string.recharge_title),
						result,true, false, false).show();
				break;
			case RECHARGE_AD_RESULT:
				String resultad = msg.getData().getString(DATA_RECHARGE_AD_RESULT);
				View v = findViewById(R.id.layout_ad);
				// The ad area is hidden when StringTools.isNull flags the result or when it equals
				// the HTTP error text. Both null checks on v keep a layout without layout_ad from
				// failing here.
				if (StringTools.isNull(resultad) || resultad.equals(getString(R.string.t_http_get_error))) {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
				else {
					// The same string goes into the TextView as plain text and into the WebView as
					// HTML.
					TextView tv = (TextView) findViewById(R.id.textview_ad);
					tv.setText(resultad);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					WebView webView = (WebView) findViewById(R.id.webview);
					// The cache and history are cleared first, so the previous page is not kept
					// behind the new content.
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
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_mobile_cmcc);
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
		// Prefills the phone number with the stored username, and the user may edit it.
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
		// Both progress dialogs are built here, before any click can show them.
		mDialog=new TalvimexDialog(ActivityRechargeMobileCMCC.this, null,getString(R.string.title_warning),
				getString(R.string.text_recharge_recharging),false,true);
		mOrderDialog=new TalvimexDialog(ActivityRechargeMobileCMCC.this, null,getString(R.string.title_warning),
				getString(R.string.text_recharge_ordering),false,true);
		
		// load the recharge advertisement in the background
		new Thread("recharge_get_ad") {
			public void run() {
				super.run();
				// The username is read again on the worker thread. The result, even null, is
				// always posted, so the Handler decides between hiding and showing.
				String result = AbstractCallBack
						.getInstance().getRechargeAD(
								CallBackPreferencesWrapper.getInstance()
										.getUsername(), AbstractCallBack.RECHARGE_MOBILE);
				Message message = Message.obtain();
				message.what = RECHARGE_AD_RESULT;
				Bundle data = new Bundle();
				data.putString(DATA_RECHARGE_AD_RESULT, result);
				message.setData(data);
				handle.sendMessage(message);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_common_recharge_bt:
			this.finish();
			break;
		case R.id.ok_common_recharge_bt:
			// The inputs are read into final locals on the UI thread, so the worker thread
			// captures fixed values instead of reading views from off the UI thread.
			final String mynumber=my_number.getText().toString();
			final String cardNumber=card_number.getText().toString();
			final String cardPassword=card_password.getText().toString();
			final String cardAmount=amount_edit.getText().toString();
			sp_card_type.getSelectedItemPosition();
			// The checks run in form order. The first empty field shows a dialog, takes focus and
			// ends the click with no request. Only length is checked, so a single space passes.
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
			// The progress dialog appears before the thread starts, and the thread dismisses it
			// right after posting the result.
			mDialog.show();
			new Thread("mobilecard_rechage") {
				public void run() {
					super.run();
					String result = AbstractCallBack
						.getInstance().recharge_cmcc(mynumber, cardNumber, cardPassword, cardAmount, "1");
					Message message = Message.obtain();
					message.what = RECHARGE_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_RECHARGE_RESULT,result);
					message.setData(data);
					handle.sendMessage(message);
					// The result message is queued first and the progress dialog is dismissed
					// afterwards.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				};

			}.start();
			break;
			
		case R.id.btn_get_orderbalance:
			final String number=my_number.getText().toString();
			// Read from "pre_pay_order_cmcc", where recharge_cmcc keeps a CMCC (type "1") order.
			final String order=CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pre_pay_order_cmcc");
			// The phone number is checked before the stored order. A missing order gives a toast
			// instead of a dialog and sends no request.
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
					// Queries with card type "1", the same type the recharge sends.
					String result = AbstractCallBack.getInstance().query_order_status(number, order,"1");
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
