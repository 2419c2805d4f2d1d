/*
 * Robolectric tests for the settings tab that TabHomeActivity shows as its fifth bar entry. They
 * check that each entry opens its screen or dialog, that the update check runs UpdateService
 * against the version the server publishes, and that the intercept switch sends outgoing-call
 * broadcasts through ActivityChooser. They also check DownLoadManager's private compareVersion
 * through reflection. setUp saves a logged-in user, opens the tab, and drains every activity and
 * service start queued so far, so each test sees only the starts its own clicks cause. await and
 * dialog let tests wait for replies that background threads post back to the main looper.
 */
package talvimex.sip;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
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
import talvimex.sip.services.UpdateService;
import talvimex.sip.ui.*;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	/**
	 * The saved username; the get-password dialog must show it already filled in.
	 */
	static final String ME = "13800000000";
	StandInServer server;
	Application app;
	Activity more;

	@Before public void setUp() {
		server = host.AppHost.prepare();
		server.setPublishedVersion("1.0.0");
		app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the credentials are in place before the home activity is
		// built and reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_username_key", ME)
				.putString("pref_passwd_key", "123456").commit();
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		((LinearLayout) home.findViewById(R.id.layout_main_bar)).getChildAt(4).performClick();
		more = home.getLocalActivityManager().getCurrentActivity();
		assertSame(more, ActivityPagerMoreSettings.getInstance());
		while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null);
	}

	/**
	 * Polls every 20 ms for up to 15 s. Each round idles the main looper, so results that
	 * background threads posted get delivered. The final assertion fails the test if the condition
	 * never became true; an interrupted sleep is ignored and polling goes on.
	 */
	static void await(BooleanSupplier ok) {
		for (long end = System.currentTimeMillis() + 15000; !ok.getAsBoolean() && System.currentTimeMillis() < end;) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(ok.getAsBoolean());
	}

	/**
	 * Returns null when there is no dialog, when the latest one is no longer showing, or when it
	 * has no message view. So after a dismiss, this stays null until a new dialog appears.
	 */
	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_textview_message);
		return t == null ? null : t.getText().toString();
	}

	void click(int id) { more.findViewById(id).performClick(); }

	/**
	 * Takes the intent off the queue, so each call moves to the next start; it returns null when
	 * nothing was started.
	 */
	String started() { Intent i = shadowOf(app).getNextStartedActivity(); return i == null ? null : i.getComponent().getClassName(); }

	/**
	 * The arrays run in parallel: the click at index i must open the class at the same index,
	 * first as a started activity and then as the newest showing dialog.
	 */
	@Test public void entriesOpenTheirScreensAndDialogs() {
		int[] screens = { R.id.textView_function_query_info, R.id.textView_function_calllogs,
				R.id.textView_function_change_password, R.id.textView_function_advice, R.id.textView_function_help };
		Class<?>[] to = { ActivityQueryBalance.class, ActivityGetCallLogs.class, ActivityChangePassword.class,
				ActivityLeaveMessage.class, ActivityWelcome.class };
		for (int i = 0; i < screens.length; i++) {
			click(screens[i]);
			assertEquals(to[i].getName(), started());
		}
		int[] dialogs = { R.id.textView_function_dial_settings, R.id.textView_function_dial_settings_system,
				R.id.textView_function_number_onoff, R.id.textView_function_number_verify, R.id.textView_function_get_password };
		Class<?>[] shown = { DialogSettingDial.class, DialogSettingDialSystem.class, DialogShowNumberSettings.class,
				DialogNumberVerify.class, DialogInput.class };
		for (int i = 0; i < dialogs.length; i++) {
			click(dialogs[i]);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(shown[i].getName(), shown[i].isInstance(d) && d.isShowing());
		}
		// The last dialog opened is the DialogInput for the get-password entry, and its field
		// holds the saved username.
		assertEquals(ME, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_input)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		// OK sends the request; the success text shows only after the server answers, so the test
		// waits for it.
		await(() -> app.getString(R.string.getpassword_success).equals(dialog()));
	}

	/**
	 * Clicking shows the checking dialog and queues UpdateService. Robolectric does not run
	 * started services, so the test builds the service from the captured intent and delivers
	 * startCommand with flags 0 and startId 1 itself. The intent is returned so callers can read
	 * its extras.
	 */
	Intent checkUpdate() {
		click(R.id.textView_function_update);
		assertEquals(app.getString(R.string.text_checking_update), dialog());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		return service;
	}

	@Test public void newerVersionIsDownloadedAndInstalled() {
		// setUp published 1.0.0, and the description is formatted with 1.0.0 as the current
		// version and 1.0.1 as the new one, followed by one line of release notes.
		server.setPublishedVersion("1.0.1");
		assertTrue(checkUpdate().getBooleanExtra("data.update.show.result.dialog", false));
		String text = app.getString(R.string.update_description, "1.0.0", "1.0.1") + "\n修复已知问题，提升通话质量";
		await(() -> text.equals(dialog()));
		// The checking dialog, kept in the activity's dialog field, must have closed once the
		// result dialog is up.
		assertFalse(((ActivityPagerMoreSettings) more).dialog.isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		// peek does not take the intent off the queue, so getNextStartedActivity below still
		// receives the install intent.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(app.getExternalFilesDir(null), "kuliao.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The file must be exactly 4096 bytes long, so a download that stops early fails here.
		assertEquals(4096, apk.length());
	}

	@Test public void sameVersionOrNoAnswerSaysNoUpdate() {
		String none = app.getString(R.string.download_no_update), url = System.getProperty("jcsdk.server");
		checkUpdate();
		await(() -> none.equals(dialog()));
		// Dismissing makes dialog() return null, so the second await cannot match the first run's
		// dialog.
		ShadowDialog.getLatestDialog().dismiss();
		System.setProperty("jcsdk.server", "http://127.0.0.1:1");
		try {
			checkUpdate();
			await(() -> none.equals(dialog()));
		} finally {
			System.setProperty("jcsdk.server", url);
		}
	}

	/**
	 * Sends an ordered NEW_OUTGOING_CALL broadcast whose initial result data is the number. The
	 * final receiver runs after the app's receivers and records what they left. null means a
	 * receiver cancelled the call; the "unset" marker shows the final receiver never ran.
	 */
	String dial(String number) {
		String[] out = { "unset" };
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { out[0] = getResultData(); }
		}, null, Activity.RESULT_OK, number, null);
		shadowOf(getMainLooper()).idle();
		return out[0];
	}

	/**
	 * With interception on, the formatted number yields null (the call is held back) and starts
	 * ActivityChooser. Its extra holds only the digits, without the +86 prefix: 13912345678. The
	 * given row is clicked, and the chooser must finish.
	 */
	Activity chooser(int row) {
		assertNull(dial("+86 139-1234-5678"));
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("13912345678", i.getStringExtra("action.jcsip.call.data"));
		Activity c = Robolectric.buildActivity(ActivityChooser.class, i).setup().get();
		shadowOf((ListView) c.findViewById(R.id.customItemList)).performItemClick(row);
		assertTrue(c.isFinishing());
		return c;
	}

	@Test public void switchInterceptsSystemDialsForTheChooser() {
		CheckBox on = (CheckBox) more.findViewById(R.id.checkbox_settings_intercept);
		// With the switch off, a dialled number passes through unchanged.
		assertFalse(on.isChecked());
		assertEquals("13912345678", dial("13912345678"));
		on.performClick();
		assertTrue(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pre_is_enable"));
		// 112 still passes through with interception on, and no chooser is started for it.
		assertEquals("112", dial("112"));
		assertNull(started());

		// Row 0 makes the app send makeCall2 to the server, then start ActivityWaiting.
		chooser(0);
		await(() -> server.requests().contains("makeCall2"));
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(ActivityWaiting.class.getName(), started());

		// Row 1 starts ACTION_CALL for tel:13912345678. The next dial of that number passes
		// through once, but the dial after it is intercepted again. started() then takes away the
		// chooser that this second dial started.
		chooser(1);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());
		assertEquals("13912345678", dial("13912345678"));
		assertNull(dial("13912345678"));
		started();

		// Once intent_set_key is true, the call started from row 1 is no longer let through: the
		// next dial returns null. Switching off then makes dials pass through again.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("intercept_set_key", true);
		chooser(1);
		assertNotNull(shadowOf(app).getNextStartedActivity());
		assertNull(dial("13912345678"));
		on.performClick();
		assertEquals("13912345678", dial("13912345678"));
	}

	/**
	 * compareVersion is private and returns true only when the first version is newer. Parts
	 * compare as numbers, so 1.0.10 beats 1.0.9 and 10.0.0 beats 9.9.9. Strings with fewer parts
	 * still compare, so 1.1 beats 1.0.5 and 1.0.5 beats 1.0. Equal versions, "2" against "1.0.0",
	 * and the non-numeric "1.x.1" all give false.
	 */
	@Test public void versionComparison() throws Exception {
		Method newer = DownLoadManager.class.getDeclaredMethod("compareVersion", String.class, String.class);
		newer.setAccessible(true);
		DownLoadManager m = new DownLoadManager(app, null, false);
		String[][] yes = { { "1.0.1", "1.0.0" }, { "1.1.0", "1.0.9" }, { "2.0.0", "1.9.9" }, { "10.0.0", "9.9.9" },
				{ "1.0.10", "1.0.9" }, { "1.1", "1.0.5" }, { "1.0.5", "1.0" } };
		String[][] no = { { "1.0.0", "1.0.0" }, { "1.0.0", "1.0.1" }, { "1.9.9", "2.0.0" }, { "1.0.9", "1.0.10" },
				{ "1.0", "1.0" }, { "1.0", "1.0.5" }, { "2", "1.0.0" }, { "1.x.1", "1.0.0" } };
		for (String[] v : yes)
			assertTrue(v[0] + ">" + v[1], (Boolean) newer.invoke(m, v[0], v[1]));
		for (String[] v : no)
			assertFalse(v[0] + ">" + v[1], (Boolean) newer.invoke(m, v[0], v[1]));
	}
}
