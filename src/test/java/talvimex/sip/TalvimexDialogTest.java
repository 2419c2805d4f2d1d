/*
 * Tests TalvimexDialog: title and message, button text, listener callbacks, and how the
 * constructor flags switch buttons and progress on or off. It also tests the network-invalid
 * dialog that MyApplication raises without any activity. Listener calls go into calls, so their
 * order can be checked.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import talvimex.kuliao.R;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TalvimexDialog;

@RunWith(RobolectricTestRunner.class)
public class TalvimexDialogTest {
	List<String> calls = new ArrayList<>();
	TalvimexDialog.TalvimexDialogListener l = new TalvimexDialog.TalvimexDialogListener() {
		public void onOkClick() { calls.add("ok"); }
		public void onCancelClick() { calls.add("cancel"); }
	};
	Activity a;

	@Before public void setUp() { host.AppHost.prepare(); a = Robolectric.setupActivity(Activity.class); }

	int vis(TalvimexDialog d, int id) { return d.findViewById(id).getVisibility(); }

	@Test public void buttonsAndListener() {
		// With the flags (true, false), the progress bar is hidden and Cancel is shown; with
		// (false, true), further down, progress shows and the whole button row is hidden.
		TalvimexDialog d = new TalvimexDialog(a, l, "标题", "内容", true, false);
		d.show();
		assertEquals("标题", ((TextView) d.findViewById(R.id.dialog_textview_title)).getText().toString());
		assertEquals("内容", ((TextView) d.findViewById(R.id.dialog_textview_message)).getText().toString());
		assertEquals(View.GONE, vis(d, R.id.dialog_progressbar));
		assertEquals(View.VISIBLE, vis(d, R.id.dialog_btn_cancel));
		// Button text can be changed after show from string resources.
		d.setOKString(R.string.yes); d.setCancelString(R.string.no);
		assertEquals("是", ((Button) d.findViewById(R.id.dialog_btn_ok)).getText().toString());
		assertEquals("否", ((Button) d.findViewById(R.id.dialog_btn_cancel)).getText().toString());
		d.findViewById(R.id.dialog_btn_ok).performClick();
		assertFalse(d.isShowing());
		d = new TalvimexDialog(a, l, "t", "m", true, false); d.show();
		d.findViewById(R.id.dialog_btn_cancel).performClick();
		assertFalse(d.isShowing());
		// Each button both closes its dialog and calls the listener exactly once, in click order.
		assertEquals(List.of("ok", "cancel"), calls);
		// no listener: OK still closes; showCancel false hides Cancel
		d = new TalvimexDialog(a, null, "t", "m", true, false, false); d.show();
		assertEquals(View.GONE, vis(d, R.id.dialog_btn_cancel));
		d.findViewById(R.id.dialog_btn_ok).performClick();
		assertFalse(d.isShowing());
		// waiting dialog: progress, no buttons
		d = new TalvimexDialog(a, null, "t", "m", false, true); d.show();
		assertEquals(View.VISIBLE, vis(d, R.id.dialog_progressbar));
		assertEquals(View.GONE, vis(d, R.id.dialog_layout_buttons));
	}

	@Test public void fromApplication() {
		// With no active network, isNetworkValid returns false and shows a dialog of type
		// TYPE_SYSTEM_ALERT, so no activity window is needed; its message is the network-invalid
		// text.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(MyApplication.getInstance().isNetworkValid());
		TalvimexDialog d = (TalvimexDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, d.getWindow().getAttributes().type);
		assertEquals(a.getString(R.string.text_network_invalid), ((TextView) d.findViewById(R.id.dialog_textview_message)).getText().toString());
	}
}
