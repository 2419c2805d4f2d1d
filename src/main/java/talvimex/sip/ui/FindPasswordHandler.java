package talvimex.sip.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import talvimex.kuliao.R;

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
}
