/*
 * Robolectric tests for the recharge tab, which is entry index 2 of the home bar. They cover the
 * menu and ad, system-card recharge, mobile-card recharge by the spinner's type, and carrier
 * screens that store order IDs under their own preference keys. A last test checks that a reply
 * arriving after its screen is destroyed shows nothing. setUp gives account ME a balance of 10.00
 * on the server and saves it as the username. Results arrive on background threads, so checks go
 * through says(): it waits for the dialog message, then asserts it.
 */
package talvimex.sip;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import talvimex.sip.ui.*;

@RunWith(RobolectricTestRunner.class)
public class RechargeTabTest {
	static final String ME = "13712340000";
	StandInServer server;
	Application app;

	@Before public void setUp() {
		server = host.AppHost.prepare();
		app = RuntimeEnvironment.getApplication();
		server.addAccount(ME, "123456", 10.00);
		// Only the username is saved; the key comes from the string resource, as the app reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_username_key), ME).commit();
	}

	/**
	 * Clearing the started activities removes the starts made while building the home activity, so
	 * started() and open() see only the test's clicks. The cast fails if the current activity is
	 * not ActivityRecharges.
	 */
	Activity tab() {
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		((ViewGroup) home.findViewById(R.id.layout_main_bar)).getChildAt(2).performClick();
		shadowOf(app).clearNextStartedActivities();
		return (ActivityRecharges) home.getLocalActivityManager().getCurrentActivity();
	}

	String started() { Intent i = shadowOf(app).getNextStartedActivity(); return i == null ? null : i.getComponent().getClassName(); }

	<T extends Activity> T open(Activity tab, int item, Class<T> c) {
		// The click must start exactly class c. The activity is then built from that same intent,
		// so its extras reach it.
		tab.findViewById(item).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Waits up to 10 s but never fails by itself; callers assert after it.
	 */
	static void await(BooleanSupplier ok) {
		for (long end = System.currentTimeMillis() + 10000; !ok.getAsBoolean() && System.currentTimeMillis() < end;) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			shadowOf(getMainLooper()).idle();
		}
	}

	/**
	 * Unlike MoreTabTest, this does not check that the dialog is still showing, so it reads the
	 * latest dialog even after a dismiss.
	 */
	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : ((TextView) d.findViewById(R.id.dialog_textview_message)).getText().toString();
	}

	void says(int id) { says(app.getString(id)); }

	/**
	 * Waiting first and then asserting gives a clear expected-versus-actual failure when the text
	 * never appears.
	 */
	void says(String s) { await(() -> s.equals(dialog())); assertEquals(s, dialog()); }

	static void click(Activity a, int id) { a.findViewById(id).performClick(); }

	static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

	/**
	 * Reads an order ID that the app stored through CallBackPreferencesWrapper.
	 */
	static String kept(String key) { return CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(key); }

	@Test public void menuOpensEachScreenAndAdCloses() {
		Activity t = tab();
		View ad = t.findViewById(R.id.layout_recharges_ad);
		// the ad is fetched on opening; none can be had here, so the area hides by itself
		await(() -> ad.getVisibility() == View.GONE);
		assertEquals(View.GONE, ad.getVisibility());
		// The ad is made visible again by hand, to prove the close button hides it.
		ad.setVisibility(View.VISIBLE);
		click(t, R.id.btn_ad_close);
		assertEquals(View.GONE, ad.getVisibility());
		// Parallel arrays: item i must start screen i.
		int[] items = { R.id.textView_query, R.id.textView_recharge_system, R.id.textView_recharge_mobile,
				R.id.textView_recharge_mobile_cmcc, R.id.textView_recharge_mobile_unicom, R.id.textView_recharge_mobile_telcom };
		Class<?>[] screens = { ActivityQueryBalance.class, ActivityRechargeSystem.class, ActivityRechargeMobileCard.class,
				ActivityRechargeMobileCMCC.class, ActivityRechargeMobileUNICOM.class, ActivityRechargeMobileTELCOM.class };
		for (int i = 0; i < items.length; i++) {
			click(t, items[i]);
			assertEquals(screens[i].getName(), started());
		}
	}

	/**
	 * Card 700001 with password 777777 is worth 30.00. Checks run in order: card number missing,
	 * password missing, and then a wrong password, which is reported as a card-number error.
	 */
	@Test public void systemCardRecharge() {
		server.addCard("700001", "777777", 30.00);
		ActivityRechargeSystem a = open(tab(), R.id.textView_recharge_system, ActivityRechargeSystem.class);
		assertEquals(ME, ((EditText) a.findViewById(R.id.this_number_edit)).getText().toString());
		click(a, R.id.ok_special_recharge_bt);
		says(R.string.recharge_cardno_null);
		type(a, R.id.card_name_edit, "700001");
		click(a, R.id.ok_special_recharge_bt);
		says(R.string.recharge_password_null);
		type(a, R.id.card_password_edit, "000000");
		click(a, R.id.ok_special_recharge_bt);
		says(R.string.recharge_fail_cardno_error);
		type(a, R.id.card_password_edit, "777777");
		click(a, R.id.ok_special_recharge_bt);
		// The success text states the credited 30.00 and the new balance of 40.00, that is 10.00
		// plus 30.00, and the server must agree.
		says("充值成功，到账30.00元，余额40.00元");
		assertEquals(40.00, server.balance(ME), 0.001);
		// The own-number field was filled in with ME, so it has to be cleared to reach the
		// number-missing message.
		type(a, R.id.this_number_edit, "");
		click(a, R.id.ok_special_recharge_bt);
		says(R.string.recharge_number_null);
		await(() -> a.findViewById(R.id.layout_ad).getVisibility() == View.GONE);
		assertEquals(View.GONE, a.findViewById(R.id.layout_ad).getVisibility());
	}

	@Test public void mobileCardRechargeByChosenType() {
		ActivityRechargeMobileCard a = open(tab(), R.id.textView_recharge_mobile, ActivityRechargeMobileCard.class);
		// Asking for an order status before any order exists gives only a toast.
		click(a, R.id.btn_get_orderbalance);
		assertEquals(app.getString(R.string.text_order_null), ShadowToast.getTextOfLatestToast());
		((Spinner) a.findViewById(R.id.spinner_card_type)).setSelection(1);
		// Spinner index 1 picks the type whose order ends up under pre_pay_order_unicom, while the
		// cmcc and plain keys stay empty.
		click(a, R.id.ok_common_recharge_bt);
		says(R.string.recharge_cmcc_cardno_null);
		type(a, R.id.card_number_edit, "5001");
		type(a, R.id.card_password_edit, "5002");
		click(a, R.id.ok_common_recharge_bt);
		says(R.string.recharge_cmcc_money_null);
		type(a, R.id.recharge_amount_edit, "50");
		click(a, R.id.ok_common_recharge_bt);
		says(R.string.text_cmcc_rechrge_success);
		String order = kept("pre_pay_order_unicom");
		assertFalse(order.isEmpty());
		assertEquals("", kept("pre_pay_order_cmcc") + kept("pre_pay_order"));
		click(a, R.id.btn_get_orderbalance);
		// A fresh order reports status 0 until the server is told it has status 4.
		says(R.string.recharge_cmcc_0);
		server.setOrderStatus(order, 4);
		click(a, R.id.btn_get_orderbalance);
		says(R.string.recharge_cmcc_4);
	}

	/**
	 * The recharge is started and then cancelled while its waiting dialog shows, and the activity
	 * is destroyed. Joining the thread named "mobilecard_rechage" lets its reply finish before the
	 * looper is idled. If the waiting dialog is still the latest one, no result dialog was shown
	 * for the destroyed screen.
	 */
	@Test public void replyAfterLeavingShowsNothing() throws InterruptedException {
		ActivityController<ActivityRechargeMobileUNICOM> c = Robolectric.buildActivity(ActivityRechargeMobileUNICOM.class).setup();
		Activity a = c.get();
		type(a, R.id.card_number_edit, "6200");
		type(a, R.id.card_password_edit, "6201");
		type(a, R.id.recharge_amount_edit, "100");
		click(a, R.id.ok_common_recharge_bt);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		click(a, R.id.cancel_common_recharge_bt);
		c.pause().stop().destroy();
		assertFalse(waiting.isShowing());
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("mobilecard_rechage"))
				t.join();
		shadowOf(getMainLooper()).idle();
		assertSame(waiting, ShadowDialog.getLatestDialog());
	}

	/**
	 * The same steps run for each carrier screen. Toasts pile up over the loop, so the count is i
	 * plus 1. Each order must land under its own key while the next carrier's key stays empty.
	 */
	@Test public void carrierRechargesKeepOrdersUnderTheirKeys() {
		Activity t = tab();
		int[] items = { R.id.textView_recharge_mobile_cmcc, R.id.textView_recharge_mobile_unicom, R.id.textView_recharge_mobile_telcom };
		Class<?>[] screens = { ActivityRechargeMobileCMCC.class, ActivityRechargeMobileUNICOM.class, ActivityRechargeMobileTELCOM.class };
		String[] keys = { "pre_pay_order_cmcc", "pre_pay_order_unicom", "pre_pay_order_telcom" };
		int[] answers = { R.string.recharge_cmcc_2, R.string.recharge_cmcc_3, R.string.recharge_cmcc_5 };
		for (int i = 0; i < 3; i++) {
			Activity a = open(t, items[i], screens[i].asSubclass(Activity.class));
			click(a, R.id.btn_get_orderbalance);
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(app.getString(R.string.text_order_null), ShadowToast.getTextOfLatestToast());
			type(a, R.id.card_number_edit, "600" + i);
			type(a, R.id.recharge_amount_edit, "100");
			click(a, R.id.ok_common_recharge_bt);
			says(R.string.recharge_cmcc_password_null);
			type(a, R.id.card_password_edit, "6100");
			click(a, R.id.ok_common_recharge_bt);
			says(R.string.text_cmcc_rechrge_success);
			String order = kept(keys[i]);
			assertFalse(order.isEmpty());
			if (i < 2)
				assertEquals("", kept(keys[i + 1]));
			// The status set is 2, 3 and then 5 for i equal to 0, 1 and 2, matching the expected
			// answers. Setting it to 1 afterwards checks that a query leaves the stored order ID
			// in place.
			server.setOrderStatus(order, i == 2 ? 5 : i + 2);
			click(a, R.id.btn_get_orderbalance);
			says(answers[i]);
			server.setOrderStatus(order, 1);
			click(a, R.id.btn_get_orderbalance);
			says(R.string.recharge_cmcc_1);
			assertEquals(order, kept(keys[i]));
		}
	}
}
