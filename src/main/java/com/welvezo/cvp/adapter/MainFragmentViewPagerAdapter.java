/*
 * Pages a fixed list of views, with a parallel list of titles indexed by the same position.
 * instantiateItem adds the view to the container and returns that view as the page key, so
 * isViewFromObject compares by identity and destroyItem removes the same view.
 */
package com.welvezo.cvp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面视图适配器
 */
public class MainFragmentViewPagerAdapter extends PagerAdapter {

	//界面列表
	private List<View> views = new ArrayList<>();
	//标题列表
	private List<String> titles = new ArrayList<>();

	/**
	 * Leaves both lists empty, so getCount is 0.
	 */
	public MainFragmentViewPagerAdapter() {
	}

	/**
	 * Keeps the given lists; titles needs an entry for every view position.
	 */
	public MainFragmentViewPagerAdapter(List<View> views, List<String> titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	//滑动条显示标题
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
