/*
 * Shows the replies to a post, each as a row with the replier's avatar, a styled name, the reply
 * text and a formatted time. Nothing is shown until updateReplies supplies a list, since getCount
 * treats the unset list as empty. updateReplies links each reply to its parent by id and copies
 * the parent's user name and identity tags onto the child. Those copied fields drive the "回复
 * name：" prefix that buildReplyContent puts before the text. A name whose tags contain 管理员 gets an
 * admin icon drawn over a two-character placeholder, both for the replier and for the quoted
 * parent. The constructor also takes over the list's scroll listener to pause image requests
 * during flings.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.VerticalCenterImageSpan;
import com.welvezo.cvp.widget.MyListView;

import java.util.List;

/**
 * 回复适配器
 * 
 */
public class ReplyListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	// 帖子回复
	List<BbsReply> replies;
	
	private MyListView listView;
	
	@Override
	public Object getItem(int position) {
		return getReply(position);
	}

	public ReplyListAdapter(Context context, MyListView  listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.listView = listView;
		// Replaces any existing scroll listener on the list. Image requests pause on a fling and
		// resume on idle or touch scroll.
		this.listView.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					GlideHelper.getRequestManager(ReplyListAdapter.this.context).pauseRequests();
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					GlideHelper.getRequestManager(ReplyListAdapter.this.context).resumeRequests();
				}
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 更新帖子回复
	 * 
	 * @param replies
	 */
	public void updateReplies(List<BbsReply> replies) {
		// For each reply with a positive parentId, every reply is scanned for a matching id, and
		// if several match, the last one wins. A parent missing from the list leaves the child's
		// parent fields unchanged. A parentId of zero or below clears the name to an empty string
		// but leaves the parent identity as it was.
		for (int i = 0; i < replies.size(); i++) {
			if (replies.get(i).getParentId() > 0) {
				for (int j = 0; j < replies.size(); j++) {
					if (replies.get(i).getParentId() == replies.get(j).getId()) {
						replies.get(i).setParentNmae(replies.get(j).getReplyUserName());
						replies.get(i).setParentIdentity(replies.get(j).getIdentityTags());
						
					}
				}
			} else {
				replies.get(i).setParentNmae("");
			}
		}
		// The list is kept by reference, with the parent fields already written into its entries.
		this.replies = replies;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null until the first updateReplies call, and that counts as empty.
		return replies == null ? 0 : replies.size();
	}

	public BbsReply getReply(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ReplyViewHolder {
		private TextView commentText;
		private TextView timeText;
		private TextView nameText;
		private ImageView headImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent and attachToRoot false, so the root's XML layout params are
			// honored without adding the view to the list.
			convertView = inflater.inflate(
					R.layout.item_forum_firends_positional_post_detial, parent,
					false);
			holder = new ReplyViewHolder();
			holder.commentText = (TextView) convertView
					.findViewById(R.id.tv_answer_comment);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_answer_time);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.iv_head_img);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag();
		}
		BbsReply bbsReply = getReply(position);
		if (bbsReply != null) {
			// 头像
			String imgUrl = bbsReply.getReplyUserImageURL();
			ImageLoadUtil.loadImageByType(context, imgUrl, holder.headImg, bbsReply.getGender());
			// 回复者姓名
			holder.nameText.setText(buildReplyUserName(bbsReply));

			// 回复内容
			holder.commentText.setText(buildReplyContent(bbsReply));
			// 回复时间
			holder.timeText.setText(DateUtil.formatChineseDate(bbsReply.getCreateDate()));
		}
		return convertView;
	}

	private SpannableStringBuilder buildReplyUserName(BbsReply bbsReply) {
		boolean isAdmin = false;
		// Admin status is a substring test: any identity tags text containing 管理员 qualifies.
		if (bbsReply.getIdentityTags() == null || bbsReply.getIdentityTags().isEmpty() || !bbsReply.getIdentityTags().contains("管理员")) {
			isAdmin = false;
		} else {
			isAdmin = true;
		}
		SpannableStringBuilder name = new SpannableStringBuilder();
		name.append(bbsReply.getReplyUserName());
		int nameLength = bbsReply.getReplyUserName().length();
		name.setSpan(new TextAppearanceSpan(context, R.style.style6), 0,
				0 + nameLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (isAdmin) {
			// The two characters 管理 are a placeholder, and the image span laid over them shows the
			// icon in their place. For a 4-character name, the name style covers 0..4 and the icon
			// covers 4..6.
			name.append("管理");
			int adminStart = name.length();
			name.setSpan(createAdminIcon(), 0 + nameLength, adminStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			name.length();
		}

		return name;
	}

	private SpannableStringBuilder buildReplyContent(BbsReply bbsReply) {
		boolean isAdmin = false;
		// Here admin status comes from the parent's copied identity, so the icon marks the person
		// being replied to, not the replier.
		if (bbsReply.getParentIdentity() == null || bbsReply.getParentIdentity().isEmpty() || !bbsReply.getParentIdentity().contains("管理员")) {
			isAdmin = false;
		} else {
			isAdmin = true;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int start = 0;
		int end = 0;
		int parentNmaeLength = 0;
		// An empty parent name means no "回复" prefix, and the text then starts at offset 0.
		if (!bbsReply.getParentNmae().isEmpty()) {
			ssb.append("回复");
			ssb.setSpan(new TextAppearanceSpan(context, R.style.style7), 0, 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			start = ssb.length();
			end = start;
			ssb.append(bbsReply.getParentNmae());
			parentNmaeLength = bbsReply.getParentNmae().length();
			ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
					start, start + parentNmaeLength,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// With a 3-character parent name and no admin tag, 回复 covers 0..2 and the name covers
			// 2..5. end becomes 5, the colon sits at 5..6, and start and end both move to 6 for
			// the text. With the admin tag, the placeholder takes 5..7, end becomes 7, and the
			// text starts at 8.
			end += parentNmaeLength;
			if (isAdmin) {
				ssb.append("管理");
				ssb.setSpan(createAdminIcon(), end, end + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				int adminEnd = ssb.length();
				end = adminEnd;
			}
			ssb.append("：");
			ssb.setSpan(new TextAppearanceSpan(context, R.style.style7),
					end, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			start = ssb.length();
			end = start;

		}
		String contents = bbsReply.getContexts();
		int contentLength = contents.length();
		String substring = contents.substring(0, contentLength);
		ssb.append(substring);

		// start and end are equal at this point, so this style covers exactly the appended
		// contents.
		ssb.setSpan(new TextAppearanceSpan(context, R.style.style7), start, end
				+ contentLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// This span is zero-length and sits at the end of the text; because its start is
		// inclusive, it would cover text inserted at that point.
		ssb.setSpan(new TextAppearanceSpan(context, R.style.style8), end
				+ contentLength, end + contentLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return ssb;
	}
	
	private VerticalCenterImageSpan createAdminIcon() {
		Drawable icon = context.getResources().getDrawable(R.drawable.role_admin);
		// An ImageSpan draws its Drawable within the Drawable's bounds, so they are set here to
		// the drawable's minimum size.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		VerticalCenterImageSpan iconSpan = new VerticalCenterImageSpan(icon);
		return iconSpan;
	}
}
