/*
 * Places a call through the server in the background, then reacts on the UI thread. doInBackground
 * reads the account number from preferences, may rewrite the dialed number, may record it in the
 * system call log, and passes both numbers to AbstractCallBack.getInstance().call. onPostExecute
 * compares the returned text with two string resources: a match opens ActivityWaiting and raises
 * CallStatusReceiver.bListen, and any other text is shown to the user as a warning.
 */
package talvimex.sip.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.widget.Toast;

import talvimex.kuliao.R;
import talvimex.sip.models.MyCallLogInfo;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.CallBackPreferencesWrapper;
import talvimex.sip.ui.TalvimexDialog;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;

public class AsyncCallBack extends AsyncTask<String, String, String> {

	/**
	 * Set in doInBackground and read later in onPostExecute, where they fill the waiting screen's
	 * extras.
	 */
	private String my_number= "";
	private String dial_number = "";
	@Override
	protected String doInBackground(String... params) {
    	my_number = CallBackPreferencesWrapper.getInstance().getUsername();
    	// execute must be given at least one string, the number as dialed.
    	dial_number  = params[0];
    	String number ;
    	// With pref_show_number_key on, numbers starting with "00" are kept as they are and every
    	// other number passes through StringTools.Add9ToPhoneNumber; with it off, the dialed
    	// number goes out unchanged.
    	if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pref_show_number_key")) {
    		if(dial_number.startsWith("00")) {
    			number = dial_number;
    		}else {
    			number = StringTools.Add9ToPhoneNumber(dial_number);
    		}
    	}else {
    		number =  dial_number;
    	}
     	 
    	 // The log stores the number as typed, not the converted one, as an outgoing call. It
    	 // is written before the call request, whatever the outcome.
    	 if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("integrate_with_native_calllogs")){
 	    	MyCallLogInfo callLog = new MyCallLogInfo(MyApplication.getContext());
 	    	callLog.setNumber(dial_number);
 	    	callLog.setType(CallLog.Calls.OUTGOING_TYPE);
 	    	callLog.insertCallLog(true);
     	 }

    	return AbstractCallBack.getInstance().call(my_number,number);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// call must return non-null text, since equals is invoked on it; both call_success and
		// call_fail4 lead to the waiting screen, and call_fail4 is also shown as a toast.
		if(result.equals(MyApplication.getContext().getString(R.string.call_success)) 
				|| result.equals(MyApplication.getContext().getString(R.string.call_fail4))){
			if(result.equals(MyApplication.getContext().getString(R.string.call_fail4))){
				Toast.makeText(MyApplication.getContext(), result, Toast.LENGTH_LONG).show();
			}
			Intent intent = new Intent(MyApplication.getContext(), ActivityWaiting.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("user.mynumber", my_number);
		    bundle.putString("user.contact.number", dial_number);
		    intent.putExtras(bundle);
		    // The activity is started from the application context rather than from an Activity,
		    // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    MyApplication.getContext().startActivity(intent);
		    // bListen is raised only on this branch, after the waiting screen has been started.
		    CallStatusReceiver.bListen  = true;
		}else{
			// A dialog needs a live activity window, so when TabHomeActivity has no instance the
			// text falls back to a long toast.
			if (TabHomeActivity.instance() != null) {
				TalvimexDialog alterDialog = new TalvimexDialog(TabHomeActivity.instance(), null, MyApplication.getContext().getString(R.string.title_warning), result, true, false, false);
				alterDialog.show();
			}
			else {
				Toast.makeText(MyApplication.getContext(), result, Toast.LENGTH_LONG).show();
			}
		}
	}

}
