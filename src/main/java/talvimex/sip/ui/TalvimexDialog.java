/*
 * Builds its content in onCreate from the title, message and visibility flags that the constructor
 * stores, so those values are fixed once the dialog is first shown. OK and Cancel both go to
 * onClick, which calls the listener if there is one and then dismisses the dialog.
 */
package talvimex.sip.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import talvimex.kuliao.R;

/**
 * The app's message dialog: a title, a message, and either OK and an optional Cancel button, or a
 * progress bar while waiting. Each button calls its listener method, when there is a listener,
 * then closes the dialog.
 */
public class TalvimexDialog extends Dialog implements View.OnClickListener {

	private Button btnOk;
	private Button btnCancel;

	private String title;
	private String message;
	private boolean showButtons;
	private boolean showProgress;
	private boolean showCancel;

	private TalvimexDialogListener listener;

	/**
	 * Defaults showCancel to true.
	 */
	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message, boolean showButtons, boolean showProgress) {
		this(context, listener, title, message, showButtons, showProgress, true);
	}

	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message, boolean showButtons, boolean showProgress, boolean showCancel) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shown from the application context (no activity window to attach to), it needs a
		// window of its own.
		if (context instanceof Application)
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		this.listener = listener;
		this.title = title;
		this.message = message;
		this.showButtons = showButtons;
		this.showProgress = showProgress;
		this.showCancel = showCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.dialog_textview_title)).setText(title);
		((TextView) findViewById(R.id.dialog_textview_message)).setText(message);
		findViewById(R.id.dialog_progressbar).setVisibility(showProgress ? View.VISIBLE : View.GONE);

		// The row's visibility overrides showCancel: when showButtons is false neither button
		// shows even though Cancel's own flag is true, as in the update-check waiting dialog.
		findViewById(R.id.dialog_layout_buttons).setVisibility(showButtons ? View.VISIBLE : View.GONE);
		btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.dialog_btn_cancel);
		btnCancel.setOnClickListener(this);
		btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	/**
	 * Like the other button setter, it takes effect once the dialog has been shown.
	 */
	public void setOKString(int id) {
		// Before onCreate has run the button is null and the text is dropped, not stored for
		// later.
		if (btnOk != null)
			btnOk.setText(id);
	}

	public void setCancelString(int id) {
		if (btnCancel != null)
			btnCancel.setText(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			if (listener != null)
				listener.onOkClick();
			// The dialog is dismissed after the listener returns, and also when there is no
			// listener.
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			if (listener != null)
				listener.onCancelClick();
			dismiss();
			break;
		}
	}

	/**
	 * Both methods must be implemented; each button calls exactly one of them.
	 */
	public interface TalvimexDialogListener {
		void onOkClick();
		void onCancelClick();
	}
}
