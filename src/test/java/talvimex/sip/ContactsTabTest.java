/*
 * Robolectric tests for the contacts tab opened inside TabHomeActivity. Setup writes three raw
 * contacts straight into the contacts provider, two with phone numbers and one without. It then
 * clicks the second main-bar button and looks the tab activity up by its "contacts" id. Tests read
 * the list back as text, type filters and pick rows. They check which number the dialer tab
 * receives and which call-log rows CallLogManager deletes.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.LocalActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import talvimex.kuliao.R;
import talvimex.sip.ui.ActivityContactsList;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.CallLogManager;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
	Application app;
	ContentResolver cr;
	long zhang, li;
	TabHomeActivity home;
	ActivityContactsList tab;

	@Before public void setUp() {
		host.AppHost.prepare();
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_username_key), "13712340000").commit();
		zhang = contact("张三", "13800000001");
		li = contact("李四", "13900000002", "02012345678");
		// A contact with no number never appears in the list.
		contact("王五");
		home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		((ViewGroup) home.findViewById(R.id.layout_main_bar)).getChildAt(1).performClick();
		tab = (ActivityContactsList) home.getLocalActivityManager().getActivity("contacts");
	}

	long contact(String name, String... numbers) {
		// The raw contact id is the last path segment of the URI the insert returns.
		long id = Long.parseLong(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
		row(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
		for (String n : numbers) row(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, n);
		return id;
	}

	void row(long raw, String type, String data1) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, type);
		// data1 holds the display name for a StructuredName row and the number for a Phone row.
		v.put("data1", data1);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	ListView list() { return (ListView) tab.findViewById(R.id.autoCompleteList); }

	/**
	 * Renders each row as name, number, '#', the row's tag and ';', so one string pins order, text
	 * and the raw contact id each row carries.
	 */
	String rows() {
		ListAdapter a = list().getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list());
			s.append(((TextView) v.findViewById(R.id.friend_name)).getText()).append(((TextView) v.findViewById(R.id.friend_number)).getText())
					.append('#').append(v.getTag()).append(';');
		}
		return s.toString();
	}

	void pick(ListView l, int i) { l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i)); }

	String dialed() {
		LocalActivityManager m = home.getLocalActivityManager();
		// Picking must have switched the home to the dialer tab before its SipUri field is read.
		assertSame(m.getActivity("dialer"), m.getCurrentActivity());
		return ((EditText) m.getActivity("dialer").findViewById(R.id.SipUri)).getText().toString();
	}

	@Test public void listsContactsWithNumbersAndFiltersAsTyped() {
		// Unfiltered, each contact shows once with an empty number, while a filter lists one row
		// per matching number.
		assertEquals("张三#" + zhang + ";李四#" + li + ";", rows());
		EditText search = (EditText) tab.findViewById(R.id.edit_input_number);
		search.setText("李");
		assertEquals("李四13900000002#" + li + ";李四02012345678#" + li + ";", rows());
		// Digits match anywhere in a number: 2012 finds only the landline, and 0001 finds only the
		// end of the first contact's mobile.
		search.setText("2012");
		assertEquals("李四02012345678#" + li + ";", rows());
		search.setText("0001");
		assertEquals("张三13800000001#" + zhang + ";", rows());
		tab.findViewById(R.id.search_del).performClick();
		// The delete button drops the last character, so 0001 becomes 000, which both mobile
		// numbers contain.
		assertEquals("000", search.getText().toString());
		assertEquals("张三13800000001#" + zhang + ";李四13900000002#" + li + ";", rows());
		search.setText("9");
		tab.findViewById(R.id.search_del).performClick();
		// A second delete on an empty field leaves it empty, and the list returns to one row per
		// contact.
		tab.findViewById(R.id.search_del).performClick();
		assertEquals("", search.getText().toString());
		assertEquals("张三#" + zhang + ";李四#" + li + ";", rows());
	}

	@Test public void pickingContactWithOneNumberDialsIt() {
		pick(list(), 0);
		assertEquals("13800000001", dialed());
	}

	@Test public void pickingContactWithSeveralNumbersAsksWhichOne() {
		// Position 1 has two numbers, so a chooser dialog lists both; choosing the second dials
		// the landline and closes the dialog.
		pick(list(), 1);
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customItemList);
		assertEquals(2, numbers.getAdapter().getCount());
		pick(numbers, 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("02012345678", dialed());
	}

	@Test public void addButtonSendsInsertContactWithTypedNumber() {
		while (shadowOf(app).getNextStartedActivity() != null);
		((EditText) tab.findViewById(R.id.edit_input_number)).setText("13700000009");
		// The drain loop above empties activities started during setup, so the next one read is
		// the insert intent from this click.
		tab.findViewById(R.id.btn_add_contact).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, i.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, i.getData());
		assertEquals("13700000009", i.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test public void deleteContactCallLogsRemovesOnlyThatContactsCalls() {
		// Three of these four calls use the second contact's numbers.
		for (String n : new String[] { "13900000002", "02012345678", "13800000001", "13900000002" }) {
			ContentValues v = new ContentValues();
			v.put(CallLog.Calls.NUMBER, n);
			v.put(CallLog.Calls.DATE, System.currentTimeMillis());
			v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			cr.insert(CallLog.Calls.CONTENT_URI, v);
		}
		CallLogManager.deleteContactCallLogs(app, li);
		Cursor c = CallLogManager.getAllCallLog(app);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("13800000001", c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
		c.close();
		CallLogManager.deleteContactCallLogs(app, contact("赵六"));
		// Deleting for a contact without numbers leaves the remaining call alone.
		assertEquals(1, CallLogManager.getAllCallLog(app).getCount());
	}
}
