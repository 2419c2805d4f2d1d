/*
 * Reads update information on a background thread with UpdateInfoXMLParse each time the service is
 * started, broadcasts it as "action.update", then stops the service. The broadcast also carries
 * the show-result-dialog flag from the starting intent. Any exception still produces a broadcast,
 * with null info, so receivers always get a reply and must handle a null result.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.Serializable;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.UpdateInfoXMLParse;

public class UpdateService extends Service {

	public static final String THIS_FILE = "Update Service";

	private void startUpdateService(final boolean show) {
		Thread t = new Thread("startUpdate") {
			public void run() {
				try {  
					UpdateInfoXMLParse update = new UpdateInfoXMLParse();
					UpdateInfo info = update.readXml();

					Intent intent = new Intent("action.update");
					intent.putExtra("data.update.info", info);
					intent.putExtra("data.update.show.result.dialog", show);
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();

					Intent intent = new Intent("action.update");
					// The cast selects the Serializable overload of putExtra; a bare null would
					// match several overloads and not compile.
					intent.putExtra("data.update.info", (Serializable) null);
					intent.putExtra("data.update.show.result.dialog", show);
					sendBroadcast(intent);
				}
				
				// Reached on both the success and the failure path, after the broadcast has been
				// sent.
				stopSelf();
			}
		};
		t.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The result dialog is shown by default unless the caller passes false; a restart with no
		// intent shows it too.
		boolean show_dialog = intent == null || intent.getBooleanExtra("data.update.show.result.dialog", true);
		startUpdateService(show_dialog);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
