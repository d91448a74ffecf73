/*
 * Shows the users the current user follows and lets a row toggle its follow state on the server.
 * getView binds the name, content, time and avatar, and tags the follow container with the row
 * position. onClick reads that position back and calls followUser or unfollowUser depending on the
 * item's isAttention flag. Both methods post a JSON body holding the item's id and show a progress
 * dialog. On a successful API result they flip the flag on the same list item, mark the activity
 * result OK and redraw. The list reference passed to setFollows is shared with the caller.
 */
package com.welvezo.cvp.adapter;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ForumFansList;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化界面数据
 */
public class FollowsListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Tag passed to every AppLogger call in this adapter.
     */
    private String logTag = "ForumFollowsListAdapter"; // 操作TAG

    private Context context;
    
    /**
     * Used only to set RESULT_OK after a follow state changes, so the screen that opened this one
     * can tell data changed.
     */
    private Activity activity;

    private List<ForumFansList> follows;

    private LayoutInflater inflater;
    
    private ListViewForScrollView listView;

    public FollowsListAdapter(Context context, ListViewForScrollView listView, Activity activity) {
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        follows = new ArrayList<>();
        this.listView = listView;
    }

    /**
     * Returns the live list. A caller that changes it must call notifyDataSetChanged itself.
     */
    public List<ForumFansList> getFollows() {
        return follows;
    }

    public void setFollows(List<ForumFansList> follows){
        this.follows = follows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return follows.size();
    }

    @Override
    public Object getItem(int i) {
        return follows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        FollowsViewHolder followsViewHolder;

        // The item is fetched before the recycle check, so the position must be inside the current
        // list.
        ForumFansList forumFollowList = follows.get(i);

        if(convertView == null){
            followsViewHolder = new FollowsViewHolder();
            convertView = inflater.inflate(R.layout.item_forum_follows_list, null);
            followsViewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_iv_forum_follows_list_head_img);
            followsViewHolder.nameView = (TextView) convertView.findViewById(R.id.item_tv_forum_follows_list_name);
            followsViewHolder.contentView = (TextView) convertView.findViewById(R.id.item_tv_forum_follows_introduce);
            followsViewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_forum_new_follow);
            followsViewHolder.addFollowIcon = (ImageView) convertView.findViewById(R.id.iv_forum_follows_list_add_follow);
            followsViewHolder.followText = (TextView) convertView.findViewById(R.id.tv_forum_follows_list_follow);
            followsViewHolder.timeView = (TextView) convertView.findViewById(R.id.item_tv_forum_follows_time);
            // Keeps the holder on the row so recycled rows reuse the looked-up views.
            convertView.setTag(followsViewHolder);
        }else{
            followsViewHolder = (FollowsViewHolder) convertView.getTag();
        }

        followsViewHolder.nameView.setText(forumFollowList.getUserName());
        followsViewHolder.contentView.setText(forumFollowList.getContents());
        // isAttention is compared as a string and must not be null. "0" shows "已关注" and any other
        // value shows "关 注". Both branches hide the add icon.
        if (forumFollowList.getIsAttention().equals("0")) {
            followsViewHolder.addFollowIcon.setVisibility(View.GONE);
            followsViewHolder.followText.setText("已关注");
        }else {
            followsViewHolder.addFollowIcon.setVisibility(View.GONE);
            followsViewHolder.followText.setText("关 注");
        }

        followsViewHolder.container.setVisibility(View.GONE);
        // Visibility is forced back to VISIBLE every time because the recycled row may come from
        // any earlier binding.
        followsViewHolder.timeView.setText(DateUtil.formatMonthDayPeriodTime(forumFollowList.getCreateDate()));
        followsViewHolder.timeView.setVisibility(View.VISIBLE);
        // The position is boxed into an Integer tag, and onClick unboxes it with an int cast. The
        // listener is the adapter itself, so all rows share one handler.
        followsViewHolder.container.setTag(i);
        followsViewHolder.container.setOnClickListener(this);
        String imageUrl = forumFollowList.getImageUrl();
        // Avatar choice: a non-empty URL is loaded by ImageLoadUtil with the gender passed along.
        // Otherwise gender 1 gives person_icon, 0 or 2 gives person_icon_woman, and any other
        // value (for example 3) gives logo_holder.
        if (null != imageUrl && !imageUrl.isEmpty()) {
            ImageLoadUtil.loadImageByType(context, imageUrl, followsViewHolder.headImage, forumFollowList.getGender());
        } else {
            if (forumFollowList.getGender() == 1) {
                followsViewHolder.headImage.setImageResource(R.drawable.person_icon);
            } else if (forumFollowList.getGender() == 0 || forumFollowList.getGender() == 2) {
                followsViewHolder.headImage.setImageResource(R.drawable.person_icon_woman);
            } else {
                followsViewHolder.headImage.setImageResource(R.drawable.logo_holder);
            }
        }

        return convertView;
    }

    class FollowsViewHolder {
        private ImageView headImage;
        private TextView nameView, contentView, timeView;
        private LinearLayout container;
        private ImageView addFollowIcon;
        private TextView followText;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_forum_new_follow:
                // The tag is the row position written in getView. It indexes whatever list is
                // current when the click happens.
                int position = (int) v.getTag();
                ForumFansList forumFollowList = follows.get(position);
                // "0" leads to followUser, which sets the flag to "1" on success. Any other value
                // leads to unfollowUser, which sets it to "0". So each successful click flips the
                // branch taken by the next click.
                if (forumFollowList.getIsAttention().equals("0")) {
                    followUser(forumFollowList);
                } else {
                    unfollowUser(forumFollowList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关注
     */
    private void followUser(final ForumFansList forumFollowList) {
        Map<String, String> postMap = new HashMap<>();
        // Gson turns this single-entry map into a body of the form {"relationId": <item id>}.
        postMap.put("relationId", forumFollowList.getId());

        // The dialog is dismissed in both onFailure and onSuccess, so every finished request
        // closes it.
        DialogManager.showMessage(context, "数据提交中...");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(postMap);
        AppLogger.info(logTag, "jsonStr:"+jsonStr);

        // A fresh client is built for each request.
        com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();

        String url = "/staffrelation/attentionUser";
        // The handler also gets the url and body along with the context.
        InitAsyncHttp.post(params, context, url, jsonStr, new MyAsyncHttpResponseHandler(
                context, url, jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Reads the throwable without a null check, so the handler must always pass one.
                String errorResponse = error.toString();
                DialogManager.dismissCurrent();
                AppLogger.error(logTag, "数据提交失败:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "add AttentionUser = " + new String(responseBody));
                // The bytes are decoded with the platform default charset.
                String resqonce = new String(responseBody);
                JSONObject result;

                // Dismissed before the response is checked, so an empty or failed result still
                // closes the dialog.
                DialogManager.dismissCurrent();

                if (TextTool.isNotEmpty(resqonce)) {
                    // ApiManagerUtil turns the raw body into a result with a success flag and a
                    // data string.
                    ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, resqonce);

                    if (apiCallResult.isSuccess()) {
                        try {
                            // The data string must parse as a JSON object. If it does not, the
                            // catch below leaves the flag and the activity result unchanged.
                            result = new JSONObject(apiCallResult.getDataString());
                            AppLogger.info(logTag,"result:"+result.toString());
                            activity.setResult(activity.RESULT_OK);
                            // forumFollowList is the object held in the list, so changing it here
                            // followed by notifyDataSetChanged redraws that row with the new
                            // label.
                            forumFollowList.setIsAttention("1");
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty body is only logged, and the follow state stays as it was.
                    AppLogger.error(logTag, "resqonce is null");
                }
            }
        });
    }

    /**
     * 取消关注
     */
    private void unfollowUser(final ForumFansList forumFollowList) {
        // Same flow as followUser, but it posts to deleteAttentionUser and resets the flag to "0"
        // on success.
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("relationId", forumFollowList.getId());

        // Shown before the request and closed in both callbacks below.
        DialogManager.showMessage(context, "数据提交中...");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(postMap);
        AppLogger.info(logTag, "jsonStr:"+jsonStr);

        com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();

        String url = "/staffrelation/deleteAttentionUser";
        InitAsyncHttp.post(params, context, url, jsonStr, new MyAsyncHttpResponseHandler(
                context, url, jsonStr) {
            @Override
            public void onStart() {
                AppLogger.info(logTag, "post is Starting");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // error must be non-null here as well.
                String errorResponse = error.toString();
                DialogManager.dismissCurrent();
                AppLogger.error(logTag, "数据提交失败:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(logTag, "remove AttentionUser = " + new String(responseBody));
                String resqonce = new String(responseBody);
                JSONObject result;

                // Closed before the body is inspected, so every outcome of a received response
                // clears it.
                DialogManager.dismissCurrent();

                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> apiCallResult = ApiManagerUtil.getCommonApiResult(context, resqonce);

                    if (apiCallResult.isSuccess()) {
                        try {
                            // A parse failure skips the state change, so the row keeps showing the
                            // old follow label.
                            result = new JSONObject(apiCallResult.getDataString());
                            AppLogger.info(logTag, "result:" + result.toString());
                            activity.setResult(activity.RESULT_OK);
                            // Resetting to "0" makes the next click on this row call followUser.
                            forumFollowList.setIsAttention("0");
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppLogger.error(logTag, "resqonce is null");
                }
            }
        });
    }
}
