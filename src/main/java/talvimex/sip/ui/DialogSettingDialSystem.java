/*
 * Lets the user pick one of four dial modes (forward, callback, user or network) and saves it
 * under the dial preference key. The stored value checks the matching radio button. Selection
 * changes only update the pending dial field; OK saves it before closing and Cancel drops it.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import talvimex.kuliao.R;

public class DialogSettingDialSystem extends Dialog implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup rgDial;
	private Button btnOk;
	/**
	 * Holds the mode to save and starts as the stored string. An unrecognised stored value leaves
	 * every button unchecked, and OK writes it back as it is if no button was chosen.
	 */
	private String dial;

	public DialogSettingDialSystem(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dial_settings_system);
		initView();
	}

	private void initView() {
		rgDial = (RadioGroup) findViewById(R.id.radiogroup_choose_dial);
		dial = CallBackPreferencesWrapper
				.getInstance()
				.getPreferenceStringValue(
						"pref_choose_dial_key");
		if (dial.equals(CallBackPreferencesWrapper.DIAL_FORWARD))
			rgDial.check(R.id.radiobutton_dial_forward);
		else if (dial.equals(CallBackPreferencesWrapper.DIAL_CALLBACK))
			rgDial.check(R.id.radiobutton_dial_callback);
		else if (dial.equals(CallBackPreferencesWrapper.DIAL_USER))
			rgDial.check(R.id.radiobutton_dial_user);
		else if (dial.equals(CallBackPreferencesWrapper.DIAL_NETWORK))
			rgDial.check(R.id.radiobutton_dial_network);
		// The listener is registered after the initial check, so loading the saved mode does not
		// count as a user change.
		rgDial.setOnCheckedChangeListener(this);

		btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
					"pref_choose_dial_key",
					dial);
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
		// Each button id maps to exactly one constant; any other id leaves dial unchanged.
		if (group == rgDial) {
			switch (checkedId) {
			case R.id.radiobutton_dial_user:
				dial = CallBackPreferencesWrapper.DIAL_USER;
				break;

			case R.id.radiobutton_dial_forward:
				dial = CallBackPreferencesWrapper.DIAL_FORWARD;
				break;

			case R.id.radiobutton_dial_callback:
				dial = CallBackPreferencesWrapper.DIAL_CALLBACK;
				break;

			case R.id.radiobutton_dial_network:
				dial = CallBackPreferencesWrapper.DIAL_NETWORK;
				break;

			default:
				break;
			}
		}
	}

}
