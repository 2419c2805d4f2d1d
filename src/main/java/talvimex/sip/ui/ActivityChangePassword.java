/*
 * Screen for changing the account password. The number field is filled from the stored username
 * or, if that is empty, from the application's phone number. The OK button checks the fields in a
 * fixed order and shows a dialog for the first failed check, focusing the field concerned. When
 * every check passes, a progress dialog is shown, changePassword runs on a worker thread, and its
 * reply string travels in a Message to a Handler that shows it in a result dialog.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;

public class ActivityChangePassword extends Activity implements View.OnClickListener {

	private EditText my_number;
	private EditText old_password;
	private EditText new_password;
	private EditText new_password_confirm;
	private Button   okButton;           //确定按钮
	private Button   cancelButton;		 //取消按钮
	private TalvimexDialog mDialog;

	/**
	 * The only what code the Handler acts on; any other code is ignored.
	 */
	private final int    CHANGE_PASSWORD_RESULT = 0;
	/**
	 * Bundle key shared by the worker thread and the Handler; both ends must use the same string.
	 */
	private final String DATA_CHANGE_PASSWORD_RESULT = "data.chagnepassword.result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_change_password);
		
		initView();
	}

	/**
	 * 初始化界面UI
	 */
	public void initView() {
		my_number = (EditText)findViewById(R.id.this_number_edit);
		old_password = (EditText)findViewById(R.id.edit_old_password);
		new_password = (EditText)findViewById(R.id.edit_new_password);
		new_password_confirm = (EditText)findViewById(R.id.edit_new_password_confirm);
		
		okButton = (Button)findViewById(R.id.ok_change_password_bt);
		cancelButton = (Button)findViewById(R.id.cancel_change_password_bt);

		String num = CallBackPreferencesWrapper.getInstance().getUsername();
		String number = MyApplication.getInstance().getPhoneNumber();
		// The username wins whenever it is non-empty; if both values are empty, the field stays
		// blank for the user to fill in.
		if(num != null && num.length() > 0)
			my_number.setText(num);
		else if(number != null && !number.equals(""))
			my_number.setText(number);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Built once here and reused for every submit.
		mDialog = new TalvimexDialog(ActivityChangePassword.this, null,
				getString(R.string.changepassword_title),
				getString(R.string.changepassword_changing), false, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_change_password_bt://取消修改密码
			finish();
			break;
		case R.id.ok_change_password_bt: {//确定修改密码
			final String mynumber        = my_number.getText().toString();
			final String oldPassword     = old_password.getText().toString();
			final String newPassword     = new_password.getText().toString();
			final String newPasswordConfirm = new_password_confirm.getText().toString();

			// Each check ends with break, which leaves the switch before any request is sent; for
			// example, an empty old password with mismatched new passwords reports only the
			// old-password message.
			if (mynumber.length() < 1) {
				new TalvimexDialog(ActivityChangePassword.this, null,
						getString(R.string.changepassword_title),
						getString(R.string.changepassword_number_null), true, false, false).show();
				my_number.requestFocus();
				break;
			}

			if (oldPassword.length() < 1) {
				new TalvimexDialog(ActivityChangePassword.this, null,
						getString(R.string.changepassword_title),
						getString(R.string.changepassword_old_password_null), true, false, false).show();
				old_password.requestFocus();
				break;
			}

			if (newPassword.length() < 1) {
				new TalvimexDialog(ActivityChangePassword.this, null,
						getString(R.string.changepassword_title),
						getString(R.string.changepassword_new_password_null), true, false, false).show();
				new_password.requestFocus();
				break;
			}

			if (newPasswordConfirm.length() < 1) {
				new TalvimexDialog(ActivityChangePassword.this, null,
						getString(R.string.changepassword_title),
						getString(R.string.changepassword_new_password_confirm_null), true, false, false).show();
				new_password_confirm.requestFocus();
				break;
			}

			if (!newPasswordConfirm.equals(newPassword)) {
				new TalvimexDialog(ActivityChangePassword.this, null,
						getString(R.string.changepassword_title),
						getString(R.string.changepassword_password_not_same), true, false, false).show();
				// Focus goes to the new-password field, not the confirmation field, when the two
				// differ.
				new_password.requestFocus();
				break;
			}
			
			// Runs only once both new fields agree; for example, old "abc" with new and confirm
			// both "abc" shows the same-password dialog.
			if (oldPassword.equals(newPassword)) {
				new TalvimexDialog(ActivityChangePassword.this, null,
						getString(R.string.changepassword_title),
						getString(R.string.changepassword_password_old_new_same), true, false, false).show();
				new_password.requestFocus();
				break;
			}

			// Shown before the worker starts, so the progress dialog is up while changePassword
			// blocks.
			mDialog.show();

			new Thread("change_password") {
				public void run() {
					super.run();

					// 修改密码操作
					String msg = AbstractCallBack.getInstance().changePassword(mynumber, oldPassword, newPassword);

					Message message = Message.obtain();
					message.what = CHANGE_PASSWORD_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_CHANGE_PASSWORD_RESULT, msg);
					message.setData(data);

					// Dismissed before the message is sent, so the progress dialog closes before
					// the result dialog opens.
					if (mDialog != null)
						mDialog.dismiss();

					handle.sendMessage(message);
				}
			}.start();
		}
		  break;
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so handleMessage can show dialogs.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case CHANGE_PASSWORD_RESULT:
				// The reply text from changePassword is shown unchanged as the dialog message.
				String result = msg.getData().getString(DATA_CHANGE_PASSWORD_RESULT);
				new TalvimexDialog(ActivityChangePassword.this, null,
						getString(R.string.changepassword_title), result,
						true, false, false).show();
				break;
			}
		}
	};
}
