/*
 * Adapts a list of RecommenedCard entries to rows of card_search_item, each showing the card's
 * search words. getView reuses recycled rows through a CardViewHolder stored in the row's tag, and
 * getItem and getItemId resolve by position in cards.
 */
package com.welvezo.cvp.activity.momschool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.RecommenedCard;

import java.util.List;

class RecommendedCardAdapter extends BaseAdapter {

    private Context context;
    /**
     * This class keeps the caller's list by reference, so getCount and getView read its current
     * contents.
     */
    private List<RecommenedCard> cards = null;


    public RecommendedCardAdapter(Context context,List<RecommenedCard> cards) {
        super();
        this.context = context;
        this.cards = cards;
    }

    public class CardViewHolder {

        TextView textView;
    }

    @Override
    public int getCount() {
        return cards.size();
    }


    public RecommenedCard getCard(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CardViewHolder viewHolder = null;

        // A fresh row is inflated and its holder stored as the tag; a recycled row yields its
        // holder back, so findViewById runs only once per row view.
        if (convertView == null) {
            viewHolder = new CardViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.card_search_item,null);
            viewHolder.textView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (CardViewHolder) convertView.getTag();
        }
        RecommenedCard recommenedCard = this.cards.get(position);
        viewHolder.textView.setText(recommenedCard.getSearchwords());

        return convertView;
    }

}
