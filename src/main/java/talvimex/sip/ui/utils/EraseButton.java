/*
 * A button that edits the AddressText given through setAddressWidget: a click removes the last
 * character and a long press clears the field.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 删除键：单击删除最后一位，长按清空号码
 * 
 */
public class EraseButton extends Button implements AddressAware, View.OnClickListener, View.OnLongClickListener {
	private AddressText address;

	public EraseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText address) {
		this.address = address;
	}

	@Override
	public void onClick(View v) {
		// setAddressWidget must be called before the first click, because address starts out null.
		Editable text = address.getText();
		// Empty text is left alone, so delete never gets a negative start index.
		if (text.length() > 0) {
			text.delete(text.length() - 1, text.length());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		address.getText().clear();
		// Returning true consumes the long press, so the click handler does not run as well.
		return true;
	}
}
