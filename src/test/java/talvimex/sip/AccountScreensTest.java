/*
 * Robolectric tests that drive the account screens against the server that host.AppHost.prepare
 * returns before each test: login, password recovery, registration, password change, feedback,
 * number verification, balance, call records and settings dialogs. Each test fills fields through
 * the view helpers and clicks. It then checks the message in the latest dialog, widget state,
 * stored preferences, or the request names and data the server recorded. Clicks drain the main
 * looper at once, while replies from background work are awaited by polling.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import talvimex.kuliao.R;
import talvimex.sip.ui.*;
import talvimex.sip.utils.AbstractCallBack;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	StandInServer s;
	CallBackPreferencesWrapper p;

	@Before public void setUp() { s = host.AppHost.prepare(); p = CallBackPreferencesWrapper.getInstance(); }

	static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }
	/**
	 * Looks the view up on an Activity or a Dialog and casts anything else to View, so passing
	 * another type throws ClassCastException.
	 */
	static View v(Object o, int id) { return o instanceof Activity ? ((Activity) o).findViewById(id) : o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((View) o).findViewById(id); }
	static String text(Object o, int id) { return ((TextView) v(o, id)).getText().toString(); }
	static void set(Object o, int id, String t) { ((TextView) v(o, id)).setText(t); }
	/**
	 * Idling the main looper runs whatever the click posted, so local checks such as empty-field
	 * messages can be asserted on the next line.
	 */
	static void click(Object o, int id) { v(o, id).performClick(); shadowOf(Looper.getMainLooper()).idle(); }
	static boolean checked(Object o, int id) { return ((CompoundButton) v(o, id)).isChecked(); }
	static Dialog last() { return ShadowDialog.getLatestDialog(); }
	/**
	 * Returns null when no dialog has been shown or the latest one has no message view, which
	 * simply fails a comparison instead of throwing.
	 */
	static String msg() { TextView t = last() == null ? null : last().findViewById(R.id.dialog_textview_message); return t == null ? null : t.getText().toString(); }
	static void until(BooleanSupplier c) {
		// Polls for up to 15 seconds, idling the main looper and sleeping 20 ms per pass so
		// background threads can post their results; the final assert fails the test if the
		// condition never held.
		for (long end = System.currentTimeMillis() + 15000; !c.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue(c.getAsBoolean());
	}
	static void await(String m) { until(() -> m.equals(msg())); }
	/**
	 * Counts requests with one method name in the server's log, so tests take a baseline first and
	 * compare differences rather than totals.
	 */
	int posts(String method) { return (int) s.requests().stream().filter(method::equals).count(); }
	void user(String n) { p.setPreferenceStringValue("pref_username_key", n); }

	@Test public void login() {
		int n = posts("login2");
		ActivityLogin a = Robolectric.setupActivity(ActivityLogin.class);
		click(a, R.id.button_login);
		// With both fields empty, the same prompt appears in the dialog and in the bar text.
		assertEquals(str(R.string.first_launch_no_login_password), msg());
		assertEquals(str(R.string.first_launch_no_login_password), text(a, R.id.loingbar_text));
		set(a, R.id.login, "13800000000");
		click(a, R.id.button_login);
		// A number without a password is rejected locally, and no login2 request is sent.
		assertEquals(n, posts("login2"));
		set(a, R.id.password, "bad");
		click(a, R.id.button_login);
		await(str(R.string.back_login_password_error));
		// A wrong password shows the server's error and leaves the screen open.
		assertFalse(a.isFinishing());
		((CheckBox) v(a, R.id.checkbox_autologin)).setChecked(true);
		set(a, R.id.password, "123456");
		click(a, R.id.button_login);
		// With autologin checked and the right password, the screen finishes with RESULT_OK.
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ActivityLogin b = Robolectric.setupActivity(ActivityLogin.class);
		// A fresh login screen restores the checkbox and the number, and because autologin is on
		// it logs in by itself and finishes.
		assertTrue(checked(b, R.id.checkbox_autologin));
		assertEquals("13800000000", text(b, R.id.login));
		until(b::isFinishing);
		// Three login2 requests are expected: the wrong password, the right one, and the second
		// screen's automatic login.
		assertEquals(n + 3, posts("login2"));
	}

	@Test public void findPassword() {
		ActivityLogin a = Robolectric.setupActivity(ActivityLogin.class);
		set(a, R.id.login, "13800000000");
		click(a, R.id.btn_getpassword);
		Dialog in = last();
		// The recovery dialog is prefilled with the number typed on the login screen, and its OK
		// button carries the get-password label.
		assertEquals("13800000000", text(in, R.id.edittext_input));
		assertEquals(str(R.string.menu_get_password), text(in, R.id.dialog_btn_ok));
		click(in, R.id.dialog_btn_ok);
		await(str(R.string.getpassword_success));
	}

	@Test public void register() {
		String num = "13912340001";
		ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
		click(login, R.id.button_register);
		// The register screen is built from the intent the register button started.
		ActivityRegister r = Robolectric.buildActivity(ActivityRegister.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Waiting for the ad text to load keeps the ad request out of the baseline count taken
		// next.
		until(() -> text(r, R.id.textview_ad).length() > 0);
		int n = s.requests().size();
		click(r, R.id.bt_register_ok);
		assertEquals(str(R.string.register_number_null), msg());
		set(r, R.id.this_number_edit, num); set(r, R.id.register_password_edit, "abc"); set(r, R.id.register_password_edit_confim, "abd");
		click(r, R.id.bt_register_ok);
		assertEquals(str(R.string.register_password_confirm_not_same), msg());
		// Neither the empty-number check nor the password mismatch sent a request.
		assertEquals(n, s.requests().size());
		click(r, R.id.btn_get_code);
		await(str(R.string.getcode_success));
		set(r, R.id.register_password_edit_confim, "abc"); set(r, R.id.register_code_edit, s.codeFor(num));
		click(r, R.id.bt_register_ok);
		await(str(R.string.register_success_balance));
		click(last(), R.id.dialog_btn_ok);
		assertTrue(r.isFinishing());
		assertEquals(num, text(login, R.id.login));
		// Confirming the success dialog finishes registration and copies the new number and
		// password into the login screen's fields.
		assertEquals("abc", text(login, R.id.password));
		java.util.List<android.content.Intent> sent = shadowOf(login.getApplication()).getBroadcastIntents();
		// The last broadcast sent is limited to the app's own package.
		assertEquals(login.getPackageName(), sent.get(sent.size() - 1).getPackage());
		// no ad to be had: the ad area hides
		System.setProperty("jcsdk.server", "http://127.0.0.1:1");
		try {
			ActivityRegister n2 = Robolectric.setupActivity(ActivityRegister.class);
			until(() -> v(n2, R.id.layout_ad).getVisibility() == View.GONE);
		} finally {
			// Restoring the property in finally keeps later tests pointed at the server even if
			// the wait above times out.
			System.setProperty("jcsdk.server", s.url());
		}
	}

	@Test public void changePassword() {
		// Adds an account with its password and a balance of 1, then makes it the current user.
		s.addAccount("13700000001", "111111", 1);
		user("13700000001");
		ActivityChangePassword a = Robolectric.setupActivity(ActivityChangePassword.class);
		assertEquals("13700000001", text(a, R.id.this_number_edit));
		set(a, R.id.edit_old_password, "111111"); set(a, R.id.edit_new_password, "222222"); set(a, R.id.edit_new_password_confirm, "222223");
		click(a, R.id.ok_change_password_bt);
		assertEquals(str(R.string.changepassword_password_not_same), msg());
		set(a, R.id.edit_new_password_confirm, "222222");
		click(a, R.id.ok_change_password_bt);
		await(str(R.string.changepassword_success));
		// Logging in with the new password through AbstractCallBack shows that the server stored
		// the change.
		assertEquals(str(R.string.back_login_success), AbstractCallBack.getInstance().login("13700000001", "222222"));
	}

	@Test public void leaveMessage() {
		user("13800000000");
		ActivityLeaveMessage a = Robolectric.setupActivity(ActivityLeaveMessage.class);
		// The extra name fields stay hidden until the more button is clicked.
		assertEquals(View.GONE, v(a, R.id.linearLayout_more_advice).getVisibility());
		click(a, R.id.advice_more_bt);
		assertEquals(View.VISIBLE, v(a, R.id.linearLayout_more_advice).getVisibility());
		click(a, R.id.ok_advice_bt);
		assertEquals(str(R.string.advice_message_null), msg());
		set(a, R.id.edit_message, "通话很清楚"); set(a, R.id.edit_advice_name, "张三");
		click(a, R.id.ok_advice_bt);
		await(str(R.string.advice_message_success));
		// The last stored message holds the text, the name and the current username taken from
		// preferences.
		assertTrue(s.messages().get(s.messages().size() - 1).values().containsAll(java.util.List.of("通话很清楚", "张三", "13800000000")));
	}

	@Test public void numberVerify() {
		String num = "13600000001";
		ActivityPagerMoreSettings m = Robolectric.setupActivity(ActivityPagerMoreSettings.class);
		click(m, R.id.textView_function_number_verify);
		Dialog d = last();
		set(d, R.id.edittext_input, num);
		click(d, R.id.dialog_btn_get_code);
		await(str(R.string.get_xcode_success));
		set(d, R.id.edittext_xcode, "x");
		click(d, R.id.dialog_btn_ok);
		// A wrong code fails verification and leaves the verified flag false, while the right code
		// below sets it and closes the dialog.
		await(str(R.string.verify_fail0));
		assertFalse(p.getPreferenceBooleanValue("pref_has_verify_key"));
		set(d, R.id.edittext_xcode, s.codeFor(num));
		click(d, R.id.dialog_btn_ok);
		await(str(R.string.verify_success));
		assertTrue(p.getPreferenceBooleanValue("pref_has_verify_key"));
		assertFalse(d.isShowing());
	}

	@Test public void queryBalance() {
		user("13800000000");
		int n = posts("getBalance2");
		ActivityQueryBalance a = Robolectric.setupActivity(ActivityQueryBalance.class);
		until(() -> v(a, R.id.layout_show_result).getVisibility() == View.VISIBLE);
		// The balance is shown with two decimals and a dot, as String.format gives with Locale.US,
		// and the validity is a yyyy-MM-dd date.
		assertEquals(String.format(java.util.Locale.US, "%.2f", s.balance("13800000000")), text(a, R.id.textView_balance));
		assertTrue(text(a, R.id.textView_validate).matches("\\d{4}-\\d\\d-\\d\\d"));
		click(a, R.id.btn_refresh_balance);
		// Two getBalance2 requests are expected: one when the screen opens and one for the
		// refresh.
		until(() -> posts("getBalance2") == n + 2 && v(a, R.id.layout_show_result).getVisibility() == View.VISIBLE);
		click(a, R.id.btn_balance_query_calllog);
		assertEquals(ActivityGetCallLogs.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// With a home activity present, the recharge button finishes this screen and switches the
		// home's current tab activity to ActivityRecharges.
		TabHomeActivity home = Robolectric.setupActivity(TabHomeActivity.class);
		ActivityQueryBalance b = Robolectric.setupActivity(ActivityQueryBalance.class);
		click(b, R.id.btn_balance_recharge);
		assertTrue(b.isFinishing());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof ActivityRecharges);
	}

	@Test public void callRecords() {
		s.addAccount("13500000001", "1", 10);
		// Placing a call through AbstractCallBack gives the account one record to list.
		assertEquals(str(R.string.call_success), AbstractCallBack.getInstance().call("13500000001", "10086"));
		user("13500000001");
		ActivityGetCallLogs a = Robolectric.setupActivity(ActivityGetCallLogs.class);
		until(() -> v(a, R.id.layout_querying).getVisibility() == View.GONE);
		ListView l = (ListView) v(a, R.id.call_logs_list);
		// Two rows are expected: the first shows the callee heading in its number column, and the
		// second is the call to 10086 with a cost of 0.10.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals(str(R.string.getcalllog_callee), text(l.getAdapter().getView(0, null, l), R.id.call_logs_number));
		View row = l.getAdapter().getView(1, null, l);
		assertEquals("10086", text(row, R.id.call_logs_number));
		assertEquals("0.10", text(row, R.id.call_logs_cost));
		// A user with no records gets the empty view and a hidden list.
		user("13500000002");
		ActivityGetCallLogs e = Robolectric.setupActivity(ActivityGetCallLogs.class);
		until(() -> v(e, R.id.layout_querying).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, v(e, R.id.call_logs_list_empty).getVisibility());
		assertEquals(View.GONE, v(e, R.id.call_logs_list).getVisibility());
	}

	@Test public void settingsDialogs() {
		ActivityPagerMoreSettings m = Robolectric.setupActivity(ActivityPagerMoreSettings.class);
		int[][] cases = { // menu item, radio shown checked, radio chosen then OK, radio chosen then Cancel
				{ R.id.textView_function_dial_settings, R.id.radiobutton_callback_answer_auto, R.id.radiobutton_callback_answer_user, R.id.radiobutton_callback_answer_auto },
				{ R.id.textView_function_dial_settings_system, R.id.radiobutton_dial_callback, R.id.radiobutton_dial_user, R.id.radiobutton_dial_network },
				{ R.id.textView_function_number_onoff, R.id.radiobutton_show_number, R.id.radiobutton_hide_number, R.id.radiobutton_show_number } };
		// For each dialog, the choice confirmed with OK is checked when the dialog reopens, and
		// the choice made before Cancel is dropped.
		for (int[] c : cases) {
			click(m, c[0]);
			assertTrue(checked(last(), c[1]));
			click(last(), c[2]); click(last(), R.id.dialog_btn_ok);
			click(m, c[0]);
			assertTrue(checked(last(), c[2]));
			click(last(), c[3]); click(last(), R.id.dialog_btn_cancel);
			assertFalse(last().isShowing());
		}
		// The stored values match the three choices confirmed with OK, not those made before
		// Cancel.
		assertEquals("1", p.getPreferenceStringValue("pref_choose_dialcallback_answer_key"));
		assertEquals("2", p.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY));
		assertFalse(p.getPreferenceBooleanValue("pref_show_number_key"));
		// key tone and vibration follow the system's settings unless chosen
		assertTrue(p.dialPressTone());
		assertTrue(p.dialPressVibrate());
	}
}
