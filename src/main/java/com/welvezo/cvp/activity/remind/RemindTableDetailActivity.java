/*
 * Shows the vaccines listed in one reminder message. Each MessageDatMust becomes a row with its
 * title as the date, its vaccine name, and its recommended time. A row click opens
 * VaccineIntroductionActivity with the vaccneId at the same index. The button opens
 * AppointmentActivity for the baby found by the message's objectId. The message is marked read in
 * initData.
 */
package com.welvezo.cvp.activity.remind;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.main.AppointmentActivity;
import com.welvezo.cvp.activity.vaccine.intro.VaccineIntroductionActivity;
import com.welvezo.cvp.adapter.VaccineAdapter2;
import com.welvezo.cvp.entity.VaccineModel;
import com.welvezo.cvp.message.MessageBase;
import com.welvezo.cvp.message.MessageConstant;
import com.welvezo.cvp.message.MessageDatMust;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

// 家庭提醒的详细信息界面
public class RemindTableDetailActivity extends BaseActivity {

	private ListView listView;
	private VaccineAdapter2 adapter;
	private List<VaccineModel> vaccines = new ArrayList<VaccineModel>();
	private ImageButton backButton;
	private ScrollView scrollView;
	private Button remindButton;

	private MessageBase messageBase;
	private ArrayList<MessageDatMust> messageList;

	@Override
	public int getLayoutId() {
		return R.layout.activity_remind_detail;
	}

	@Override
	public void initViews() {
		messageBase = (MessageBase) getIntent().getSerializableExtra("msgBase");
		messageList = (ArrayList<MessageDatMust>) getIntent()
				.getSerializableExtra("msgList");
		AppLogger.info("data", "msgBase:" + messageBase);
		// msgList and msgBase must be present; both are dereferenced without a null check.
		AppLogger.info("data", "msgList:" + messageList.size());

		listView = (ListView) findViewById(R.id.list_vaccine);

		adapter = new VaccineAdapter2(context, vaccines) {

			@Override
			public void onItemClick(int position) {
				// The row position indexes messageList directly, which is valid because vaccines
				// is built one-to-one in the same order.
				Intent intent = new Intent(RemindTableDetailActivity.this.context,
						VaccineIntroductionActivity.class);
				AppLogger.error(RemindTableDetailActivity.this.getClassName(), "initView:vaccneId = "
						+ messageList.get(position).getVaccneId());
				intent.putExtra("vaccneId", messageList.get(position)
						.getVaccneId());
				startActivity(intent);

			}

		};

		listView.setAdapter(adapter);

		// An empty list leaves vaccines empty, and refresh then shows no rows.
		if (!messageList.isEmpty()) {
			vaccines.clear();
			for (int i = 0; i < messageList.size(); i++) {
				VaccineModel model = new VaccineModel();
				model.setDate(messageList.get(i).getTitle());
				model.setName(messageList.get(i).getVaccneName());
				model.setRemind("推荐接种时间是: "
						+ messageList.get(i).getTime());
				vaccines.add(model);
			}
		}

		adapter.refresh();

		// The message type must be a valid index into TypeName.
		TitleBarUtil.setTitle(activity,
				MessageConstant.TypeName[messageBase.getType()]);
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		scrollView = (ScrollView) this.findViewById(R.id.sv_appoint);
		// Keeps the screen scrolled to the top after the content is filled in.
		scrollView.smoothScrollTo(0, 0); // 控制界面跳转的时候保持在顶部显示
		remindButton = (Button) this.findViewById(R.id.btn_remind_appt);

	}

	@Override
	public void initData() {

		remindButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppointmentActivity.class);
				// getIdxBaby gives -1 when no baby matches, and that case falls back to baby 0; a
				// match at index 2 passes 2.
				int id=MessageUtil.getIdxBaby(messageBase.getObjectId(),context);
				intent.putExtra("babyCur",(id==-1)?0:id);
				startActivity(intent);
			}
		});
		
		// Runs on every open; the list screen redraws the read state in onResume after returning.
		MessageUtil.updateMsgReaded(messageBase.getId(), context);
	}

}
