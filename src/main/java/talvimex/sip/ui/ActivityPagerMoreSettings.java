package talvimex.sip.ui;

import android.app.Activity;

public class ActivityPagerMoreSettings extends Activity {
	private static ActivityPagerMoreSettings instance;
	public TalvimexDialog dialog;
	public static ActivityPagerMoreSettings getInstance() { return instance; }
}
