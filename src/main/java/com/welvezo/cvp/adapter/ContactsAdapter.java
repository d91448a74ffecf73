/*
 * Feeds a ListView of contacts grouped by the first letter of each contact's sort letters, and
 * draws a letter header above the first contact of each group. setContacts swaps the backing list
 * and refreshes the view. getView asks getSectionForPosition for the row's letter and
 * getPositionForSection for where that letter first appears, and shows the header only when the
 * two positions match. The list has to be ordered by sort letters already, or a letter will not
 * form one group.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ContactsModel;

import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
	List<ContactsModel> contacts;
	Context context;
	LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ContactsAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setContacts(List<ContactsModel> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, before setContacts is called, counts as zero rows, so the adapter can be
		// attached early.
		return (this.contacts == null) ? 0 : this.contacts.size();
	}

	public ContactsModel getContact(int position) {
		return this.contacts.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_invite_contact_item, parent, false);
			holder = new ContactsHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(holder);
		} else {
			holder = (ContactsHolder) convertView.getTag();
		}
		ContactsModel contact = getContact(position);
		int section = getSectionForPosition(position);

		// Example: sort letters "a", "a", "b" give sections 'A', 'A', 'B'. Positions 0 and 2 are
		// the first index of their letter, so only those two rows show a header.
		if (position == getPositionForSection(section)) {
			holder.catalogView.setVisibility(View.VISIBLE);
			holder.catalogView.setText(contact.getSortLetters());
		} else {
			holder.catalogView.setVisibility(View.GONE);
		}
		holder.nameView.setText(contact.getName());
		return convertView;
	}

	private class ContactsHolder {
		TextView nameView, catalogView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the char value of the upper-cased first sort letter, so "b" and
		// "B" share a section. An empty sort string makes charAt(0) throw.
		return this.contacts.get(position).getSortLetters().toUpperCase(Locale.US).charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// The scan runs from the top, so the first match wins. It returns -1 when no contact
		// starts with that letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = this.contacts.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase(Locale.US).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
