/*
 * Fragment that stores a page index passed to its constructor and inflates the book content
 * layout; its view, data and release hooks do nothing.
 */
package com.welvezo.cvp.activity.mom;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;

public class MomBookContentFragment extends BaseFragment {

	private int page;
	public MomBookContentFragment(){
	}
	public MomBookContentFragment(int page){
		this.page=page;
	}
	@Override
	public int getLayoutId() {
		return R.layout.fragment_mom_book_content;
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void releaseViews() {
		
	}

}
