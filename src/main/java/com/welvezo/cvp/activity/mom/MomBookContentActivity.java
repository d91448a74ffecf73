/*
 * Pages through book content fragments in a ViewPager, with previous and next buttons and an
 * "n/total" counter. The page count and the page titles both come from the my_talk_items string
 * array, and the adapter creates a MomBookContentFragment for positions 0 and 1. initViews finds
 * the views and attaches the adapter. initData then hooks the buttons and the page listener to
 * those same views, so it depends on initViews having run first. A page change updates the current
 * number, and each click reads the pager's own current item before stepping one page.
 */
package com.welvezo.cvp.activity.mom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;

public class MomBookContentActivity extends BaseActivity implements View.OnClickListener{

	private TextView numberText,totalText;
	private String[] pageTitles;
	private LinearLayout  lastButton,nextButton;
	private int currentPage=0;
	private ViewPager pager;
	MomExamAdapter pagerAdapter;
	@Override
	public int getLayoutId() {
		return R.layout.activity_mom_book_content;
	}

	@Override
	public void initViews() {
		numberText=(TextView) findViewById(R.id.tv_mom_book_number);
		totalText=(TextView) findViewById(R.id.tv_mom_book_total);
		pageTitles=getResources().getStringArray(R.array.my_talk_items);
		showTitle(R.string.mom_book_title);
		lastButton=(LinearLayout) findViewById(R.id.ll_mom_exam_last);
		nextButton=(LinearLayout) findViewById(R.id.ll_mom_exam_next);
		pager=(ViewPager) findViewById(R.id.pager_mom_exam);
		pagerAdapter=new MomExamAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// Converts 4 dp to pixels using the screen density. At density 2.0 this gives 8 px, and
		// the int cast drops any fraction.
		int margin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);
		// The total is written once from the number of titles; for example, 5 titles show "/5".
		totalText.setText("/"+pageTitles.length);
	}

	@Override
	public void initData() {
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so the label adds one; selecting position 2 shows "3".
				numberText.setText(""+(position+1));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int stat) {
				
			}
		});
	}
	@Override
	public void onClick(View view) {
		// Reads the pager rather than trusting the field. getItem also writes currentPage, and
		// that can happen for a neighbouring page the user is not looking at.
		currentPage=pager.getCurrentItem();
		switch (view.getId()) {
		case R.id.ll_mom_exam_last:
			// Stops a back step from page 0 going below the first page.
			if (currentPage>0) {
				pager.setCurrentItem(currentPage-1);
			}
			break;
		case R.id.ll_mom_exam_next:
			if (currentPage<pageTitles.length) {
				pager.setCurrentItem(currentPage+1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter whose count and titles read the enclosing activity's pageTitles, so it must only be
	 * created after initViews has loaded that array.
	 */
	public class MomExamAdapter extends FragmentPagerAdapter{

		

		public MomExamAdapter(FragmentManager fm) {
			super(fm);
		}

		
		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}
		
		
		@Override
		public int getCount() {
			return pageTitles.length;
		}
		

		@Override
		public Fragment getItem(int position) {
			// Overwrites the activity's currentPage for whichever page is being built; onClick
			// refreshes the value from the pager before using it.
			currentPage=position;
			Fragment f=null;
			switch (position) {
			case 0:
				f=new MomBookContentFragment(position);
				break;
			case 1:
				f=new MomBookContentFragment(position);
				break;

			default:
				break;
			}
			return f;
			
		}

		

	}
}
