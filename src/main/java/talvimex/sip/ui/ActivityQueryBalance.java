/*
 * Shows the logged-in user's balance and validity, fetching them from AbstractCallBack each time
 * the screen opens or refresh is pressed. query swaps the querying layout in, and
 * AsyncGetBalanceInfo fetches the raw reply in the background. The task splits the reply into a
 * balance and a validity text and passes both to handler as a two-element array under
 * balance_values. handler then fills the two text views and swaps the result layout back in, for
 * success and failure alike. Other buttons close the screen, open the call log or switch the home
 * screen to its recharge tab.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.ConstValues;

public class ActivityQueryBalance extends Activity implements View.OnClickListener{

	private TextView tvBalance;
	private TextView tvValidate;
	private LinearLayout layout_query;
	private LinearLayout layout_result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	setContentView(R.layout.activity_balance_result);
    	initView();
    	query();
    }
    
    private void initView(){
        layout_query = (LinearLayout) findViewById(R.id.layout_querying);
        layout_result = (LinearLayout) findViewById(R.id.layout_show_result);
        tvNumber= (TextView) findViewById(R.id.textView_number);
        tvNumber.setText(CallBackPreferencesWrapper.getInstance().getUsername());
        tvBalance = (TextView) findViewById(R.id.textView_balance);
        tvValidate = (TextView) findViewById(R.id.textView_validate);
        
        findViewById(R.id.querybalance_ok_btn).setOnClickListener(this);
        findViewById(R.id.btn_refresh_balance).setOnClickListener(this);
        findViewById(R.id.btn_balance_recharge).setOnClickListener(this);
        findViewById(R.id.btn_balance_query_calllog).setOnClickListener(this);
    }
    private TextView tvNumber;
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.querybalance_ok_btn:
			finish();
			break;
		case R.id.btn_refresh_balance:
			query();
			break;
			
		case R.id.btn_balance_query_calllog:
			// The call log screen replaces this one rather than stacking over it.
			startActivity(new Intent(this, ActivityGetCallLogs.class));
			finish();
			break;
		case R.id.btn_balance_recharge:
			finish();
			TabHomeActivity.instance().selectRechargesTab();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each call starts a new task, so refresh neither reuses nor cancels a task that is already
	 * running.
	 */
	private void query(){
		layout_query.setVisibility(View.VISIBLE);
		layout_result.setVisibility(View.GONE);
		AsyncGetBalanceInfo info = new AsyncGetBalanceInfo();
		info.execute();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// balance received
			case ConstValues.GET_BALANCE_SUCCESS:
				String[] values = msg.getData().getStringArray("balance_values");
				tvBalance.setText(values[0]);
				tvValidate.setText(values[1]);
				layout_query.setVisibility(View.GONE);
				layout_result.setVisibility(View.VISIBLE);
				break;
			// query failed
			case ConstValues.GET_BALANCE_FAIL:
				// Failure uses the same layout as success: the balance view shows the error text
				// and the validity view shows text_none.
				String[] valuesError = msg.getData().getStringArray("balance_values");
				tvBalance.setText(valuesError[0]);
				tvValidate.setText(valuesError[1]);
				layout_query.setVisibility(View.GONE);
				layout_result.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	class AsyncGetBalanceInfo extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			String username = CallBackPreferencesWrapper.getInstance().getUsername();
			// Runs on the background thread; the params array is ignored and the user name is read
			// from preferences.
			return AbstractCallBack.getInstance().getBalanceOnly(username);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message message = new Message();
			// A null reply or any of three known error strings counts as failure, and the error
			// itself becomes the balance text.
			if (result == null || result.equals(getString(R.string.login_fail_not_register)) ||
					result.equals(getString(R.string.my_number_invalid)) || result.equals(getString(R.string.get_balance_fail))) {
				message.what = ConstValues.GET_BALANCE_FAIL;
				Bundle data = new Bundle();
				String[] values = new String[]{result, getString(R.string.text_none)};
				data.putStringArray("balance_values", values);
				message.setData(data);
			}else{
				message.what = ConstValues.GET_BALANCE_SUCCESS;
				Bundle data = new Bundle();
				String[] values = new String[2];
				// Success replies are split at the first pipe, so 12.50|30 days gives balance
				// 12.50 and validity 30 days, while a bare 12.50 becomes ￥12.50 with validity
				// text_none.
				int index = result.indexOf("|");
				if(index>-1){
					values[0] = result.substring(0, index);
					values[1] = result.substring(index+1);
				}else{
					values[0] = String.format("￥%s", result);
					values[1] = getString(R.string.text_none);
				}
				data.putStringArray("balance_values", values);
				message.setData(data);
			}
			// onPostExecute already runs on the main thread, so this message only routes the
			// result to handler's display code.
			handler.sendMessage(message);
		}
	}
}
