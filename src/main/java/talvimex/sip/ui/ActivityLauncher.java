/*
 * Start-up screen that waits briefly on a background thread, then opens TabHomeActivity on the
 * main thread, passing on any data URI from its own launch intent, and closes itself.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import talvimex.sip.utils.StringTools;

public class ActivityLauncher extends Activity {
	private Handler mHandler;
	private ServiceWaitThread mThread;
	private TalvimexDialog dialog;
	public static boolean isValid = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mThread = new ServiceWaitThread();
		mThread.start();
		
		new Thread("test") {
			public void run() {
				super.run();
				String s = "hello";
				StringTools.getSpanNameString(s,"h");
			};
		}.start();
	}
	
	public void dialogDismiss() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	
	protected void onServiceReady() {
		// Forwarding the data URI passes any launch link on to TabHomeActivity.
		startActivity(new Intent(this, TabHomeActivity.class).setData(getIntent().getData()));
		finish();
	}
	
	private class ServiceWaitThread extends Thread {
		public void run() {
			// The loop runs once, so the wait is 200 ms in total; an interrupt becomes a
			// RuntimeException.
			for(int i=0;i<1;i++) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}
			// Posted through mHandler so that startActivity and finish run on the main thread.
			mHandler.post(new Runnable() {
				public void run() {
					onServiceReady();
					dialogDismiss();
				}
			});
			mThread = null;
		}
	}
}
