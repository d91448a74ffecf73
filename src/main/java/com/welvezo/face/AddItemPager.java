/*
 * Splits a list of AddItemModel entries into grids of eight, shows the grids as ViewPager pages
 * with a row of dots, and reports a tapped entry's code to a listener. The constructor builds the
 * pages first, then views, dots and pager are set up in that order, because there is one dot per
 * page view. A transparent blank view sits at each end, so grid n lives at position n + 1, and
 * swiping onto a blank bounces back.
 */
package com.welvezo.face;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvezo.cvp.R;

import java.util.ArrayList;
import java.util.List;

public class AddItemPager implements AdapterView.OnItemClickListener {
	private static final String TAG = AddItemPager.class.getSimpleName();
	private ArrayList<View> pageViews;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private LinearLayout indexLayout;
	private ArrayList<ImageView> indicators;
	private Context context;
	private View rootView;
	public List<List<AddItemModel>> pages = new ArrayList<List<AddItemModel>>();
	private List<AddItemAdapter> adapters;
	private int pageSize = 8;
	private OnAddFaceSelectedListener listener;
	private List<AddItemModel> items = new ArrayList<AddItemModel>();
	/**
	 * Zero-based grid now shown, kept as pager position minus one; onItemClick needs it to map a
	 * cell back into items.
	 */
	private int currentPage = 0;

	public AddItemPager(Context context, View rootView, List<AddItemModel> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.rootView = rootView;
		this.viewPager = ((ViewPager) this.rootView.findViewById(R.id.face_viewpager));
		this.indexLayout = ((LinearLayout) this.rootView.findViewById(R.id.msg_face_index_view));
		this.items = items;
		// Rounds up to whole pages: 10 items give 2 pages, 16 give 2, and 0 items still give one
		// empty page.
		int pageCount = Math.max(1, (int) Math.ceil(Integer.valueOf(this.items.size()).intValue() / (double) pageSize));
		for (int i = 0; i < pageCount; i++) {
			this.pages.add(buildPage(i));
		}
		setupPages();
	}

	private void setupPages() {
		createPageViews();
		createIndicators();
		setupViewPager();
	}

	/**
	 * Yields the list [blank, grid 0, ..., grid n-1, blank], and every grid reports clicks to this
	 * object.
	 */
	private void createPageViews() {
		pageViews = new ArrayList<View>();
		
		View headerView = new View(context);
		headerView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(headerView);
		
		adapters = new ArrayList<AddItemAdapter>();
		for (int i = 0; i < pages.size(); i++) {
			GridView gridView = (GridView) this.inflater.inflate(R.layout.msg_add_gridview, null);
			AddItemAdapter adapter = new AddItemAdapter(context, pages.get(i));
			gridView.setSelector(R.drawable.transparent_background2);
			gridView.setAdapter(adapter);
			this.adapters.add(adapter);
			gridView.setOnItemClickListener(this);
			this.pageViews.add(gridView);
		}
		
		View footerView = new View(context);
		footerView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(footerView);
	}

	/**
	 * Dot indices match pager positions; the two dots for the blank end views are hidden, and dot
	 * 1 starts highlighted to match the starting item.
	 */
	private void createIndicators() {
		indicators = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView dotView = new ImageView(context);
			dotView.setBackgroundResource(R.drawable.icon_jw_face_index_nor);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.width = 10;
			params.height = 10;
			indexLayout.addView(dotView, params);
			if (i == 0 || i == pageViews.size() - 1) {
				dotView.setVisibility(View.GONE);
			}
			if (i == 1) {
				dotView.setBackgroundResource(R.drawable.icon_jw_face_index_prs);
			}
			indicators.add(dotView);
		}
	}
	
	private void setupViewPager() {
		viewPager.setAdapter(new ViewPagerAdapter(this.pageViews));
		// Position 0 is the blank header, so the pager opens on the first real grid.
		viewPager.setCurrentItem(1);
		currentPage = 0;
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentPage = position - 1;
				updateIndicator(position);
				// Landing on a blank end view is undone: the header sends the pager to position 1,
				// and the footer sends it to the last grid and highlights that dot. For example,
				// with 2 grids the footer is position 3, so it goes back to 2.
				if (position == indicators.size() - 1 || position == 0) {
					if (position == 0) {
						viewPager.setCurrentItem(position + 1);
						indicators.get(1).setBackgroundResource(
								R.drawable.icon_jw_face_index_prs);
					} else {
						viewPager.setCurrentItem(position - 1);
						indicators.get(position - 1).setBackgroundResource(
								R.drawable.icon_jw_face_index_prs);
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Highlights the dot at focusIndex and clears the others; index 0 is skipped because it
	 * belongs to the hidden header.
	 */
	public void updateIndicator(int focusIndex) {
		for (int i = 1; i < indicators.size(); i++) {
			if (focusIndex == i) {
				indicators.get(i).setBackgroundResource(
						R.drawable.icon_jw_face_index_prs);
			} else {
				indicators.get(i).setBackgroundResource(
						R.drawable.icon_jw_face_index_nor);
			}
		}
	}

	/**
	 * Takes items s up to e, with e clamped so the last page can be short: 10 items give page 1
	 * only items 8 and 9.
	 */
	private List<AddItemModel> buildPage(int pageNo) {
		int s = pageNo * pageSize;
		int e = s + pageSize;
		if (e > items.size()) {
			e = items.size();
		}
		List<AddItemModel> result = new ArrayList<AddItemModel>();
		result.addAll(this.items.subList(s, e));
		for (int i = result.size(); i < result.size(); i++) {
			result.add(new AddItemModel());
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Maps the tap back into the full list: on grid 1, position 3 is item 1 * 8 + 3 = 11. The
		// code is passed on only when a listener is set.
		AddItemModel item = this.items.get(currentPage * pageSize + position);
		if (item != null) {
			Integer code = item.getCode();
			if (this.listener != null) {
				this.listener.onFaceSelected(code.intValue());
			}
		}
	}

	public void setListener(OnAddFaceSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnAddFaceSelectedListener {
		void onFaceSelected(int code);
	}
}
