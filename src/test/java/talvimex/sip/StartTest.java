/*
 * Checks first-launch navigation with no saved user: ActivityLauncher starts TabHomeActivity,
 * which starts ActivityLogin. It also checks that the manifest registers one receiver each for
 * boot, outgoing-call and phone-state broadcasts. next() polls 30 times at 100 ms, idling the main
 * looper, and returns the first started intent or null after about 3 s.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvimex.kuliao.R;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.TabHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent next(Activity activity) throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void newUserStartsAtTheLoginScreen() throws Exception {
		host.AppHost.prepare();
		Activity launcher = Robolectric.buildActivity(ActivityLauncher.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent home = next(launcher);
		assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
		Activity tabs = Robolectric.buildActivity(TabHomeActivity.class, home).setup().get();
		Intent login = next(tabs);
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(ActivityLogin.class, login).setup().get();
		assertNotNull(screen.findViewById(R.id.login));
		assertNotNull(screen.findViewById(R.id.button_login));
	}

	@Test
	public void receiversAreRegisteredForTheirBroadcasts() {
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_NEW_OUTGOING_CALL,
				"android.intent.action.PHONE_STATE" }) {
			// Each action must resolve to exactly one receiver inside package talvimex.kuliao.
			assertEquals(action, 1, RuntimeEnvironment.getApplication().getPackageManager()
					.queryBroadcastReceivers(new Intent(action).setPackage("talvimex.kuliao"), 0).size());
		}
		// The boot broadcast is delivered, and the test fails only if the receiver throws.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
