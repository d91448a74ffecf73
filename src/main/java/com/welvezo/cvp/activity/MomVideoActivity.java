/*
 * Fills a grid with five empty strings through BaseListAdapter and the adapter_mom_video item
 * layout. convert binds nothing, so each cell shows that layout as inflated, and initData does no
 * work.
 */
package com.welvezo.cvp.activity;

import android.widget.GridView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MomVideoActivity extends BaseActivity {

	private GridView gridView;
	private List<String> videoList;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mom_video;
	}

	@Override
	public void initViews() {
		// Only the list size matters: five entries give five cells.
		videoList = new ArrayList<String>();
		videoList.add("");
		videoList.add("");
		videoList.add("");
		videoList.add("");
		videoList.add("");
		showTitle(R.string.mom_video_title);

		gridView = (GridView) findViewById(R.id.gv_mom_vidio);
		gridView.setAdapter(new BaseListAdapter<String>(context, videoList,
				R.layout.adapter_mom_video) {

			@Override
			public void convert(ViewHolder holder, String item) {

			}
		});

	}

	@Override
	public void initData() {

	}

}
