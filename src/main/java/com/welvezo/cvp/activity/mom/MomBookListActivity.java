/*
 * Shows a fixed in-memory list of three vaccine topic titles and opens MomBookContentActivity when
 * a row is tapped. initViews builds the list and binds it through a BaseListAdapter. initData then
 * attaches the click listener to the ListView found there.
 */
package com.welvezo.cvp.activity.mom;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MomBookListActivity extends BaseActivity {
	
	private ListView listView;
	private List<String> items;

	@Override
	public int getLayoutId() {
		return R.layout.activity_mom_book_list;
	}

	@Override
	public void initViews() {
		items=new ArrayList<String>();
		items.add("疫苗是如何预防疾病的？");
		items.add("疫苗的种类以及能预防的疾病");
		items.add("什么是一类苗及二类苗");
		showTitle(R.string.mom_book_title);
		listView=(ListView) findViewById(R.id.lv_mom_book_list);
		listView.setAdapter(new BaseListAdapter<String>(context, items, R.layout.adapter_mom_my_book_list) {

			@Override
			public void convert(ViewHolder holder, String item) {
				// Each row's text view simply shows the title string at that position.
				holder.setText(R.id.tv_mom_book_list_item, item);
			}
		});
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is not passed along, so every row opens the same content
				// screen.
				startActivityOf(MomBookContentActivity.class);
			}
		});
	}

}
