/*
 * Shows a forum question's detail as a ListView. Position 0 is the question itself and each later
 * position is a reply, so the count is the reply count plus one. The constructor reads the
 * logged-in user to decide whether reply rows get a tv_collect action, which hands the reply text
 * to an OnReplyClickListener. It also installs the same fling-pausing Glide scroll listener as the
 * other adapters. Tapping a reply's grey thumb raises the count on screen at once, records the
 * position in likedPositions and calls agreeReply to post the like. On success, agreeReply writes
 * the new state into the reply model and rebinds the list. On failure, it clears the position so
 * it can be tapped again and rebinds.
 */
package com.welvezo.cvp.adapter;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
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
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.ForumDetailPhotoActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsQuestionBitmap;
import com.welvezo.cvp.entity.ForumDetailReplayModel;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 问答详情列表适配器
 */

public class ForumDetailAdapter extends BaseAdapter {

    protected Context context;
    protected final int forumId;
    protected List<ForumDetailReplayModel> replies;
    protected LayoutInflater inflater;
    /**
     * Header item returned by getItem(0). Its inner BbsQuestion is cached in the next field at
     * construction.
     */
    private BbsQuestionBitmap question;
    private BbsQuestion bbsQuestion;
    private ListView listView;
    private ArrayList<String> tempList;
    private OnReplyClickListener replyListener;
    /**
     * Becomes true after any like succeeds. It is exposed through getAgreed and can be reset
     * through setAgreed.
     */
    private Boolean agreed = false;
    /**
     * Holds list positions (reply index plus one) whose like was tapped. It stops a second tap
     * from counting again while the request runs. An entry is removed only on failure, so a
     * position stays blocked after a successful or rejected like.
     */
    private TreeSet<Integer> likedPositions = new TreeSet<Integer>();

    // 当前登录用户是否为医生
    private boolean isDoctorUser = false;

    public ForumDetailAdapter(Context context,
                              List<ForumDetailReplayModel> replies, int forumId,
                              BbsQuestionBitmap question, ListView list) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.replies = replies;
        this.forumId = forumId;
        this.question = question;
        // question must not be null here. Its inner bbsQuestion may be null, in which case the
        // header row is inflated but left unfilled.
        bbsQuestion = question.getBbsQuestion();

        this.listView = list;
        tempList = new ArrayList<String>();
        // 加载用户的信息，以确认是否为医生
        User userInfo = PrefsUtil.getUser(context);
        // Types "3" and "5" count as a doctor here, the same values that show the doctor badge on
        // rows.
        if (userInfo.getUserInfo().getType().equals("3") || userInfo.getUserInfo().getType().equals("5")) {
            isDoctorUser = true;
        }

        AppLogger.error(getClass().getName(), "adapterForumDetail:mDatas = " + replies.toString());
        // Same pause-on-fling, resume-on-idle-or-drag behaviour. It replaces any scroll listener
        // already set on the list.
        this.listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    // 正在滚动时
                    GlideHelper.getRequestManager(ForumDetailAdapter.this.context).pauseRequests();
                }
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 停止滚动或手指拖动时
                    GlideHelper.getRequestManager(ForumDetailAdapter.this.context).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // do nothing
            }
        });
    }

    public Boolean getAgreed() {
        return agreed;
    }

    public void setAgreed(Boolean agreed) {
        this.agreed = agreed;
    }



    @Override
    public int getCount() {
        // One extra row is counted for the question header. With 3 replies the count is 4, and
        // position 2 maps to replies.get(1).
        return replies.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            // Position 0 returns the header wrapper; later positions return the reply one index
            // lower.
            return question;
        } else {
            return replies.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only reply rows built while the current user is a doctor call this listener. A null listener
     * makes the tap do nothing.
     */
    public void setReplyListener(OnReplyClickListener replyListener) {
        this.replyListener = replyListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView;
        // Each call inflates a fresh view and ignores convertView. This means a header or reply
        // row is never built on top of a row made from the other layout.
        if (position == 0) {
            rootView = inflater.inflate(R.layout.adapter_forum_question,
                    null);

            TextView tv_ask_name = (TextView) rootView
                    .findViewById(R.id.tv_ask_name);
            TextView tv_ask_date = (TextView) rootView
                    .findViewById(R.id.tv_ask_date);
            TextView tv_ask_content = (TextView) rootView
                    .findViewById(R.id.tv_ask_content);
            TextView tv_agree_cnt = (TextView) rootView
                    .findViewById(R.id.tv_agree_cnt);

            ImageView avatar = (ImageView) rootView
                    .findViewById(R.id.rv_ask_avatar);// 提问者头像
            ImageView iv_ask_content = (ImageView) rootView
                    .findViewById(R.id.iv_ask_content);
            ImageView iv_agree_good = (ImageView) rootView
                    .findViewById(R.id.iv_agree_good);

            ImageView doctor_logo = (ImageView) rootView.findViewById(R.id.iv_doctor_logo);
            TextView baby_age = (TextView) rootView.findViewById(R.id.tv_baby_age);

            // 论坛中详情
            if (bbsQuestion != null) {
                AppLogger.info(getClass().getName(), "initView data.tostring=" + bbsQuestion.toString());
                // 头像优先用已有的Bitmap，否则按性别显示默认头像
                if (bbsQuestion.getImageUrl() != null) {
                    if (question.getIconHead() != null) {
                        avatar.setImageBitmap(question.getIconHead());// 提问者头像
                    } else {
                        if (bbsQuestion.getGender() == 1) {// 男头像
                            avatar.setImageResource(R.drawable.person_icon);
                        } else {// 女头像
                            avatar.setImageResource(R.drawable.person_icon_woman);
                        }
                    }
                }

                // 设置问题里的图片
                String imageUrlString = bbsQuestion.getTopicImg();

                // A null or empty topic image hides the picture. Otherwise it is center-cropped
                // and loaded.
                if (imageUrlString != null && !imageUrlString.isEmpty()) {
                    iv_ask_content.setVisibility(View.VISIBLE);
                    iv_ask_content.setScaleType(ScaleType.CENTER_CROP);
                    ImageLoadUtil.loadImage(context, imageUrlString, iv_ask_content);
                } else {
                    iv_ask_content.setVisibility(View.GONE);
                }

                if (bbsQuestion.getUserType().equals("3") || bbsQuestion.getUserType().equals("5")) {
                    doctor_logo.setVisibility(View.VISIBLE);
                } else {
                    doctor_logo.setVisibility(View.GONE);
                }

                if (!bbsQuestion.getBaby_birthdate().isEmpty()) {
                    baby_age.setVisibility(View.VISIBLE);
                    baby_age.setText("宝宝" + DateUtil.getAgeText(bbsQuestion.getBaby_birthdate()));
                } else {
                    baby_age.setVisibility(View.GONE);
                    baby_age.setText("");
                }


                // 设置(显示)论坛问题文本
                TextTool.setTextOrLogWithContext(tv_ask_name, bbsQuestion.getUserName(),context,"getUserName");
                // Each setTextOrLogWithContext call gets a label naming the getter, passed along
                // with the context.
                TextTool.setTextOrLogWithContext(tv_ask_date, DateUtil.formatMonthDayWeekTime(bbsQuestion.getCreateDate()),
                        context,"getTime");
                TextTool.setTextOrLogWithContext(tv_ask_content, bbsQuestion.getContents(),context,"getContents");
                TextTool.setTextOrLogWithContext(tv_agree_cnt,"" + bbsQuestion.getAgreeNum(),context,"getAgreeNum");



                // The click reads the topic image from question at click time. It starts
                // ForumDetailPhotoActivity with that value under "forumDetailPhoto", even when it
                // is empty.
                iv_ask_content.setOnClickListener(new OnClickListener() {// 显示大图

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                ForumDetailPhotoActivity.class);
                        intent.putExtra("forumDetailPhoto", question
                                .getBbsQuestion().getTopicImg());
                        if (TextTool.isNotEmpty(question.getBbsQuestion().getTopicImg())) {
                            AppLogger.info(getClass().getName(), "iv_ask_content.setOnClickListener:" +
                                    question.getBbsQuestion().getTopicImg());
                        } else {
                            AppLogger.info(getClass().getName(), "iv_ask_content.setOnClickListener:为空");
                        }
                        context.startActivity(intent);
                    }
                });

                // A positive count gets the coloured thumb, and zero or below gets the grey one.
                if (bbsQuestion.getAgreeNum() > 0) {
                    iv_agree_good
                            .setImageResource(R.drawable.mom_school_fabulous);
                } else {
                    iv_agree_good
                            .setImageResource(R.drawable.mom_school_fabulous_hui);
                }

            }


        } else {
            rootView = inflater.inflate(
                    R.layout.adapter_forum_detail2, null);
            // Replies are offset by one because position 0 is the header. The log tag carries the
            // reply index.
            final ForumDetailReplayModel reply = replies.get(position - 1);
            String logTag = getClass().getName() + (position - 1);

            TextView tv_collect = (TextView) rootView.findViewById(R.id.tv_collect);
            final TextView tv_ask_name = (TextView) rootView.findViewById(R.id.tv_ask_name);
            final TextView tv_ask_date = (TextView) rootView.findViewById(R.id.tv_ask_date);
            TextView tv_ask_content = (TextView) rootView.findViewById(R.id.tv_ask_content);
            ImageView avatar = (ImageView) rootView.findViewById(R.id.rv_ask_avatar);// 回复者头像
            LinearLayout ll_num_content = (LinearLayout) rootView.findViewById(R.id.ll_num_content);
            TextView tv_num_content = (TextView) rootView.findViewById(R.id.tv_num_content);
            final ImageView iv_agree_good = (ImageView) rootView.findViewById(R.id.iv_agree_good);
            final TextView tv_agree_cnt = (TextView) rootView.findViewById(R.id.tv_agree_cnt);
            ImageView docotortag = (ImageView) rootView.findViewById(R.id.iv_docotortag);

            // The reply-count block is always hidden on reply rows.
            ll_num_content.setVisibility(View.GONE);

            if (reply.getUserType().equals("3") || reply.getUserType().equals("5")) {
                docotortag.setVisibility(View.VISIBLE);
            } else {
                docotortag.setVisibility(View.GONE);
            }

            // The collect action appears only for doctor users and passes this reply's text to
            // replyListener.
            if (isDoctorUser == true) {
                tv_collect.setVisibility(View.VISIBLE);
                tv_collect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReplyClick(reply.getContexts());
                        }
                    }

                });
            } else {
                tv_collect.setVisibility(View.GONE);
            }

            String iconUrlString = reply.getReplyUserImageURL();
            ImageLoadUtil.loadImageByType(context, iconUrlString, avatar, reply.getGender());

            if (reply != null) {

                ViewUtils.setTextOrLog(tv_ask_name, reply.getReplyUserName(), logTag);
                ViewUtils.setTextOrLog(tv_ask_date, DateUtil.formatMonthDayWeekTime(reply.getCreateDate()), logTag);
                ViewUtils.setTextOrLog(tv_ask_content,reply.getContexts(), logTag);
                ViewUtils.setTextOrLog(tv_agree_cnt, reply.getAgreeNum(), logTag);

                // Only an isAgree of exactly "0" gets a grey icon and a tap handler. Any other
                // value shows the coloured icon with no handler, so a reply marked as liked cannot
                // be liked again from this row.
                if (reply.getIsAgree().equals("0")) {
                    iv_agree_good
                            .setImageResource(R.drawable.mom_school_fabulous_hui);
                    // 点赞
                    iv_agree_good.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position check makes repeated taps before the request returns
                            // count only once. The on-screen count rises at once, for example "7"
                            // becomes "8", before agreeReply confirms it. The count text must
                            // parse as an integer or Integer.valueOf throws.
                            if (!likedPositions.contains(position)) {
                                likedPositions.add(position);
                                iv_agree_good
                                        .setImageResource(R.drawable.mom_school_fabulous);
                                int iLiked = Integer.valueOf(tv_agree_cnt
                                        .getText().toString());
                                iLiked += 1;
                                tv_agree_cnt.setText(iLiked + "");
                                agreeReply(position);
                            }

                        }
                    });
                } else {
                    iv_agree_good
                            .setImageResource(R.drawable.mom_school_fabulous);
                }
            }
        }
        return rootView;
    }

    // 组装点赞请求的JSON
    protected String buildRequestJson(String userId, String objectId) {
        // On JSONException the error is logged and this empty string is returned, and the caller
        // still posts it.
        String result = "";
        try {
            // Builds an object with staffId set to the user id, type "4" and objectId set to the
            // reply id.
            result = new JSONStringer().object().key("staffId").value(userId)
                    .key("type").value("4").key("objectId").value(objectId)
                    .endObject().toString();
        } catch (JSONException e) {
            AppLogger.error(getClass().getName(), "json数组组装出错"
                    + e.toString());
        }
        AppLogger.error(getClass().getName(), "initJson()=" + result);
        return result;
    }

    /**
     * 点赞回复
     */
    private void agreeReply(final int position) {
        try {
            String jsonString = "";

            // The current baby's user id becomes staffId. With no baby or an empty user id,
            // staffId is sent as the empty string.
            MyBabyExt myBady = MainFragment.getCurrentBaby(context);
            if (myBady != null&&TextTool.isNotEmpty(myBady.getUserId())) {
                AppLogger.info(getClass().getName(), "myBady = " + myBady.toString());
                jsonString = buildRequestJson(myBady.getUserId(),
                        replies.get(position - 1).getId());
            } else {
                jsonString = buildRequestJson("",
                        replies.get(position - 1).getId());
            }

            // Relative API path, passed both to InitAsyncHttp and to the response handler along
            // with the body.
            String path = "/staffinfo/insert";

            com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();

            InitAsyncHttp.post(params, context, path, jsonString,new MyAsyncHttpResponseHandler(context, path, jsonString) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String successString = new String(responseBody);
                    AppLogger.error(getClass().getName(), "successString" + successString);
                    // Only an error code of 0 updates the model. Any other code leaves the model
                    // unchanged and keeps the position in likedPositions. The raised count then
                    // stays on screen until a later rebind redraws the row from the model.
                    ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, successString);
                    result.getDataString();
                    int errorCode = result.getErrorCode();
                    if (errorCode == 0) {
                        // Marks the reply liked and adds one to its stored count, which must be an
                        // integer string. The rebind then redraws the row from the model: coloured
                        // icon, no tap handler and the new count.
                        replies.get(position - 1).setIsAgree("1");
                        int iAgreeNum = Integer.valueOf(replies
                                .get(position - 1).getAgreeNum());
                        iAgreeNum += 1;
                        replies.get(position - 1)
                                .setAgreeNum(iAgreeNum + "");
                        notifyDataSetChanged();
                        agreed = true;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // 点赞失败，恢复可点赞状态
                    likedPositions.remove(position);
                    notifyDataSetChanged();
                    DialogUtil.showToastWithDuration(context,"点赞失败, 请检查网络设置");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception ex) {
            AppLogger.error(getClass().getName(), "getView:onClick:error"
                    + ex.toString());
        }
    }

    /**
     * Callback for the collect action on reply rows. It receives the reply's text.
     */
    public interface OnReplyClickListener {
        public void onReplyClick(String content);
    }
}
