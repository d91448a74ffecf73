/*
 * Feeds a list view with the search words of a list of RecommenedCard entries, one row per entry,
 * reusing each inflated row through a holder stored in its tag.
 */
package com.welvezo.cvp.activity.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.RecommenedCard;

import java.util.List;

class CardSearchAdapter extends BaseAdapter {
	private Context context;
	private List<RecommenedCard> cards=null;
	public CardSearchAdapter(Context context, List<RecommenedCard> recomments){
		this.context=context;
		this.cards = recomments;
	}


	@Override
	public Object getItem(int position) {
		return getCardAt(position);
	}

	@Override
	public int getCount() {
		// The count reads the list given to the constructor on every call, so a null list fails
		// here.
		return cards.size();
	}

	public RecommenedCard getCardAt(int position){
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; the holder keeps the name view
		// so recycled rows skip the lookup.
		if (null == convertView) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.card_search_item, null);
			holder.nameView=(TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}
		else{
			holder= (ViewHolder) convertView.getTag();
		}
		RecommenedCard recomment = cards.get(position);
		holder.nameView.setText(recomment.getSearchwords());
		return convertView;
	}

	public class ViewHolder {
		TextView nameView;
	}

}
