/*
 * Lists the signed-in user's past exam records, latest time first, and opens a result screen for a
 * tapped record. loadRecords reads the records from the examination database into the one list
 * that the adapter also holds. Because of that, refilling the list and calling
 * notifyDataSetChanged, as onNewIntent does, refreshes the screen. Each row shows a title, a pass
 * or fail badge and the record time.
 */
package com.welvezo.cvp.activity.mom;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ExamineRecord;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 考试记录
 * 
 */
public class MyTestRecordActivity extends BaseActivity {

	private ListView recordList;

	private BaseListAdapter<ExamineRecord> recordAdapter;

	private List<ExamineRecord> records;
	
	private TextView emptyView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_test_record;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// loadRecords clears the list itself. The list instance must stay the same because the
		// adapter holds it.
		records.clear();
		loadRecords();
		recordAdapter.notifyDataSetChanged();
		super.onNewIntent(intent);
	}

	@Override
	public void initViews() {
		recordList = (ListView) findViewById(R.id.lv_my_test_record);
		// emptyView and records must exist before loadRecords runs, because it sets the empty
		// text's visibility.
		emptyView = (TextView) this.findViewById(R.id.tv_nodata);

		showTitle("考试记录");
		records = new ArrayList<ExamineRecord>();

		// 加载数据
		loadRecords();

		recordAdapter = new BaseListAdapter<ExamineRecord>(context, records,
				R.layout.adapter_mom_my_test_record) {

			@Override
			public void convert(ViewHolder helper, ExamineRecord item) {
				String title = item.getTitle();
				// A null or empty title falls back to a fixed default title.
				if (title == null || title.isEmpty()) {
					title = "预防接种知识试题";
				}
				helper.setText(R.id.tv_ada_record_title, title);
				// A score of 80 or more passes with the green badge and theme colour; 79 or less
				// fails in red.
				helper.setTextStyle(R.id.tv_pass,
						item.getScore() >= 80 ? "合格" : "不合格",
						item.getScore() >= 80 ? R.drawable.shape_green_corners
								: R.drawable.shape_red_corners, item
								.getScore() >= 80 ? getResources().getColor(
								R.color.app_theme_green_color) : getResources()
								.getColor(R.color.red));
				helper.setText(R.id.tv_ada_record_date, item.getTime());
			}

		};
		recordList.setAdapter(recordAdapter);
	}
	
	private void loadRecords(){
		FinalDb examinationDb = DatabaseFactory.createExaminationDb(context);
		List<ExamineRecord> found = examinationDb.findAllByWhere(ExamineRecord.class, " userId=\""+ PrefsUtil.getUser(context).getUserInfo().getId() +"\" order by time desc");
		records.clear();
		records.addAll(found);
				
		if(records.size()==0){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExamineRecord record = records.get(position);
				User user = PrefsUtil.getUser(context);
				// Expects a time of at least ten characters, with the year at 0 to 4, the month at
				// 5 to 7 and the day at 8 to 10. For example, YYYY-MM-DD becomes YYYY年MM月DD日. A
				// shorter time throws StringIndexOutOfBoundsException.
				String date = record.getTime().substring(0, 4)+"年"+record.getTime().substring(5,7)+"月"+record.getTime().substring(8,10)+"日";
				
				Intent intent = new Intent(context,
						MyTestRecordResultActivity.class);
				intent.putExtra("title", record.getTitle());
				intent.putExtra("resultExamine", record.getScore());
				intent.putExtra("userName", user.getUserInfo().getUserName());
				intent.putExtra("date", date);
				intent.putExtra("history", "香洲区人民");
				intent.putExtra("from", "record");
				startActivity(intent);
			}
		});
	}

}
