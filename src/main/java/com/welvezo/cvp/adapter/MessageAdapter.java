/*
 * Binds message notices to ListView rows that have an expandable detail area, an unread marker and
 * a collection check icon. toggleExpand keeps at most one row expanded. On expansion it marks an
 * unread notice as read, on the server when a network is present and always locally and in memory.
 * getView then rebuilds each row from the adapter's fields. Checking works in two steps:
 * setCheckedPosition stores a pending row and redraws, and getView flips that row's membership in
 * checkedPositions when it binds it. The constructor also pauses image loading while the list
 * flings.
 */
package com.welvezo.cvp.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageConstant;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<MessageNotice> notices;
	/**
	 * When true, check icons are hidden and any pending check is dropped. When false, the icons
	 * are shown and toggled.
	 */
	Boolean selectMode = true;

	/**
	 * Row waiting to be toggled on its next bind. -1 means nothing is pending.
	 */
	int checkedPosition = -1;
	/**
	 * Positions currently checked. Duplicates are kept out by the add guard in getView.
	 */
	List<Integer> checkedPositions = new ArrayList<Integer>();

	/**
	 * The single expanded row, or -1 when every row is collapsed.
	 */
	int expandedPosition = -1;

	private int[] typeIcons = { R.drawable.hosipital, R.drawable.remind_notice, R.drawable.remind_alarm,
			R.drawable.remind_yuye, R.drawable.remind_after, R.drawable.remind_yuqi, R.drawable.hosipital,
			R.drawable.remind_yuye };
	private ListView listView;

	@Override
	public Object getItem(int position) {
		return getNotice(position);
	}

	public MessageAdapter(Context context, ListView listView) {
		this.listView = listView;
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		// Replaces any scroll listener already on the list. Glide requests pause during a fling
		// and resume when the list is idle or dragged by touch, so images are not fetched for rows
		// that fly past.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					GlideHelper.getRequestManager(MessageAdapter.this.context).pauseRequests();
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					GlideHelper.getRequestManager(MessageAdapter.this.context).resumeRequests();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});

	}

	/**
	 * Tapping a new row expands it and collapses the previous one, because only one position is
	 * stored. Tapping the expanded row again collapses it.
	 */
	public void toggleExpand(int position) {

		if (expandedPosition != position) {
			expandedPosition = position;
			// Read marking happens only when an unread notice is expanded. Collapsing never
			// changes read state.
			if (notices.get(position).getBase().getFgReaded() == 0) {

				List<String> noticeIds = new ArrayList<>();
				noticeIds.add(notices.get(position).getBase().getId());
				// Offline, the server update is skipped, but the local store and the in-memory
				// flag are still updated, so the unread dot disappears either way.
				if (NetworkUtil.isNetworkAvailable(context)) {
					MessageUtil.updateMsgSys2(context, new MessageUtil.AfterSuceessListener() {

						@Override
						public void afterSuceessDo() {

						}
					}, false, noticeIds, false);
				}

				MessageUtil.updateMsgReaded(notices.get(position).getBase().getId(), context);
				// Setting the flag in memory lets the redraw below hide the marker without
				// reloading the notices.
				notices.get(position).getBase().setFgReaded(1);
			}

		} else {
			expandedPosition = -1;
		}

		this.notifyDataSetChanged();
	}

	public void setNotices(List<MessageNotice> notices) {
		this.notices = notices;
		this.notifyDataSetChanged();
	}

	public void setSelectMode(Boolean selectMode) {
		this.selectMode = selectMode;
		this.notifyDataSetChanged();

	}

	/**
	 * Returns the live list, which getView keeps changing as rows are toggled.
	 */
	public List<Integer> getCheckedPositions() {
		return checkedPositions;
	}

	public void setCheckedPosition(int position) {
		this.checkedPosition = position;
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// A null list, before setNotices is called, shows as empty.
		return (notices == null) ? 0 : notices.size();
	}

	public MessageNotice getNotice(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.layout_message_item, parent, false);

			holder = new ViewHolder();

			holder.collectionIcon = (ImageView) convertView.findViewById(R.id.iv_my_collection_state);
			holder.gooutLayout = (LinearLayout) convertView.findViewById(R.id.ll_goout);
			holder.unreadView = convertView.findViewById(R.id.v_unread2);
			holder.gooutIcon = (ImageView) convertView.findViewById(R.id.iv_goout);
			holder.gooutText = (TextView) convertView.findViewById(R.id.tv_goout);
			holder.gooutSubText = (TextView) convertView.findViewById(R.id.tv_goout_sub);
			holder.gooutDateText = (TextView) convertView.findViewById(R.id.tv_date_goout);
			holder.expandLayout = (LinearLayout) convertView.findViewById(R.id.ll_expan_notice);
			holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);

			holder.detail2Text = (TextView) convertView.findViewById(R.id.tv_detail2);
			holder.detail2Layout = (LinearLayout) convertView.findViewById(R.id.ll_detail2);

			holder.companyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_company);
			holder.companyText = (TextView) convertView.findViewById(R.id.tv_company);
			holder.companyDateText = (TextView) convertView.findViewById(R.id.tv_company_date);
			holder.stampIcon = (ImageView) convertView.findViewById(R.id.iv_stamp);

			holder.directIcon = (ImageView) convertView.findViewById(R.id.iv_direct);

			holder.checked = false;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every state a recycled row might carry is set again below, so nothing leaks from its
		// previous notice.
		holder.gooutLayout.setVisibility(View.VISIBLE);

		MessageNotice notice = getNotice(position);

		if (expandedPosition == position) {
			holder.directIcon.setImageResource(R.drawable.sanjiao);
			holder.expandLayout.setVisibility(View.VISIBLE);
			bindDetail(holder, notice, position);
			// Runs whenever the expanded row is bound, so the list scrolls toward it and its
			// details come into view.
			listView.smoothScrollToPosition(position);
		} else {
			holder.directIcon.setImageResource(R.drawable.xiala);
			holder.expandLayout.setVisibility(View.GONE);
		}

		// The create date must have at least ten characters. A shorter string makes substring
		// throw.
		holder.gooutDateText.setText(notice.getBase().getCreateDate().substring(0, 10));

		if (notice.getBase().getFgReaded() == 0) {

			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.INVISIBLE);
		}

		holder.gooutText.setText(notice.getDat().getTitle());
		holder.gooutSubText.setText(notice.getDat().getSubTitle());

		String imgurl = notice.getDat().getImgurl();
		// Notices without an image URL fall back to the first icon in typeIcons. Otherwise the URL
		// is loaded with the notice type passed along.
		if (imgurl == null || imgurl.isEmpty()) {
			holder.gooutIcon.setImageResource(typeIcons[0]);
		} else {
			ImageLoadUtil.loadImageByType(context, imgurl, holder.gooutIcon, notice.getBase().getType());
		}

		if (selectMode) {
			holder.collectionIcon.setVisibility(View.GONE);
			// Clearing here means a check requested while icons are hidden is never applied later.
			checkedPosition = -1;
		} else {
			holder.collectionIcon.setVisibility(View.VISIBLE);

			// Icon and holder flag first reflect the saved list. The pending toggle below may then
			// flip them.
			if (checkedPositions.contains(position)) {
				holder.collectionIcon
						.setImageDrawable(context.getResources().getDrawable(R.drawable.my_collection_btn_select));
				holder.checked = true;
			} else {
				holder.collectionIcon
						.setImageDrawable(context.getResources().getDrawable(R.drawable.my_collection_btn_pre));
				holder.checked = false;
			}

			// Example: with checkedPosition 3, an unchecked row 3 is added to checkedPositions and
			// a checked one is removed. Resetting to -1 afterwards stops later redraws from
			// toggling the row again.
			if (checkedPosition != -1 && position == checkedPosition) {

				if (!holder.checked) {
					holder.collectionIcon
							.setImageDrawable(context.getResources().getDrawable(R.drawable.my_collection_btn_select));
					holder.checked = true;
					if (checkedPositions.size() > 0) {
						if (!checkedPositions.contains(position)) {
							checkedPositions.add(position);
						}
					} else {
						checkedPositions.add(position);
					}

				} else {

					// position is compared with each unboxed entry and the match is removed by
					// index. The add guard above leaves at most one match.
					for (int i = 0; i < checkedPositions.size(); i++) {
						if (position == checkedPositions.get(i)) {
							checkedPositions.remove(i);
						}
					}

					holder.collectionIcon
							.setImageDrawable(context.getResources().getDrawable(R.drawable.my_collection_btn_pre));
					holder.checked = false;

				}
				checkedPosition = -1;
			}

		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView collectionIcon;
		public Boolean checked;
		public View unreadView;
		public LinearLayout gooutLayout;
		public ImageView gooutIcon;
		public TextView gooutText;
		public TextView gooutSubText;
		public TextView companyDateText;
		public TextView gooutDateText;
		public ImageView directIcon;
		public LinearLayout expandLayout;
		public TextView detailText;
		public TextView detail2Text;

		public LinearLayout detail2Layout;

		public RelativeLayout companyLayout;
		public TextView companyText;
		public ImageView stampIcon;

	}

	/**
	 * Fills the expanded area of one row. text1 drives the second detail line. The company block
	 * appears only for hospital-type notices, with text3 as name, text5 as date and text4 as a
	 * stamp image URL. Missing text3 and text4 become empty text, and a missing text5 falls back
	 * to the first ten characters of the create date. Content must be non-null.
	 */
	private void bindDetail(ViewHolder holder, MessageNotice notice, int position) {

		MessageBase base = notice.getBase();

		String content = notice.getDat().getContent();
		String text1, text3, text4, text5;
		text1 = notice.getDat().getText1();
		text3 = notice.getDat().getText3();
		text4 = notice.getDat().getText4();
		text5 = notice.getDat().getText5();
		if (text3 == null) {
			text3 = "";
		}
		if (text4 == null) {
			text4 = "";
		}
		if (text5 == null || text5.isEmpty()) {
			text5 = base.getCreateDate().substring(0, 10);
		}

		if (text1 == null || text1.isEmpty()) {
			holder.detail2Text.setVisibility(View.GONE);
			holder.detail2Layout.setVisibility(View.GONE);
		} else {
			holder.detail2Text.setVisibility(View.VISIBLE);
			holder.detail2Layout.setVisibility(View.VISIBLE);
			holder.detail2Text.setText(text1);
		}

		if (base.getType() != MessageConstant.MsgType_Hosipital) {
			holder.companyLayout.setVisibility(View.GONE);
		} else {
			holder.companyLayout.setVisibility(View.VISIBLE);
			holder.companyText.setText(text3);
			holder.companyDateText.setText(text5);
			if (text4 == null || text4.isEmpty()) {
				holder.stampIcon.setVisibility(View.GONE);
			} else {
				holder.stampIcon.setVisibility(View.VISIBLE);
				ImageLoadUtil.loadImageByType(context, text4, holder.stampIcon, notice.getBase().getType());
			}
		}

		// Each tab becomes two ideographic spaces before the color markup is applied.
		bindColoredText(content.replaceAll("\t", "　　"), holder.detailText);
	}

	// Segments split by "<color>" alternate between style2 and style3
	private void bindColoredText(String str, TextView textView) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		// "<color>" has no regex metacharacters, so split matches it literally. For
		// "a<color>b<color>c" the pieces are a, b, c: a and c get style2 and b gets style3. Text
		// without the marker is set plainly. split drops trailing empty pieces, so a marker at the
		// very end adds nothing.
		String[] pieces = str.split("<color>");
		if (pieces.length == 1) {
			textView.setText(str);
		} else {
			for (int i = 0; i < pieces.length; i++) {
				if (i % 2 == 0) {

					int start = builder.length();
					builder.append(pieces[i]);
					int end = builder.length();
					builder.setSpan(new TextAppearanceSpan(context, R.style.style2), start, end,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				} else {
					int start = builder.length();
					builder.append(pieces[i]);
					int end = builder.length();
					builder.setSpan(new TextAppearanceSpan(context, R.style.style3), start, end,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			textView.setText(builder, TextView.BufferType.SPANNABLE);
		}

	}
}
