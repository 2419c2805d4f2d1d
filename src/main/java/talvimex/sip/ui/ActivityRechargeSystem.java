/*
 * Collects a phone number, card number and card password, sends them for a recharge on a
 * background thread, and shows the server's reply in a dialog. Two kinds of worker thread hand
 * their string results to the main-thread Handler as Messages. One fetches an advertisement once
 * during setup, and a new one runs the recharge on each OK press. Each Message is tagged by a what
 * code and carries the string in a Bundle under the matching key. The Handler either shows the
 * recharge reply or fills and reveals the ad area. The progress dialog is built in initView, which
 * therefore has to run before any click or onDestroy.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

public class ActivityRechargeSystem extends Activity implements OnClickListener {
	/**
	 * The two what codes differ (0 and 1) so handleMessage can tell the recharge reply from the ad
	 * reply; each is paired with the Bundle key declared after it.
	 */
	private final int RECHARGE_RESULT = 0;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";
	private final int RECHARGE_AD_RESULT = 1;
	private final String DATA_RECHARGE_AD_RESULT = "data.rechargead.result";
	private EditText card_name, card_password, my_number;
	private Button okButton, cancelButton;
	/**
	 * Created once in initView and reused for every recharge; onDestroy dismisses it, relying on
	 * initView having set it.
	 */
	private TalvimexDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_system);
		initView();
	}

	@Override
	protected void onDestroy() {
		mDialog.dismiss();
		super.onDestroy();
	}

	public void initView() {
		card_name = (EditText) findViewById(R.id.card_name_edit);
		card_password = (EditText) findViewById(R.id.card_password_edit);
		my_number = (EditText) findViewById(R.id.this_number_edit);
		okButton = (Button) findViewById(R.id.ok_special_recharge_bt);
		cancelButton = (Button) findViewById(R.id.cancel_special_recharge_bt);
		// A stored username takes priority over the device's phone number; if both are empty the
		// field stays blank. Example: username "" and phone "123" gives a field showing "123".
		String num =CallBackPreferencesWrapper.getInstance().getUsername();
		String number = MyApplication.getInstance().getPhoneNumber();
		if (num != null && num.length() > 0)
			my_number.setText(num);
		else if (number != null && !number.equals(""))
			my_number.setText(number);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		mDialog = new TalvimexDialog(this, null, getString(R.string.title_warning),
				getString(R.string.text_recharge_recharging), false, true);
		// The ad is fetched off the main thread, and only the Handler touches views with its
		// result.
		new Thread("recharge_get_ad") {
			public void run() {
				super.run();
				// Uses the stored username rather than the number field, with the RECHARGE_SYSTEM
				// selector.
				String msg = AbstractCallBack.getInstance().getRechargeAD(CallBackPreferencesWrapper.getInstance().getUsername(), AbstractCallBack.RECHARGE_SYSTEM);
				Message message = Message.obtain();
				message.what = RECHARGE_AD_RESULT;
				Bundle data = new Bundle();
				data.putString(DATA_RECHARGE_AD_RESULT, msg);
				message.setData(data);
				handle.sendMessage(message);
			}
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_special_recharge_bt:
			final String mynumber = my_number.getText().toString();
			final String cardName = card_name.getText().toString();
			final String cardPassword = card_password.getText().toString();
			// Fields are checked in screen order; the first empty one gets a dialog and focus, and
			// break leaves the switch without starting a recharge. Only emptiness is checked, so a
			// value of spaces passes.
			if (mynumber.length() < 1) {
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRechargeSystem.this, null, getString(R.string.recharge_title),
						getString(R.string.recharge_number_null), true, false, false);
				mRegisterDialog.show();
				my_number.requestFocus();
				break;
			}
			if (cardName.length() < 1) {
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRechargeSystem.this, null, getString(R.string.recharge_title),
						getString(R.string.recharge_cardno_null), true, false, false);
				mRegisterDialog.show();
				card_name.requestFocus();
				break;
			}
			if (cardPassword.length() < 1) {
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRechargeSystem.this, null, getString(R.string.recharge_title),
						getString(R.string.recharge_password_null), true, false, false);
				mRegisterDialog.show();
				card_password.requestFocus();
				break;
			}
			// Shown before the worker starts; the worker closes it after queuing the reply.
			mDialog.show();
			new Thread("rechage") {
				public void run() {
					super.run();
					// Works on the final copies read at click time, so edits made while the
					// request runs do not change it.
					String msg = AbstractCallBack.getInstance().recharge(mynumber, cardName, cardPassword);
					Message message = Message.obtain();
					message.what = RECHARGE_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_RECHARGE_RESULT, msg);
					message.setData(data);
					handle.sendMessage(message);
					// The progress dialog is closed only after the reply message has been queued.
					if (mDialog != null)
						mDialog.dismiss();
				}
			}.start();
			break;
		case R.id.cancel_special_recharge_bt:
			finish();
			break;
		}
	}

	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the screen is left is not shown.
			if (isFinishing())
				return;
			switch (msg.what) {
			case RECHARGE_RESULT:
				String result = msg.getData().getString(DATA_RECHARGE_RESULT);
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRechargeSystem.this, null, getString(R.string.recharge_title),
						result, true, false, false);
				mRegisterDialog.show();
				break;
			case RECHARGE_AD_RESULT:
				String resultad = msg.getData().getString(DATA_RECHARGE_AD_RESULT);
				View v = findViewById(R.id.layout_ad);
				// The ad area is hidden when StringTools.isNull reports the reply or it equals the
				// t_http_get_error text; the null check on v covers a layout without layout_ad.
				if (StringTools.isNull(resultad) || resultad.equals(getString(R.string.t_http_get_error))) {
					if (v != null)
						v.setVisibility(View.GONE);
				} else {
					TextView textview_ad = (TextView) findViewById(R.id.textview_ad);
					textview_ad.setText(resultad);
					if (v != null)
						v.setVisibility(View.VISIBLE);
					// The same ad text goes both into the TextView and, as HTML, into the WebView;
					// cache and history are cleared first so nothing from an earlier load remains.
					WebView webView = (WebView) findViewById(R.id.webview);
					webView.clearCache(true);
					webView.clearHistory();
					// Empty base and history URLs load the string as a UTF-8 HTML document.
					webView.loadDataWithBaseURL("", resultad, "text/html", "utf-8", "");
				}
				break;
			}
		}
	};
}
