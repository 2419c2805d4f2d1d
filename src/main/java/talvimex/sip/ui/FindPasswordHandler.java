/*
 * Recovers a forgotten password. findPassword opens an input dialog prefilled with a number and,
 * on OK, fetches the password for the entered text on a new thread. The worker puts the server's
 * reply into a Message under DATA_FIND_PASSWORD_RESULT and sends it to a FindPasswordHandler,
 * which shows the reply in a warning dialog.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import talvimex.kuliao.R;
import talvimex.sip.utils.AbstractCallBack;

public class FindPasswordHandler extends Handler {
	private Context context;

	public static final int FIND_PASSWORD_RESULT = 0x1;
	public static final String DATA_FIND_PASSWORD_RESULT = "data.findpassword.result";

	public FindPasswordHandler(Context c) {
		super();

		context = c;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case FIND_PASSWORD_RESULT: {
			// The reply is shown unchanged, whether it reports success or failure, and a null
			// reply is passed to the dialog as it is.
			String result = msg.getData().getString(DATA_FIND_PASSWORD_RESULT);
			new TalvimexDialog(context, null, context
					.getString(R.string.title_warning), result, true,
					false, false).show();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 找回密码：输入号码(默认number)，向服务器取回密码，结果在对话框中显示
	 */
	public static void findPassword(final Context context, String number) {
		DialogInput input = new DialogInput(context, new DialogInput.DialogInputListener() {
			@Override
			public void onOkClick(String text) {
				final String user = text;
				// The handler is created inside the OK callback, so the result is handled on the
				// thread that delivers that click.
				final FindPasswordHandler handle = new FindPasswordHandler(context);
				// Only an empty string is rejected; the text is not trimmed, so a value made of
				// spaces is still sent.
				if(user.length() <1){
					new TalvimexDialog(context, null, 
							context.getString(R.string.title_warning), 
							context.getString(R.string.my_number_is_null), 
							true, false, false).show();
					
				}else{
					final TalvimexDialog mFindPasswordDialog = new TalvimexDialog(
							context, null, context.getString(R.string.title_warning), 
							context.getString(R.string.text_login_findpasswording), false, true);
					mFindPasswordDialog.show();
					
					new Thread("findpassword") {
						public void run() {
							super.run();
							String msg = AbstractCallBack.getInstance().getPassword(user);
							Message message = Message.obtain();
							message.what = FIND_PASSWORD_RESULT;
							Bundle data = new Bundle();
							data.putString(DATA_FIND_PASSWORD_RESULT, msg);
							message.setData(data);
							if (mFindPasswordDialog != null) {
								mFindPasswordDialog.dismiss();
							}
							handle.sendMessage(message);
						};
					}.start();
				}
			}
			@Override
			public void onCancelClick() {
				
			}
		}, context.getString(R.string.text_input_username_title), true);
		input.show();
		input.setDialogInputDefault(number);
		input.setOKString(R.string.menu_get_password);
	}
}
