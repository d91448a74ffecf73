/*
 * Shows hot customer-service questions as an accordion in which only the row at selectedPosition,
 * or none at -1, shows its answer. Tapping a closed question rotates its arrow from 0 to 180
 * degrees and rotates any previously open arrow back, then selects the new row. Tapping the open
 * question again rotates it back and clears the selection. Each change redraws the list through
 * setSelectedPosition. selectedArrow holds the arrow view of the open row so the click handler can
 * rotate it back, and getView keeps that reference in step as rows are recycled.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.CustomerServiceHotQuestions;

import java.util.ArrayList;
import java.util.List;

public class CustomerHotQuestionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CustomerServiceHotQuestions> questions;
	/**
	 * -1 means no question is open.
	 */
	private int selectedPosition = -1;
	/**
	 * Arrow view of the row currently bound to selectedPosition, or null when that row is not on
	 * screen or nothing is open.
	 */
	private ImageView selectedArrow = null;
	
	class HotQuestionViewHolder {
		private RelativeLayout rlQuestion;
		private TextView tvQuestion;
		private ImageView ivEnter;
		private LinearLayout llAnswers;
		private TextView tvAnswer;
	}
	
	public CustomerHotQuestionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		questions = new ArrayList<CustomerServiceHotQuestions>();
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		
		this.notifyDataSetChanged();
	}
	
	public void setQuestions(List<CustomerServiceHotQuestions> questions){
		this.questions = questions;
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return questions.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CustomerServiceHotQuestions question = questions.get(position);
		
		HotQuestionViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new HotQuestionViewHolder();
			convertView = inflater.inflate(R.layout.item_customer_hot_question_list, null);
			viewHolder.rlQuestion = (RelativeLayout)convertView.findViewById(R.id.rl_hot_questions);
			viewHolder.tvQuestion = (TextView)convertView.findViewById(R.id.tv_hot_questions);
			viewHolder.ivEnter = (ImageView)convertView.findViewById(R.id.iv_hot_questions_enter);
			viewHolder.llAnswers = (LinearLayout)convertView.findViewById(R.id.ll_hot_questions_answers);
			viewHolder.tvAnswer = (TextView)convertView.findViewById(R.id.tv_hot_questions_answers);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HotQuestionViewHolder) convertView.getTag();
		}
		
		if (position == selectedPosition) {
			viewHolder.llAnswers.setVisibility(View.VISIBLE);
			selectedArrow = viewHolder.ivEnter;
			// The open row gets a zero-length rotation held at 180 degrees, but only when no
			// animation is still running, so a 300 ms rotation already playing is not replaced.
			if (selectedArrow.getAnimation() == null || selectedArrow.getAnimation().hasEnded()) {
				RotateAnimation openArrow = new RotateAnimation(180, 180, 
						RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				openArrow.setDuration(0l);
				openArrow.setFillAfter(true);
				selectedArrow.setAnimation(openArrow);
				openArrow.start();
			}
		} else {
			// Closed rows hide the answer, and a finished rotation is cleared so the arrow shows
			// unrotated; a rotation still running is left to finish.
			viewHolder.llAnswers.setVisibility(View.GONE);
			if (viewHolder.ivEnter.getAnimation() != null && viewHolder.ivEnter.getAnimation().hasEnded()) {
				viewHolder.ivEnter.clearAnimation();
			}
			// If this recycled arrow view was the open one, the reference is dropped so a later
			// click does not rotate a row that now shows another question.
			if (selectedArrow == viewHolder.ivEnter) {
				selectedArrow = null;
			}
		}
		
		if (position == questions.size() - 1) {		//if is the last item, the background is a little different
			viewHolder.rlQuestion.setBackgroundResource(R.drawable.list_view_item_selector_bottom);
		} else {
			viewHolder.rlQuestion.setBackgroundResource(R.drawable.list_view_item_selector);
		}
		
		viewHolder.tvQuestion.setText(question.getQuestion());
		viewHolder.tvAnswer.setText(question.getAnswer());
		
		viewHolder.rlQuestion.setTag(position);
		
		// The holder is copied into a final local so the click listener can reach this row's
		// arrow.
		final HotQuestionViewHolder temp = viewHolder;
		//set click event, open and close the answers
		viewHolder.rlQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (position == selectedPosition) {		//再次点击已选项则收起
					// Rotates from 180 back to 0 over 300 ms, and fillAfter keeps the final angle
					// once the animation ends.
					RotateAnimation rotateAnimation = new RotateAnimation(180, -0, 
							RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(300l);
					rotateAnimation.setFillAfter(true);
					
					temp.ivEnter.setAnimation(rotateAnimation);
					rotateAnimation.start();
					
					setSelectedPosition(-1);
					selectedArrow = null;
				} else {
					if (selectedArrow != null) {		//如果已选择了下一个，则需将上一个恢复过来
						RotateAnimation rotateAnimation = new RotateAnimation(180, -0, 
								RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(300l);
						rotateAnimation.setFillAfter(true);
						
						selectedArrow.setAnimation(rotateAnimation);
						rotateAnimation.start();
					}
					
					// Opens the tapped row's arrow from 0 to 180 degrees over 300 ms and holds it
					// there.
					RotateAnimation rotateAnimation = new RotateAnimation(0, 180, 
							RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(300l);
					rotateAnimation.setFillAfter(true);
					
					temp.ivEnter.setAnimation(rotateAnimation);
					rotateAnimation.start();
					
					// Storing the new position and redrawing lets getView record the arrow view of
					// the newly opened row in selectedArrow.
					setSelectedPosition(position);
				}
				
				
			}
		});
		
		return convertView;
	}
	
	
	
	
}
