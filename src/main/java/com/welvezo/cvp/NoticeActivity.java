/*
 * Shows system notices in a list backed by a local message store, with pull-to-refresh and a
 * select-and-delete mode. loadData reads stored notices into the shared notices list through
 * loadNotices, asks MessageUtil to sync from the network when one is available, and then redraws
 * through refreshList. The title-bar delete button switches between browsing, where tapping an
 * item expands it, and selecting, where tapping checks it. Pressing the delete button a second
 * time removes the checked notices from the list and from local storage, then reports their ids to
 * the server.
 */
package com.welvezo.cvp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.adapter.MessageAdapter;
import com.welvezo.cvp.message.MessageNotice;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统通知（公告）
 */
public class NoticeActivity extends BaseActivity implements
		PullToRefreshViewUD.OnHeaderRefreshListener, PullToRefreshViewUD.OnFooterRefreshListener {

	/**
	 * Ids of every notice deleted during this activity's life; the whole list is passed to
	 * updateMsgSys2 on each delete.
	 */
	List<String> deletedIds = new ArrayList<String>();
	private TextView emptyView;
	private ListView listView;

	private ImageButton backButton;

	private TextView titleLeftView;

	/**
	 * True while browsing, false while selecting; the same flag is passed to
	 * adapter.setSelectMode.
	 */
	private boolean normalMode = true;
	private String TAG = "NoticeActivity";
	private PullToRefreshViewUD refreshView;
	/**
	 * Handed to the adapter in initViews, so changes here show only after refreshList calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<MessageNotice> notices = new ArrayList<MessageNotice>();
	/**
	 * Holds a batch of older notices read by onHeaderRefresh before they are appended to notices.
	 */
	private ArrayList<MessageNotice> moreNotices = new ArrayList<MessageNotice>();
	private MessageAdapter adapter;
	@Override
	public int getLayoutId() {
		return R.layout.fragment_notice;
	}

	@Override
	public void initViews() {
		findViewById(R.id.titlebar).setBackgroundColor(
				getResources().getColor(R.color.app_theme_green_color));
		((TextView) findViewById(R.id.title_tv)).setText("通知公告");
		backButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.tv_nodata);
		listView = (ListView) findViewById(R.id.list_message);
		initDeleteButton();
		initState();
		adapter = new MessageAdapter(context, listView);
		listView.setAdapter(adapter);
		adapter.setNotices(notices);
		// Runs only after the adapter has been created and given the notices list, because
		// loadData may call refreshList at once.
		loadData(true);
		titleLeftView = (TextView) activity.findViewById(R.id.title_tv_left);
		titleLeftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaves select mode without deleting anything, and drops whatever was checked.
				normalMode = true;
				adapter.setSelectMode(normalMode);
				backButton.setVisibility(View.VISIBLE);
				titleLeftView.setVisibility(View.GONE);
				adapter.getCheckedPositions().clear();
			}
		});
		refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

	}

	/**
	 * finish is passed only to the getMsgSys call made when stored notices already exist and a
	 * network is available.
	 */
	private void loadData(final boolean finish) {
		// The far-future date is the cutoff passed to readMsgsNotice, the same value every full
		// load uses.
		loadNotices(notices,"2099-12-30 23:59:59");
		// When nothing is stored yet, getMsgSys2 runs first, and its callback decides whether a
		// network sync follows.
		if (notices.size() <= 0) {
			MessageUtil.getMsgSys2("",
					context, "1", new MessageUtil.AfterSuceessListener() {

						@Override
						public void afterSuceessDo() {
							if (NetworkUtil.isNetworkAvailable(context)) {
								MessageUtil.getMsgSys("",
										context,
										1, new MessageUtil.AfterSuceessListener() {

											@Override
											public void afterSuceessDo() {
												loadNotices(notices,"2099-12-30 23:59:59");
												refreshList();
												// Marks the header refresh as done and appends the
												// current time, for example 2024-05-01 09:30 in
												// yyyy-MM-dd HH:mm form.
												refreshView.onHeaderRefreshComplete(getString(R.string.update_at)
														+ new SimpleDateFormat(
																"yyyy-MM-dd HH:mm")
																.format(new Date()));
											}
										});
							}else{
								loadNotices(notices,"2099-12-30 23:59:59");
								refreshList();
							}
						}
					}, false,false);
		} else {
			if (NetworkUtil.isNetworkAvailable(context)) {
				MessageUtil.getMsgSys("",
						context, 1,
						new MessageUtil.AfterSuceessListener() {

							@Override
							public void afterSuceessDo() {
								loadNotices(notices,"2099-12-30 23:59:59");
								refreshList();
								refreshView.onHeaderRefreshComplete(getString(R.string.update_at)
										+ new SimpleDateFormat(
												"yyyy-MM-dd HH:mm")
												.format(new Date()));
							}
						}, finish);
			}else{
				loadNotices(notices,"2099-12-30 23:59:59");
				refreshList();
			}
		}
		
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A tap means different things in each mode: expand in browse mode, toggle a check
				// in select mode.
				if (normalMode) {
					adapter.toggleExpand(position);
				} else {
					adapter.setCheckedPosition(position);
				}
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		// The 500 ms delay lets the footer animation show before a full reload; the Runnable runs
		// on the UI thread.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData(false);
				refreshView.onFooterRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The guard is needed because the last notice's createDate becomes the cutoff for
				// the next, older batch, and get(size-1) would throw on an empty list.
				if (notices.size()>0) {
					loadNotices(moreNotices, notices.get(notices.size()-1).getBase().getCreateDate());
					notices.addAll(moreNotices);
					refreshList();
				}
				refreshView.onHeaderRefreshComplete();
			}
		}, 300);
	}
	private void loadNotices(ArrayList<MessageNotice> list,String date) {
		MessageUtil.msgsSys2Notice(MessageUtil.readMsgsNotice(context,date), list, context);
		AppLogger.info(TAG, "msgNotices = " + list.toString());
	}
	private void refreshList() {
		// adapter is null until initViews has run, so calls made earlier only skip the redraw.
		if (adapter != null) {
			if (notices.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			AppLogger.info(TAG, "notifyDataSetChanged");
			adapter.notifyDataSetChanged();
		}
	}
	private void initState() {

	}

	private void initDeleteButton() {
		TitleBarUtil
				.setRightImageButton(activity, R.drawable.delete_white)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						toggleEditMode();
					}
				});

	}

	/**
	 * The first press enters select mode; the second leaves it and deletes the checked positions.
	 */
	private void toggleEditMode() {

		if (normalMode) {
			normalMode = false;
			adapter.setSelectMode(normalMode);
			backButton.setVisibility(View.GONE);
			titleLeftView.setVisibility(View.VISIBLE);
		} else {
			normalMode = true;
			adapter.setSelectMode(normalMode);
			backButton.setVisibility(View.VISIBLE);
			titleLeftView.setVisibility(View.GONE);
			final List<Integer> list = adapter.getCheckedPositions();
			AppLogger.error(TAG, list.toString());
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// Each position refers to the list as it stands after earlier removals. For
					// example, with [1,3] checked, removing item 1 turns 3 into 2, so the item
					// that was at index 3 is the one removed next.
					int position = list.get(i);
					// The id is read before remove, while position still points at this notice.
					deletedIds.add(notices.get(position).getBase().getId());
					MessageUtil.updateMsgDeled(notices.get(position).getBase()
							.getId(), context);
					notices.remove(position);
					// shift the remaining selected positions past the removed item
					for (int j = i + 1; j < list.size(); j++) {
						int temp = list.get(j);
						if (temp > position) {
							list.set(j, --temp);
						}
					}
				}
				// Local rows are already marked deleted above, so without a network only the
				// server report is skipped.
				if (NetworkUtil.isNetworkAvailable(context)) {
					MessageUtil
							.updateMsgSys2(context,
									new MessageUtil.AfterSuceessListener() {

										@Override
										public void afterSuceessDo() {

										}
									}, false, deletedIds, true);
				}
				// Clears the adapter's own checked-position list so the next select mode starts
				// empty.
				list.clear();
				refreshList();
			}
		}
	}
	private boolean needReload = false;
	private Thread loaderThread = null;

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Ends the loader thread, if one is still running, before the activity is torn down.
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Redraws once when needReload is set, then resets it.
		if (needReload) {
			needReload = false;
			refreshList();
		}
		super.onResume();
	}


}
