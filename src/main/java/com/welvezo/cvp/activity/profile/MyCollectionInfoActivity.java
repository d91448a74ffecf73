/*
 * Shows the user's collection as a list of fixed sample announcements and remembers which row was
 * tapped. initViews finds the list view, builds the sample data and binds it through
 * MyCollectionAdapter. initData then attaches the tap handler, which uses the list view and
 * adapter set in initViews, so initViews must run first. Each tap passes its row position to the
 * adapter as the selected position.
 */
package com.welvezo.cvp.activity.profile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MyCollectionAdapter;
import com.welvezo.cvp.entity.AnnouncementModel;
import com.welvezo.cvp.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionInfoActivity extends BaseActivity {
	/**
	 * Tag passed with every error this screen logs.
	 */
	private static String logTag = "MyCollectionFragment";
	private ListView collectionListView;
	private MyCollectionAdapter adapter;

	/**
	 * Data behind the adapter, filled once in initViews from createAnnouncements.
	 */
	List<AnnouncementModel> announcements;
	@Override
	public int getLayoutId(){
		return R.layout.fragment_mycollection;
	}
	@Override
	public void initViews() {
		showTitle("我的收藏");
		collectionListView = (ListView) findViewById(R.id.lv_my_collection);
		// createAnnouncements returns a new list of four entries on each call, so the same content
		// appears every time the screen opens.
		announcements = createAnnouncements();
		if(announcements==null){
			AppLogger.error(logTag, "list");
		}
		if (collectionListView == null) {
			AppLogger.error(logTag, "lv_my_collection");
		}
		if (collectionListView == null) {
			AppLogger.error(logTag, "lv_my_collection");
		}
		// The adapter takes the list and the inherited context, and the list order becomes the row
		// order.
		adapter = new MyCollectionAdapter(context, announcements);
		collectionListView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// The listener is registered here rather than at creation, so it depends on initViews
		// having set collectionListView and adapter.
		collectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The zero-based row position is passed through unchanged. For example, tapping
				// the third row selects position 2, which is the third announcement in the list.
				adapter.setSelectedPosition(position);
			}
		});
	}
	

	// Builds the fixed set of sample announcements shown in the collection list.
	private List<AnnouncementModel> createAnnouncements() {
		List<AnnouncementModel> list = new ArrayList<AnnouncementModel>();
		
		AnnouncementModel announcement = new AnnouncementModel();
		announcement.setTitle("中东致命病毒现韩国 现阶段无特效药和疫苗");
		announcement.setDetail(new StringBuffer()
				.append("韩国卫生部门官员21日证实，继前一天确诊首例中东呼吸综合征（MERS）冠状病毒感染者后，当天又有两人被确诊感染这一致命病毒。不过，按韩国疾病预防控制中心官员的话说，由于与首名患者有过密切接触的人群已被隔离观察，因此这种致命病毒在韩国国内大面积传播的可能性极低。")
				.toString());
		announcement.setImageUrl("http://image.tech-food.com/images/news/bpic/201505/20150525092466536653.jpg");
		list.add(announcement);
		
		// A new model is created before each group of setters. Reusing the earlier object would
		// overwrite the entry already added and put the same object in the list several times.
		announcement = new AnnouncementModel();
		announcement.setTitle("埃博拉疫苗动物试验成功 或遏制西非肆虐疫情");
		announcement.setDetail(new StringBuffer()
				.append("埃博拉病毒疫苗动物试验获成功    中新网8月26日电 据外媒报道，当地时间8月25日，加拿大一家疫苗公司宣布，四只受到致命埃博拉病毒感染中的猕猴，在接受了试验性疫苗注射后存活了下来。    该公司还表示，另外两只受到埃博拉病毒感染，但没有接受疫苗注射的猴子最终死亡。    总部位于日内瓦的世界卫生组织曾发布声明指出，某些产品与实践可预防或治愈埃博拉病毒是谣言，经过完全检测及批准的埃博拉疫苗可能不会在2015年前出现。    世卫组织强调，尽管一些有前景的产品正处于研发中，但数十年来的科研工作并未发现任何有疗效或具防护性作用的药剂对人体安全有效。    声明称，当前为尽可能挽救埃博拉病患的生命，世卫组织已认可使用试验性药物治疗。各方正在加速试验性药物生产，但该类药物供应仍然十分有限，而公众也须认识到试验性药物未经人体试验，也未经监管机构批准。")
				.toString());
		announcement.setImageUrl("http://images2.china.com/news/zh_cn/international/1000/20140826/2014082610412034580200.jpg");
		list.add(announcement);
		
		announcement = new AnnouncementModel();
		announcement.setTitle("夏季幼儿打疫苗的注意事项");
		announcement.setDetail(new StringBuffer()
				.append("家有儿女的，给孩子打疫苗是必不可少的。接种疫苗，俗称打防疫针，是保护孩子少受或不受某些传染病侵害的有效措施之一。如今随着预防接种知识的推广，不懂得按时进行预防接种的父母大概不多了。不过很多人都是知其然而不知其所以然。掌握必要的接种疫苗的知识，对家长来说是很有必要的。")
				.toString());
		announcement.setImageUrl("http://images2.china.com/hlj/health/info/11156176/20150211/19297633_2015021108424630371100.jpg");
		list.add(announcement);
		
		announcement = new AnnouncementModel();
		announcement.setTitle("最好的抗艾疫苗是持续而完整的教育");
		announcement.setDetail(new StringBuffer()
				.append("最好的抗艾疫苗是持续而完整的教育　　——“美好青春我做主——红丝带健康大使青春校园行”走进广西大学　　中青在线讯(中国青年报·中青在线记者张明 通讯员陈华 刘芳)“美好青春我做主——红丝带健康大使/防艾专家校园行”活动于5月22日走进广西大学，防艾大使、知名演员濮存昕、央视主播康辉、体操王子李宁等人与驻邕高校的师生们就艾滋病防治的相关话题进行了热烈的讨论。　　随着艾滋病群体日趋年轻化，大学生已经成为防艾的重点人群。对青年学生来说，最好的抗艾疫苗就是持续而完整的教育。中国疾控中心性艾中心赵琳教授表示，“目前感染艾滋病的人数呈上升趋势，其中，青年学生感染艾滋病的比例比普通青年更高，大学生已经成为了艾滋病感染高危人群。正确防艾，就要做到‘知、性、行’合一。”　　“美好青春我做主——红丝带健康大使青春校园行”活动是由中国艾滋病性病防治协会、中国健康教育中心、共青团中央权益部共同主办。以2014年11月至2015年12月为期限，陆续走进全国16-18所高校，开展的系列艾滋病防治宣传教育的活动。此次濮存昕、康辉，李宁等人与防艾专家们来到绿城南宁、为“艾”宣讲，共吸引来自广西大学、广西医科大学、广西民族大学等驻邕高校800多名师生的参与。")
				.toString());
		announcement.setImageUrl("http://img.cyol.com/img/news/attachement/jpg/site2/20150525/b083fe71c9ba16ccb4603a.jpg");
		list.add(announcement);
		// Entries come back in the order they were added, so index 0 is the first announcement
		// built above.
		return list;
		
	}

}
