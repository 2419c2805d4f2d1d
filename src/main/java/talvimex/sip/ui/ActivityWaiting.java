package talvimex.sip.ui;

import android.app.Activity;

public class ActivityWaiting extends Activity {
}
