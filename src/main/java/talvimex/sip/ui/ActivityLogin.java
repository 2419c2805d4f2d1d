/*
 * Login screen that prefills credentials, stores them as preferences and signs in through
 * AbstractCallBack on a worker thread. Login data, the balance check and the auto-login choice all
 * go through CallBackPreferencesWrapper. Each background call reports a string back to the main
 * thread through the handle field, keyed by a message code. A broadcast with action
 * action.register lets another screen push a fresh user name and password into the fields. The
 * static instance field points at this screen between onCreate and onDestroy, and the receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

public class ActivityLogin extends Activity implements View.OnClickListener {

    private TalvimexDialog mLoginDialog;
    private CheckBox autoLogin;
    private TextView login;
    private TextView password;
    private TextView status;
    private TextView tvVersion;
    public boolean isFirst = false;
	private boolean isFinished = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	// On the first run this turns the intercept option off and clears the first-run flag, so
    	// later launches skip this branch.
    	boolean isFristRun = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
    			"pre_is_frist_run");
    	if (isFristRun) {
    		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
    				"intercept_set_key", false);
    		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
    				"pre_is_frist_run", false);
    	}
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        instance = this;
        initView();
        // Accepts only an array of exactly two non-empty strings, user name then password;
        // anything else leaves the fields untouched.
        receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action.register")) {
					String[] values = intent.getStringArrayExtra("action.register.data");
					if (values.length == 2) {
						if (values[0] != null && values[0].length() > 0 
								&& values[1] != null && values[1].length() > 0) {
							login.setText(values[0]);
							password.setText(values[1]);
						}
					}
				}
			}
		};
		
		IntentFilter filter = new IntentFilter("action.register");
		registerReceiver(receiver, filter);
		
		// initView has already attached the checkbox listener, so checking the box on the first
		// run also stores pre_is_auto_login as true without logging in yet. On later runs, a
		// stored true logs in at once.
		if (isFristRun) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pre_is_frist_run", false);
			autoLogin.setChecked(true);
		} else {
			if (autoLogin.isChecked()) {
				login();
			}
		}
		
		
    }
    @Override
	protected void onResume() {
		super.onResume();
		// isFirst is public and only cleared here, so each time it is set the next resume makes
		// one balance lookup for the number in the login field.
		if(isFirst){
			isFirst = false;
			final String number = login.getText().toString();
			new Thread("getbalance") {
				@Override
				public void run() {
					super.run();
					String msg = AbstractCallBack.getInstance().getBalance(number);
					Message message = Message.obtain();
					message.what = CHECK_USER_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_CHECK_USER_RESULT, msg);
					message.setData(data);
					handle.sendMessage(message);
				}
			}.start();
		}
	}
    private void initView() {
    	login = (TextView) findViewById(R.id.login);
        // The user name comes from preferences and falls back to the device number when the stored
        // name is empty according to StringTools.isNull.
        login.setText(CallBackPreferencesWrapper.getInstance().getUsername());
        if(StringTools.isNull(login.getText().toString())){
        	login.setText(MyApplication.getInstance().getPhoneNumber());
        }
        password = (TextView) findViewById(R.id.password);
        password.setText(CallBackPreferencesWrapper.getInstance().getPassword());
        status = (TextView) findViewById(R.id.loingbar_text);
        tvVersion = (TextView) findViewById(R.id.version) ;
        
        tvVersion.setText(MyApplication.getInstance().getVersionInfo());
        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.button_register).setOnClickListener(this);
        findViewById(R.id.btn_getpassword).setOnClickListener(this);
        autoLogin = (CheckBox) findViewById(R.id.checkbox_autologin);
        boolean checked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
        		"pre_is_auto_login");
        autoLogin.setChecked(checked);
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						"pre_is_auto_login", isChecked);
			}
		});
    }
    
    static ActivityLogin instance ;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_login:
        	login();
        	
             break;
        case R.id.button_register:
        	startRegisterActivity();
        	break;
        	
        case R.id.btn_getpassword:
        	FindPasswordHandler.findPassword(this, login.getText().toString());
        		break;
        default:
            break;
        }
    }
    private void login(){
    	final String user = login.getText().toString();
    	final String pwd = password.getText().toString();
    	//检查用户名、密码是否为空
        if(StringTools.isNull(user) || StringTools.isNull(pwd)){
         	// Empty input shows the hint in the status line and in a warning dialog, and no
         	// request is made.
         	status.setText(R.string.first_launch_no_login_password);
         	new TalvimexDialog(ActivityLogin.this, null,
         			getString(R.string.title_warning), getString(R.string.first_launch_no_login_password)
         			, true, false, false).show();
        }else{
			mLoginDialog = new TalvimexDialog(ActivityLogin.this, null,
					getString(R.string.title_warning), getString(R.string.text_login_loginig),
					false, true);
			mLoginDialog.show();
			
			
			// A different user name clears any earlier verification flag before the new name and
			// password are saved.
			if (!CallBackPreferencesWrapper.getInstance().getUsername().equals(user)) {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pref_has_verify_key", false);
			}
			
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
					"pref_username_key", user);
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
					"pref_passwd_key", pwd);
			
			new Thread("login") {
				public void run() {
					super.run();
					// Runs off the main thread; the reply string, success or error, is always
					// forwarded to handle under LOGIN_RESULT.
					String msg = AbstractCallBack.getInstance().login(user, pwd);
					Message message = Message.obtain();
					message.what = LOGIN_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_LOGIN_RESULT, msg);
					message.setData(data);
					handle.sendMessage(message);
				};
			}.start();
        }
    }
    
    private final int LOGIN_RESULT = 0;
    private final String DATA_LOGIN_RESULT = "data.login.result";
    private final int CHECK_USER_RESULT = 5;
    private final String DATA_CHECK_USER_RESULT = "data.checkuser.result";
    private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			//关闭登陆dialog
			if (mLoginDialog != null) {
				mLoginDialog.dismiss();
			}
			switch (msg.what) {
				//登陆请求结果
				case LOGIN_RESULT:
					String result = msg.getData().getString(DATA_LOGIN_RESULT);
					// Success is detected by an exact match against the back_login_success string,
					// and the screen then returns RESULT_OK to its caller; any other text is shown
					// as a warning.
					if(result.equals(getString(R.string.back_login_success))){
						setResult(RESULT_OK);
						finish();
					}else{
						new TalvimexDialog(ActivityLogin.this, null, 
								getString(R.string.title_warning), result, true, false, false).show();
					}
					break;

				case CHECK_USER_RESULT:
					final String msgString = msg.getData().getString(DATA_CHECK_USER_RESULT);
					if(!isFinished){
						// A reply that contains the balance prefix (your_balance_is formatted with
						// an empty argument) means the number is known, so the user is offered a
						// login; otherwise the dialog offers to open registration.
						if(!StringTools.isNull(msgString) && 
								msgString.contains(getString(R.string.your_balance_is, ""))){
							new TalvimexDialog(ActivityLogin.this, new TalvimexDialog.TalvimexDialogListener() {
								@Override
								public void onOkClick() {
									// Accepting fills the password field with a fixed value and
									// retries login.
									password.setText("123");
									login();
								}
								@Override
								public void onCancelClick() {
								}
							}, 
									getString(R.string.title_warning), 
									getString(R.string.text_goto_login_message),
									true, false).show();
						}else{
							new TalvimexDialog(ActivityLogin.this, new TalvimexDialog.TalvimexDialogListener() {
								@Override
								public void onOkClick() {
									startRegisterActivity();
								}
								@Override
								public void onCancelClick() {
								}
							}, 
									getString(R.string.title_warning), 
									getString(R.string.text_goto_register_message),
									true, false).show();
						}
					}					
					break;
			}
		};
	};
    @Override
    protected void onDestroy() {
        // Clears the static reference and undoes the receiver registration made in onCreate; the
        // two must be paired or the framework reports a leaked receiver.
        instance = null;
        unregisterReceiver(receiver);
        
        super.onDestroy();
    }

    private void startRegisterActivity() {
        Intent intent = new Intent(this, ActivityRegister.class);
        startActivity(intent);
    }
    private BroadcastReceiver receiver;
}
