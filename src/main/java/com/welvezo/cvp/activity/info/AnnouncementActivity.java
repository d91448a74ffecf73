/*
 * Shows announcements in a ListView backed by AnnouncementAdapter. initViews builds two hard-coded
 * AnnouncementModel entries and passes them to the adapter. Tapping a row opens
 * CommonDetailActivity with that entry's fields as extras. initData is empty, so all list content
 * comes from initViews.
 */
package com.welvezo.cvp.activity.info;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.CommonDetailActivity;
import com.welvezo.cvp.adapter.AnnouncementAdapter;
import com.welvezo.cvp.entity.AnnouncementModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表
 */
public class AnnouncementActivity extends BaseActivity {

	private ListView announcementList;
	private AnnouncementAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_announcement;
	}

	@Override
	public void initViews() {
		showTitle("公告");
		announcementList = (ListView) findViewById(R.id.list_announcement);
		adapter = new AnnouncementAdapter(context);
		announcementList.setAdapter(adapter);
		// The listener reads the tapped row back through adapter.getAnnouncement(position), so row
		// positions index into the list handed over at the end of this method.
		announcementList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						AnnouncementModel model = adapter
								.getAnnouncement(position);
						Intent intent = new Intent(context,
								CommonDetailActivity.class);
						// The "title" extra is the same fixed heading for every row, while the
						// row's own title travels as "name".
						intent.putExtra("title", "育儿宝典");
						intent.putExtra("name", model.getTitle());
						intent.putExtra("imageUrl", model.getImageUrl());
						intent.putExtra("detail", model.getDetail());
						startActivity(intent);
					}
				});
		// Entries are built in code, so the list never changes after the screen opens.
		List<AnnouncementModel> list = new ArrayList<AnnouncementModel>();
		AnnouncementModel model = new AnnouncementModel();
		model.setTitle("中东致命病毒现韩国 现阶段无特效药和疫苗");
		// Wrapping the literal in a StringBuffer and calling toString yields the same text as the
		// literal itself.
		model.setDetail(new StringBuffer(
				"韩国卫生部门官员21日证实，继前一天确诊首例中东呼吸综合征（MERS）冠状病毒感染者后，当天又有两人被确诊感染这一致命病毒。不过，按韩国疾病预防控制中心官员的话说，由于与首名患者有过密切接触的人群已被隔离观察，因此这种致命病毒在韩国国内大面积传播的可能性极低。")
				.toString());
		model.setImageUrl("http://image.tech-food.com/images/news/bpic/201505/20150525092466536653.jpg");
		list.add(model);

		AnnouncementModel model2 = new AnnouncementModel();
		model2.setTitle("埃博拉疫苗动物试验成功 或遏制西非肆虐疫情");
		model2.setDetail(new StringBuffer(
				"埃博拉病毒疫苗动物试验获成功    中新网8月26日电 据外媒报道，当地时间8月25日，加拿大一家疫苗公司宣布，四只受到致命埃博拉病毒感染中的猕猴，在接受了试验性疫苗注射后存活了下来。    该公司还表示，另外两只受到埃博拉病毒感染，但没有接受疫苗注射的猴子最终死亡。    总部位于日内瓦的世界卫生组织曾发布声明指出，某些产品与实践可预防或治愈埃博拉病毒是谣言，经过完全检测及批准的埃博拉疫苗可能不会在2015年前出现。    世卫组织强调，尽管一些有前景的产品正处于研发中，但数十年来的科研工作并未发现任何有疗效或具防护性作用的药剂对人体安全有效。    声明称，当前为尽可能挽救埃博拉病患的生命，世卫组织已认可使用试验性药物治疗。各方正在加速试验性药物生产，但该类药物供应仍然十分有限，而公众也须认识到试验性药物未经人体试验，也未经监管机构批准。")
				.toString());
		model2
				.setImageUrl("http://images2.china.com/news/zh_cn/international/1000/20140826/2014082610412034580200.jpg");
		list.add(model2);
		// The adapter receives the list only after the click listener is set, and it is the single
		// place the list is filled.
		adapter.setAnnouncements(list);
	}

	/**
	 * Left empty because the list data is already set in initViews.
	 */
	@Override
	public void initData() {

	}
}
