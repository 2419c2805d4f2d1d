package talvimex.sip.contacts;

import android.content.Context;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

public class ContactsWrapper {
	private static ContactsWrapper instance;
	public interface OnPhoneNumberSelected {
		void onTrigger(String number);
	}
	public static class Phone {
		private String number;
		public String getNumber() { return number; }
	}
	public static ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsWrapper();
		}
		return instance;
	}
	public SimpleCursorAdapter getAllContactsAdapter(Context context, int layout, int[] to) { return null; }
	public SimpleCursorAdapter searchContactsAdapter(Context context, int layout, int[] to, String condition) { return null; }
	public void treatContactPickerPositiveResult(Context context, String contactId, OnPhoneNumberSelected listener) { }
	public ArrayList<Phone> getPhoneNumbers(Context context, String contactId) { return new ArrayList<Phone>(); }
}
