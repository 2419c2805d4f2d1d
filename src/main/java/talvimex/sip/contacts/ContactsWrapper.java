/*
 * Reads the system contacts provider for the dialer. It builds list adapters over all contacts
 * that have a phone number, or over phone rows matching a search, and tags each bound row with its
 * contact ID. A picked contact ID is later turned into one number:
 * treatContactPickerPositiveResult calls getPhoneNumbers and passes the result to an
 * OnPhoneNumberSelected listener, either directly or through a choice dialog. One lazily created
 * instance is shared through getInstance.
 */
package talvimex.sip.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.ArrayList;

import talvimex.kuliao.R;
import talvimex.sip.ui.DialogChooseNumber;

/**
 * 系统通讯录的读取：联系人列表、按姓名或号码搜索、取联系人的号码
 */
public class ContactsWrapper {
	/**
	 * Created on the first getInstance call and never reset by this class, so every caller shares
	 * the same object.
	 */
	private static ContactsWrapper instance;

	/**
	 * Receives the single number chosen for a contact, either at once or after the user picks one
	 * in DialogChooseNumber.
	 */
	public interface OnPhoneNumberSelected {
		void onTrigger(String number);
	}

	public static class Phone {
		private String number;

		public Phone(String number) {
			this.number = number;
		}

		public String getNumber() {
			return number;
		}
	}

	public static ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsWrapper();
		}
		return instance;
	}

	/**
	 * 列表项的tag为联系人ID(Long)，点击时据此取号码
	 */
	private static class ContactsAdapter extends SimpleCursorAdapter {
		/**
		 * Name of the cursor column whose long value becomes each row's tag. It must be one of the
		 * projected columns, or getColumnIndex returns -1.
		 */
		private String idColumn;

		ContactsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String idColumn) {
			super(context, layout, c, from, to);
			this.idColumn = idColumn;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			// Runs after the superclass has filled the views from the 'from' columns. In the
			// search adapter the tag is CONTACT_ID, not the phone row's _ID, so every number row
			// of one contact resolves to the same contact.
			view.setTag(Long.valueOf(cursor.getLong(cursor.getColumnIndex(idColumn))));
		}
	}

	/**
	 * 所有有号码的联系人，姓名显示在to中
	 */
	public SimpleCursorAdapter getAllContactsAdapter(Context context, int layout, int[] to) {
		// _ID is projected both because SimpleCursorAdapter needs an _id column and because
		// bindView reads it as the tag. The cursor belongs to the adapter and is not closed here.
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1", null,
				ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		return new ContactsAdapter(context, layout, cursor,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, to, ContactsContract.Contacts._ID);
	}

	/**
	 * 姓名或号码包含condition的号码，姓名和号码显示在to中
	 */
	public SimpleCursorAdapter searchContactsAdapter(Context context, int layout, int[] to, String condition) {
		// The condition is wrapped in % and passed as a bound argument, so "138" matches name or
		// number with LIKE '%138%'. A % or _ typed by the user still acts as a wildcard, and an
		// empty condition matches every phone row.
		String like = "%" + condition + "%";
		Cursor cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
				new String[] { CommonDataKinds.Phone._ID, CommonDataKinds.Phone.CONTACT_ID,
						CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER },
				CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR " + CommonDataKinds.Phone.NUMBER + " LIKE ?",
				new String[] { like, like }, CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		// A contact with several matching numbers appears once per number, and each of those rows
		// carries the same contact ID tag.
		return new ContactsAdapter(context, layout, cursor,
				new String[] { CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER }, to,
				CommonDataKinds.Phone.CONTACT_ID);
	}

	/**
	 * 选中联系人后取号码：一个号码直接交给listener，多个号码让用户选择，没有号码则提示
	 */
	public void treatContactPickerPositiveResult(Context context, String contactId, final OnPhoneNumberSelected listener) {
		ArrayList<Phone> phones = getPhoneNumbers(context, contactId);
		// With no numbers a long toast is shown and the listener is never called.
		if (phones.size() == 0) {
			Toast.makeText(context, R.string.no_phone_found, Toast.LENGTH_LONG).show();
		} else if (phones.size() == 1) {
			listener.onTrigger(phones.get(0).getNumber());
		} else {
			// With two or more numbers the strings are copied into a list for the dialog, and the
			// listener fires only when the user taps one of them.
			ArrayList<String> numbers = new ArrayList<String>();
			for (Phone phone : phones) {
				numbers.add(phone.getNumber());
			}
			new DialogChooseNumber(context, numbers, new DialogChooseNumber.DialogChooseNumberListener() {
				@Override
				public void onItemClick(String number) {
					listener.onTrigger(number);
				}
			}).show();
		}
	}

	/**
	 * 联系人的所有号码
	 */
	public ArrayList<Phone> getPhoneNumbers(Context context, String contactId) {
		ArrayList<Phone> phones = new ArrayList<Phone>();
		// Returns every NUMBER row for the contact in provider order, without sorting or removing
		// duplicates. An unknown contactId gives an empty list, which the caller above reports
		// with a toast.
		Cursor cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
				new String[] { CommonDataKinds.Phone.NUMBER },
				CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		while (cursor.moveToNext()) {
			phones.add(new Phone(cursor.getString(0)));
		}
		cursor.close();
		return phones;
	}
}
