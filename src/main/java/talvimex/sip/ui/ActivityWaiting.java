/*
 * Shows the two numbers taken from the launching Intent and follows phone state changes reported
 * by CallStatusReceiver. The activity registers with it in onCreate and unregisters in onDestroy.
 * Ringing updates the status text and, when the answer preference equals ANSWER_AUTO, answers the
 * call; off-hook changes the text again, and idle closes the screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Method;

import talvimex.kuliao.R;
import talvimex.sip.services.CallStatusReceiver;

/**
 * 回拨等待：显示本机号码和被叫号码，等待服务器回拨；
 * 回拨来电时按设置自动接听，电话回到空闲后关闭
 * 
 */
public class ActivityWaiting extends Activity implements CallStatusReceiver.CallStateReceiverObserver {
	private static final String TAG = "ActivityWaiting";
	private TextView tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting);
		// The Intent must carry extras, otherwise the bundle is null and the next line throws.
		// Both keys are read as strings.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_mynumber)).setText(bundle.getString("user.mynumber"));
		((TextView) findViewById(R.id.tv_contact_number)).setText(bundle.getString("user.contact.number"));
		tvStatus = (TextView) findViewById(R.id.callscreen_textView_time);
		tvStatus.setText(R.string.dailing_tips);
		CallStatusReceiver.addObserver(this);
	}

	@Override
	protected void onDestroy() {
		CallStatusReceiver.removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void incomingDo(String incoming_number) {
		tvStatus.setText(R.string.dailing_text);
		// 0-自动接听回拨来电
		if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(
				CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY).equals(CallBackPreferencesWrapper.ANSWER_AUTO)) {
			answerRingingCall();
		}
	}

	@Override
	public void offHookDo() {
		tvStatus.setText(R.string.t_show_waiting);
	}

	@Override
	public void idleDo() {
		// Any return to idle ends the screen, including idle after the call back has been answered
		// and hung up.
		finish();
	}

	/**
	 * 通过系统电话服务(ITelephony)接听来电
	 */
	private void answerRingingCall() {
		// Gets the phone service object through the hidden getITelephony method by reflection and
		// calls answerRingingCall on it. Any failure along the way is only logged, and the call
		// keeps ringing.
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
			getITelephony.setAccessible(true);
			Object telephony = getITelephony.invoke(tm);
			telephony.getClass().getMethod("answerRingingCall").invoke(telephony);
		} catch (Exception e) {
			Log.e(TAG, "answerRingingCall", e);
		}
	}
}
