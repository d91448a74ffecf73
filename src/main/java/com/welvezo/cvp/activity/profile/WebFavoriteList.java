/*
 * Shows the signed-in user's saved favorites in a paged pull-to-refresh list and lets them open,
 * batch-delete or single-delete entries. Pull gestures post a message to refreshHandler, which
 * adjusts pageNum and calls loadFavorites; parseResponse then appends the parsed items to the
 * shared favorites list and pushes it to the adapter. Tapping an item either toggles its selection
 * in edit mode or opens a detail screen chosen by its type. When a detail screen returns
 * RESULT_OK, onActivityResult drops the entry whose position was saved before that screen was
 * opened. The single favoriteUtil instance has its data and delete listeners replaced before each
 * request, so the most recently set callback handles the reply.
 */
package com.welvezo.cvp.activity.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.WebViewActivity;
import com.welvezo.cvp.activity.forum.FirendsPersonalPostDetailActivity;
import com.welvezo.cvp.adapter.FavoriteAdapter;
import com.welvezo.cvp.entity.BbsQuestion;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.WebFavorite;
import com.welvezo.cvp.schoolcheck.SchoolCheckDetailActivity;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.DelFavoriteListener;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil.GetDataListener;
import com.welvezo.cvp.widget.PullToRefreshViewUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页收藏列表（支持删除操作）
 */
public class WebFavoriteList extends BaseActivity implements
		OnClickListener, OnItemLongClickListener,
		PullToRefreshViewUD.OnFooterRefreshListener,PullToRefreshViewUD.OnHeaderRefreshListener{
	
	private ListView listView;
	private FavoriteAdapter adapter;
	private TextView noDataView;
	private PopupWindow popupWindow;
	private ImageButton deleteButton,backButton;
	private TextView titleLeftText;
	private FavoriteUtil favoriteUtil = new FavoriteUtil();
	/**
	 * Position of the last tapped item that opens the web page screen (request 1000); -1 until the
	 * first tap, which onActivityResult checks before removing.
	 */
	private int selectedPosition = -1;
	// 从论坛详情页返回列表页时，子项的坐标
	private int clickedPosition = 0;
	
	/**
	 * 1-based page index sent to the server: header refresh resets it to 1, footer refresh
	 * increments it, and an empty page rolls it back.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	private PullToRefreshViewUD refreshView;
	/**
	 * Backing list shared by the adapter, the delete paths and the broadcast receiver; every local
	 * removal edits this list and then calls refreshList.
	 */
	private List<WebFavorite> favorites = new ArrayList<WebFavorite>();
	
	private boolean editMode = false;//是否为编辑模式
	/**
	 * Items ticked while in edit mode; they are sent for deletion when the right title button ends
	 * edit mode, and deleteReceiver later prunes them from favorites by id.
	 */
	private List<WebFavorite> selectedFavorites = new ArrayList<WebFavorite>();//选择的需要删除的数据
	private int selectCount = 0;//选中的数量

	@Override
	public int getLayoutId() {
		return R.layout.web_favorite_list;
	}

	@Override
	public void initViews() {
		// 设置标题
		TitleBarUtil.setTitle(activity, "我的收藏");
		backButton = TitleBarUtil.setLeftImageButton(activity,R.drawable.title_back);
		deleteButton = TitleBarUtil.setRightImageButton(activity,R.drawable.delete_white);
		deleteButton.setVisibility(View.GONE);
		titleLeftText = (TextView) activity.findViewById(R.id.title_tv_left);
		titleLeftText.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.lv_data);
		noDataView = (TextView) findViewById(R.id.tv_nodata);
		adapter = new FavoriteAdapter(context, listView);
		listView.setAdapter(adapter);
		refreshView = (PullToRefreshViewUD) findViewById(R.id.pull_refresh_list);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		// Loads the first page with a loading indicator (mode 0 is header style, so the header's
		// refresh-complete callback runs once the reply is parsed).
		loadFavorites(0, true);
		registerDeleteReceiver();
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPosition = position;
				WebFavorite favorite = adapter.getFavorite(position);
				
				// showDelete is true for every item while edit mode is on, so in that mode a tap
				// only toggles the tick instead of navigating.
				if(favorite.isShowDelete()) {
					//编辑模式
					if(favorite.isDelete()) {
						favorite.setDelete(false);
						// Removes the selection entry by id rather than by reference, since the
						// same favorite may have been added as a separate object.
						for(int i=0;i<selectedFavorites.size();i++) {
							if(favorite.getId().equals(selectedFavorites.get(i).getId())) {
								selectedFavorites.remove(i);
							}
						}
					}else {
						favorite.setDelete(true);
						selectedFavorites.add(favorite);
					}
					
					adapter.notifyDataSetChanged();
					
				}else {
					// Type 2 opens a web page, type 3 a forum post and type 5 an evaluation
					// detail; any other type does nothing, and an empty name or a removed post
					// shows the invalid-content dialog instead.
					if (favorite.getType() == 2) {
						if(favorite.getName()!=null && !favorite.getName().isEmpty()) {
							// 跳转网页页面
							Intent intent = new Intent(WebFavoriteList.this,
									WebViewActivity.class);
							intent.putExtra("title", getResources().getString(
									R.string.profile_collect));
							User user = PrefsUtil.getUser(context);
							String url = favorite.getName();
							// 网页url处理
							String urlPath = null;
	
							// Chooses the separator for the appended session parameters: a URL
							// that already has a query string gets "&", otherwise "?"; for example
							// a path ending in "/a" becomes "/a?zt_app_token=...".
							if (url.contains("?")) {
								urlPath = url + "&zt_app_token="
										+ user.getToken() + "&userId="
										+ user.getUserInfo().getId()
										+ "&deviceType=Android" + Build.VERSION.RELEASE + "&interfaceVersion=v4.0.5";
							} else {
								urlPath = url + "?zt_app_token="
										+ user.getToken() + "&userId="
										+ user.getUserInfo().getId()
										+ "&deviceType=Android" + Build.VERSION.RELEASE + "&interfaceVersion=v4.0.5";
							}
	
							intent.putExtra("urlPath", urlPath);
							intent.putExtra("favoriteId", favorite.getId());
							intent.putExtra("from", 1);
							// Request code 1000 routes the result to the branch that removes the
							// item at selectedPosition.
							startActivityForResult(intent, 1000);
						}else {
							showInvalidDialog(favorite.getId());
						}
					} else if(favorite.getType() ==3){
						// 论坛分享
						BbsQuestion question = adapter.getFavorite(position)
								.getBbsQuestion();
						
						// A type 3 favorite whose topic was missing from the reply has no
						// question, so the tap is ignored.
						if (question != null) {
							if(!question.getIsRemove()) {
								Intent intent3 = new Intent();
								intent3.putExtra("data",question);
								// 等所有入口确定后，根据入口页面判断是否显示已收藏功能
								intent3.putExtra("from", "WebFavoriteList");
								intent3.putExtra("favoriteId", favorite.getId());
								intent3.setClass(context,FirendsPersonalPostDetailActivity.class);
								// Stored so onActivityResult with request code 0 knows which row
								// to drop; the type 5 branch shares this code and field.
								clickedPosition = position;
								startActivityForResult(intent3, 0);
							}else {
								showInvalidDialog(favorite.getId());
							}
						}
					}else if (favorite.getType() == 5) {
						if(favorite.getName()!=null && !favorite.getName().isEmpty()) {
							// 评估分享
							WebFavorite webFavorite = adapter.getFavorite(position);
							
							Intent intent = new Intent(WebFavoriteList.this, SchoolCheckDetailActivity.class);
							intent.putExtra("from", "WebFavoriteList");
							intent.putExtra("name", webFavorite.getName());
							intent.putExtra("title", webFavorite.getConText());
							intent.putExtra("favoriteId", webFavorite.getId());
							clickedPosition = position;
							startActivityForResult(intent, 0);
						}else {
							showInvalidDialog(favorite.getId());
						}
					}
				}
			}
		});

		// 事件监听
		deleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		titleLeftText.setOnClickListener(this);
	}

	/**
	 * Toggles the no-data text by list emptiness, then rebinds the given list and redraws.
	 */
	private void refreshList(List<WebFavorite> datas) {
		if (datas.isEmpty()) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
		}
		adapter.setFavorites(datas);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancel, leaves the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 1000) {
				if (selectedPosition >= 0) {
					favorites.remove(selectedPosition);
					refreshList(favorites);
				}
			}else if(requestCode == 0) {
				// clickedPosition starts at 0, so this removes the first row if request 0 returns
				// OK before any forum or evaluation item was tapped.
				favorites.remove(clickedPosition);
				refreshList(favorites);
			}
		}
	}

	/**
	 * 取消显示popup window
	 */
	private void dismissPopupWindow() {
		// Nulling the field lets later calls and onClick treat the popup as already closed.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * Shows a small delete/cancel popup anchored at the pressed row's top-left corner; returning
	 * true consumes the long press so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		
		// 取消显示popup window
		dismissPopupWindow();

		// 获取当前item左上角的坐标
		int[] location = new int[2];
		view.getLocationInWindow(location);

		// Fixed 70dp popup height converted to pixels for the current screen density.
		int popupHeight = DensityUtil.dp2px(context, 70);

		// 加载XML
		View root = View.inflate(context, R.layout.popup_del_msg, null);
		LinearLayout llCancle = (LinearLayout) root.findViewById(R.id.ll_cancle);
		LinearLayout llDel = (LinearLayout) root.findViewById(R.id.ll_delet);
		// 删除数据时需要删除相应的数据，所以需要用到position
		llDel.setTag(position);
		llCancle.setOnClickListener(this);
		llDel.setOnClickListener(this);
		LinearLayout llPopup = (LinearLayout) root.findViewById(R.id.ll_popup);

		// Grows the popup content from zero size to full size over 200 ms.
		ScaleAnimation animation = new ScaleAnimation(0f,1f,0f,1f);
		animation.setDuration(200);

		// 初始化弹出框
		popupWindow = new PopupWindow(root, LayoutParams.WRAP_CONTENT,
				popupHeight);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		Drawable drawable = getResources().getDrawable(R.drawable.bg_popup_del);
		popupWindow.setBackgroundDrawable(drawable);
		// 设置弹出框的显示位置
		popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
		llPopup.startAnimation(animation);
		
		
		return true;
	}

	@Override
	public void onClick(View v) {
		// 取消显示popup window
		dismissPopupWindow();

		// The popup is closed first for every click, so the cancel case needs no work of its own.
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			break;
		case R.id.title_ib_right:
			// Leaving edit mode commits: one delete request per ticked item, with type 5 items
			// also removed through delSchoolCheckFavorite by name; favorites itself is not changed
			// here.
			if(editMode) {
				titleLeftText.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				editMode = false;
				
				for(int i=0;i<favorites.size();i++) {
					favorites.get(i).setShowDelete(false);
				}
				
				selectCount = 0;
				for(int i=0;i<selectedFavorites.size();i++) {
					favoriteUtil.delFavorite(context, selectedFavorites.get(i).getId(),null);
					if(selectedFavorites.get(i).getType() == 5) {
						favoriteUtil.delSchoolCheckFavorite(context, selectedFavorites.get(i).getName(),null);
					}
				}
				
			}else {
				// Entering edit mode clears any earlier selection and shows an empty tick box on
				// every row.
				titleLeftText.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.GONE);
				editMode = true;
				selectedFavorites.clear();
				for(int i=0;i<favorites.size();i++) {
					favorites.get(i).setShowDelete(true);
					favorites.get(i).setDelete(false);
				}
			}
			adapter.setFavorites(favorites);
			
			break;
		// Cancels edit mode without sending any delete request; the stale selection is cleared on
		// the next entry into edit mode.
		case R.id.title_tv_left:
			titleLeftText.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			editMode = false;
			
			for(int i=0;i<favorites.size();i++) {
				favorites.get(i).setShowDelete(false);
			}
			adapter.setFavorites(favorites);
			break;
		case R.id.ll_delet:
			// 删除当前数据
			final int position = Integer.parseInt(v.getTag().toString());

			if (favoriteUtil == null) {
				favoriteUtil = new FavoriteUtil();
			}
			String favoriteId = favorites.get(position).getId();
			if (favoriteId != null) {
				// The listener is installed before the request so the reply reaches this callback;
				// the row is removed only on success, but the list is redrawn either way.
				favoriteUtil
						.setDelFavoriteListener(new DelFavoriteListener() {

							@Override
							public void doAfterDel(boolean success) {
								if(success) {
									favorites.remove(position);
								}
								refreshList(favorites);
							}
						});
				favoriteUtil.delFavorite(context, favoriteId,null);
			}
			break;
		case R.id.ll_cancle:
			break;
		default:
			break;
		}
	}

	// 访问数据，其中info为访问成功后数据
	private void loadFavorites(final int mode,boolean showLoading) {
		favoriteUtil.setDataListener(new GetDataListener() {

			@Override
			public void getData(String info) {
				AppLogger.info("Query", "data = " + info);
				parseResponse(info,mode);
			}
		});

		favoriteUtil.listFavorite(context, pageNum, pageSize,0,showLoading);
	}
	
	private void parseResponse(String info, int mode) {
		if (info != null && !info.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(info);
				JSONArray jsonArray = new JSONArray(
						jsonObject.getString("data"));

				// An empty page steps pageNum back (never below 1), so the next footer pull asks
				// for the same page again: page 3 empty becomes 2, then the next pull raises it to
				// 3.
				if (jsonArray.length() > 0) {
					// do nothing
				} else {
					if (pageNum > 1) {
						pageNum--;
					}
				}

				JSONObject data;
				Gson gson = new Gson();
				// Each element is parsed twice: once by Gson into WebFavorite, and once as a
				// JSONObject to reach the nested topic.
				for (int i = 0; i < jsonArray.length(); i++) {
					String mdata = jsonArray.get(i).toString();
					WebFavorite favorite = gson.fromJson(mdata,
							new TypeToken<WebFavorite>() {
							}.getType());
					data = new JSONObject(mdata);
					
					// Forum favorites carry their post under "topic"; an empty topic string leaves
					// bbsQuestion null, which the click handler then skips.
					if (favorite.getType() == 3) {
						if(!data.get("topic").toString().isEmpty()) {
							BbsQuestion question = gson.fromJson(data.get(
									"topic").toString(), new TypeToken<BbsQuestion>() {
									}.getType());
							favorite.setBbsQuestion(question);
						}
					}

					// Items are appended, not replaced; header refresh empties favorites first, so
					// only footer loads accumulate.
					favorites.add(favorite);
				}

				// 更新Adapter
				adapter.setFavorites(favorites);
				refreshList(favorites);
			} catch (JSONException e) {
				e.printStackTrace();
			}finally {
				// Runs after a parse error too, so the pull indicator is always released for a
				// non-empty reply; mode 0 also stamps the update time.
				if (mode == 0) {
					refreshView.onHeaderRefreshComplete(getString(R.string.update_at) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				} else if (mode == 1) {
					refreshView.onFooterRefreshComplete();
				}
			}
		} else {
			// An empty or null reply also rolls the page back.
			if (pageNum > 1) {
				pageNum--;
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewUD view) {
		refreshHandler.sendEmptyMessage(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshViewUD view) {
		refreshHandler.sendEmptyMessage(1);
	}

	/**
	 * Refresh callbacks post here so page changes and reloads run on the handler's message loop;
	 * message 0 restarts from page 1, message 1 fetches the next page.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				pageNum = 1;
				// Cleared before reloading so the fresh first page is not appended after the old
				// rows.
				if (favorites.size() > 0) {
					favorites.clear();
				}
				loadFavorites(0,false);
				break;
			case 1:
				pageNum++;
				loadFavorites(1,false);
				break;
			default:
				break;
			}
		}
	};

	//论坛删除收藏
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "share_delete_collect_success":
				
				// Removes every favorite whose id matches a ticked item, then redraws.
				for(int i=0;i<selectedFavorites.size();i++) {
					WebFavorite webFavorite = selectedFavorites.get(i);
					for(int j=0;j<favorites.size();j++) {
						if(webFavorite.getId().equals(favorites.get(j).getId())) {
							favorites.remove(j);
						}
					}
				}
				
				refreshList(favorites);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Registers deleteReceiver for the forum delete-success action; onDestroy unregisters it.
	 */
	private void registerDeleteReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("share_delete_collect_success");
		context.registerReceiver(deleteReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != deleteReceiver) {
			unregisterReceiver(deleteReceiver);
		}
	}
	
	/**
	 * Offers to delete a favorite whose target is gone; the layout's pop_window_cancel view is
	 * used as the delete button and pop_window_confirm as the cancel button.
	 */
	private void showInvalidDialog(final String id) {
		final Dialog dialog = new Dialog(context,
				R.style.MyDialog);
		dialog.setCancelable(true);
		View root = View.inflate(context,
				R.layout.pop_forum_chats_del_group, null);
		
		TextView hint = (TextView) root
				.findViewById(R.id.pop_window_hint);
		Button confirm = (Button) root
				.findViewById(R.id.pop_window_cancel);
		Button cancel = (Button) root
				.findViewById(R.id.pop_window_confirm);
		EditText hint_et = (EditText) root
				.findViewById(R.id.pop_window_hint_et);
		hint.setVisibility(View.VISIBLE);
		hint.setText("该内容已失效");
		hint.setPadding(DensityUtil.dp2px(context, 26),
				DensityUtil.dp2px(context, 6),
				DensityUtil.dp2px(context, 26),
				DensityUtil.dp2px(context, 6));
		hint_et.setVisibility(View.GONE);
		cancel.setText("取消");
		cancel.setTextColor(context.getResources().getColor(
				R.color.textNewGray));
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setText("删除");
		confirm.setTextColor(context.getResources().getColor(
				R.color.app_theme_green_color));
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				favoriteUtil
				.setDelFavoriteListener(new DelFavoriteListener() {

					@Override
					public void doAfterDel(boolean success) {
						// Removes the entry by id regardless of the success flag, so the row
						// disappears even if the server call failed.
						for(int i=0;i<favorites.size();i++) {
							if(favorites.get(i).getId().equals(id)){
								favorites.remove(i);
							}
						}
					
						refreshList(favorites);
					}
				});
				favoriteUtil.delFavorite(context, id,null);
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);//置入自定义的View
		// Sizes the dialog using a 30dp value converted to pixels before showing it.
		AppUtil.setDialogWidth(context,dialog,DensityUtil.dp2px(context,30));
		dialog.show();
	}
}
