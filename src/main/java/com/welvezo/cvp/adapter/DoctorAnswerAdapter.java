/*
 * Binds a list of forum questions, each wrapped in a BbsQuestionBitmap, to rows of the
 * doctor_answer_item layout in a ListView. The constructor stores the data and sets the list's
 * scroll listener. That listener pauses Glide image requests during a fling and resumes them when
 * the list is idle or dragged. getView recycles rows through a ViewHolder kept in the row's tag,
 * then fills the avatar, optional content image, baby age, doctor badge, counts and text from the
 * question. Tapping the content image opens ForumDetailPhotoActivity with a large image URL read
 * from the question's media JSON.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumDetailPhotoActivity;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TextTool;

import java.util.List;

import org.json.JSONArray;

/**
 * 医生回答列表适配器
 */
public class DoctorAnswerAdapter extends BaseAdapter {
    /**
     * Name of the hosting screen. getView compares it with "DoctorSearchListActivity" to decide
     * whether the answer count block is shown.
     */
    private String fromActivity = "";

    private Context context;
    private List<BbsQuestionBitmap> bbsQuestions;
    private LayoutInflater inflater;

    /**
     * Kept to attach the scroll listener. setOnScrollListener replaces any listener already set on
     * this list.
     */
    private ListView listView;

    public DoctorAnswerAdapter(Context context, List<BbsQuestionBitmap> bbsQuestions,
                               ListView listView, String fromActivity) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.bbsQuestions = bbsQuestions;
        this.listView = listView;
        this.fromActivity = fromActivity;

        this.listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pausing during a fling stops images being fetched for rows that only flash past.
                // The branch below resumes them, so requests are not left paused once scrolling
                // settles.
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    // 正在滚动时
                    GlideHelper.getRequestManager(context).pauseRequests();
                }
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 停止滚动或手指拖动时
                    GlideHelper.getRequestManager(context).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public int getCount() {
        return bbsQuestions.size();
    }

    @Override
    public Object getItem(int position) {
        return bbsQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The position lies in 0..getCount()-1, which is the list size, so get does not go out of
        // range for positions the list asks for.
        final BbsQuestion question = bbsQuestions.get(position)
                .getBbsQuestion();
        StringBuffer sb = new StringBuffer();
        AppLogger.error("adadadada", "adadad-->" + question.getTime() + "create : " + question.getCreateDate()
                + "data : " + question.toString());
        // A null convertView means there is no row to recycle. The layout is inflated and its
        // views are looked up once and stored in the tag, and recycled rows reuse the stored
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.doctor_answer_item, parent, false);

            holder.avatar = (ImageView) convertView.findViewById(R.id.rv_ask_avatar);// 提问者头像
            holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_ask_content);// 提问者图片
            holder.agreeIcon = (ImageView) convertView.findViewById(R.id.iv_agree_good);// 点赞的icon

            holder.askName = (TextView) convertView.findViewById(R.id.tv_ask_name);
            holder.askDate = (TextView) convertView.findViewById(R.id.tv_ask_date);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_ask_content);
            holder.answerCount = (TextView) convertView.findViewById(R.id.tv_answer_cnt);
            holder.agreeCount = (TextView) convertView.findViewById(R.id.tv_agree_cnt);

            holder.doctorLogo = (ImageView) convertView.findViewById(R.id.iv_doctor_logo);// 医生标志
            holder.babyAge = (TextView) convertView.findViewById(R.id.tv_baby_age);// 宝宝年龄

            holder.answerCountLayout = (LinearLayout) convertView.findViewById(R.id.ll_answer_count);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every visibility and text below is set in both branches of each
        // condition. Otherwise a row would keep what it showed for an earlier question.
        holder.contentText.setMaxLines(2);

        // User type "3" or "5" shows the doctor badge, and any other value hides it.
        if (question.getUserType().equals("3") || question.getUserType().equals("5")) {
            holder.doctorLogo.setVisibility(View.VISIBLE);
        } else {
            holder.doctorLogo.setVisibility(View.GONE);
        }

        // An empty birthdate hides the age label and clears its text. Otherwise the label shows
        // the age text from DateUtil after the prefix.
        if (!question.getBaby_birthdate().isEmpty()) {
            holder.babyAge.setVisibility(View.VISIBLE);
            holder.babyAge.setText("宝宝" + DateUtil.getAgeText(question.getBaby_birthdate()));
        } else {
            holder.babyAge.setVisibility(View.GONE);
            holder.babyAge.setText("");
        }

        String imageUrlString = question.getImageUrl();
        ImageLoadUtil.loadImageByType(
                context,imageUrlString,
                holder.avatar,
                question.getGender());


        // Stays empty unless media holds a JSON array. The value kept is the "url_large" field of
        // the array's first object. An empty array, a parse error or a missing key leaves it
        // empty, with the exception printed, and the image is then hidden.
        String urlLarge = "";
        if (question.getMedia() != null && !question.getMedia().isEmpty()) {
            try {
                JSONArray array = new JSONArray(question.getMedia());
                for (int i = 0; i < array.length(); i++) {

                    urlLarge = array.getJSONObject(0).getString("url_large");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        AppLogger.info("", "doctor post url :" + urlLarge);

        if (urlLarge != null && !urlLarge.isEmpty()) {
            holder.contentImage.setVisibility(View.VISIBLE);
            ImageView image = holder.contentImage;
            image.setScaleType(ScaleType.CENTER_CROP);
            ImageLoadUtil.loadImage(context,urlLarge,image);

        } else {
            holder.contentImage.setVisibility(View.GONE);
        }
        // Counts are turned into strings by concatenation because setText with a bare int is taken
        // as a resource id.
        holder.agreeCount.setText(question.getAgreeNum() + "");
        holder.answerCount.setText(question.getCntAnswer() + "");
        // This is an exact, case-sensitive match. Any other value, including the default empty
        // string, shows the answer count.
        if (fromActivity.equals("DoctorSearchListActivity")) {
            holder.answerCountLayout.setVisibility(View.GONE);
        } else {
            holder.answerCountLayout.setVisibility(View.VISIBLE);
        }

        holder.askName.setText(question.getUserName());
        holder.askDate.setText(DateUtil.formatMonthDayWeekTime(question.getCreateDate()));
        // Contents made only of whitespace hide the text view. Non-blank contents are shown
        // untrimmed.
        if (question.getContents().trim().isEmpty()) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(question.getContents());
        }

        for (BbsReply reply : question.getBbsreply()) {
            sb.append(reply.getReplyUserName() + "回复: " + reply.getContexts() + "\n");
        }
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // A grey thumb icon marks zero agrees, and any other count uses the coloured icon.
        if (question.getAgreeNum() == 0) {
            holder.agreeIcon.setImageResource(R.drawable.mom_school_fabulous_hui);
        } else {
            holder.agreeIcon.setImageResource(R.drawable.mom_school_fabulous);
        }

        // A new listener is set on each bind, replacing the one left from the row's previous
        // question. A click therefore uses the question captured as final for this position.
        holder.contentImage.setOnClickListener(new OnClickListener() {//显示大图
            @Override
            public void onClick(View v) {
                String localUrlString = "";
                // The URL is read from media again at click time by the same first-entry rule. If
                // it comes out empty, the activity is still started with an empty extra.
                if (question.getMedia() != null && !question.getMedia().isEmpty()) {
                    try {
                        JSONArray array = new JSONArray(question.getMedia());
                        for (int i = 0; i < array.length(); i++) {

                            localUrlString = array.getJSONObject(0).getString("url_large");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                Intent intent = new Intent(context,
                        ForumDetailPhotoActivity.class);
                intent.putExtra("forumDetailPhoto", localUrlString);
                if (TextTool.isNotEmpty(question.getTopicImg())) {
                    AppLogger.info(getClass().getName(), "iv_ask_content.setOnClickListener:" +
                            question.getTopicImg());
                } else {
                    AppLogger.info(getClass().getName(), "iv_ask_content.setOnClickListener:为空");
                }
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView askName;
        TextView askDate;
        TextView contentText;
        TextView answerCount;
        TextView agreeCount;
        ImageView avatar;
        ImageView contentImage;
        ImageView agreeIcon;
        ImageView doctorLogo;
        TextView babyAge;
        LinearLayout answerCountLayout;


    }
}
