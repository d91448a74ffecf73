/*
 * Lists the user's babies so one can be chosen for vaccination, and returns the choice to the
 * caller. fillBabyList takes the full list from MainFragment.fillBabyList. It keeps only entries
 * whose fgReal is 1 and whose name is not in the "nameList" extra, and records each entry's
 * position in the full list. Tapping a row returns that position as "curBaby" and the baby's name
 * as "babyName", with result code 5.
 */
package com.welvezo.cvp.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.BabySelListAdapter;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class BabySelListActivity extends BaseActivity {
	private ListView listView;
	private BabySelListAdapter adapter;
	private ArrayList<String> nameList;
	private List<BabySelItem> babyList = new ArrayList<BabySelItem>();
	private List<ApptResultInfoModel> resultList=new ArrayList<ApptResultInfoModel>();
	
	/**
	 * Pairs a kept baby with its position in MainFragment's full list, so the caller can find it
	 * there even after filtering.
	 */
	public static class BabySelItem {
		public MyBabyExt baby;
		public int index;
	}

	/**
	 * Fills result in place. For a null result it creates a local list that the caller never sees,
	 * so callers pass a list. Example: source [A real, B not real, C real] with nameList [C's
	 * name] yields one item, A, with index 0.
	 */
	public static void fillBabyList(Context context,List<BabySelItem> result,ArrayList<String> nameList) {
		if (result == null) {
			result = new ArrayList<BabySelItem>();
		} else {
			result.clear();
		}
		List<MyBabyExt> source=new ArrayList<MyBabyExt>();
		MainFragment.fillBabyList(context, source);
		for (int i = 0; i < source.size(); i++) {
			MyBabyExt sourceItem = source.get(i);
			if(sourceItem.getFgReal()==1&&!containsName(sourceItem.getBaby().getName(), nameList)) {
				BabySelItem resultItem = new BabySelItem();
				resultItem.index = i;
				resultItem.baby = sourceItem;
				result.add(resultItem);
			}
		}
	}
	
	/**
	 * A null nameList counts as no match and gives false. Matching is exact and case-sensitive,
	 * and name must not be null because equals is called on it.
	 */
	public static Boolean containsName(String name,ArrayList<String> nameList){
		if(nameList!=null){
			for (String itemName : nameList) {
				if(name.equals(itemName)){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_vac_baby_sel;
	}

	@Override
	public void initViews() {
		showTitle("接种宝宝");
		nameList = getIntent().getStringArrayListExtra("nameList");
		AppLogger.info("nameList", "nameList"+":"+nameList);
		if (nameList!=null) {
			AppLogger.info("nameList", "nameList"+":"+nameList.size());
		} 
		// babyList is filled in place before the adapter is created with it, so the adapter sees
		// the filtered entries.
		fillBabyList(this,babyList,nameList);
		listView = (ListView) findViewById(R.id.lv_vac_location);
		adapter = new BabySelListAdapter(context, babyList);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BabySelItem sel = adapter.getSelection(position);
				Intent result = new Intent();
				// sel.index is the position in MainFragment's full list, not the row number in
				// this filtered list.
				result.putExtra("curBaby", sel.index);
				result.putExtra("babyName", sel.baby.getBaby().getName());
				setResult(5, result);
				finish();
			}
		});
	}

}
