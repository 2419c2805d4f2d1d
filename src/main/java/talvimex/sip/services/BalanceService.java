/*
 * Fetches the account balance on a background thread each time the service is started, broadcasts
 * it as "action.balance" with the text in "data.balance", then stops the service. A blank stored
 * username sends the invalid-number message instead of querying, and a null balance is replaced by
 * an empty string, so the extra is never null.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import talvimex.kuliao.R;
import talvimex.sip.ui.CallBackPreferencesWrapper;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

public class BalanceService extends Service {

	public static final String THIS_FILE = "Balance Service";

	private void startGetBalanceService() {
		Thread t = new Thread("startGetBalance") {
			public void run() {
				String mynumber = CallBackPreferencesWrapper.getInstance()
						.getUsername();

				String balance = null;
				if (StringTools.isNull(mynumber)) {
					balance = getString(R.string.my_number_invalid);
				} else {
					balance = AbstractCallBack.getInstance().getBalance(
							mynumber);
				}

				if (balance == null) {
					balance = "";
				}

				Intent intent = new Intent("action.balance");
				intent.putExtra("data.balance", balance);
				sendBroadcast(intent);

				// stopSelf() without a start id stops the service even if a later start has its
				// own fetch thread still running.
				stopSelf();
			}
		};
		t.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startGetBalanceService();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
