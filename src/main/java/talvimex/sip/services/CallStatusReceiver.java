/*
 * Relays phone-state broadcasts to registered observers while the static flag bListen is true. A
 * ringing state calls incomingDo with the incoming number, off-hook calls offHookDo, and idle
 * calls idleDo, then clears bListen and asks the dialer screen, if one exists, to refresh its
 * balance. Other code has to set bListen to true before a call; after idle, further state changes
 * are dropped until it is set again. The observer list is static, so every receiver instance
 * notifies the same observers.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

import talvimex.sip.ui.ActivityDialer;

public class CallStatusReceiver extends BroadcastReceiver {

	private static final String THIS_FILE = "CallStatusReceiver";
	/**
	 * Created lazily by the first addObserver; duplicates are kept, so an observer added twice is
	 * notified twice and one removeObserver call removes only one entry.
	 */
	static ArrayList<CallStateReceiverObserver> observers;
	public static boolean bListen = false;

	// 以observer模式实现
	public interface CallStateReceiverObserver {
		// 来电响铃
		abstract void incomingDo(String incoming_number);

		// 摘机状态
		abstract void offHookDo();

		// 回到空闲状态
		abstract void idleDo();
	}

	public static void addObserver(CallStateReceiverObserver observer) {
		if (observers == null) {
			observers = new ArrayList<CallStateReceiverObserver>();
		}
		observers.add(observer);
	}

	public static void removeObserver(CallStateReceiverObserver observer) {
		if (observers != null)
			observers.remove(observer);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns before reading any extra, so states arriving while the flag is false are dropped
		// rather than queued.
		if(!bListen)
			return;
		
		// 取得电话状态
		String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		// 如果是电话呼入
		if (phoneState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
			// 取得来电号码
			Log.d(THIS_FILE, "\ufffd\u7ef0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.");
			// getStringExtra returns null when the broadcast carries no incoming number, and
			// observers receive that null.
			String incoming_number = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			if (observers != null) {
				// Observers must not add or remove observers from inside a callback, because that
				// changes the list during this for-each loop.
				for (CallStateReceiverObserver observer : observers) {
					observer.incomingDo(incoming_number);
				}
			}
		}

		// 如果是摘机状态
		else if (phoneState
				.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			Log.d(THIS_FILE, "\ufffd\u7ef0\ufffd\ufffd\ufffd\ufffd\u0368\ufffd\ufffd.");
			if (observers != null) {
				for (CallStateReceiverObserver observer : observers) {
					observer.offHookDo();
				}
			}
		}

		// 如果是电话挂断
		else if (phoneState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
			Log.d(THIS_FILE, "\ufffd\u7ef0\ufffd\ufffd\ufffd\ufffd.");
			if (observers != null) {
				for (CallStateReceiverObserver observer : observers) {
					observer.idleDo();
				}
			}

			// Cleared only after the observers have run, so each listening window covers one call
			// up to its return to idle.
			bListen = false;

			if(ActivityDialer.instance() != null)
				ActivityDialer.instance().updateBalance();
		}
	}
}
