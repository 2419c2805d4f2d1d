package talvimex.sip.ui.utils;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.EditText;

public class AddressText extends EditText {
	public interface InputNumberChangedListener {
		void onInputNumberChanged(String number);
	}
	public AddressText(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setInputNumberChangedListener(InputNumberChangedListener listener) { }
	public String getDisplayedName() { return null; }
	public void setDisplayedName(String name) { }
	public void clearDisplayedName() { }
	public void setPictureUri(Uri uri) { }
}
