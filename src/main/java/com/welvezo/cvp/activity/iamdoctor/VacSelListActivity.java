/*
 * Lets a doctor pick a vaccine from the candidates in the "listDatas" extra, then the vaccine mode
 * for it, and returns both to the caller. On a tap, doctorType 0 first checks the same-day rules
 * against the already registered vaccines in "listDatased". canInoculate then blocks a dose whose
 * earlier dose is still listed, and a due date later than today needs confirmation.
 * queryVaccineModes posts to /vaccine/queryVaccineEx and keeps only category "2" modes. One mode
 * finishes at once, several open a radio-style popup, and none shows a toast. finishWithMode sends
 * back the mode as "vaccMode" and the tapped entry's index in listDatas as "idx".
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.VacModeSecond;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疫苗名称选择
 */
public class VacSelListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * One IndexedVaccine per entry of vaccines, in the same order, filled by buildItems in
	 * initViews.
	 */
	private List<IndexedVaccine> items = new ArrayList<IndexedVaccine>();
	private VacSelectAdapter adapter;
	private ArrayList<String> names;// 索引
	private ArrayList<VaccineInfoModel> vaccines; // 疫苗列表
	
	private ArrayList<VaccineInfoModel> previousVaccines; // 已登记的疫苗列表
	
	/**
	 * 0 turns on the same-day rules in the click handler and sends type "1" to the server; any
	 * other value skips the rules and sends type "2".
	 */
	private int doctorType;
	
	
	private LinearLayout rootLayout;
	private PopupWindow popupWindow;
	private ListView modeListView;
	private TextView cancelText, sureText;
	
	/**
	 * Rebuilt by each successful mode query and shared with the popup adapter and its click
	 * handlers, which store the selection inside each item.
	 */
	private List<VaccineModeItem> modes = new ArrayList<VaccineModeItem>();
	
	private String companyId ="";
	
	/**
	 * 生成疫苗列表
	 * 
	 * @param context
	 * @param items
	 * @param indexList
	 */
	private void buildItems(Context context, List<IndexedVaccine> items,
			ArrayList<String> indexList) {
		if (items == null)
			items = new ArrayList<IndexedVaccine>();
		else
			items.clear();

		// position keeps the index into vaccines; it is later returned as "idx" so the caller can
		// find the chosen entry in the list it sent.
		for (int i = 0; i < vaccines.size(); i++) {
			VaccineInfoModel vaccine = vaccines.get(i);
			IndexedVaccine ev = new IndexedVaccine();
			ev.position = i;
			ev.vaccine = vaccine;
			items.add(ev);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_vac_baby_sel;
	}

	@Override
	public void initViews() {
		showTitle("疫苗名称");
		
		doctorType = getIntent().getIntExtra("doctorType", 0);
		companyId = getIntent().getStringExtra("companyId");
		vaccines = getIntent().getParcelableArrayListExtra("listDatas");
		previousVaccines = getIntent().getParcelableArrayListExtra("listDatased");
		
		// buildItems reads vaccines, so it has to run after the extras are read, and it needs the
		// "listDatas" extra to be present.
		buildItems(this, items, names);

		listView = (ListView) findViewById(R.id.lv_vac_location);
		adapter = new VacSelectAdapter(context, items);
		listView.setAdapter(adapter);
		
		// Anchor view for showAtLocation when the mode popup is shown.
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				final IndexedVaccine item = adapter.getEntry(pos);
				
				// Dates are compared as strings, so both sides go through DateUtil and must share
				// its format for equals and compareTo to work.
				final String today = DateUtil.getToday();
				
				// 接种规则
				if (doctorType == 0) {
					// Counts registered vaccines dated today; with doctorType 0 the "listDatased"
					// extra must be present.
					int count = 0;
					// 1.一天只能接种两针
					for (Iterator<VaccineInfoModel> iterator = previousVaccines
							.iterator(); iterator.hasNext();) {
						VaccineInfoModel dat = iterator.next();
						
						String inocDate="";
						
						try {
							
							// If normalizing throws, inocDate keeps its initial value and a toast
							// names the vaccine; the loop still goes on to the next record.
							inocDate = DateUtil.normalizeDate(dat.getInocdate());
						} catch (Exception e) {
							DialogUtil.showToastWithDuration(context, "dat.getInocdate():" + dat.getNamecn());
						}
						
						if (inocDate.equals(today)) {
							// 2.一天不能打同一种疫苗
							if (dat.getParentid().equals(item.vaccine.getParentid())) {
								DialogUtil.showToastWithDuration(context, "同一天同一种疫苗只能打一针!");
								return;
							}
							count++;
							// Example: two records dated today with other parentids make count
							// reach 2 on the second, so a third dose for today is refused.
							if (count == 2) {
								DialogUtil.showToastWithDuration(context, "一天最多登记两针!");
								return;
							}
						}
					}
				}
				
				

				// The due-date check runs only for a dose that passes canInoculate.
				if (canInoculate(item)) {
					String shoulddate = DateUtil
							.normalizeDate(item.vaccine.getShoulddate());
					if (shoulddate.compareTo(today) > 0) {
						// The mode query runs only from the dialog button's listener, so a
						// later-than-today due date needs the user to confirm.
						DialogUtil.showMessageDialogCancelable(context, "疫苗应种时间为："
								+ shoulddate + "\n是否继续接种？", "确定", true,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										
										 queryVaccineModes(item.vaccine.getId()+"", item.position);
									}
								});

					} else {
						queryVaccineModes(item.vaccine.getId()+"", item.position);
					}
				} else {
					DialogUtil.showToastWithDuration(context, "上一针疫苗未接种完成");
				}
			}
		});
	}

	/**
	 * Returns false when any listed entry has the same id and a No that sorts before this one,
	 * e.g. No "2" is blocked while No "1" of that id is still listed. No is compared as a string,
	 * so "10" sorts before "2".
	 */
	private boolean canInoculate(IndexedVaccine item) {
		boolean r = true;
		int id = item.vaccine.getId();
		String no = item.vaccine.getNo();
		for (IndexedVaccine it : items) {
			if (it.vaccine.getId() == id && it.vaccine.getNo().compareTo(no) < 0) {
				r = false;
				break;
			}
		}

		return r;
	}

	public static class IndexedVaccine {

		public int position;
		public VaccineInfoModel vaccine;
	}
	
	/**
	 * The body is the parameter map turned into JSON by Gson; type is "1" for doctorType 0 and "2"
	 * otherwise, and a new AsyncHttpClient is made for each call.
	 */
	private void queryVaccineModes(String vaccineid, final int idx) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", vaccineid);
		params.put("companyId", companyId);
		
		if (doctorType ==0) {
			params.put("type", "1");
		} else {
			params.put("type", "2");
		}
		
		params.put("src", "app");
		
		Gson gson = new Gson();
		final String json = gson.toJson(params);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/vaccine/queryVaccineEx",
				json, new MyAsyncHttpResponseHandler(context, "/vaccine/queryVaccineEx", json) {


					@Override
					public void onStart() {
						AppLogger.info("VacSelListActivity", "post is Starting");
						// In this handler the dialog is closed on any non-empty result or an empty
						// body.
						DialogManager.showMessage(context, "数据保存中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);

						AppLogger.info("VacSelListActivity", "Success"
								+ new String(responseBody));
						String responseJsonString = new String(responseBody);
						// An empty body only logs and closes the dialog, leaving modes and the
						// screen unchanged.
						if (TextTool.isNotEmpty(responseJsonString)) {// 如果数据不为空
							ApiCallResult<Object> result = ApiManagerUtil
									.getCommonApiResult(context,
											responseJsonString);// 实例化通用回调类
							// The dialog closes before the success check, so a failed result also
							// closes it, and this method shows nothing more for it.
							DialogManager.dismissCurrent();
							if (result.isSuccess()) {// 如果回调成功
								String strData = result.getDataString();
								
								// strData must be a JSON object whose "data" field is the array of
								// modes.
								List<VacModeSecond> list = parseVaccineModes(strData);
								// Clearing drops the previous query's modes; only category "2"
								// entries are kept, each starting unselected.
								modes.clear();
								for (VacModeSecond v : list) {
									if (v.getCategory().equals("2")) {
										VaccineModeItem i = new VaccineModeItem();
										i.setVaccineMode(v);
										i.setSelected(0);
										
										modes.add(i);
									}
								}
								
								if (modes.size() == 1) {
									// 只有一种型号，直接跳转
									VaccineModeItem v = modes.get(0);
									finishWithMode(v, idx);
								} else if (modes.size() > 1) {
									
									showModePopup(idx);
									// showModePopup assigns a new popupWindow, so it must run
									// before this call.
									popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
								} else {
									
									DialogUtil.showToastWithDuration(context, "请疫苗暂无库存！");
								}
								
							}
						} else {
							AppLogger.error("VacSelListActivity", "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
				});
	}
	
	/**
	 * On a JSONException this logs and returns the empty list, which leads the caller to the "no
	 * stock" toast.
	 */
	private List<VacModeSecond> parseVaccineModes(String json) {
		List<VacModeSecond> list = new ArrayList<VacModeSecond>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("data");
			Gson gson = new Gson();
			list = gson.fromJson(array.toString(),
					new TypeToken<List<VacModeSecond>>() {
					}.getType());
			AppLogger.info("VacSelListActivity", "initJsonData.vaccineInfoModels.size()"
					+ list.size());
		} catch (JSONException e) {
			AppLogger.info("VacSelListActivity", "initJsonData解析数据出错："
					+ e.toString());
		}
		return list;
	}
	
	/**
	 * 显示疫苗型号列表
	 * @param idx
	 */
	private void showModePopup(final int idx) {
		// A new popup is built on each call, so any one still showing is closed first to avoid two
		// stacked windows.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Screen width minus 40dp, leaving a 20dp margin on each side when centred.
		int width = ScreenUtil.getScreenWidth(context)
				- DensityUtil.dp2px(context, 40.0F);
		View view = getLayoutInflater().inflate(
				R.layout.ppw_myappt_cancel, null);
		popupWindow =new PopupWindow(view, width,
				LayoutParams.WRAP_CONTENT, true);
		modeListView = (ListView) view
				.findViewById(R.id.lv_ppw_myappt_cancel);

		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText("选择疫苗型号");
		
		// Backed by the shared modes list; each row shows the mode's abbrev and a radio icon
		// chosen by its selected flag.
		final BaseListAdapter<VaccineModeItem> modeAdapter = new BaseListAdapter<VacSelListActivity.VaccineModeItem>(context, modes, R.layout.adapter_ppw_myappt_cancel) {
			
			@Override
			public void convert(ViewHolder helper, VaccineModeItem item) {
				helper.setText(R.id.tv_adapter_ppw_appt_content, item.getVaccineMode().getAbbrev());
				if (item.getSelected() == 0) {
					helper.setImageRes(R.id.iv_adapter_ppw_appt_icon, R.drawable.icon_radio_unselect);
				} else {
					helper.setImageRes(R.id.iv_adapter_ppw_appt_icon, R.drawable.icon_radio_select);
				}
			}
		};

		
		modeListView.setAdapter(modeAdapter);

		cancelText = (TextView) view.findViewById(R.id.tv_ppw_myappt_cancel);
		sureText = (TextView) view.findViewById(R.id.tv_ppw_myappt_sure);

		// 设置点击窗口外边窗口消失
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// Dims the activity to 0.4 while the popup is up; the dismiss listener restores 1, so
		// cancel, outside touch and confirm all undo the dimming.
		ViewUtils.setWindowAlpha(activity, 0.4f);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(activity, 1f);
			}
		});

		modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Single choice: tapping an unselected row sets it to 1 and every other row to 0,
				// e.g. three rows and a tap on index 2 give 0, 0, 1. Tapping the selected row
				// changes nothing, so a choice can't be cleared.
				VaccineModeItem m = modes.get(position);
				if (m.getSelected() == 0) {
					for (int i = 0; i < modes.size(); i++) {
						if (i == position) {
							modes.get(i).setSelected(1);
						} else {
							modes.get(i).setSelected(0);
						}
					}
				}

				// Hands the same list back to the adapter so the rows redraw with the new flags.
				modeAdapter.setData(modes);

			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		sureText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int c = 0;
				// Finishes with the first item flagged 1, which is the only one the row click
				// logic allows. If none is flagged, a toast is shown and the popup stays open.
				for (Iterator iterator = modes.iterator(); iterator.hasNext();) {
					VaccineModeItem item = (VaccineModeItem) iterator.next();
					c++;
					if (item.getSelected() == 1) {
						// Dismissing before finishing runs the dismiss listener and restores the
						// window alpha.
						popupWindow.dismiss();
						finishWithMode(item, idx);
						return;
					}
				}
				
				DialogUtil.showToastWithDuration(context, "请选择疫苗型号！");

			}
		});
		
	}
	
	/**
	 * 把疫苗型号对象传到前一个界面
	 * @param mode 疫苗型号
	 * @param idx 疫苗索引
	 */
	private void finishWithMode(VaccineModeItem mode, int idx) {
		Intent intent = new Intent();
		intent.putExtra("vaccMode", mode.getVaccineMode());
		intent.putExtra("idx", idx);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * Pairs a mode from the server with a 0/1 selected flag that the popup's radio logic
	 * maintains.
	 */
	public class VaccineModeItem{				
		VacModeSecond vaccineMode;
		int selected = 0;
		
		
		public VacModeSecond getVaccineMode() {
			return vaccineMode;
		}

		public void setVaccineMode(VacModeSecond vaccineMode) {
			this.vaccineMode = vaccineMode;
		}

		/**
		 * 0 = unselected, 
		 * 1 = selected
		 */
		public int getSelected() {
			return selected;
		}
		/**
		 * 0 = unselected, 
		 * 1 = selected
		 * @param selected
		 */
		public void setSelected(int selected) {
			this.selected = selected;
		}
		
		@Override
		public String toString() {
			return "CancelReason [reason=" + this.vaccineMode + ", isSelect=" + this.selected + "]";
		}
	}
}
