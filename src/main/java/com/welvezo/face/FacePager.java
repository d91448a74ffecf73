/*
 * Builds a paged face picker. Faces from FaceData are split into grids of 23 cells plus a delete
 * cell, shown as ViewPager pages with dots, and taps are reported to an OnFaceActionListener.
 * loadItems has to run before setupPages, because the page views come from the built pages and the
 * dots come from the page views. A transparent blank view sits at each end, so grid n is at
 * position n + 1; swiping onto a blank bounces back.
 */
package com.welvezo.face;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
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

public class FacePager implements AdapterView.OnItemClickListener {
	private static final String TAG = FacePager.class.getSimpleName();
	private ArrayList<View> pageViews;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private LinearLayout indexLayout;
	private ArrayList<ImageView> indicators;
	private Context context;
	private View rootView;
	public List<List<FaceModel>> pages = new ArrayList<List<FaceModel>>();
	private List<FaceAdapter> adapters;
	private int pageSize = 23;
	private OnFaceActionListener listener;
	private List<FaceModel> items = new ArrayList<FaceModel>();
	/**
	 * Zero-based grid now shown, kept as pager position minus one; onItemClick uses it to pick the
	 * adapter.
	 */
	private int currentPage = 0;

	public FacePager(Context context, View rootView) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.rootView = rootView;
		this.viewPager = ((ViewPager) this.rootView.findViewById(R.id.face_viewpager));
		this.indexLayout = ((LinearLayout) this.rootView.findViewById(R.id.msg_face_index_view));
		loadItems();
		setupPages();
	}

	private void setupPages() {
		createPageViews();
		createIndicators();
		setupViewPager();
	}

	private void createPageViews() {
		pageViews = new ArrayList<View>();
		
		View headerView = new View(context);
		headerView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(headerView);
		
		adapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < pages.size(); i++) {
			GridView gridView = (GridView) this.inflater.inflate(R.layout.msg_face_gridview, null);
			FaceAdapter adapter = new FaceAdapter(context, pages.get(i));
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

	private void createIndicators() {
		indicators = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView dotView = new ImageView(context);
			dotView.setBackgroundResource(R.drawable.icon_jw_face_index_nor);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.width = 8;
			params.height = 8;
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
		// Opens on position 1, the first real grid.
		viewPager.setCurrentItem(1);
		currentPage = 0;
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentPage = position - 1;
				updateIndicator(position);
				// With 3 grids the footer is position 4, so the pager goes back to 3 and dot 3 is
				// highlighted; the header at position 0 goes to 1.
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

	public void updateIndicator(int focusIndex) {
		// Starts at 1 because dot 0 belongs to the hidden header.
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

	private void loadItems() {
		try {
			// Pairs keys[i] with texts[i], so keys needs at least as many entries as texts. If any
			// step throws, the error is logged and pages keeps only what was added before.
			for (int i = 0, len = FaceData.texts.length; i < len; i++) {
				FaceModel item = new FaceModel();
				item.setKey(FaceData.keys[i]);
				item.setText(FaceData.texts[i]);
				items.add(item);
			}
			// The division is done in floating point, so the result rounds up; e.g. 50 faces give
			// ceil(2.17) = 3 pages holding 23, 23 and 4 faces.
			int pageCount = (int) Math.ceil(Integer.valueOf(items.size()).intValue() / (double) pageSize);
			for (int i = 0; i < pageCount; i++) {
				pages.add(buildPage(i));
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	private List<FaceModel> buildPage(int pageNo) {
		int s = pageNo * pageSize;
		int e = s + pageSize;
		if (e > items.size()) {
			e = items.size();
		}
		List<FaceModel> result = new ArrayList<FaceModel>();
		result.addAll(this.items.subList(s, e));
		// Padding with keyless entries brings every page to 23 cells, which FaceAdapter draws
		// blank and taps ignore; with 50 faces the last page gets 4 faces and 19 fillers.
		if (result.size() < pageSize) {
			for (int i = result.size(); i < pageSize; i++) {
				result.add(new FaceModel());
			}
		}
		// every full page ends with a delete button
		if (result.size() == pageSize) {
			FaceModel delete = new FaceModel();
			delete.setText("D");
			result.add(delete);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Looks up the tapped cell in the adapter of the grid now shown.
		FaceModel item = (FaceModel) this.adapters.get(this.currentPage)
				.getItem(position);
		// The delete cell has no key, so it fires only onDeleteClicked and never onFaceSelected.
		if ("D".equals(item.getText()) && this.listener != null) {
			this.listener.onDeleteClicked();
		}
		if (item.getKey() != null) {
			// The listener receives the face's text, not its key.
			String key = item.getText();
			if (this.listener != null) {
				this.listener.onFaceSelected(key);
			}
		}
	}

	public void setListener(OnFaceActionListener listener) {
		this.listener = listener;
	}

	public interface OnFaceActionListener {
		void onFaceSelected(String key);

		void onDeleteClicked();
	}
}
