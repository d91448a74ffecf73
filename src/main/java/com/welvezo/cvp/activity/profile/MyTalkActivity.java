/*
 * Hosts two pages of MyTalkFragment under a sliding tab strip, with a back button in the title bar
 * that closes the screen. initViews wires the pager to MyTalkAdapter, which takes its titles from
 * a string array and its pages from the shared fragments list. Selecting a page tells that page's
 * fragment to load its questions.
 */
package com.welvezo.cvp.activity.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.MyTalkFragment;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MyTalkActivity extends BaseActivity {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private MyTalkAdapter adapter;
	/**
	 * Shared with the inner adapter, which returns these fragments by position, so their order
	 * must match the title array.
	 */
	private List<MyTalkFragment> fragments = new ArrayList<MyTalkFragment>();
	@Override
	public int getLayoutId() {
		return R.layout.activity_my_talk;
	}


	@Override
	public void initViews() {
		TitleBarUtil.setTitleResource(activity, R.string.profile_talk);
		View btn = TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_my_talk);
		pager = (ViewPager) findViewById(R.id.pager_my_talk);
		adapter = new MyTalkAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for the current screen and truncates the result; at a density of
		// 2.0 this gives 8 px between pages.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabStrip.setViewPager(pager);
		// Page change events are taken from the tab strip after setViewPager has linked it to the
		// pager.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// instantiateItem returns the fragment the pager already holds for this position
				// or gets one through getItem, so loadQuestions runs on the page being shown.
				MyTalkFragment fragment = (MyTalkFragment) adapter.instantiateItem(pager, position);
				fragment.loadQuestions();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// List index 0 backs the first tab and index 1 the second.
		fragments.add(new MyTalkFragment(0,true));
		fragments.add(new MyTalkFragment(1,false));
	}

	@Override
	public void initData() {

	}
	public class MyTalkAdapter extends FragmentPagerAdapter {
		/**
		 * Read once when the adapter is built. Its length sets the page count, so it must not
		 * exceed the two entries in fragments, since getItem indexes that list by the same
		 * position.
		 */
		private final String[] titles = getResources().getStringArray(R.array.my_talk_items);

		public MyTalkAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

}
