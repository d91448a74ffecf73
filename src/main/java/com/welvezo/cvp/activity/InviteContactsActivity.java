/*
 * Shows the phone's contacts as a list indexed by letter, and tapping one opens an SMS draft to
 * that number with an invitation text filled in. onCreate starts LoadContactsTask, which reads
 * every phone entry on a worker thread. Each entry gets an uppercase initial taken from
 * CharacterParser's spelling of the name, or "#" if there is none. The task sorts the entries by
 * that initial and then gives the list to contactsAdapter on the UI thread. The SideBar uses the
 * adapter's section positions to jump to the first row for a touched letter.
 */
package com.welvezo.cvp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.ContactsAdapter;
import com.welvezo.cvp.entity.ContactsModel;
import com.welvezo.cvp.util.CharacterParser;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class InviteContactsActivity extends BaseActivity {
	private ListView contactsList;
	private SideBar sideBar;
	private TextView dialogText;
	private ContactsAdapter contactsAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_invite_contacts;
	}

	@Override
	public void initViews() {
		contactsList = (ListView) findViewById(R.id.list_contacts);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		// The adapter starts out empty. LoadContactsTask.showContacts fills it later, and that
		// step depends on this field already being set.
		contactsAdapter = new ContactsAdapter(this.context);
		contactsList.setAdapter(contactsAdapter);
		TitleBarUtil.setTitleResource(activity, R.string.title_invite_contacts);
	}
	@Override
	public void initData() {
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched label is used. A result of -1 means no
				// row has that letter, so the list stays where it is.
				int position = contactsAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contactsList.setSelection(position);
				}
			}
		});
		
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's sorted list. The smsto: URI makes
				// ACTION_SENDTO address that contact, and the "sms_body" extra fills in the draft
				// text.
				String smsToUri = "smsto:" + contactsAdapter.getContact(position).getPhoneNumber();  
				Uri smsUri = Uri.parse(smsToUri);  
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
				sendIntent.putExtra("sms_body", "自从有了快乐疫苗，再也不用担心忘记打疫苗了，快去下载吧。http://www.download.example/app/HappyVacc.apk");
				context.startActivity(sendIntent);
				
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The provider query over all phone entries runs off the main thread, so the list stays
		// empty until the task's onPostExecute.
		new LoadContactsTask().execute();
	}

	public List<ContactsModel> loadContacts() {
		CharacterParser characterParser = CharacterParser.getInstance();
		// This query has no projection or selection, so it returns one row per phone number. A
		// contact with two numbers therefore appears twice.
		Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		List<ContactsModel> contactsList = new ArrayList<ContactsModel>();
		while (phones.moveToNext()) {
			String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			ContactsModel contactsModel = new ContactsModel();
			contactsModel.setName(name);
			contactsModel.setPhoneNumber(number);
			String pinyin = characterParser.getSpelling(contactsModel.getName());
			// Only an ASCII letter becomes the section. For example, a spelling "zhang" gives "Z",
			// while a name whose spelling starts with a digit such as "1" fails the match and gets
			// "#".
			String sortString = pinyin.substring(0, 1).toUpperCase(Locale.US);
			if (sortString.matches("[A-Z]")) {
				contactsModel.setSortLetters(sortString.toUpperCase(Locale.US));
			} else {
				contactsModel.setSortLetters("#");
			}
			contactsList.add(contactsModel);
		}
		// The cursor is closed only after every row has been copied into model objects.
		phones.close();
		return contactsList;
	}

	/**
	 * Orders contacts by sort letter only. Equal letters compare as 0, and because
	 * Collections.sort is stable, contacts that share a letter keep the provider's order.
	 */
	class ContactsComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			return this.compareContacts((ContactsModel) object1, (ContactsModel) object2);
		}

		public int compareContacts(ContactsModel userModel1, ContactsModel userModel2) {
			if (userModel1.getSortLetters().equals(userModel2.getSortLetters())) {
				return 0;
			}
			// Worked case: comparing "A" with "#" returns -1 here, and comparing "#" with "A"
			// returns 1 on the next branch. So "#" always sorts after every letter.
			if (userModel1.getSortLetters().equals("@") || userModel2.getSortLetters().equals("#")) {
				return -1;
			} else if (userModel1.getSortLetters().equals("#") || userModel2.getSortLetters().equals("@")) {
				return 1;
			}
			return userModel1.getSortLetters().compareTo(userModel2.getSortLetters());
		}
	}

	/**
	 * onPreExecute shows the dialog on the UI thread. doInBackground loads and sorts on a worker
	 * thread, and onPostExecute dismisses the dialog and publishes the list back on the UI thread.
	 */
	class LoadContactsTask extends AsyncTask<Void, Void, List<ContactsModel>> {
		ProgressDialog progressDialog = null;

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(InviteContactsActivity.this, "", "loading", true);
			progressDialog.show();
		}

		@Override
		protected List<ContactsModel> doInBackground(Void... params) {
			return loadSortedContacts(params);
		}

		@Override
		protected void onPostExecute(List<ContactsModel> result) {
			showContacts(result);
		}

		/**
		 * Runs on the worker thread, so it touches no views.
		 */
		protected List<ContactsModel> loadSortedContacts(Void... params) {
			ContactsComparator contactsComparator = new InviteContactsActivity.ContactsComparator();
			List<ContactsModel> contactsList = loadContacts();
			Collections.sort(contactsList, contactsComparator);
			return contactsList;
		}

		protected void showContacts(List<ContactsModel> result) {
			// The dialog is dismissed before the adapter receives the sorted list.
			super.onPostExecute(result);
			progressDialog.dismiss();
			contactsAdapter.setContacts(result);
		}
	}
}
