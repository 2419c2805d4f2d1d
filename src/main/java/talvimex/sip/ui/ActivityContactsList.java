/*
 * Shows the phone's contacts in a list and narrows it as the user types in a search box. Every
 * text change swaps in a new cursor adapter from ContactsWrapper, closing the old cursor first.
 * Tapping a row asks ContactsWrapper for that contact's number and passes it to the parent
 * activity's dialer. A button opens the system contact editor prefilled with the typed text, and a
 * delete icon removes the last typed character.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import talvimex.kuliao.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityContactsList extends Activity implements AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener{
	
	private ListView completeList;
	private EditText search_view;
	private ImageView del_view;
	private ImageButton btnAdd;
	
	/**
	 * Replaced on every text change, so it always holds the adapter currently attached to
	 * completeList.
	 */
	private SimpleCursorAdapter contactsAdapter;//手机所有联系人
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		if(uri != null) {
			finish();
		}
		setContentView(R.layout.contacts_list);
		initView();
		
		// The unfiltered list binds only the name; search results built in onTextChanged also bind
		// friend_number.
		contactsAdapter = ContactsWrapper.getInstance().getAllContactsAdapter(this, R.layout.contacts_list_item,
				new int[]{R.id.friend_name});
		completeList.setAdapter(contactsAdapter);
	}

	private void initView() {
		completeList = (ListView) findViewById(R.id.autoCompleteList);
		search_view = (EditText) findViewById(R.id.edit_input_number);
		del_view = (ImageView) findViewById(R.id.search_del);
		
		completeList.setOnItemClickListener(this);
		search_view.addTextChangedListener(this);
		del_view.setOnClickListener(this);
		
		btnAdd = (ImageButton) findViewById(R.id.btn_add_contact);
		btnAdd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_add_contact:
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, search_view.getText().toString());
			startActivity(intent);
			break;
		case R.id.search_del:
			String number = search_view.getText().toString();
			if(number != null && number.length() > 0) {
				// Removes one trailing character, e.g. "1234" becomes "123"; setTextKeepState
				// keeps the current selection state instead of resetting it.
				search_view.setTextKeepState(number.substring(0, number.length() - 1));
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Relies on each row view's tag holding the contact id as a Long; the id goes to
		// ContactsWrapper as a string.
		Long contactId = (Long) view.getTag();
		ContactsWrapper.getInstance().treatContactPickerPositiveResult(
			this, contactId.toString(), new ContactsWrapper.OnPhoneNumberSelected() {
				// getParent must return a ContactPicked activity, otherwise the cast throws
				// ClassCastException.
				@Override public void onTrigger(String number) {
					((ContactPicked)ActivityContactsList.this.getParent()).setAddressAndGoToDialer(number, "", null);
				}
			}
		);
	}

	@Override
	public void afterTextChanged(Editable s) {
		//do nothing;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// do nothing;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String condition = search_view.getText().toString();
		// Passing null to changeCursor closes the previous adapter's cursor before a new adapter
		// replaces it, so each keystroke leaves no open cursor behind.
		contactsAdapter.changeCursor(null);
		if(StringTools.isNull(condition)) {
			contactsAdapter = ContactsWrapper.getInstance().getAllContactsAdapter(
					this, R.layout.contacts_list_item, new int[]{R.id.friend_name});
		}else {
			contactsAdapter = ContactsWrapper.getInstance().searchContactsAdapter(
					this, R.layout.contacts_list_item, new int[]{R.id.friend_name, R.id.friend_number},
					condition);
		}
		completeList.setAdapter(contactsAdapter);
		completeList.setOnItemClickListener(this);
	}

	
}
