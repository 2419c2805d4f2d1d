/*
 * The "More" tab. Each menu row opens an activity or a dialog, and a checkbox mirrors the
 * intercept preference. Tapping update shows a waiting dialog and starts UpdateService. Its result
 * arrives as an "action.update" broadcast, which a receiver registered in onCreate and
 * unregistered in onDestroy hands to DownLoadManager together with this activity. The most
 * recently created instance is published through getInstance so that other code can reach the
 * public dialog field.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import talvimex.kuliao.R;
import talvimex.sip.models.UpdateInfo;
import talvimex.sip.services.UpdateService;

/**
 * "更多"页：设置、账户功能、帮助、检查更新和拦截系统拨号开关
 */
public class ActivityPagerMoreSettings extends Activity implements OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
	 * newer instance created before the old one is destroyed stays published.
	 */
	private static ActivityPagerMoreSettings instance;

	// 检查更新时的等待框，DownLoadManager 收到结果后关闭
	public TalvimexDialog dialog;
	private CheckBox cbIntercept;
	private BroadcastReceiver receiver;

	public static ActivityPagerMoreSettings getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_viewpager_more_settings);

		instance = this;
		initView();

		// UpdateService 的检查结果（info 可能为 null）交给 DownLoadManager
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action.update")) {
					UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("data.update.info");
					// The show flag defaults to true when the sender leaves it out, and it is read
					// under the same key that the update row puts into the service Intent.
					boolean show = intent.getBooleanExtra("data.update.show.result.dialog", true);
					new DownLoadManager(ActivityPagerMoreSettings.this, info, show).check(info);
				}
			}
		};
		// Registered for the activity's whole lifetime, not only while it is visible, so a result
		// that arrives while the activity is in the background is still handled.
		registerReceiver(receiver, new IntentFilter("action.update"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	private void initView() {
		findViewById(R.id.textView_function_query_info).setOnClickListener(this);
		findViewById(R.id.textView_function_calllogs).setOnClickListener(this);
		findViewById(R.id.textView_function_number_verify).setOnClickListener(this);
		findViewById(R.id.textView_function_number_onoff).setOnClickListener(this);
		findViewById(R.id.textView_function_get_password).setOnClickListener(this);
		findViewById(R.id.textView_function_change_password).setOnClickListener(this);
		findViewById(R.id.textView_function_dial_settings).setOnClickListener(this);
		findViewById(R.id.textView_function_dial_settings_system).setOnClickListener(this);
		findViewById(R.id.textView_function_help).setOnClickListener(this);
		findViewById(R.id.textView_function_update).setOnClickListener(this);
		findViewById(R.id.textView_function_advice).setOnClickListener(this);

		cbIntercept = (CheckBox) findViewById(R.id.checkbox_settings_intercept);
		// The checkbox starts from the stored "pre_is_enable" value, and every toggle writes
		// straight back to it.
		cbIntercept.setChecked(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
				"pre_is_enable"));
		cbIntercept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						"pre_is_enable", isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each row ID maps to exactly one action. Rows are registered in initView, so a new row
		// needs both a setOnClickListener there and a case here.
		switch (v.getId()) {
		case R.id.textView_function_query_info:
			startActivity(new Intent(this, ActivityQueryBalance.class));
			break;
		case R.id.textView_function_calllogs:
			startActivity(new Intent(this, ActivityGetCallLogs.class));
			break;
		case R.id.textView_function_number_verify:
			new DialogNumberVerify(this).show();
			break;
		case R.id.textView_function_number_onoff:
			new DialogShowNumberSettings(this).show();
			break;
		case R.id.textView_function_get_password:
			// Password recovery is given whatever username is stored, including an empty one.
			FindPasswordHandler.findPassword(this, CallBackPreferencesWrapper.getInstance().getUsername());
			break;
		case R.id.textView_function_change_password:
			startActivity(new Intent(this, ActivityChangePassword.class));
			break;
		case R.id.textView_function_dial_settings:
			new DialogSettingDial(this).show();
			break;
		case R.id.textView_function_dial_settings_system:
			new DialogSettingDialSystem(this).show();
			break;
		case R.id.textView_function_help:
			startActivity(new Intent(this, ActivityWelcome.class));
			break;
		case R.id.textView_function_update:
			// The waiting dialog has no listener, a progress bar and no visible buttons. It is
			// stored in the public field before the service starts so that the result handling can
			// close it.
			dialog = new TalvimexDialog(this, null, getString(R.string.update_version_title),
					getString(R.string.text_checking_update), false, true);
			dialog.show();
			Intent intent = new Intent(this, UpdateService.class);
			intent.putExtra("data.update.show.result.dialog", true);
			startService(intent);
			break;
		case R.id.textView_function_advice:
			startActivity(new Intent(this, ActivityLeaveMessage.class));
			break;
		default:
			break;
		}
	}
}
