/*
 * Shows search results as question-and-answer rows: the question as title, then the answer, the
 * answerer's avatar, name and position. Answers longer than three lines collapse behind a
 * show-more control. The first bind of a position measures the full answer in a one-time pre-draw
 * callback and records whether it needs the control. Later binds replay the stored state, and taps
 * on the control switch between collapsed and expanded. As in the doctor list, the constructor
 * pauses image loading while the list flings.
 */
package com.welvezo.cvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.DoctorCommonQuestionAnswerBean;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class DoctorSearchListAdapter extends BaseAdapter {
    /**
     * Number of answer lines shown while a long answer is collapsed; it is also the line count
     * above which the toggle appears.
     */
    private final int collapsedMaxLines = 3;
    private Context context;
    private LayoutInflater inflater;
    private List<DoctorCommonQuestionAnswerBean> questions = new ArrayList<>();
    private String keyword = "";
    /**
     * Maps a row position to 1 (fits in three lines), 2 (collapsed) or 3 (expanded); a missing
     * entry means not yet measured. Entries are tied to positions, not beans, and nothing in this
     * class removes them, so they hold only while the list keeps the same order.
     */
    private SparseArray<Integer> expandStates;
    private ListView listView;

    private String TAG = "DoctorSearchListAdapter";
    public DoctorSearchListAdapter(Context context, List<DoctorCommonQuestionAnswerBean> questions, String keyword, ListView listView, Activity activity){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.questions = questions;
        this.keyword = keyword;

        expandStates = new SparseArray<>();
        this.listView = listView;
        AppLogger.info(TAG, "mDatas = " + questions.toString());

        // Pauses Glide requests on a fling and resumes them when the list is idle or
        // touch-scrolled; this replaces any earlier scroll listener on the ListView.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    GlideHelper.getRequestManager(DoctorSearchListAdapter.this.context).pauseRequests();
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    GlideHelper.getRequestManager(DoctorSearchListAdapter.this.context).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
            }
        });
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
        final AnswerViewHolder holder;
        DoctorCommonQuestionAnswerBean bean = questions.get(position);
        if (convertView == null){
            holder = new AnswerViewHolder();
            convertView = inflater.inflate(R.layout.item_doctor_answer_list, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_doctor_answer_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_doctor_answer_content);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_doctor_answer_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_doctor_answer_name);
            holder.identityIcon = (ImageView) convertView.findViewById(R.id.iv_doctor_answer_identity);
            holder.identity = (TextView) convertView.findViewById(R.id.tv_doctor_answer_identity);
            holder.showMoreLayout = (LinearLayout) convertView.findViewById(R.id.ll_doctor_answer_show_more);
            holder.showOrHideText = (TextView) convertView.findViewById(R.id.tv_doctor_answer_show_or_hide);
            holder.showMoreIcon = (ImageView) convertView.findViewById(R.id.iv_doctor_answer_show_more);
            convertView.setTag(holder);
        }else{
            holder = (AnswerViewHolder) convertView.getTag();
        }

        holder.title.setText(bean.getQuestion());
        setAnswerContent(holder, position, bean.getAnswer());

        String imageUrl = bean.getImageUrl();
        // Gender arrives as a string that must be numeric, because parseInt throws
        // NumberFormatException otherwise; the resulting int goes to ImageLoadUtil with the URL.
        int sex = Integer.parseInt(bean.getGender());
        ImageLoadUtil.loadImageByType(context, imageUrl, holder.avatar, sex);
        holder.name.setText(bean.getUserName());
        holder.identityIcon.setVisibility(View.VISIBLE);
        holder.identity.setText(bean.getPosition());

        return convertView;
    }

    /**
     * 设置回答内容，超过三行时可展开/折叠
     */
    public void setAnswerContent(final AnswerViewHolder holder , final int position,String answer) {
        // 获取当前位置的展开/折叠状态
        Integer curState = expandStates.get(position, -1);
        // A position with no entry returns the default -1, meaning it has never been measured. For
        // example, an answer that wraps to 5 lines gives lineCount 5 > 3, so it is clipped to
        // three lines and stored as 2. An answer that wraps to 2 lines is stored as 1, and its
        // toggle stays hidden.
        if (curState == -1){

            // 如果没有展开/折叠过
            holder.content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // The callback removes itself first so it runs only once, on the draw right after
                // the text below is set; returning true lets that draw proceed.
                @Override
                public boolean onPreDraw() {
                    // 绘制监听，可以拿到行数
                    holder.content.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The line count is the full answer's here because layout ran with no line
                    // limit.
                    if (holder.content.getLineCount() <= collapsedMaxLines) {
                        holder.showMoreLayout.setVisibility(View.GONE);
                        expandStates.put(position, 1);
                    } else {
                        holder.content.setMaxLines(collapsedMaxLines);
                        holder.showMoreLayout.setVisibility(View.VISIBLE);
                        expandStates.put(position, 2);
                    }
                    return true;
                }
            });
            // 展开，获取布局中问题总行数
            holder.content.setMaxLines(Integer.MAX_VALUE);
            // The unlimited limit and the text are set after the callback is registered and before
            // the next draw. This way the count is not capped by a limit left on a recycled row.
            holder.content.setText(answer);
        } else {

            // A recycled row may carry an earlier row's limit and icon, so states 2 and 3 set both
            // again; state 1 only hides the toggle.
            switch (curState) {
                case 1:
                    // 不需要展开 --- 不需要抬起
                    holder.showMoreLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    // 显示抬起
                    holder.showMoreIcon.setImageResource(R.drawable.xiala);
                    holder.content.setMaxLines(collapsedMaxLines);
                    holder.showMoreLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // 显示展开
                    holder.showMoreIcon.setImageResource(R.drawable.sanjiao);
                    holder.content.setMaxLines(Integer.MAX_VALUE);
                    holder.showMoreLayout.setVisibility(View.VISIBLE);
                    break;
            }
            // 当前不需要改变展开/折叠的状态，因此只需要更新内容
            holder.content.setText(answer);
        }



        // Rebound on every bind so a tap reads the state of this row's current position. A tap on
        // a state 1 row changes nothing.
        holder.showMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击展开/折叠事件
                int curState = expandStates.get(position);
                // Expanding lifts the line cap and stores 3; collapsing restores the three-line
                // cap and stores 2, so the next bind of this position draws the same way.
                if (curState == 2){

                    // 展开操作
                    holder.showMoreIcon.setImageResource(R.drawable.sanjiao);
                    holder.content.setMaxLines(Integer.MAX_VALUE);
                    expandStates.put(position, 3);
                } else if (curState == 3) {
                    // 折叠操作
                    holder.showMoreIcon.setImageResource(R.drawable.xiala);
                    holder.content.setMaxLines(collapsedMaxLines);
                    expandStates.put(position, 2);
                }
            }
        });

    }

    private class AnswerViewHolder{
        TextView title;
        TextView content;
        ImageView avatar;
        TextView  name;
        ImageView identityIcon ;
        TextView  identity;

        LinearLayout showMoreLayout;
        TextView showOrHideText;
        ImageView showMoreIcon;
    }
}
