package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;

import talvimex.kuliao.R;

public class TalvimexDialog extends Dialog {
	public interface TalvimexDialogListener {
		void onOkClick();
		void onCancelClick();
	}
	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message, boolean showButtons, boolean showProgress) {
		this(context, listener, title, message, showButtons, showProgress, true);
	}
	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message, boolean showButtons, boolean showProgress, boolean showCancel) {
		super(context, R.style.MyDialog);
	}
	public void setOKString(int id) { }
	public void setCancelString(int id) { }
}
