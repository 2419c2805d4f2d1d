/*
 * Opens another installed app whenever this screen resumes, and switches the home tabs back to the
 * dialer when it pauses. openApp looks up the package and resolves its launcher activity, then
 * starts it with an explicit component. If the package is not installed, it offers a dialog whose
 * OK button downloads the installer.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import talvimex.kuliao.R;
import talvimex.sip.models.UpdateInfo;

public class ActivityShiliao extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
	}

	@Override
	protected void onPostResume() {
		// Runs on every resume, so coming back to this screen opens the other app again.
		openApp("cn.com.im.kuliao");
		super.onPostResume();
	}

	@Override
	protected void onPause() {
		// The tab host may not exist, so the dialer is selected only when instance() returns one.
		if (TabHomeActivity.instance() != null) {
			TabHomeActivity.instance().selectDialerTab();
		}
		super.onPause();
	}

	private void openApp(String packageName) {
		try {
			PackageManager pm = getPackageManager();
			// Throws NameNotFoundException when the package is not installed, which sends control
			// to the download dialog in the catch block.
			PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> ris = pm.queryIntentActivities(resolveIntent, 0);
			// When several launcher activities match, the first one is used.
			ResolveInfo ri = ris.isEmpty() ? null : ris.get(0);

			if (ri != null) {
				String packagename = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packagename, className);

				intent.setComponent(cn);
				startActivity(intent);
			} else {
				// The package exists but has no launcher activity, so only a long toast is shown.
				Toast.makeText(this, "您的手机未安装时聊聊天功能，是否需要下载安装？", Toast.LENGTH_LONG).show();
			}
		} catch (PackageManager.NameNotFoundException e) {
			new TalvimexDialog(this, new TalvimexDialog.TalvimexDialogListener() {

				public void onOkClick() {
					// The UpdateInfo carries the same download address and file name that the
					// download is started with.
					UpdateInfo info = new UpdateInfo();
					info.setUrl("http://im.download-host.example:8282/FocuIMManage/download/shiliao_IM.apk");
					info.setName("shiliao_IM.apk");
					new DownLoadManager(ActivityShiliao.this, info, false).downLoad(ActivityShiliao.this,
							"http://im.download-host.example:8282/FocuIMManage/download/shiliao_IM.apk");
				}

				public void onCancelClick() {
				}
			}, getString(R.string.title_warning), "您的手机未安装时聊聊天功能，是否需要下载安装？", true, false, true).show();
			e.printStackTrace();
		}
	}
}
