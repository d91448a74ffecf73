/*
 * Lists stored message notices. The user can open one, or switch to edit mode to check several and
 * delete them. refreshNotices refills the shared notices list through MessageUtil and switches
 * between the empty view and the edit button. Each refresh is followed by notifyDataSetChanged so
 * the adapter shows it. initViews also asks MessageUtil to download new messages and refreshes
 * again when that succeeds. Opening a detail sets needRefresh, so the list is reloaded once on the
 * next resume.
 */
package com.welvezo.cvp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.adapter.MessageAdapter;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private MessageAdapter messageAdapter;
	private ListView messageList;
	private TextView emptyView;
	private TextView editButton;
	private String TAG = "MessageActivity";
	/**
	 * When true, a tap opens the message detail. When false, a tap toggles that row's check mark
	 * and the title button reads as delete.
	 */
	private boolean browseMode = true;
	private ArrayList<MessageNotice> notices = new ArrayList<MessageNotice>();

	/**
	 * Set when a detail screen is opened and cleared by the first onResume that handles it.
	 */
	private boolean needRefresh = false;

	@Override
	public void onResume() {
		// 从消息详情页面返回时刷新列表数据。
		if (needRefresh) {
			needRefresh = false;
			refreshNotices();
			messageAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_message;
	}

	private void refreshNotices() {
		// Reads the stored notices up to a fixed cutoff timestamp string and converts them into
		// the shared list. emptyView and editButton must already be assigned.
		MessageUtil.msgsSys2Notice(MessageUtil.readMsgsNotice(this.context, "2099-12-30 23:59:59"), notices, this.context);
		if (notices.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViews() {
		emptyView = (TextView) findViewById(R.id.tv_nodata);
		messageList = (ListView) findViewById(R.id.list_message);
		// This must come before refreshData, because refreshNotices changes editButton's
		// visibility.
		initEditButton();
		refreshData();

		this.showTitle(R.string.title_message);

		// The adapter is created after the first refresh, so notices is already filled when it is
		// attached.
		messageAdapter = new MessageAdapter(context, messageList);
		messageList.setAdapter(messageAdapter);
		messageAdapter.setNotices(notices);
		// 下载新消息
		MessageUtil.getMsgSys("", context, 1,
				new com.welvezo.cvp.message.MessageUtil.AfterSuceessListener() {
					@Override
					public void afterSuceessDo() {
						// Runs after the download succeeds and rereads the local store so the new
						// messages appear.
						refreshNotices();
						messageAdapter.notifyDataSetChanged();
					}
				});
		
	}
	@Override
	public void initData() {

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (browseMode) {
					MessageNotice notice = messageAdapter.getNotice(position);
					Intent intent = new Intent(context, MessageDetailActivity.class);
					// MessageDetailActivity reads the serialized MessageBase, the title and the
					// raw content from these extras.
					intent.putExtra("msgBase", notice.getBase());
					intent.putExtra("title", notice.getDat().getTitle());
					// 消息详细中以<color>标签分隔需要高亮显示的文字，交由消息详细页面处理。
					intent.putExtra("detail", notice.getDat().getContent());
					startActivity(intent);
					// When the user comes back from the detail screen, onResume reloads the list.
					needRefresh = true;
				} else {
					messageAdapter.setCheckedPosition(position);
				}
			}
		});
	}

	private void refreshData() {
		refreshNotices();
	}

	private void initEditButton() {
		editButton = TitleBarUtil.setRightButtonText(activity, R.string.edit);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!browseMode) {
					browseMode = true;
					messageAdapter.setSelectMode(browseMode);
					editButton.setText("编辑");
					// Each checked position is marked deleted in storage and removed from notices.
					// Every removal shifts later rows up by one, so remaining positions above it
					// are decremented. Example: checked [2, 5] removes index 2, turns 5 into 4,
					// then removes index 4, which is the original fifth row.
					List<Integer> poss = messageAdapter.getCheckedPositions();
					AppLogger.error(TAG, poss.toString());
					if (poss.size() > 0) {
						Integer pos;
						for (int i = 0; i < poss.size(); i++) {
							pos = poss.get(i);
							MessageUtil.updateMsgDeled(notices.get(pos).getBase().getId(), context);
							// 删除相应的记录
							notices.remove((int) pos);
							// 计算所有超过删除位置的条目，其被删除后需要 -1;更新后的内容直接会后位置并添加到checkedPoss列表中。
							for (int j = i + 1; j < poss.size(); j++) {
								int posT = poss.get(j);
								if (posT > pos) {
									posT--;
									poss.set(j, posT);
								}
							}
						}

						// 重新读取消息列表
						refreshNotices();
						// 刷新显示
						messageAdapter.notifyDataSetChanged();
					}
				} else {
					// Entering edit mode: taps now toggle checks instead of opening details.
					browseMode = false;
					messageAdapter.setSelectMode(browseMode);
					editButton.setText("删除");
				}
			}
		});
	}
}
