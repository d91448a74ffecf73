/*
 * Binds BbsQuestion entries to list rows that show a month and day column, an optional title, up
 * to two lines of text and a grid of one to four images. updateQuestions first marks each entry
 * whose first ten date characters match the entry before it. getView hides the date column for
 * those entries, so consecutive questions from the same day share one date label. Image binding
 * runs from bindImages, which picks the grid layout by picture count, through bindImageViews,
 * which fills that layout's slots, to loadImage, which loads one picture or a placeholder. The
 * constructor also takes over the list's scroll listener to pause image requests during flings.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.MediaPic;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.widget.ArticleLinkLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答详情适配器
 * 
 */
public class QuestionListAdapter extends BaseAdapter {

	/**
	 * The constructor overwrites this initializer, so the list in use is always the one the caller
	 * passed.
	 */
	private List<BbsQuestion> questions = new ArrayList<BbsQuestion>();
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;

	/**
	 * The constructor does not compute the timeEqual flags, so entries shown before the first
	 * updateQuestions call use whatever flags they already carry.
	 */
	public QuestionListAdapter(Context context, List<BbsQuestion> questions, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.questions = questions;
		this.listView = listView;
		AppLogger.error(getClass().getName(), "adapterForumDetail:mDatas = "
				+ questions.toString());
		// Replaces any scroll listener already on the list. It pauses image requests while a fling
		// runs and resumes them on idle or touch scroll.
		this.listView.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					GlideHelper.getRequestManager(QuestionListAdapter.this.context).pauseRequests();
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					GlideHelper.getRequestManager(QuestionListAdapter.this.context).resumeRequests();
				}
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 更新提问列表
	 * 
	 * @param questions
	 */
	public void updateQuestions(List<BbsQuestion> questions) {
		// Only the length of this string is used; it fixes the compared prefix at ten characters.
		String monthDay = "2015-01-01";
		for (int i = 0; i < questions.size(); i++) {
			// The first entry always starts a new date group.
			if (i == 0) {
				questions.get(i).setTimeEqual(false);
			} else {
				// Only adjacent entries are compared, so same-day entries are grouped only when
				// they sit next to each other. With dates "2016-03-05 09:00", "2016-03-05 18:30"
				// and "2016-03-06 08:00", the flags come out false, true, false. A createDate
				// shorter than ten characters throws StringIndexOutOfBoundsException.
				if (questions.get(i).getCreateDate().substring(0, monthDay.length()).equals(
						questions.get(i - 1).getCreateDate().substring(0, monthDay.length()))) {
					questions.get(i).setTimeEqual(true);
				} else {
					questions.get(i).setTimeEqual(false);
				}
			}
		}
		// The flags are written into the caller's entries, and that same list is then kept and
		// shown.
		this.questions = questions;
		AppLogger.error(getClass().getName(), "adapterForumDetail:mDatas = "
				+ questions.toString());
		this.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionViewHolder holder = null;

		BbsQuestion question = questions.get(position);
		if (convertView == null) {
			holder = new QuestionViewHolder();
			convertView = inflater.inflate(R.layout.adapter_forum_fromme, null);

			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
			holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_date);
			holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
			holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
			holder.askTitleText = (TextView) convertView
					.findViewById(R.id.tv_ask_title);// 问题title
			holder.askContentText = (TextView) convertView
					.findViewById(R.id.tv_ask_content);// 问题内容
			// Set once per inflated view; recycled rows keep the two-line limit.
			holder.askContentText.setMaxLines(2);
			holder.titleAndContentsLayout = (LinearLayout) convertView.findViewById(R.id.ll_title_and_contents);
			holder.contentImg1Layout = (LinearLayout) convertView.findViewById(R.id.ll_content_img1);
			holder.contentImg1 = (ImageView) convertView.findViewById(R.id.iv_content_img1_1);
			holder.contentImg2Layout = (LinearLayout) convertView.findViewById(R.id.ll_content_img2);
			holder.contentImg2_1 = (ImageView) convertView.findViewById(R.id.iv_content_img2_1);
			holder.contentImg2_2 = (ImageView) convertView.findViewById(R.id.iv_content_img2_2);
			holder.contentImg3Layout = (LinearLayout) convertView.findViewById(R.id.ll_content_img3);
			holder.contentImg3_1 = (ImageView) convertView.findViewById(R.id.iv_content_img3_1);
			holder.contentImg3_2 = (ImageView) convertView.findViewById(R.id.iv_content_img3_2);
			holder.contentImg3_3 = (ImageView) convertView.findViewById(R.id.iv_content_img3_3);
			holder.contentImg4Layout = (LinearLayout) convertView.findViewById(R.id.ll_content_img4);
			holder.contentImg4_1 = (ImageView) convertView.findViewById(R.id.iv_content_img4_1);
			holder.contentImg4_2 = (ImageView) convertView.findViewById(R.id.iv_content_img4_2);
			holder.contentImg4_3 = (ImageView) convertView.findViewById(R.id.iv_content_img4_3);
			holder.contentImg4_4 = (ImageView) convertView.findViewById(R.id.iv_content_img4_4);
			holder.articleLinkLayout = (ArticleLinkLayout) convertView.findViewById(R.id.articleLinkLayout);
			// Hidden once at inflation, and getView never shows it again, so the link block stays
			// hidden on recycled rows too.
			holder.articleLinkLayout.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else
			holder = (QuestionViewHolder) convertView.getTag();

		// 时间
		String month = question.getCreateDate().substring(5, 7);
		// The fixed offsets read a yyyy-MM-dd style prefix: "2016-03-05" gives month "03" and day
		// "05", shown as 3月 and 05. The day keeps its leading zero; only the month drops it.
		String day = question.getCreateDate().substring(8, 10);

		// 去除0前缀
		String monthTrim = "";
		if (month.startsWith("0")) {
			monthTrim = month.substring(1);
		} else {
			monthTrim = month;
		}

		holder.monthText.setText(monthTrim + "月");
		holder.dayText.setText(day);
		// INVISIBLE rather than GONE keeps the date column's width, so same-day rows stay aligned
		// with the row that shows the date.
		if (question.isTimeEqual()) {
			holder.dateLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.dateLayout.setVisibility(View.VISIBLE);
		}

		// 主题
		String title = question.getTitle();
		if (title != null && !title.isEmpty()) {
			holder.askTitleText.setVisibility(View.VISIBLE);
			holder.askTitleText.setText(title);
		} else {
			holder.askTitleText.setVisibility(View.GONE);
		}
		// 内容
		String contents = question.getContents();
		
		// Text made only of whitespace counts as empty and hides the line; otherwise the untrimmed
		// text is shown.
		if (contents.trim().isEmpty()) {
			holder.askContentText.setVisibility(View.GONE);
		} else {
			holder.askContentText.setVisibility(View.VISIBLE);
			holder.askContentText.setText(question.getContents());
		}

		// 链接
		question.getUrl();
		question.getUrlImage();
		question.getUrlContent();
		// 图片
		bindImages(holder, question, position);

		return convertView;

	}

	/*
	 * 根据图片数量最多四张显示
	 * @param holder
	 * @param question
	 * @param position
	 */
	private void bindImages(QuestionViewHolder holder, BbsQuestion question, int position) {
		// Resets the background first, because a recycled row may still carry the gray fill set in
		// the no-image branch.
		holder.titleAndContentsLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		// Exactly one of the four grid layouts is made visible, chosen by picture count capped at
		// four. Six pictures use the four-slot grid and show only the first four, while a single
		// picture uses the one-image layout.
		if (question.getMediaPics().size() > 3) {
			holder.contentImg1Layout.setVisibility(View.GONE);
			holder.contentImg2Layout.setVisibility(View.GONE);
			holder.contentImg3Layout.setVisibility(View.GONE);
			holder.contentImg4Layout.setVisibility(View.VISIBLE);
			bindImageViews(4, question.getMediaPics(), holder, position);
		} else if (question.getMediaPics().size() > 2) {
			holder.contentImg1Layout.setVisibility(View.GONE);
			holder.contentImg2Layout.setVisibility(View.GONE);
			holder.contentImg3Layout.setVisibility(View.VISIBLE);
			holder.contentImg4Layout.setVisibility(View.GONE);
			bindImageViews(3, question.getMediaPics(), holder, position);
		} else if (question.getMediaPics().size() > 1) {
			holder.contentImg1Layout.setVisibility(View.GONE);
			holder.contentImg2Layout.setVisibility(View.VISIBLE);
			holder.contentImg3Layout.setVisibility(View.GONE);
			holder.contentImg4Layout.setVisibility(View.GONE);
			bindImageViews(2, question.getMediaPics(), holder, position);
		} else if (question.getMediaPics().size() > 0) {
			holder.contentImg1Layout.setVisibility(View.VISIBLE);
			holder.contentImg2Layout.setVisibility(View.GONE);
			holder.contentImg3Layout.setVisibility(View.GONE);
			holder.contentImg4Layout.setVisibility(View.GONE);
			bindImageViews(1, question.getMediaPics(), holder, position);
		} else {
			holder.contentImg1Layout.setVisibility(View.GONE);
			holder.contentImg2Layout.setVisibility(View.GONE);
			holder.contentImg3Layout.setVisibility(View.GONE);
			holder.contentImg4Layout.setVisibility(View.GONE);
			// With no pictures, the gray background sets the text block apart instead.
			holder.titleAndContentsLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.bgGray));
		}
	}

	/*
	 * 绑定图片
	 */
	private void bindImageViews(int count, List<MediaPic> items, final QuestionViewHolder holder, final int position) {
		// bindImages passes only 1 to 4 here, and never more than the list size, so every index
		// read below stays in range.
		switch (count) {
		case 1:
			loadImage(holder.contentImg1, items, 0, position);
			break;
		case 2:
			loadImage(holder.contentImg2_1, items, 0, position);
			loadImage(holder.contentImg2_2, items, 1, position);
			break;
		case 3:
			loadImage(holder.contentImg3_1, items, 0, position);
			loadImage(holder.contentImg3_2, items, 1, position);
			loadImage(holder.contentImg3_3, items, 2, position);
			break;
		case 4:
			loadImage(holder.contentImg4_1, items, 0, position);
			loadImage(holder.contentImg4_2, items, 1, position);
			loadImage(holder.contentImg4_3, items, 2, position);
			loadImage(holder.contentImg4_4, items, 3, position);
			break;
		}
	}

	/**
	 * The third argument, named position, is the index into items, and the row's list position
	 * arrives as index.
	 */
	private void loadImage(ImageView imageView, final List<MediaPic> items,
			final int position, final int index) {
		String imgUrl = items.get(position).getUrl_large();
		// A null or empty URL gets the placeholder directly, so a recycled ImageView never keeps
		// the previous row's picture.
		if (imgUrl != null && !imgUrl.isEmpty()) {
			ImageLoadUtil.loadImageByType(context, imgUrl, imageView, 0);
		} else {
			imageView.setImageResource(R.drawable.logo_holder);
		}
	}

	/**
	 * Static, so a holder keeps no reference to the adapter. One holder exists per inflated row,
	 * stored as the view's tag.
	 */
	final static class QuestionViewHolder {
		LinearLayout rootLayout;
		LinearLayout dateLayout;
		TextView dayText;
		TextView monthText;
		TextView askTitleText;// 问题title
		TextView askContentText;// 问题内容
		LinearLayout titleAndContentsLayout;
		LinearLayout contentImg1Layout;
		ImageView contentImg1;
		LinearLayout contentImg2Layout;
		ImageView contentImg2_1;
		ImageView contentImg2_2;
		LinearLayout contentImg3Layout;
		ImageView contentImg3_1;
		ImageView contentImg3_2;
		ImageView contentImg3_3;
		LinearLayout contentImg4Layout;
		ImageView contentImg4_1;
		ImageView contentImg4_2;
		ImageView contentImg4_3;
		ImageView contentImg4_4;
		ArticleLinkLayout articleLinkLayout;
	}
}
