/*
 * Sets whether the user's number is shown, stored as a boolean preference. The stored flag checks
 * either the show or the hide button. Radio changes update the pending flag; OK saves it and
 * Cancel leaves the preference untouched. The layout's verify-status label is hidden.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import talvimex.kuliao.R;

public class DialogShowNumberSettings extends Dialog implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup rgShowNumberSettings;
	/**
	 * Holds the pending flag. When the dialog opens, true selects the show button and false the
	 * hide button.
	 */
	private Boolean show;

	public DialogShowNumberSettings(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_number_onoff);
		initView();
	}

	private void initView() {
		rgShowNumberSettings = (RadioGroup) findViewById(R.id.radiogroup_show_number_settings);
		show = CallBackPreferencesWrapper
				.getInstance()
				.getPreferenceBooleanValue(
						"pref_show_number_key");
		if (show)
			rgShowNumberSettings.check(R.id.radiobutton_show_number);
		else 
			rgShowNumberSettings.check(R.id.radiobutton_hide_number);
		// The listener is attached after the initial check, so loading the saved value is not
		// treated as a change.
		rgShowNumberSettings.setOnCheckedChangeListener(this);
		
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
		
		// This dialog does not fill the layout's verify-status label. GONE removes it from the
		// layout entirely instead of leaving empty space.
		findViewById(R.id.textView_number_verify_status)
		.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					"pref_show_number_key", show);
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
		if (group == rgShowNumberSettings) {
			switch (checkedId) {
			case R.id.radiobutton_hide_number:
				show = false;
				break;

			case R.id.radiobutton_show_number:
				show = true;
				break;
			default:
				break;
			}
		}
	}

}
