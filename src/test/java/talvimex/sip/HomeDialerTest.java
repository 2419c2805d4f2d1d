/*
 * Robolectric tests for the home screen and its dialer tab. Each test seeds the system call log or
 * contacts and may register an account on the server from host.AppHost.prepare, writing its
 * credentials to preferences. It then starts ActivityLauncher and builds TabHomeActivity from the
 * intent the launcher started. They check tab switching, keypad and search behaviour, call-log
 * grouping and duration text, and the balance line. They also check each dial mode: callback calls
 * open ActivityWaiting and charge the account, while system calls send ACTION_CALL.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import talvimex.kuliao.R;
import talvimex.sip.services.BalanceService;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.ui.*;

@RunWith(RobolectricTestRunner.class)
public class HomeDialerTest {
	Application app;
	ContentResolver cr;
	StandInServer server;
	TabHomeActivity home;
	ActivityDialer dialer;
	long now = System.currentTimeMillis();

	@Before public void setUp() {
		server = host.AppHost.prepare();
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
	}

	void account(String user, double balance) {
		server.addAccount(user, "123456", balance);
		// Registers the account on the server and makes it current by writing the same username
		// and password to the default preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_username_key", user).putString("pref_passwd_key", "123456").commit();
	}

	static void until(BooleanSupplier c) {
		// This poll idles before each check, allows 8 seconds and sleeps 50 ms between passes.
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	Intent next() {
		Intent[] n = new Intent[1];
		// The one-element array carries the intent out of the lambda, which cannot assign a local
		// variable.
		until(() -> (n[0] = shadowOf(app).getNextStartedActivity()) != null);
		return n[0];
	}

	void start(Uri data) {
		// The launcher gets the optional data URI and starts the home, whose intent next()
		// captures so the home is built with it; the dialer is then found by its "dialer" id.
		Robolectric.buildActivity(ActivityLauncher.class, new Intent().setData(data)).setup();
		home = Robolectric.buildActivity(TabHomeActivity.class, next()).setup().get();
		dialer = (ActivityDialer) home.getLocalActivityManager().getActivity("dialer");
	}

	void call(String number, String name, int type, long duration, long date) {
		ContentValues v = new ContentValues();
		v.put("number", number); v.put("name", name); v.put("type", type); v.put("duration", duration); v.put("date", date);
		cr.insert(CallLog.Calls.CONTENT_URI, v);
	}

	View tab(int i) { return ((ViewGroup) home.findViewById(R.id.layout_main_bar)).getChildAt(i); }
	Activity current() { return home.getLocalActivityManager().getCurrentActivity(); }
	View v(Activity a, int id) { return a.findViewById(id); }
	String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	String address() { return dialer.getAddressNumber(); }
	void click(int id) { v(dialer, id).performClick(); }

	/**
	 * Joins the text of the given views in one freshly built row, each followed by '|', so an
	 * empty field shows as '||'.
	 */
	static String row(ListView l, int i, int... ids) {
		View r = l.getAdapter().getView(i, null, l);
		StringBuilder s = new StringBuilder();
		for (int id : ids) s.append(((TextView) r.findViewById(id)).getText()).append('|');
		return s.toString();
	}

	static void pick(Dialog d, int position) {
		ListView l = d.findViewById(R.id.customItemList);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	Intent waiting(String contact) {
		Intent w = next();
		assertEquals(ActivityWaiting.class.getName(), w.getComponent().getClassName());
		// The next activity must be ActivityWaiting carrying the dialed number.
		assertEquals(contact, w.getStringExtra("user.contact.number"));
		return w;
	}

	void phone(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		// Idling delivers the phone-state broadcast to registered receivers before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test public void homeOpensTabsAndLoginWithoutAccount() {
		start(null);
		// Without an account, the home starts ActivityLogin straight away while the dialer tab
		// stays current.
		Intent login = next();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertSame(dialer, current());
		assertEquals("酷聊", text(dialer, R.id.number_title_text));
		assertEquals("拨号", ((TextView) tab(0)).getText().toString());
		Class<?>[] tabs = { null, ActivityContactsList.class, ActivityRecharges.class, ActivityShiliao.class, ActivityPagerMoreSettings.class };
		// Tabs are opened in the order 1, 2, 4, 3, so the check that follows starts from the
		// Shiliao tab.
		for (int i : new int[] { 1, 2, 4, 3 }) {
			tab(i).performClick();
			assertSame(tabs[i], current().getClass());
		}
		tab(1).performClick(); // the Shiliao tab, left, goes back to the dialer
		assertSame(dialer, current());
		account("13800000010", 1);
		// Returning RESULT_OK from login after the account exists refreshes the title to the
		// username and the balance line to its updating text.
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("13800000010", text(dialer, R.id.number_title_text));
		assertEquals(app.getString(R.string.updata_balance), text(dialer, R.id.balance_label_text));
	}

	@Test public void keypadEraseAndContactSearch() {
		long raw = Long.parseLong(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
		for (String[] d : new String[][] { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "张三" }, { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13812345678" } }) {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", raw); v.put("mimetype", d[0]); v.put("data1", d[1]);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
		account("13800000011", 1);
		start(null);
		for (int id : new int[] { R.id.Digit1, R.id.Digit3, R.id.Digit8, R.id.DigitStar, R.id.DigitHash }) click(id);
		// Star and hash enter the address as typed, and each erase removes one character, so two
		// erases leave 138.
		assertEquals("138*#", address());
		click(R.id.Erase);
		click(R.id.Erase);
		assertEquals("138", address());
		ListView contacts = (ListView) v(dialer, R.id.dial_contactlist);
		// An address that matches the stored contact shows the contact list, hides the call log
		// and main bar, and shows the call layout.
		assertEquals(View.VISIBLE, contacts.getVisibility());
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals(View.GONE, v(dialer, R.id.dialoldcalllist).getVisibility());
		assertEquals(View.GONE, home.getMainBarVisibility());
		assertEquals(View.VISIBLE, v(dialer, R.id.layout_call).getVisibility());
		// A long press on erase clears the address and reverses each of those visibilities.
		v(dialer, R.id.Erase).performLongClick();
		assertEquals("", address());
		assertEquals(View.VISIBLE, v(dialer, R.id.dialoldcalllist).getVisibility());
		assertEquals(View.GONE, contacts.getVisibility());
		assertEquals(View.VISIBLE, home.getMainBarVisibility());
		assertEquals(View.GONE, v(dialer, R.id.layout_call).getVisibility());
		tab(0).performClick();
		// The dial tab button toggles the keypad: the first press hides it and the second shows it
		// again.
		assertEquals(View.GONE, v(dialer, R.id.Dialer).getVisibility());
		tab(0).performClick();
		assertEquals(View.VISIBLE, v(dialer, R.id.Dialer).getVisibility());
	}

	@Test public void callLogRowsAndTapFillTheDialer() {
		call("13900000002", null, CallLog.Calls.MISSED_TYPE, 0, now - 3000);
		call("13800000001", "李四", CallLog.Calls.OUTGOING_TYPE, 10, now - 2000);
		call("13800000001", "李四", CallLog.Calls.INCOMING_TYPE, 3725, now - 1000);
		account("13800000012", 1);
		start(null);
		ListView log = (ListView) v(dialer, R.id.dialoldcalllist);
		// Three calls give two rows because the two calls to the same number merge, newest first.
		assertEquals(2, log.getAdapter().getCount());
		int[] ids = { R.id.call_log_name, R.id.call_log_number, R.id.call_log_duration };
		// The merged row shows the name with its call count and the latest call's direction and
		// duration: 3725 s is 1 h, 2 min and 5 s.
		assertEquals("李四(2)|13800000001|来电1小时2分5秒|", row(log, 0, ids));
		// With no name, the number fills the name column, and a missed call has empty duration
		// text.
		assertEquals("13900000002|13900000002||", row(log, 1, ids));
		View r = log.getAdapter().getView(0, null, log);
		assertNotNull(((ImageView) r.findViewById(R.id.call_log_type_icon)).getDrawable());
		log.performItemClick(log.getAdapter().getView(1, null, log), 1, 1);
		// Tapping a row copies its number into the dialer without leaving the tab.
		assertEquals("13900000002", address());
		assertSame(dialer, current());
	}

	@Test public void balanceLineShowsAndRefreshesOnTap() {
		account("13800000013", 12.5);
		start(null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BalanceService.class.getName(), service.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built and
		// started here from the captured intent.
		Robolectric.buildService(BalanceService.class, service).create().startCommand(0, 1);
		until(() -> text(dialer, R.id.balance_label_text).contains("12.50"));
		// Tapping the balance resets the line to its updating text and starts BalanceService
		// again.
		click(R.id.balance_label_text);
		assertEquals(app.getString(R.string.updata_balance), text(dialer, R.id.balance_label_text));
		assertEquals(BalanceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test public void callbackCallOpensWaitingScreenThatFollowsCallState() {
		account("13800000014", 50);
		start(null);
		dialer.getAddress().setText("10086");
		click(R.id.layout_wap_call);
		// A callback call shows the preparing toast, clears the address and charges 0.1, leaving
		// 49.9 of 50.
		assertEquals(app.getString(R.string.text_prepare_calling), ShadowToast.getTextOfLatestToast());
		assertEquals("", address());
		Intent w = waiting("10086");
		assertEquals("13800000014", w.getStringExtra("user.mynumber"));
		assertEquals(49.9, server.balance("13800000014"), 0.001);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("talvimex.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT number, type FROM calllog", null);
		assertTrue(c.moveToFirst());
		// The call is logged both in the app's own calllog table and in the system call log, with
		// type 2, which is CallLog.Calls.OUTGOING_TYPE.
		assertEquals("10086/2", c.getString(0) + "/" + c.getInt(1));
		db.close();
		c = cr.query(CallLog.Calls.CONTENT_URI, new String[] { "number", "type" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("10086/2", c.getString(0) + "/" + c.getInt(1));
		ActivityController<ActivityWaiting> wc = Robolectric.buildActivity(ActivityWaiting.class, w).setup();
		ActivityWaiting screen = wc.get();
		assertEquals("13800000014", text(screen, R.id.tv_mynumber));
		assertEquals("10086", text(screen, R.id.tv_contact_number));
		assertEquals(app.getString(R.string.dailing_tips), text(screen, R.id.callscreen_textView_time));
		// The waiting screen's status text follows the phone-state broadcasts, first ringing and
		// then off-hook.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(app.getString(R.string.dailing_text), text(screen, R.id.callscreen_textView_time));
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(app.getString(R.string.t_show_waiting), text(screen, R.id.callscreen_textView_time));
		while (shadowOf(app).getNextStartedService() != null) ;
		// Services started earlier are drained above, so the check after the idle state sees only
		// the BalanceService started by this transition.
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(screen.isFinishing());
		// Going idle finishes the screen and clears CallStatusReceiver.bListen.
		assertFalse(CallStatusReceiver.bListen);
		assertEquals(BalanceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		wc.destroy();
	}

	@Test public void emptyNumberStartsNothingAndRefusalShowsDialog() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_username_key", "13899999999").commit();
		start(null);
		click(R.id.layout_wap_call);
		// The pause and idle give any background call time to answer before the checks that
		// nothing was shown.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		dialer.getAddress().setText("10086");
		click(R.id.layout_wap_call);
		// This username is not registered on the server, so the call is refused with a dialog and
		// no waiting screen starts.
		until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(app.getString(R.string.call_fail2), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_message)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test public void dialModesAndChoosers() {
		account("13800000015", 50);
		start(null);
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		// Dial mode 2 asks each time through DialogCallChooser: position 1 hands the number to the
		// system dialer as ACTION_CALL, and position 0 makes a callback call.
		prefs.setPreferenceStringValue("pref_choose_dial_key", "2");
		dialer.getAddress().setText("10010");
		click(R.id.layout_wap_call);
		pick(DialogCallChooser.getInstance(), 1);
		Intent sys = next();
		assertEquals(Intent.ACTION_CALL + " tel:10010", sys.getAction() + " " + sys.getData());
		assertEquals("", address());
		// The chooser's shared instance is cleared once a choice is made.
		assertNull(DialogCallChooser.getInstance());
		dialer.getAddress().setText("10011");
		click(R.id.layout_wap_call);
		pick(DialogCallChooser.getInstance(), 0);
		waiting("10011");
		// Mode 3 skips the chooser and goes straight to a callback call.
		prefs.setPreferenceStringValue("pref_choose_dial_key", "3");
		dialer.getAddress().setText("10012");
		click(R.id.layout_wap_call);
		waiting("10012");
		// DialogDialChooser maps positions the same way: 1 gives a tel: intent and 0 gives a
		// callback.
		DialogDialChooser d = new DialogDialChooser(home, "拨打", "10013");
		d.show();
		pick(d, 1);
		assertEquals("tel:10013", next().getData().toString());
		d = new DialogDialChooser(home, "拨打", "10014");
		d.show();
		pick(d, 0);
		waiting("10014");
		// Three callback calls at 0.1 each take the balance from 50 to 49.7, and the system-dialer
		// calls cost nothing.
		assertEquals(49.7, server.balance("13800000015"), 0.001);
	}

	@Test public void telIntentCallsThatNumberBack() throws Exception {
		File cached = new File(app.getCacheDir(), "old.tmp");
		// A file is created in the cache dir before start to show that starting the home removes
		// it.
		assertTrue(cached.createNewFile());
		account("13800000016", 50);
		// A tel: URI given to the launcher is called back at once and then cleared from the
		// address.
		start(Uri.parse("tel:10000"));
		waiting("10000");
		assertEquals("", address());
		assertFalse(cached.exists());
		assertEquals(49.9, server.balance("13800000016"), 0.001);
	}

	@Test public void cursorAdapterBindsCallLogRows() {
		call("13800000001", "张三", CallLog.Calls.INCOMING_TYPE, 5, now - 1000);
		call("", null, CallLog.Calls.MISSED_TYPE, 0, now - 2000);
		ListView l = new ListView(app);
		l.setAdapter(new CallLogsCursorAdapter(app, talvimex.sip.ui.CallLogManager.getAllCallLog(app)));
		// A named call shows its name in the number column, an empty number shows the
		// unknown-number label, and both show their type's label.
		assertEquals("张三|来电|", row(l, 0, R.id.call_log_number, R.id.call_log_type));
		assertEquals("未知号码|未接来电|", row(l, 1, R.id.call_log_number, R.id.call_log_type));
		View r = l.getAdapter().getView(0, null, l);
		// The row tag keeps the raw number even when the name is displayed.
		assertEquals("13800000001", ((CallLogsCursorAdapter.RecentCallsListItemViews) r.getTag()).getNumber());
		assertNotNull(((ImageView) r.findViewById(R.id.call_log_type_icon)).getDrawable());
		assertFalse(((TextView) r.findViewById(R.id.call_log_date)).getText().toString().isEmpty());
	}

	@Test public void callLogGroupingAndDurationRules() {
		call("013800000003", null, CallLog.Calls.MISSED_TYPE, 0, now - 6000);
		call("13800000003", null, CallLog.Calls.INCOMING_TYPE, 60, now - 5000);
		call("13800000003", null, CallLog.Calls.OUTGOING_TYPE, 3600, now - 4000);
		call("10086", "客服(工作)", CallLog.Calls.INCOMING_TYPE, 1, now - 3000);
		call("10086", "客服(工作)", CallLog.Calls.INCOMING_TYPE, 61, now - 2000);
		call("10010", null, CallLog.Calls.MISSED_TYPE, 0, now - 1500);
		call("10011", null, CallLog.Calls.OUTGOING_TYPE, 0, now - 1000);
		ListView l = new ListView(app);
		int[] ids = { R.id.call_log_name, R.id.call_log_duration };
		// With true, the utils CallLogManager merges the seven calls into four rows, counting
		// 013800000003 together with 13800000003.
		l.setAdapter(talvimex.sip.utils.CallLogManager.createSimpleAdapter(app, talvimex.sip.utils.CallLogManager.getAllCallLog(app), true));
		ListAdapter a = l.getAdapter();
		assertEquals(4, a.getCount());
		// A zero-length outgoing call shows the not-connected label, a missed call shows no
		// duration, and 61 s reads as 1 min 1 s.
		assertEquals("10011|去电未接通|", row(l, 0, ids));
		assertEquals("10010||", row(l, 1, ids));
		assertEquals("客服(工作)(2)|来电1分1秒|", row(l, 2, ids));
		// Both adapters write 3600 s as 60 min 0 s, while the dialer tab's list writes hours, as
		// in 1 h 2 min 5 s.
		assertEquals("13800000003(3)|去电60分0秒|", row(l, 3, ids));
		// The ui CallLogManager keeps the zero-prefixed number apart, which gives five rows, and
		// shows its missed call with 0 seconds.
		l.setAdapter(talvimex.sip.ui.CallLogManager.createSimpleAdapter(app, talvimex.sip.ui.CallLogManager.getAllCallLog(app)));
		assertEquals(5, l.getAdapter().getCount());
		assertEquals("13800000003(2)|去电60分0秒|", row(l, 3, ids));
		assertEquals("013800000003|未接来电0秒|", row(l, 4, ids));
	}
}
