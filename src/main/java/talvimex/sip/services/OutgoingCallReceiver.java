/*
 * Intercepts outgoing-call broadcasts so the user can choose between a callback call and a normal
 * system call. The number is normalised first; the call goes ahead with the normalised number when
 * it is empty or an emergency number, when "pre_is_enable" is off, when the action is not a new
 * outgoing call, or when "first_intercept_key" is false. In those cases the flag is set back to
 * true so the next call is intercepted again. Otherwise ActivityChooser opens with the number, and
 * the result data is set to null so the system does not dial it.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;

import talvimex.sip.ui.ActivityChooser;
import talvimex.sip.ui.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class OutgoingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		// Holds the number the ordered broadcast currently carries, which earlier receivers may
		// already have changed.
		final String number = getResultData();
		final String toNumber = StringTools.convertToCallPhoneNumber(number);

		if (StringTools.isNull(toNumber) || PhoneNumberUtils.isEmergencyNumber(toNumber)
				|| !CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pre_is_enable")
				|| action == null || !action.equals(Intent.ACTION_NEW_OUTGOING_CALL)
				|| !CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("first_intercept_key")) {
			// 不拦截，按原号码继续拨号，并恢复下次拦截
			setResultData(toNumber);
			// ActivityChooser stores false here when the system call is chosen with its toggle
			// off, so one outgoing call passes through before interception returns.
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
			return;
		} else {
			// 中断拨号流程，弹出选择框
			Intent outgoingCallChooser = new Intent(context, ActivityChooser.class);
			outgoingCallChooser.putExtra("action.jcsip.call.data", toNumber);
			// Needed because a receiver's context has no activity task to start the chooser in.
			outgoingCallChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(outgoingCallChooser);
			// Post a result data that avoid the number to be dialed
			setResultData(null);
		}
	}
}
