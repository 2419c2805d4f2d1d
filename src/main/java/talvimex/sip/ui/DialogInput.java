/*
 * Shows a dialog with a text field, an OK button and an optional Cancel button, and forwards the
 * user's choice to a DialogInputListener. The constructors differ in which of title, caption text
 * and Cancel visibility they set, and every one leaves Cancel visible unless told otherwise. Views
 * are bound in onCreate, so the null-guarded setters do nothing before the dialog is shown.
 * setDialogInputDefault instead looks the edit field up directly.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.kuliao.R;
import talvimex.sip.utils.StringTools;

public class DialogInput extends Dialog implements View.OnClickListener{

	private TextView tvTitle;

	private EditText etInput;
	private Button btnOk;
	private Button btnCancel;

	private String title;
	/**
	 * Shown as a caption in textview_input, not placed in the edit field; use
	 * setDialogInputDefault to prefill the field.
	 */
	private String textInput;
	/**
	 * Only the two constructors taking a boolean change this; false hides Cancel, and
	 * onCancelClick is called only from that button.
	 */
	private boolean showCancelButton = true;

	private DialogInputListener listener;

	public DialogInput(Context context, DialogInputListener l) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listener = l;
		showCancelButton = true;
	}

	public DialogInput(Context context, DialogInputListener l, String title) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listener = l;
		this.title = title;
		showCancelButton = true;
	}

	public DialogInput(Context context, DialogInputListener l, String title, String input) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listener = l;
		this.title = title;
		textInput = input;
		showCancelButton = true;
	}

	public DialogInput(Context context, DialogInputListener l, String title,
			boolean showCancelButton) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listener = l;
		this.title = title;
		this.showCancelButton = showCancelButton;
	}

	public DialogInput(Context context, DialogInputListener l, String title, String input,
	        boolean showCancelButton) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listener = l;
		this.title = title;
		textInput = input;
		this.showCancelButton = showCancelButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_input);
		initView();
	}

	private void initView() {
		tvTitle = (TextView)findViewById(R.id.dialog_textview_title);
		if(!StringTools.isNull(title))
			tvTitle.setText(title);
		
		// When the caption is empty, textview_input keeps whatever text the layout gives it.
		if (!StringTools.isNull(textInput)) {
			TextView tvInput = (TextView) findViewById(R.id.textview_input);
			tvInput.setText(textInput);
		}

		etInput = (EditText)findViewById(R.id.edittext_input);

		btnOk = (Button)findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);

		btnCancel = (Button)findViewById(R.id.dialog_btn_cancel);
		btnCancel.setOnClickListener(this);
		// GONE, not INVISIBLE, so a hidden Cancel button also gives up its space in the layout.
		if(showCancelButton)
			btnCancel.setVisibility(View.VISIBLE);

		else
			btnCancel.setVisibility(View.GONE);
	}

	public void setDialogTitle(String title){
		if(tvTitle != null)
			tvTitle.setText(title);
	}

	public void setDialogTitle(int resId){
		if(tvTitle != null)
			tvTitle.setText(getContext().getString(resId));
	}

	/**
	 * Ignored until onCreate has bound btnOk; the same holds for the other label setters.
	 */
	public void setOKString(String ok){
		if(btnOk != null)
			btnOk.setText(ok);
	}

	public void setOKString(int okId){
		if(btnOk != null)
			btnOk.setText(okId);
	}

	public void setCancelString(String cancel){
		if(btnCancel != null)
			btnCancel.setText(cancel);
	}

	public void setCancelString(int cancelId){
		if(btnCancel != null)
			btnCancel.setText(cancelId);
	}

	public void setDialogInputDefault(String defaultValue){
		// Looks the field up by id rather than through etInput, so it does not depend on initView
		// having stored the reference.
		TextView et = (TextView)findViewById(R.id.edittext_input);
		et.setText(defaultValue);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dialog_btn_ok:
			if(listener!=null)
				listener.onOkClick(etInput.getText().toString());
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			if(listener!=null)
				listener.onCancelClick();
			dismiss();
			break;		
		}			
	}

	/**
	 * Both callbacks come only from the two buttons; closing the dialog another way, such as the
	 * Back key, calls neither.
	 */
	public interface DialogInputListener{
		void onOkClick(String input);
		void onCancelClick();
	}


}
