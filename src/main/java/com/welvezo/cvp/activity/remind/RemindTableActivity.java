/*
 * Lists reminder messages, marking unread ones with a dot and black text. Tapping a row opens a
 * detail screen chosen by message type, passing the message base and content list as serializable
 * extras. A message can be deleted by dragging it off the list or through a long-press popup; both
 * mark it deleted via MessageUtil before dropping it from messageList. needRefresh makes onResume
 * redraw the rows after a detail screen, which may mark the message read. The title comes from the
 * typeFrom extra.
 */
package com.welvezo.cvp.activity.remind;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.message.MessageConstant;
import com.welvezo.cvp.message.MessageMust;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.widget.dslv.DragSortListView;

import java.io.Serializable;
import java.util.ArrayList;

// 家庭提醒列表界面
public class RemindTableActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener {

	private ListView listView;
	
	private ImageButton backButton;
	private BaseListAdapter<MessageMust> adapter;
	final private String className = RemindTableActivity.class.getName();
	private ArrayList<MessageMust> messageList = new ArrayList<MessageMust>();

	/**
	 * Index into MessageConstant.TypeName, 2 when the extra is missing; it must be a valid index.
	 */
	private int typeFrom;
	
	private TextView noDataText;
	
	/**
	 * Set when a detail screen is opened, and cleared by the first onResume that redraws.
	 */
	private boolean needRefresh = false;
	
	@Override
	protected void onResume() {
		if(needRefresh){
			needRefresh = false;
			updateEmptyView();
			adapter.notifyDataSetChanged();
		}		
		super.onResume();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_remind;
	}

	private void updateEmptyView() {
		if(messageList.isEmpty()){
			noDataText.setVisibility(View.VISIBLE);
		}else{
			noDataText.setVisibility(View.GONE);
		}
	}
	@Override
	public void initViews() {
		typeFrom = getIntent().getIntExtra("typeFrom", 2);
		
		noDataText = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.list_vaccine);
		updateEmptyView();

		adapter = new BaseListAdapter<MessageMust>(context, messageList,
				R.layout.adapter_remind) {
			@Override
			public void convert(ViewHolder holder, MessageMust item) {
				// A read flag of 0 means unread: the dot is shown and the name is black; any other
				// value hides the dot and greys the name with 0xFFB6B6B6.
				if (item.getBase().getFgReaded() == 0) {
					holder.setViewVisibility(R.id.v_unread, View.VISIBLE);
					holder.setTextAndColor(R.id.tv_remind_name, item.getItemName(),0xFF000000);
				} else {
					holder.setViewVisibility(R.id.v_unread, View.GONE);
					holder.setTextAndColor(R.id.tv_remind_name, item.getItemName(),0xFFB6B6B6);
				}
				holder.setText(R.id.tv_remind_date, item.getBase().getCreateDate());
			}
		};
		
		listView.setAdapter(adapter);
		((DragSortListView)listView).setRemoveListener(removeListener);
		TitleBarUtil.setTitle(activity, MessageConstant.TypeName[typeFrom]);
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (messageList == null || messageList.isEmpty()) {
					AppLogger.error(getClass().getName(), "nameList is null");
					return;
				}

				Intent intent;
				// Appointment messages go to the appointment screen, after-vaccination messages to
				// the countdown screen, and every other type to the table detail screen. The extra
				// keys match what those screens read.
				if(messageList.get(position).getBase().getType() == MessageConstant.MsgType_Appointment){
					intent= new Intent(context,
							RemindAppointmentDetailActivity.class);
				}else if(messageList.get(position).getBase().getType() == MessageConstant.MsgType_After){
					intent= new Intent(context,
							RemindAfterDetailActivity.class);
				}else{
					intent = new Intent(context,
							RemindTableDetailActivity.class);
				}
				intent.putExtra("msgBase",
						(Serializable) messageList.get(position).getBase());
				AppLogger.info("data", "size:" + messageList.get(position).getContext().size());
				intent.putExtra("msgList",
						(Serializable) messageList.get(position).getContext());
				startActivity(intent);
				// Marks the list stale so onResume redraws the read state on return.
				needRefresh = true;
			}
		});
		
		// The callback only redraws the empty label and rows once MessageUtil reports success.
		MessageUtil.getMsgSys("", context,2, new MessageUtil.AfterSuceessListener() {
			
			@Override
			public void afterSuceessDo() {
				updateEmptyView();
				adapter.notifyDataSetChanged();
			}
		});
	
		
	}

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			MessageUtil.updateMsgDeled(messageList.get(which).getBase().getId(), context);
			messageList.remove(which);
			updateEmptyView();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		dismissPopup();
		switch (v.getId()) {
		case R.id.ll_delet:
			// The position was stored as the tag when the popup was built; the cancel button falls
			// through the switch and only dismisses the popup.
			int position = (Integer) v.getTag();
			MessageUtil.updateMsgDeled(messageList.get(position).getBase().getId(), context);
			messageList.remove(position);
			updateEmptyView();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	private PopupWindow popupWindow;

	/**
	 * Clearing the field makes a second call a no-op, and lets a new long press build a fresh
	 * popup.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only one popup exists at a time; any earlier one is closed before a new one is built.
		dismissPopup();
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// The popup is as tall as the row and placed at the row's window coordinates, so it covers
		// the pressed row.
		int viewHeight = view.getHeight();
		int x = location[0];
		int y = location[1];
		// 展示弹窗
		View popupView = View.inflate(context, R.layout.popup_del_msg,
				null);
		LinearLayout cancleLayout = (LinearLayout) popupView
				.findViewById(R.id.ll_cancle);
		LinearLayout deletLayout = (LinearLayout) popupView
				.findViewById(R.id.ll_delet);
		deletLayout.setTag(position);
		cancleLayout.setOnClickListener(this);
		deletLayout.setOnClickListener(this);
		final LinearLayout bounceLayout = (LinearLayout) popupView
				.findViewById(R.id.ll_popup);
		// Animation
		final ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f);
		// Scales the popup content from 0 to full size in 200 ms, growing from its top-left
		// corner, which is the default pivot.
		animation.setDuration(200);
		popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, viewHeight);
		// Focusable and outside-touchable with a background drawable set, so a touch outside the
		// popup dismisses it.
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// 设置背景
		Drawable dw = getResources().getDrawable(
				R.drawable.bg_popup_del);
		popupWindow.setBackgroundDrawable(dw);
		// 设置好参数之后再show
		popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
		bounceLayout.startAnimation(animation);
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}
	
}
