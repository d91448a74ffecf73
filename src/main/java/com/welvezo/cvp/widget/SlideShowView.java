/*
 * Carousel built in code. A full-size ViewPager shows the image views passed to initData, with a
 * translucent caption row laid over its bottom edge. The caption is refreshed on every page
 * selection. When auto-play is on, a self-reposting runnable advances one page every INTERVAL ms
 * and wraps to the first page. The runnable is cancelled on detach and restarted on attach.
 * initData must be called before the pager has anything to show.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 轮播图：ViewPager 显示 imageViewsList 里的图片，底部一行显示当前图片的描述和 "序号/总数"，
 * 自动播放时每 4 秒翻到下一张，最后一张后回到第一张。点击图片回调 OnPictureClickListener。
 */
public class SlideShowView extends FrameLayout {

	/**
	 * Auto-play period in milliseconds.
	 */
	private static final int INTERVAL = 4000;

	/** 轮播的图片，由 initData 传入 */
	public List<ImageView> imageViewsList;
	private List<String> descs;
	private final ViewPager viewPager;
	private final TextView descText;
	private final SlidePagerAdapter adapter = new SlidePagerAdapter();
	private boolean autoPlay;
	private OnPictureClickListener onPictureClickListener;

	/**
	 * Each run reposts itself, so a single post starts an endless chain. Callers remove it before
	 * posting again so that only one chain runs.
	 */
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			int count = adapter.getCount();
			if (count > 1) {
				// With 3 pages, page 2 advances to (2+1)%3 = 0. With one page or none nothing
				// moves, but the chain keeps running.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		descText = new TextView(context);
		descText.setTextColor(Color.WHITE);
		descText.setBackgroundColor(0x66000000);
		// The padding is 6dp converted to pixels: at density 2 that is 12px horizontally and 6px
		// vertically.
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		descText.setPadding(pad, pad / 2, pad, pad / 2);
		// Added after the pager, so the caption is drawn on top of the images along the bottom
		// edge.
		addView(descText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDesc(position);
			}
		});
	}

	/**
	 * @param imageViews 轮播的图片
	 * @param descs      每张图片的描述，可为 null
	 * @param autoPlay   是否自动播放
	 */
	public void initData(List<ImageView> imageViews, List<String> descs, boolean autoPlay) {
		this.imageViewsList = imageViews;
		this.descs = descs;
		this.autoPlay = autoPlay;
		for (int i = 0; i < imageViewsList.size(); i++) {
			// A final copy of the loop index is captured, so each click listener reports its own
			// position.
			final int position = i;
			ImageView imageView = imageViewsList.get(i);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPictureClickListener != null) {
						onPictureClickListener.onPictureClick(position);
					}
				}
			});
		}
		viewPager.setAdapter(adapter);
		// The caption for the first page is set directly because no page-selected callback is
		// relied on for the initial page.
		showDesc(0);
		// Cancels any chain started earlier, either by a previous initData call or by an attach,
		// before a new one is scheduled.
		removeCallbacks(nextPage);
		if (autoPlay) {
			postDelayed(nextPage, INTERVAL);
		}
	}

	/** 图片内容变了（如异步加载完成）后刷新 */
	public void adpterChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setOnPictureClickListener(OnPictureClickListener onPictureClickListener) {
		this.onPictureClickListener = onPictureClickListener;
	}

	private void showDesc(int position) {
		int count = adapter.getCount();
		if (count == 0) {
			descText.setVisibility(GONE);
			return;
		}
		// Falls back to an empty description when descs is null, too short or holds null at this
		// position. For position 1 of 5 with description "Sea", the caption reads "Sea  2/5".
		String desc = descs != null && position < descs.size() && descs.get(position) != null ? descs.get(position) : "";
		descText.setText(desc + "  " + (position + 1) + "/" + count);
		descText.setVisibility(VISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(nextPage);
		if (autoPlay) {
			postDelayed(nextPage, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}

	private class SlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reports zero pages until initData supplies a list, which also makes showDesc hide
			// the caption.
			return imageViewsList == null ? 0 : imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so the image is detached from any earlier container
			// before it is added again.
			ImageView imageView = imageViewsList.get(position);
			if (imageView.getParent() != null) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface OnPictureClickListener {
		void onPictureClick(int position);
	}
}
