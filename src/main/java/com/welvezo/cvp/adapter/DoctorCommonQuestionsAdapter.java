/*
 * Binds a list of question beans to rows, each showing the bean's name, and reports taps through
 * one callback. getView reuses a recycled row through the holder kept in its tag. It then stores
 * the current bean on the row's clickable layout, so the shared click listener reads the bean back
 * at tap time instead of capturing a position. setQuestions replaces the whole list and asks
 * attached views to redraw.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.DoctorCommonQuestionsBean;

import java.util.ArrayList;
import java.util.List;

public class DoctorCommonQuestionsAdapter extends BaseAdapter {
    private String TAG = "DoctorCommonQuestionsAdapter";
    private LayoutInflater inflater;
    private List<DoctorCommonQuestionsBean> questions = new ArrayList<>();
    private OnQuestionClickListener questionClickListener = null;
    private Context context;

    public DoctorCommonQuestionsAdapter(Context context){
        this.context = context;
        this.inflater= LayoutInflater.from(context);
    }

    public void setQuestions(List<DoctorCommonQuestionsBean> questions){
        // The list is kept by reference, so the caller's later changes show on the next redraw;
        // passing null makes getCount throw.
        this.questions = questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return questions.size();
    }

    @Override
    public Object getItem(int position){
        return questions.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        QuestionViewHolder holder;
        DoctorCommonQuestionsBean bean = questions.get(position);
        if (convertView == null){
            holder = new QuestionViewHolder();
            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the grid.
            convertView = inflater.inflate(R.layout.item_doctor_question, null);
            holder.questionLayout = (LinearLayout) convertView.findViewById(R.id.ll_question_name);
            holder.questionName = (TextView) convertView.findViewById(R.id.tv_question_name);

            convertView.setTag(holder);
        }else{
            holder = (QuestionViewHolder) convertView.getTag();
        }
        holder.questionName.setText(bean.getName());
        // The tag is rewritten on every bind because a recycled row may have shown a different
        // bean before.
        holder.questionLayout.setTag(bean);
        holder.questionLayout.setOnClickListener(itemClickListener);
        return convertView;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            DoctorCommonQuestionsBean bean = (DoctorCommonQuestionsBean)v.getTag();
            // The callback is invoked without a null check, so setOnQuestionClickListener has to
            // run before the first tap.
            questionClickListener.onQuestionClick(v, bean);
        }
    };

    class QuestionViewHolder {
        private LinearLayout questionLayout;
        private TextView questionName;
    }

    public void setOnQuestionClickListener(OnQuestionClickListener listener){
        this.questionClickListener = listener;
    }

    public interface OnQuestionClickListener {
        void onQuestionClick(View view, DoctorCommonQuestionsBean bean);
    }
}
