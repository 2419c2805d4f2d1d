package talvimex.sip.ui;

import android.app.ActivityGroup;
import android.net.Uri;

public class TabHomeActivity extends ActivityGroup implements ContactPicked {
	private static TabHomeActivity instance;
	public static TabHomeActivity instance() { return instance; }
	public static void exit() { }
	public void selectDialerTab() { }
	public void selectRechargesTab() { }
	public int getMainBarVisibility() { return 0; }
	public void setMainBarVisibility(boolean visible) { }
	@Override public void setAddressAndGoToDialer(String number, String type, Uri imgUri) { }
	@Override public void goToDialer() { }
}
