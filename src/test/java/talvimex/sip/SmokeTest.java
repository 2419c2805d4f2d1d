package talvimex.sip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvimex.kuliao.R;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.INativeInterface;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void runs() {
		host.AppHost.prepare();
		assertEquals("酷聊", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		System.out.println("CERT " + MyApplication.getInstance().getCertInfo());
		System.out.println("URL " + new INativeInterface().getClass());
	}
}
