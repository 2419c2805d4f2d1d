/*
 * Inflates the key layout into itself and appends each pressed key's label to the AddressText set
 * through setAddressWidget.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import talvimex.kuliao.R;

/**
 * 拨号键盘(R.layout.numpad)：按键把数字、*、#加到号码末尾
 * 
 */
public class Numpad extends LinearLayout implements AddressAware, View.OnClickListener {
	/**
	 * Every ID must exist in R.layout.numpad, or the constructor's findViewById returns null for
	 * it.
	 */
	private static final int[] KEYS = { R.id.Digit0, R.id.Digit1, R.id.Digit2, R.id.Digit3,
			R.id.Digit4, R.id.Digit5, R.id.Digit6, R.id.Digit7, R.id.Digit8, R.id.Digit9,
			R.id.DigitStar, R.id.DigitHash };
	private AddressText address;

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.numpad, this);
		for (int id : KEYS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void setAddressWidget(AddressText address) {
		this.address = address;
	}

	@Override
	public void onClick(View v) {
		// The button's own label is appended, so the key layout decides which character each key
		// adds; address must have been set first.
		address.append(((Button) v).getText());
	}
}
