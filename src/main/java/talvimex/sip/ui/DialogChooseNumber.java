/*
 * Shows the caller's list of phone numbers, one row each, and reports the tapped number to a
 * DialogChooseNumberListener before closing. Rows are built from entries in onCreate, so the list
 * must be complete before the dialog is shown. Title setters have no effect until then.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.kuliao.R;
import talvimex.sip.utils.StringTools;

public class DialogChooseNumber extends Dialog implements View.OnClickListener, 
AdapterView.OnItemClickListener { 

	private TextView tvTitle;

	private ListView itemList;

	private ImageView btnClose;
	
	String title;

	private final String LIST_ITEM_IMAGE = "item_image";

	private final String LIST_ITEM_NAME = "item_name";
	
	/**
	 * Each string becomes one row in iteration order; an empty list gives a dialog that can only
	 * be closed, and a null list throws from the for-each when the dialog is created.
	 */
	private ArrayList<String> entries;
	/**
	 * May be null; a tap then just closes the dialog without reporting anything.
	 */
	private DialogChooseNumberListener listener;

	public DialogChooseNumber(Context context, ArrayList<String> entries, 
	        DialogChooseNumberListener listener) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		title = context.getString(R.string.choose_phone);
		this.entries = entries;
		this.listener = listener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		initView();
	}

	private void initView() {
		tvTitle = (TextView)findViewById(R.id.dialog_textview_title);
		if(!StringTools.isNull(title))
			tvTitle.setText(title);
		
		itemList = (ListView)findViewById(R.id.customItemList);
		initList();
		itemList.setOnItemClickListener(this);

		btnClose = (ImageView)findViewById(R.id.imageview_close);
		btnClose.setOnClickListener(this);
	}

	private void initList(){
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		// Duplicates are not merged, so two equal entries show two rows that report the same
		// string.
		for (String number : entries) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
			map.put(LIST_ITEM_NAME, number);
			listItem.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(getContext(), listItem,
				R.layout.dialog_list_item, new String[] { LIST_ITEM_IMAGE,
						LIST_ITEM_NAME }, new int[] { R.id.custome_item_picture,
						R.id.custome_item_name });
		itemList.setAdapter(adapter);		
	}
	
	public void setDialogTitle(String title){
		if(tvTitle != null)
			tvTitle.setText(title);
	}

	public void setDialogTitle(int resId){
		if(tvTitle != null)
			tvTitle.setText(getContext().getString(resId));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageview_close:
			dismiss();
			break;
		}			
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view,
	        int position, long id) {
	    // The number is read back from the row's name view rather than from entries.
	    TextView tvNumber = (TextView) view.findViewById(
	            R.id.custome_item_name);
	    // The row text is the entry string exactly as supplied, so for entries ["555", "666"]
	    // tapping the second row reports "666".
	    String selectedNumber = tvNumber.getText().toString();
	    if (null != listener)
	        listener.onItemClick(selectedNumber);
	    // Runs after the listener, so the callback sees the dialog still showing; the close button
	    // dismisses without calling the listener.
	    dismiss();
    }


	/**
	 * Single callback for a chosen number; it is not called when the dialog is closed with the
	 * close button.
	 */
	public interface DialogChooseNumberListener{
		void onItemClick(String number);
	}

}
