/*
 * Robolectric tests of the app's tabbed home screen: the welcome tour reached from tab 4's help
 * entry, and tab 3, which either launches an installed IM app or offers to download and install
 * it. Before each test, setUp readies the host with AppHost.prepare and saves a number and
 * password. tab() clicks a button of the home screen's bottom bar and returns the child the group
 * now shows. shown() turns what the tour displays into a string, and page() builds the string
 * expected for a page.
 */
package talvimex.sip;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import talvimex.kuliao.R;
import talvimex.sip.ui.*;

@RunWith(RobolectricTestRunner.class)
public class WelcomeShiliaoTest {
	Application app;
	TabHomeActivity home;

	/**
	 * commit() writes synchronously, so the values are stored before any activity is built; they
	 * match the account StandInServer.start seeds.
	 */
	@Before public void setUp() {
		host.AppHost.prepare();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_username_key", "13800000000")
				.putString("pref_passwd_key", "123456").commit();
	}

	/**
	 * JUnit makes a new instance for each test method, so home is null at the start of every test
	 * and the activity is built once per test. Idling the main looper runs the work the click
	 * posted before the current child is read.
	 */
	Activity tab(int index) {
		if (home == null)
			home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		((LinearLayout) home.findViewById(R.id.layout_main_bar)).getChildAt(index).performClick();
		shadowOf(getMainLooper()).idle();
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Down at (300, 200), a move to half the distance 50 ms later, and up at the full distance at
	 * 100 ms. For example, dx = -200 ends at x = 100, a leftward swipe, which the tests use to go
	 * to the next page.
	 */
	static void swipe(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 200, 0));
	}

	String shown(ActivityWelcome w) {
		FlowView flow = (FlowView) w.findViewById(R.id.viewflow);
		Canvas c = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
		w.findViewById(R.id.viewflowindic).draw(c);
		ShadowCanvas dots = shadowOf(c);
		assertEquals(6, dots.getCirclePaintHistoryCount());
		// For each index i, appends "i:" when dot i has the active colour, and the text of child i
		// when that child is visible. Exactly one active dot and one visible child, both at i,
		// give page(i); for example, page 1 gives "1:" followed by text_welcome_2.
		String page = "";
		for (int i = 0; i < 6; i++) {
			if (dots.getDrawnCircle(i).paint.getColor() == app.getResources().getColor(R.color.active))
				page += i + ":";
			if (flow.getChildAt(i).getVisibility() == View.VISIBLE)
				page += ((TextView) flow.getChildAt(i).findViewById(R.id.textView_welcome)).getText();
		}
		return page;
	}

	String page(int i) {
		return i + ":" + app.getString(new int[] { R.string.text_welcome_1, R.string.text_welcome_2, R.string.text_welcome_3,
				R.string.text_welcome_4, R.string.text_welcome_5, R.string.text_welcome_6 }[i]);
	}

	@Test public void welcomeTourSwipesAndOnlyStartCloses() {
		tab(4).findViewById(R.id.textView_function_help).performClick();
		// Robolectric records the started intent but does not start the activity, so
		// ActivityWelcome is built from that intent.
		ActivityWelcome w = Robolectric.buildActivity(ActivityWelcome.class, shadowOf(app).getNextStartedActivity()).setup().get();
		FlowView flow = (FlowView) w.findViewById(R.id.viewflow);
		View start = flow.getChildAt(5).findViewById(R.id.button_start);
		assertEquals(page(0), shown(w));
		swipe(flow, 200);
		assertEquals(page(0), shown(w));
		swipe(flow, -200);
		assertEquals(page(1), shown(w));
		swipe(flow, 200);
		assertEquals(page(0), shown(w));
		assertFalse(flow.getChildAt(0).findViewById(R.id.button_start).isShown());
		// Six left swipes from page 0: five reach page 5, and the sixth checks that the tour stops
		// there rather than wrapping.
		for (int i = 1; i < 7; i++)
			swipe(flow, -200);
		assertEquals(page(5), shown(w));
		// A full back press, down then up, must not finish the tour. start, taken from child 5
		// before any swipe, is the only way out.
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(w.isFinishing());
		assertTrue(start.isShown());
		start.performClick();
		assertTrue(w.isFinishing());
	}

	@Test public void kuliaoTabLaunchesInstalledImApp() {
		ComponentName im = new ComponentName("cn.com.im.kuliao", "cn.com.im.kuliao.Main");
		PackageInfo pi = new PackageInfo();
		pi.packageName = im.getPackageName();
		// Tab 3 needs an activity that answers MAIN with the LAUNCHER category, so the component
		// and its filter are registered as well as the package. The shadow package manager adds a
		// filter only to an activity it already knows.
		shadowOf(app.getPackageManager()).installPackage(pi);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(im);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(im, main);
		assertTrue(tab(3) instanceof ActivityShiliao);
		assertEquals(im, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test public void kuliaoTabDownloadsImAppAndLeavingReturnsToDialer() {
		assertTrue(tab(3) instanceof ActivityShiliao);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的手机未安装时聊聊天功能，是否需要下载安装？",
				((TextView) d.findViewById(R.id.dialog_textview_message)).getText().toString());
		d.findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Polls for up to 15 seconds until an activity start is recorded, sleeping 20 ms and then
		// idling the main looper each round. peek leaves the intent for getNextStartedActivity
		// below.
		for (long end = System.currentTimeMillis() + 15000; shadowOf(app).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < end; shadowOf(getMainLooper()).idle())
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shiliao_IM.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// 4096 is the size StandInServer.handle gives every .apk path under /download/.
		assertEquals(4096, apk.length());
		assertTrue(tab(4) instanceof ActivityDialer);
	}
}
