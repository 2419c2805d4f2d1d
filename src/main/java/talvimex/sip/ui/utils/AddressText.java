/*
 * An EditText that passes its whole text to one listener on every change, and keeps a contact name
 * and a picture URI alongside the number.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 拨号号码输入框：每次号码改变都通知监听者，并记住联系人的显示名和头像
 * 
 */
public class AddressText extends EditText {
	public interface InputNumberChangedListener {
		void onInputNumberChanged(String number);
	}

	private String displayedName;
	private Uri pictureUri;
	private InputNumberChangedListener inputNumberChangedListener;

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Fires for every change, including edits made in code by Numpad and EraseButton. The null
		// check skips changes made before a listener is set.
		if (inputNumberChangedListener != null) {
			inputNumberChangedListener.onInputNumberChanged(text.toString());
		}
	}

	public void setInputNumberChangedListener(InputNumberChangedListener listener) {
		inputNumberChangedListener = listener;
	}

	public String getDisplayedName() {
		return displayedName;
	}

	public void setDisplayedName(String name) {
		displayedName = name;
	}

	public void clearDisplayedName() {
		// The name is kept apart from the text; nothing in this class clears it when the number is
		// edited.
		displayedName = null;
	}

	public void setPictureUri(Uri uri) {
		pictureUri = uri;
	}
}
