/*
 * Handles a broadcast by reading the boolean autostart preference from the shared preferences
 * wrapper.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvimex.sip.ui.CallBackPreferencesWrapper;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CallBackPreferencesWrapper.getInstance()
				.getPreferenceBooleanValue("pref_autostart_key").booleanValue();
	}
}
