/*
 * Collects a feedback message from the user and submits it through AbstractCallBack. The screen
 * prefills the caller's number. It keeps the optional name, mail and QQ fields folded away until
 * the more button is pressed, and checks that the number and the message are non-empty before
 * sending. The network call runs on a worker thread while a progress dialog is shown. Its result
 * string comes back to the main thread through the handle field, which shows it in a warning
 * dialog.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;

public class ActivityLeaveMessage extends Activity implements View.OnClickListener{
	private EditText my_number;
	private EditText etName;
	private EditText etMail;
	private EditText etQQ;
	private EditText etMessage;
	private TalvimexDialog mDialog;
	private LinearLayout linearlayoutMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_leave_message);
		initView();
	}
	public void initView(){
		my_number = (EditText)findViewById(R.id.this_number_edit);
		etName = (EditText)findViewById(R.id.edit_advice_name);
		etMail = (EditText)findViewById(R.id.edit_advice_mail);
		etQQ = (EditText)findViewById(R.id.edit_aadvice_qq);
		etMessage = (EditText)findViewById(R.id.edit_message);
		linearlayoutMore = (LinearLayout)findViewById(R.id.linearLayout_more_advice);
		linearlayoutMore.setVisibility(View.GONE);
		// The number field prefers the stored login name and falls back to the device number only
		// when no user name is saved; if neither exists the field stays empty.
		String num = CallBackPreferencesWrapper.getInstance().getUsername();
		String number = MyApplication.getInstance().getPhoneNumber();
		if (num != null && num.length() > 0) {
			my_number.setText(num);
		} else if(number != null && !number.equals("")) {
			my_number.setText(number);
		}
		findViewById(R.id.ok_advice_bt).setOnClickListener(this);
		findViewById(R.id.cancel_advice_bt).setOnClickListener(this);
		findViewById(R.id.advice_more_bt).setOnClickListener(this);
		
		// Built once and reused as the progress dialog for every submit, so the worker thread
		// dismisses the same instance that was shown.
		mDialog = new TalvimexDialog(ActivityLeaveMessage.this,null, getString(R.string.title_warning), 
				getString(R.string.text_advice_advicing), false, true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_advice_bt:
			finish();
			break;
		case R.id.advice_more_bt:
			// Toggles the optional contact fields, which initView hides at start.
			if (linearlayoutMore.getVisibility() == View.VISIBLE) {
				linearlayoutMore.setVisibility(View.GONE);
			} else {
				linearlayoutMore.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ok_advice_bt:
			final String mynumber = my_number.getText().toString();
			final String message = etMessage.getText().toString();
			final String name = etName.getText().toString();
			final String mail = etMail.getText().toString();
			final String qq = etQQ.getText().toString();
			// Each failed check shows a warning and moves focus to the offending field, and break
			// leaves the switch so nothing is sent.
			if (mynumber.length() < 1) {
				new TalvimexDialog(ActivityLeaveMessage.this, null,
						getString(R.string.title_warning), getString(R.string.advice_number_null),
						true, false, false).show();
				my_number.requestFocus();
				break;
			}
			if (message.length() < 1) {
				new TalvimexDialog(ActivityLeaveMessage.this, null,
						getString(R.string.title_warning), getString(R.string.advice_message_null),
						true, false, false).show();
				etMessage.requestFocus();
				break;
			}
			mDialog.show();
			// The field values were read into finals above, so the thread sends a snapshot of the
			// form as it was when OK was pressed.
			new Thread("leave_message") {
				@Override
				public void run() {
					super.run();
					String msg = AbstractCallBack.getInstance().leaveMessage(name, 
							mail, qq, mynumber, message);
					Message resultMessage = Message.obtain();
					resultMessage.what = LEAVE_MESSAGE_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_LEAVE_MESSAGE_RESULT, msg);
					resultMessage.setData(data);
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// Hands the reply text to handle, whose Handler was created with the activity
					// on the main thread, so the result dialog is built there.
					handle.sendMessage(resultMessage);
				}
			}.start();
			break;
		default:
			break;
		}
	}
	
	private final int LEAVE_MESSAGE_RESULT = 0;
	private final String DATA_LEAVE_MESSAGE_RESULT = "data.leavemessage.result";
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LEAVE_MESSAGE_RESULT:
				String result = msg.getData().getString(DATA_LEAVE_MESSAGE_RESULT);
				new TalvimexDialog(ActivityLeaveMessage.this, null,
					getString(R.string.title_warning), result, true, false, false).show();
				break;

			default:
				break;
			}
		}
	};
}
