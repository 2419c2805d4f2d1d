/*
 * Registration form that takes a phone number, a password typed twice and a verification code, and
 * registers the account on a background thread. A separate button requests a code. The code can be
 * typed by hand or filled in by an "action.registercode" broadcast that this activity listens for
 * between onCreate and onDestroy. Three worker threads (ad text, code request, registration) post
 * their string replies to the main-thread Handler, tagged by what codes 0–2. A successful
 * registration broadcasts the number and password as "action.register" and closes the screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

/**
 * Each worker reply travels as a Message whose what code picks the branch in handle and whose
 * Bundle key names the string.
 */
public class ActivityRegister extends Activity implements OnClickListener {
	private EditText etNumber, etPwd, etPwdCfm, etCode;
	private TextView tvAd;
	private BroadcastReceiver receiver;
	private final int REGISTER_RESULT = 0;
	private final String DATA_REGISTER_RESULT = "data.register.result";
	private final int REGISTER_AD_RESULT = 1;
	private final String DATA_REGISTER_AD_RESULT = "data.registerad.result";
	private final int GETCODE_RESULT = 2;
	private final String DATA_GETCODE_RESULT = "data.getcode.result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		// Fills the code field from the broadcast's extra, so a code delivered elsewhere in the
		// app lands here without typing.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action.registercode")) {
					String value = intent.getStringExtra("action.registercode.data");
					etCode.setText(value);
				}
			}
		};
		IntentFilter filter = new IntentFilter("action.registercode");
		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
		// unregisterReceiver fails on a receiver that was never registered.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void initView() {
		etNumber = (EditText) findViewById(R.id.this_number_edit);
		etPwd = (EditText) findViewById(R.id.register_password_edit);
		etPwdCfm = (EditText) findViewById(R.id.register_password_edit_confim);
		etCode = (EditText) findViewById(R.id.register_code_edit);
		tvAd = (TextView) findViewById(R.id.textview_ad);
		String num = CallBackPreferencesWrapper.getInstance().getUsername();
		String number = MyApplication.getInstance().getPhoneNumber();
		// A stored username takes priority over the device's phone number; if both are empty the
		// field stays blank.
		if (num != null && num.length() > 0)
			etNumber.setText(num);
		else if (number != null && !number.equals(""))
			etNumber.setText(number);
		findViewById(R.id.bt_register_ok).setOnClickListener(this);
		findViewById(R.id.bt_register_cancel).setOnClickListener(this);
		findViewById(R.id.btn_get_code).setOnClickListener(this);
		new Thread("register_get_ad") {
			public void run() {
				super.run();
				// Reads the number field after it was prefilled, so the ad request uses the
				// prefilled number.
				String msg = AbstractCallBack.getInstance().getRegisterAD(etNumber.getText().toString());
				Message message = Message.obtain();
				message.what = REGISTER_AD_RESULT;
				Bundle data = new Bundle();
				data.putString(DATA_REGISTER_AD_RESULT, msg);
				message.setData(data);
				handle.sendMessage(message);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register_ok:
			final String mynumber = etNumber.getText().toString();
			final String password = etPwd.getText().toString();
			final String password_confirm = etPwdCfm.getText().toString();
			final String code = etCode.getText().toString();
			// Checks run in order: number, password, confirmation, match, code. The first failure
			// shows a dialog, moves focus, and breaks out without registering. On a mismatch,
			// focus returns to the first password field.
			if (mynumber.length() < 1) {
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_title),
						getString(R.string.register_number_null), true, false, false);
				mRegisterDialog.show();
				etNumber.requestFocus();
				break;
			}
			if (password.length() < 1) {
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_title),
						getString(R.string.register_password_null), true, false, false);
				mRegisterDialog.show();
				etPwd.requestFocus();
				break;
			}
			if (password_confirm.length() < 1) {
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_title),
						getString(R.string.register_password_confirm_null), true, false, false);
				mRegisterDialog.show();
				etPwdCfm.requestFocus();
				break;
			}
			if (!password.equals(password_confirm)) {
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_title),
						getString(R.string.register_password_confirm_not_same), true, false, false);
				mRegisterDialog.show();
				etPwd.requestFocus();
				break;
			}
			if (code.length() < 1) {
				TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_title),
						getString(R.string.register_code_null), true, false, false);
				mRegisterDialog.show();
				etCode.requestFocus();
				break;
			}
			// A non-cancellable progress dialog that the worker closes.
			final TalvimexDialog mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning),
					getString(R.string.text_register_registering), false, true);
			mRegisterDialog.show();
			new Thread("register") {
				public void run() {
					super.run();
					// Sends the number, password and code, together with two fixed arguments.
					String msg = AbstractCallBack.getInstance().register(mynumber, password, "1234", "", code);
					Message message = Message.obtain();
					message.what = REGISTER_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_REGISTER_RESULT, msg);
					message.setData(data);
					// Here the progress dialog is closed before the reply is queued, so it is gone
					// before the result dialog appears.
					if (mRegisterDialog != null)
						mRegisterDialog.dismiss();
					handle.sendMessage(message);
				}
			}.start();
			break;
		case R.id.bt_register_cancel:
			finish();
			break;
		case R.id.btn_get_code:
			// Not declared final but never reassigned, so the thread below may capture it.
			String mynumber1 = etNumber.getText().toString();
			if (mynumber1.length() < 1) {
				TalvimexDialog mNumberNullDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_title),
						getString(R.string.register_number_null), true, false, false);
				mNumberNullDialog.show();
				etNumber.requestFocus();
				break;
			}
			final TalvimexDialog mGetCodeDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning),
					getString(R.string.text_getting_code), false, true);
			mGetCodeDialog.show();
			new Thread("getcode") {
				public void run() {
					super.run();
					String msg = AbstractCallBack.getInstance().getCode(mynumber1);
					Message message = Message.obtain();
					message.what = GETCODE_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_GETCODE_RESULT, msg);
					message.setData(data);
					if (mGetCodeDialog != null)
						mGetCodeDialog.dismiss();
					handle.sendMessage(message);
				}
			}.start();
			break;
		}
	}

	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTER_RESULT:
				String result = msg.getData().getString(DATA_REGISTER_RESULT);
				TalvimexDialog mRegisterDialog;
				// Success is recognised when the reply contains the register_success_balance text.
				// Only then does the dialog's OK button hand the credentials back and close this
				// screen; other replies just show the text.
				if (result.indexOf(getString(R.string.register_success_balance)) > -1) {
					mRegisterDialog = new TalvimexDialog(ActivityRegister.this, new TalvimexDialog.TalvimexDialogListener() {
						public void onOkClick() {
							Intent i = new Intent("action.register");
							// Restricting the broadcast to this package keeps the number and
							// password inside the app.
							i.setPackage(getPackageName());
							// The extra is a two-element array: number first, then password, both
							// read from the fields when OK is pressed.
							i.putExtra("action.register.data", new String[] { etNumber.getText().toString(),
									etPwd.getText().toString() });
							sendBroadcast(i);
							finish();
						}

						public void onCancelClick() {
						}
					}, getString(R.string.register_title), result, true, false, false);
				} else {
					mRegisterDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_title),
							result, true, false, false);
				}
				mRegisterDialog.show();
				break;
			case REGISTER_AD_RESULT:
				String resultad = msg.getData().getString(DATA_REGISTER_AD_RESULT);
				// An empty reply or the HTTP error text hides the ad area; otherwise the text goes
				// into tvAd as plain text.
				if (StringTools.isNull(resultad) || resultad.equals(getString(R.string.t_http_get_error))) {
					findViewById(R.id.layout_ad).setVisibility(View.GONE);
				} else
					tvAd.setText(resultad);
				break;
			case GETCODE_RESULT:
				String codeResult = msg.getData().getString(DATA_GETCODE_RESULT);
				TalvimexDialog mGetCodeDialog;
				// Both branches build the same dialog, so the reply text is shown whatever it
				// contains.
				if (codeResult.indexOf(getString(R.string.getcode_success)) > -1) {
					mGetCodeDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning), codeResult,
							true, false, false);
				} else {
					mGetCodeDialog = new TalvimexDialog(ActivityRegister.this, null, getString(R.string.title_warning), codeResult,
							true, false, false);
				}
				mGetCodeDialog.show();
				break;
			}
		}
	};
}
