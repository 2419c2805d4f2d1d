/*
 * Lets the user choose how callback calls are answered, automatically or by the user, and saves
 * the choice as a string preference. The stored preference selects the matching radio button.
 * Radio changes only update the pending answer field, which OK writes to the preference; Cancel
 * discards it.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import talvimex.kuliao.R;

public class DialogSettingDial extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup rgCallback;
	/**
	 * Holds the pending choice and starts as the stored value. If that value matches neither
	 * constant, no button is checked, and OK writes the same value back unchanged.
	 */
	private String answer;

	public DialogSettingDial(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dial_settings);
		initView();
	}

	private void initView() {
		rgCallback = (RadioGroup) findViewById(R.id.radiogroup_callback_answer);
		answer = CallBackPreferencesWrapper
				.getInstance()
				.getPreferenceStringValue(
						"pref_choose_dialcallback_answer_key");
		if (answer.equals(CallBackPreferencesWrapper.ANSWER_AUTO))
			rgCallback.check(R.id.radiobutton_callback_answer_auto);
		else if (answer.equals(CallBackPreferencesWrapper.ANSWER_USER))
			rgCallback.check(R.id.radiobutton_callback_answer_user);
		// The listener is attached after the initial check, so loading the stored selection does
		// not fire onCheckedChanged.
		rgCallback.setOnCheckedChangeListener(this);

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
					"pref_choose_dialcallback_answer_key", answer);
			dismiss();
			break;

		case R.id.dialog_btn_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == rgCallback) {
			switch (checkedId) {
			case R.id.radiobutton_callback_answer_auto:
				answer = CallBackPreferencesWrapper.ANSWER_AUTO;
				break;

			case R.id.radiobutton_callback_answer_user:
				answer = CallBackPreferencesWrapper.ANSWER_USER;
				break;

			default:
				break;
			}
		}
	}

}
