/*
 * Shows forum replies as one styled line each: the author's name, an image badge for
 * administrators, an optional reply marker with the parent's name, a colon, then the content.
 * setReplies fills each reply's parent name and identity from earlier entries before storing the
 * list. The row count comes separately from setCount, and getView blanks rows with no matching
 * reply. buildText assembles the spans and adminSpan creates the badge image.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.BbsReply;
import com.welvezo.cvp.util.VerticalCenterImageSpan;

import java.util.List;

public class ReplyListAdapter2 extends BaseAdapter {

	private boolean showIdentity;
	Context context;
	LayoutInflater inflater;
	List<BbsReply> replies;
	/**
	 * getCount reports this value, not replies.size(); getView clears the text of rows past the end
	 * of the list.
	 */
	private int count = 0;

	public ReplyListAdapter2(Context context, boolean showIdentity) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.showIdentity = showIdentity;
	}

	/**
	 * Does not redraw. It is usually set together with setReplies, which does.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Changes the given reply objects in place. A reply with parentId > 0 takes its name and
	 * identity from an earlier entry whose id matches, and the last match wins. Example: reply 5
	 * with parentId 2 copies entry 2's name only if entry 2 comes before it. A parent listed
	 * later, or not at all, is not filled in. Top-level replies get an empty parent name.
	 */
	public void setReplies(List<BbsReply> replies) {
		// 设置回复名称
		for (int i = 0; i < replies.size(); i++) {
			if (replies.get(i).getParentId() > 0) {
				for (int j = 0; j < i; j++) {
					if (replies.get(i).getParentId() == replies.get(j).getId()) {
						replies.get(i).setParentNmae(
								replies.get(j).getReplyUserName());
						replies.get(i).setParentIdentity(
								replies.get(j).getIdentityTags());
					}
				}
			} else {
				replies.get(i).setParentNmae("");
			}
		}
		this.replies = replies;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getReply(position);
	}

	public BbsReply getReply(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.layout_answer_item, parent,
					false);

			holder = new ReplyHolder();

			holder.text = (TextView) convertView
					.findViewById(R.id.tv_answer_comment);

			convertView.setTag(holder);

		} else {
			holder = (ReplyHolder) convertView.getTag();
		}
		// Needed because getCount returns count, which can exceed the list size.
		if (replies != null && position < replies.size()) {
			BbsReply reply = getReply(position);
			holder.text.setText(buildText(reply));
		} else {
			holder.text.setText("");
		}

		return convertView;
	}

	private class ReplyHolder {
		TextView text;
	}

	/**
	 * Returns null for a null reply. Otherwise each segment's span starts at contentStart, which
	 * is moved to the builder's end after each append.
	 */
	private SpannableStringBuilder buildText(BbsReply reply) {
		SpannableStringBuilder ssb = null;
		if (reply == null) {
			ssb = null;
		} else {
			boolean isAdmin = false;
			// A reply counts as an administrator's when its identity tags contain the text for
			// administrator, 管理员.
			if (reply.getIdentityTags() != null
					&& !reply.getIdentityTags().isEmpty()) {
				if (reply.getIdentityTags().contains("管理员")) {
					isAdmin = true;
				}
			}
			int contentStart = 0;
			ssb = new SpannableStringBuilder();
			// getParentNmae must be non-null. setReplies guarantees this only for top-level
			// replies and those whose parent was found.
			if (!reply.getParentNmae().isEmpty()) {
				boolean parentIsAdmin = false;
				if (reply.getParentIdentity() != null
						&& !reply.getParentIdentity().isEmpty()) {
					if (reply.getParentIdentity().contains("管理员")) {
						parentIsAdmin = true;
					}
				}
				if (isAdmin) {
					ssb.append(reply.getReplyUserName());
					ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
							0, ssb.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int startLastIndex = ssb.length();
					// These two characters are covered by the badge image span, so the span end is
					// always startLastIndex + 2.
					ssb.append("管理");
					ssb.setSpan(adminSpan(), startLastIndex, startLastIndex + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentStart = ssb.length();
				} else {
					ssb.append(reply.getReplyUserName());
					ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
							0, ssb.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					contentStart = ssb.length();
				}
				// The two-character reply marker 回复 uses style7, unlike the style6 names around
				// it.
				ssb.append("回复");
				ssb.setSpan(new TextAppearanceSpan(context, R.style.style7),
						contentStart, contentStart + 2,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				contentStart = ssb.length();

				if (parentIsAdmin) {
					ssb.append(reply.getParentNmae());
					ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
							contentStart, ssb.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int startLastIndex = ssb.length();
					ssb.append("管理");
					ssb.setSpan(adminSpan(), startLastIndex, startLastIndex + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentStart = ssb.length();
				} else {
					ssb.append(reply.getParentNmae());
					// The span length is the parent name's length, which equals ssb.length() -
					// contentStart after the append.
					ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
							contentStart,
							contentStart + reply.getParentNmae().length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					contentStart = ssb.length();
				}
				ssb.append("：");
				ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
						contentStart, contentStart + 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				contentStart = ssb.length();

			} else {
				// Top-level replies have no reply marker: just the name, an optional badge, and
				// the colon.
				if (isAdmin) {
					ssb.append(reply.getReplyUserName());
					ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
							0, ssb.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int startLastIndex = ssb.length();
					ssb.append("管理");
					ssb.setSpan(adminSpan(), startLastIndex, startLastIndex + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					contentStart = ssb.length();
					ssb.append("：");
					ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
							contentStart, contentStart + 1,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					contentStart = ssb.length();
				} else {
					ssb.append(reply.getReplyUserName());
					ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
							0, ssb.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					int startLastIndex = ssb.length();
					ssb.append("：");
					ssb.setSpan(new TextAppearanceSpan(context, R.style.style6),
							startLastIndex, startLastIndex + 1,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					contentStart = ssb.length();
				}
			}

			// Content must be non-null. substring(0, length) appends the whole string.
			String content = reply.getContexts();
			int index = content.length();
			ssb.append(content.substring(0, index));
			ssb.setSpan(new TextAppearanceSpan(context, R.style.style7),
					contentStart, contentStart + index,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// A zero-length span at the end. With INCLUSIVE_EXCLUSIVE, text inserted at that point
			// would take style8.
			ssb.setSpan(new TextAppearanceSpan(context, R.style.style8),
					contentStart + index, contentStart + index,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		}

		return ssb;
	}

	/**
	 * Builds a new drawable and span for each badge. Bounds come from the drawable's minimum size
	 * so the image span has a size to draw at.
	 */
	private VerticalCenterImageSpan adminSpan() {
		Drawable d = context.getResources().getDrawable(R.drawable.role_admin);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		VerticalCenterImageSpan span = new VerticalCenterImageSpan(d);

		return span;
	}
}
