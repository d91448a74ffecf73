/*
 * List adapter for the user's doctor questions and the replies to them, backed by the caller's
 * MyQuestion list. Each row reuses one layout and one ViewHolder. getView picks the question or
 * the reply fields depending on getIsReply. The constructor also takes over the ListView's scroll
 * listener to pause and resume Glide image requests while scrolling.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.entity.MyQuestion;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.ImageLoadUtil;

import java.util.List;

/**
 * 我的医生说：提问和医生回复
 * 每条提问后面跟着它的回复，按 MyQuestion.getIsReply 区分。
 */
public class MyForumReplyAdapter extends BaseAdapter {

	Context context;
	/**
	 * Created once from the context so getView does not look up an inflater for every row.
	 */
	LayoutInflater inflater;
	// 调用方的列表，不复制；改动后需 notifyDataSetChanged
	List<MyQuestion> questions;

	/**
	 * 替换 listView 原有的滚动监听：快速滑动时暂停图片加载，停下或手指拖动时恢复。
	 */
	public MyForumReplyAdapter(Context context, List<MyQuestion> questions, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.questions = questions;
		// This replaces any scroll listener already set on listView; a later setOnScrollListener
		// call would in turn remove the pause and resume logic.
		listView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling pauses every request on the context's request manager, so rows that fly
				// past start no image loads.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					GlideHelper.getRequestManager(MyForumReplyAdapter.this.context).pauseRequests();
				}
				// Loading resumes when scrolling stops or the finger drags again. Example: fling,
				// then idle, gives pause followed by resume, and the rows now visible load.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					GlideHelper.getRequestManager(MyForumReplyAdapter.this.context).resumeRequests();
				}
			}

			// Left empty; only state changes matter here.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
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
		// The position serves as the id, so ids do not follow an item when the list is reordered.
		return position;
	}

	class ViewHolder {
		private TextView commentText;
		private TextView timeText;
		private TextView nameText;
		private ImageView headImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view. Passing false lets the
		// ListView attach the row itself.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_forum_firends_positional_post_detial, parent,
					false);
			holder = new ViewHolder();
			holder.commentText = (TextView) convertView
					.findViewById(R.id.tv_answer_comment);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_answer_time);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.iv_head_img);
			// The holder is stored on the row so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyQuestion item = questions.get(position);
		// Both branches set the same four views, so a recycled row never keeps text or an image
		// from its last item.
		if (item.getIsReply()) {
			// 医生的回复
			BbsReply reply = item.getBbsReply();
			// The gender int goes to ImageLoadUtil along with the avatar URL.
			ImageLoadUtil.loadImageByType(context, reply.getReplyUserImageURL(), holder.headImg, reply.getGender());
			holder.nameText.setText(reply.getReplyUserName());
			holder.commentText.setText(reply.getContexts());
			// Reply and question dates go through the same formatChineseDate formatter.
			holder.timeText.setText(DateUtil.formatChineseDate(reply.getCreateDate()));
		} else {
			// 我的提问
			BbsQuestion question = item.getBbsQuestion();
			ImageLoadUtil.loadImageByType(context, question.getImageUrl(), holder.headImg, question.getGender());
			holder.nameText.setText(question.getUserName());
			holder.commentText.setText(question.getContents());
			holder.timeText.setText(DateUtil.formatChineseDate(question.getCreateDate()));
		}
		return convertView;
	}
}
