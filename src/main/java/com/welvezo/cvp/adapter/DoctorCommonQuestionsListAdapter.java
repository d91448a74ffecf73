/*
 * Shows question groups, one row per group with the group's name and a grid of its questions, and
 * passes a tap on any question to one outer callback. Each bind builds a fresh
 * DoctorCommonQuestionsAdapter for the row's grid and fills it with the group's questions. It also
 * wires the inner click callback to forward to the listener set through
 * setOnQuestionClickListener. As a result, a grid's contents always match the bean at its
 * position, even when the row view is recycled.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.DoctorCommonQuestionsBean;
import com.welvezo.cvp.entity.DoctorCommonQuestionsListBean;
import com.welvezo.cvp.widget.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class DoctorCommonQuestionsListAdapter extends BaseAdapter {
    private String TAG = "DoctorCommonQuestionsListAdapter";
    private LayoutInflater inflater;
    private List<DoctorCommonQuestionsListBean> typeList = new ArrayList<>();
    /**
     * Holds only the inner adapter made by the most recent getView call; each row's grid keeps its
     * own instance.
     */
    private DoctorCommonQuestionsAdapter commonQuestionsAdapter;
    private Context context;
    private OnQuestionTypeClickListener questionClickListener = null;

    public DoctorCommonQuestionsListAdapter(Context context){
        this.context = context;
        this.inflater= LayoutInflater.from(context);
    }

    public void setTypeList(List<DoctorCommonQuestionsListBean> typeList){
        this.typeList = typeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return typeList.size();
    }

    @Override
    public Object getItem(int position){
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        QuestionTypeListViewHolder holder;
        DoctorCommonQuestionsListBean bean = typeList.get(position);
        if (convertView == null){
            holder = new QuestionTypeListViewHolder();
            convertView = inflater.inflate(R.layout.item_doctor_common_questions_list, null);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_question_type);
            holder.questionGrid = (GridViewForScrollView) convertView.findViewById(R.id.gv_questions);
            convertView.setTag(holder);
        }else{
            holder = (QuestionTypeListViewHolder) convertView.getTag();
        }
        holder.typeName.setText(bean.getName());
        // A new inner adapter per bind keeps a recycled grid from showing the previous group's
        // questions. The adapter is attached before its data is set, and setQuestions then
        // triggers the grid's redraw.
        commonQuestionsAdapter = new DoctorCommonQuestionsAdapter(context);
        holder.questionGrid.setAdapter(commonQuestionsAdapter);
        commonQuestionsAdapter.setQuestions(bean.getDoctorCommonQuestions());
        commonQuestionsAdapter.setOnQuestionClickListener(new DoctorCommonQuestionsAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(View view, DoctorCommonQuestionsBean bean) {
                // Forwards to the outer listener without a null check, so that listener must be
                // set before any question is tapped.
                questionClickListener.onQuestionClick(view, bean);
            }
        });
        return convertView;
    }

    class QuestionTypeListViewHolder {
        private TextView typeName;
        private GridViewForScrollView questionGrid;
    }

    public void setOnQuestionClickListener(OnQuestionTypeClickListener listener){
        this.questionClickListener = listener;
    }

    public interface OnQuestionTypeClickListener {
        void onQuestionClick(View view, DoctorCommonQuestionsBean bean);
    }
}
