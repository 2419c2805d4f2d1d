/*
 * Checks a server-provided update record against the installed version and, if the server's is
 * newer, offers to download and install the new APK. check posts a message to the handler. The
 * handler first closes the settings screen's open dialog, then shows the update prompt, a
 * no-update notice or an error toast. Accepting the prompt, or calling downLoad directly, shows a
 * progress dialog and streams the file on a new thread into the app's external files directory,
 * then opens the system installer. info supplies both the version text and the saved file name, so
 * it must be set before any download.
 */
package talvimex.sip.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import talvimex.kuliao.R;
import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.ConstValues;

/**
 * @Description : 下载和升级类
 */

public class DownLoadManager {
	private UpdateInfo info = null;
	/**
	 * When false, the no-update result is silent; errors and the update prompt still appear.
	 */
	private boolean bShowDialog = true;

	private static final int MSG_DOWNLOAD_ERROR = 10001;

	public DownLoadManager(Context c, UpdateInfo info, boolean bShowDlg) {
		context = c;
		this.info = info;

		bShowDialog = bShowDlg;
	}

	public void check(UpdateInfo aInfo) {
		if (aInfo == null) {
			// error
			Message msg = new Message();
			msg.what = ConstValues.NO_NEED_UPDATE;
			handler.sendMessage(msg);
		} else {
			// The new record replaces the one given to the constructor, so later downloads use its
			// URL and file name.
			info = aInfo;
			// 后台服务器版本和当前版本的比较
			if (compareVersion(info.getVersion(), MyApplication.getInstance().getVersionName())) {
				// 把”\n”字符串替换成回车
				info.setDescription(info.getDescription().replace("\\n", "\n"));
				// The description is rebuilt from a header naming the installed and server
				// versions, a newline, and then the server text with every literal backslash-n
				// turned into a real line break.
				info.setDescription(context
						.getString(R.string.update_description, MyApplication
								.getInstance().getVersionName(), info
								.getVersion())
						+ "\n" + info.getDescription());

				Message msg = new Message();
				msg.what = ConstValues.UPDATA_CLIENT;
				handler.sendMessage(msg);
			} else {
				// no newer version
				Message msg = new Message();
				msg.what = ConstValues.NO_NEED_UPDATE;
				handler.sendMessage(msg);
			}
		}
	}

	private Context context;
	/**
	 * The handler is created while the manager is constructed, so messages are handled on that
	 * thread's looper; worker threads post here instead of touching the UI themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// For every message code, any dialog the settings screen left open is closed before
			// the result is shown.
			if (ActivityPagerMoreSettings.getInstance() != null
					&& ActivityPagerMoreSettings.getInstance().dialog != null)
				ActivityPagerMoreSettings.getInstance().dialog.dismiss();
			switch (msg.what) {
			case ConstValues.UPDATA_CLIENT:
				// 发现新版本提示用户更新
				showUpdataDialog();
				break;

			case ConstValues.GET_UNDATAINFO_ERROR:
				Toast.makeText(context, context.getString(R.string.get_update_info_fail), Toast.LENGTH_LONG).show();
				break;
				
			case ConstValues.DOWNLOAD_UPDATE_ERROR:
				Toast.makeText(context, context.getString(R.string.download_update_apk_fail), Toast.LENGTH_LONG).show();
				break;

			case ConstValues.DOWNLOAD_FINISH:
				Toast.makeText(context, context.getString(R.string.download_update_apk_success), Toast.LENGTH_LONG).show();
				break;

			case ConstValues.NO_NEED_UPDATE:
				if (bShowDialog) {
					TalvimexDialog dialog = new TalvimexDialog(context, null, context
							.getString(R.string.update_version_title), context
							.getString(R.string.download_no_update), true,
							false, false);
					dialog.show();
				}
				break;

			case MSG_DOWNLOAD_ERROR:
				Toast.makeText(context, context.getString(R.string.download_apk_fail), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}

	};

	private File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// The file is named from info, even when called from downLoad with a different URL; an
			// existing file of that name is overwritten.
			File file = new File(context.getExternalFilesDir(null),
					info.getName());
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Copies the stream in 1024-byte chunks and sets the progress bar to the running byte
			// total after each write.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			// Without mounted external storage, the warning is posted to the handler's thread
			// because this method runs on a worker thread, and no file is returned.
			handler.post(new Runnable() {
				public void run() {
					new TalvimexDialog(context, null, context
							.getString(R.string.title_warning), context
							.getString(R.string.text_update_sdcard_not_mounted), true, false, false)
							.show();
				}
			});
			return null;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// Opens the file with the package-archive MIME type so the system installer handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Returns true only when v1 is newer than v2, comparing the dot-separated numeric parts from
	 * left to right. Example: 2.1.0 against 2.0.5 has equal majors 2 and 2, then minors 1 and 0,
	 * so the result is true; 1.2 against 1.10 compares 2 with 10 and returns false. A version with
	 * no dot, or with a non-numeric part, gives false.
	 */
	private boolean compareVersion(String v1, String v2) {
		int i1, i2;
		int index1 = v1.indexOf(".");
		int index2 = v2.indexOf(".");
		if (index1 < 0 || index2 < 0)
			return false;

		try {
			i1 = Integer.parseInt(v1.substring(0, index1));
			i2 = Integer.parseInt(v2.substring(0, index2));
			String s1 = v1.substring(index1 + 1);
			String s2 = v2.substring(index2 + 1);

			if (i1 > i2)
				return true;
			else if (i1 == i2) {
				int a = s1.indexOf(".");
				int b = s2.indexOf(".");
				if (a >= 0 && b >= 0) {
					i1 = Integer.parseInt(s1.substring(0, a));
					i2 = Integer.parseInt(s2.substring(0, b));
					String ss1 = s1.substring(a + 1);
					String ss2 = s2.substring(b + 1);

					if (i1 > i2)
						return true;
					else if (i1 == i2) {
						int c = ss1.indexOf(".");
						int d = ss2.indexOf(".");
						i1 = Integer.parseInt(c < 0 ? ss1 : ss1.substring(
								0, c));
						i2 = Integer.parseInt(d < 0 ? ss2 : ss2.substring(
								0, d));
						String sss1 = c < 0 ? ss1 : ss1.substring(c + 1);
						String sss2 = d < 0 ? ss2 : ss2.substring(d + 1);
						if (i1 > i2) {
							return true;
						}
					}
				} else {
					i1 = Integer.parseInt(a < 0 ? s1 : s1.substring(0, a));
					i2 = Integer.parseInt(b < 0 ? s2 : s2.substring(0, b));
					String ss1 = a < 0 ? s1 : s1.substring(a + 1);
					String ss2 = b < 0 ? s2 : s2.substring(b + 1);

					if (i1 > i2)
						return true;
					else if (i1 == i2 && a > -1)
						return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;

	};

	protected void showUpdataDialog() {
		TalvimexDialog dialog = new TalvimexDialog(context,
				new TalvimexDialog.TalvimexDialogListener() {
					@Override
					public void onOkClick() {
						downLoadApk(context);
					}

					@Override
					public void onCancelClick() {
					}
				}, context.getString(R.string.update_version_title),
				info.getDescription(), true, false);
		dialog.show();
		// 设置字符串
		dialog.setOKString(R.string.yes);
		dialog.setCancelString(R.string.no);
	}

	private void downLoadApk(Context c) {
		/* 开启一个新的子线程下载apk */
		ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(c);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(c.getText(R.string.text_update_downloading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(info.getUrl(), pd);
					sleep(3000);
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = ConstValues.DOWNLOAD_UPDATE_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					pd.dismiss(); // 结束掉进度条对话框
				}
			}
		}.start();
	}

	public void downLoad(Context c, final String url) {
		ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(c);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(c.getText(R.string.text_downloading_shiliao));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					sleep(3000);
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					pd.dismiss(); // 结束掉进度条对话框
				}
			}
		}.start();
	}
}
