package talvimex.sip.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class EraseButton extends Button implements AddressAware {
	public EraseButton(Context context, AttributeSet attrs) { super(context, attrs); }
	@Override public void setAddressWidget(AddressText address) { }
}
