/*
 * Lists the text of hot questions for one block of the chat list, showing at most the first five
 * entries of the list it is given. A recycled row keeps its holder in the view tag, so the text
 * view is looked up only once per inflated row.
 */
package com.welvezo.cvp.activity.customerservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.CustomerServiceHotQuestions;

import java.util.ArrayList;
import java.util.List;

public class HotQuestionAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private List<CustomerServiceHotQuestions> questions;

	public HotQuestionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		questions = new ArrayList<CustomerServiceHotQuestions>();
	}

	/**
	 * Stores the list itself. Shuffling that list in place and passing it back, as the chat
	 * adapter's change button does, redraws the rows with a new first five.
	 */
	public void setQuestions(List<CustomerServiceHotQuestions> questions) {
		this.questions = questions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Eight questions give a count of 5, so only positions 0 to 4 are drawn; three questions
		// give a count of 3.
		if (questions.size() <= 5) {
			return questions.size();
		}
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HotQuestionViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_item_customer_service_hot_qusetion, null);
			holder = new HotQuestionViewHolder();
			holder.questionText = (TextView) convertView
					.findViewById(R.id.item_item_tv_customer_service_hot_question_text);
			convertView.setTag(holder);
		} else {
			holder = (HotQuestionViewHolder) convertView.getTag();
		}
		holder.questionText.setText(questions.get(position).getQuestion());
		return convertView;
	}

	class HotQuestionViewHolder {
		private TextView questionText;
	}
}
