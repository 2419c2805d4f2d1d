/*
 * Shows a dialog where the user confirms a phone number with a code from the server. The number
 * field is prefilled from the application's stored number. The get-code and OK buttons each check
 * their inputs, show a progress dialog and run the blocking network call on a new thread. Each
 * thread puts the returned string into a Message under its own key and sends it to the handler,
 * which runs on the thread that built the dialog and shows the outcome. A successful verify also
 * stores a boolean preference and closes this dialog.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

public class DialogNumberVerify extends Dialog implements View.OnClickListener {
	/**
	 * etInput holds the phone number and etCode the received code; both are looked up in initView,
	 * so they stay null until onCreate has run.
	 */
	private EditText etInput, etCode;

	/**
	 * The message codes and Bundle keys form pairs: each worker thread sends one code with its
	 * matching key, and the handler reads the key that belongs to that code.
	 */
	private final int GETCODE_RESULT = 0x0;
	private final String DATA_GETCODE_RESULT = "data.getcode.result";

	private final int VERIFY_RESULT = 0x1;
	private final String DATA_VERIFY_RESULT = "data.verify.result";

	public DialogNumberVerify(Context context) {
		super(context, R.style.MyDialog);
		// The no-title feature must be requested before onCreate sets the content view, because
		// Android rejects window feature requests once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_number_verify);
		initView();
	}

	private void initView() {
		etInput = (EditText) findViewById(R.id.edittext_input);
		etCode = (EditText) findViewById(R.id.edittext_xcode);

		etInput.setText(MyApplication.getInstance().getPhoneNumber());

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_btn_get_code).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			final String number = etInput.getText().toString().trim();
			final String code = etCode.getText().toString().trim();
			// Both fields are trimmed first, so input made only of spaces fails these checks. The
			// number is checked before the code, and focus moves to the first empty field.
			if (StringTools.isNull(number)) {
				new TalvimexDialog(getContext(), null, getContext().getString(R.string.title_warning), getContext().getString(
						R.string.text_input_username_title), true, false, false).show();
				etInput.requestFocus();
				return;
			}
			if (StringTools.isNull(code)) {
				new TalvimexDialog(getContext(), null, getContext().getString(R.string.title_warning), getContext().getString(
						R.string.code_null), true, false, false).show();
				etCode.requestFocus();
				return;
			}
			final TalvimexDialog mDialog = new TalvimexDialog(getContext(), null, getContext().getString(R.string.title_warning), getContext()
					.getString(R.string.verifying), false, true);
			mDialog.show();
			// The verify call blocks, so it runs on its own thread, and the result goes back
			// through the handler instead of touching views here; the progress dialog is dismissed
			// after the message is sent.
			new Thread("verify") {
				@Override
				public void run() {
					super.run();
					final String msg = AbstractCallBack.getInstance().verify(number, code);
					final Message message = Message.obtain();
					message.what = VERIFY_RESULT;
					final Bundle data = new Bundle();
					data.putString(DATA_VERIFY_RESULT, msg);
					message.setData(data);
					handle.sendMessage(message);
					if (mDialog != null)
						mDialog.dismiss();
				}
			}.start();
			break;

		case R.id.dialog_btn_cancel:
			dismiss();
			break;

		case R.id.dialog_btn_get_code:
			final String number1 = etInput.getText().toString().trim();
			// Only the number is needed to request a code; the code field is ignored here.
			if (StringTools.isNull(number1)) {
				new TalvimexDialog(getContext(), null, getContext().getString(R.string.recharge_title), getContext().getString(
						R.string.recharge_number_null), true, false, false).show();
				etInput.requestFocus();
				return;
			}
			final TalvimexDialog mDialog1 = new TalvimexDialog(getContext(), null, getContext().getString(R.string.title_warning), getContext()
					.getString(R.string.get_xcoding), false, true);
			mDialog1.show();
			new Thread("get_code") {
				@Override
				public void run() {
					super.run();
					final String msg = AbstractCallBack.getInstance().getVerifyCode(number1);
					final Message message = Message.obtain();
					message.what = GETCODE_RESULT;
					final Bundle data = new Bundle();
					data.putString(DATA_GETCODE_RESULT, msg);
					message.setData(data);
					handle.sendMessage(message);
					if (mDialog1 != null)
						mDialog1.dismiss();
				}
			}.start();
			break;

		default:
			break;
		}
	}

	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETCODE_RESULT:
				String result = msg.getData().getString(DATA_GETCODE_RESULT);
				// A null or empty reply, or one equal to the failure text itself, shows the
				// standard failure text. Any other reply is shown exactly as the server returned
				// it.
				if (result == null
						|| result.length() <= 0
						|| result.equals(getContext().getString(R.string.get_xcode_fail))) {
					new TalvimexDialog(getContext(), null, getContext().getString(R.string.get_xcode), getContext().getString(
							R.string.get_xcode_fail), true, false, false).show();
				} else {
					new TalvimexDialog(getContext(), null, getContext().getString(R.string.get_xcode), result, true, false, false).show();
				}
				break;

			case VERIFY_RESULT:
				String ret = msg.getData().getString(DATA_VERIFY_RESULT);
				if (ret == null
						|| ret.length() <= 0
						|| ret.equals(getContext().getString(R.string.verify_fail))) {
					new TalvimexDialog(getContext(), null, getContext().getString(R.string.verify), getContext().getString(
							R.string.verify_fail), true, false, false).show();
				} else {
					// Only an exact match with the success string marks the number as verified.
					// Any other non-failure reply clears the flag and is shown as returned.
					// Example: a reply equal to verify_fail shows the failure dialog and leaves
					// the flag unchanged.
					if (ret.equals(getContext().getString(R.string.verify_success))) {
						CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pref_has_verify_key", true);
						new TalvimexDialog(getContext(), null, getContext().getString(R.string.verify), getContext().getString(
								R.string.verify_success), true, false, false).show();
						// The dialog closes only on success, so the user can try again after a
						// failure.
						dismiss();
					} else {
						CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pref_has_verify_key", false);
						new TalvimexDialog(getContext(), null, getContext().getString(R.string.verify), ret, true, false, false).show();
					}
				}
				break;

			default:
				break;
			}
		}
	};

}
