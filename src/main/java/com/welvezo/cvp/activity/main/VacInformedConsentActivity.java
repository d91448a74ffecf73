/*
 * Shows a list of vaccines passed in through the intent, pairs each with a detail record looked up
 * locally, and lets the user book an appointment by agreeing. initViews first calls
 * initIntentData, which builds vaccineAmounts in the same order as vaccineInfos, and then binds
 * both lists to the list adapter by row position. initData wires two listeners and uses listView,
 * which initViews assigns, so it must run after it. Tapping a row opens the vaccine introduction
 * screen. The agree button posts the stored appointment JSON to the booking path; success, failure
 * and finish callbacks share isBooking and loadingDialog2 to decide which tip to show and whether
 * to open the appointment detail.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.welvezo.dao.VaccineAmountDao;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.VaccineLibActivity;
import com.welvezo.cvp.activity.profile.MyApptDetailActivity;
import com.welvezo.cvp.activity.vaccine.intro.VaccineIntroductionActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.ApptResultInfoModel;
import com.welvezo.cvp.entity.VaccineAmountModel;
import com.welvezo.cvp.entity.VaccineInfoModel;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.SysApplication;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疫苗知情同意书列表界面
 * 
 */
public class VacInformedConsentActivity extends BaseActivity {
	/**
	 * Intent key for the serializable vaccine list read in initIntentData; the other two keys are
	 * read by the detail screen.
	 */
	public static String VACS_INFO_EXTRA = "VacInformedConsentActivity:vacsInfo";
	public static String VAC_TABLE_EXTRA = "vacTable";
	public static String VAC_INFO_EXTRA = "vacInfo";
	
	private ListView listView;
	private Button agreeButton;
	
	/**
	 * Raw JSON string from the AppointmentActivity.jsonInfoKey extra, posted unchanged as the
	 * booking body; when it is null the agree button does nothing.
	 */
	private String appointmentInfo;
	/**
	 * Assigned in onStart; onFinish shows its tip only when this is non-null, that is, once a
	 * request has started.
	 */
	private LoadingDialog loadingDialog2;
	private List<VaccineInfoModel> vaccineInfos;
	/**
	 * Parallel to vaccineInfos: index i holds the record found for vaccine i, so its order must
	 * not change independently.
	 */
	private List<VaccineAmountModel> vaccineAmounts;
	/**
	 * Stays true from initIntentData until onSuccess or onFailure runs, so onFinish can tell a request
	 * that got no callback.
	 */
	private Boolean isBooking;
	/**
	 * Log tag used only for the JSON parsing messages of the booking response.
	 */
	private static String tag="VacInformedConsentActivity.clas";

	@Override
	public int getLayoutId() {
		return R.layout.activity_vac_informed_consent;
	}

	@Override
	public void initViews() {
		// Must come before the adapter is created, because the adapter is given vaccineInfos and
		// reads vaccineAmounts by position.
		initIntentData();
		showTitle("知情同意书");
		agreeButton = (Button) findViewById(R.id.btn_agree_appt);
		listView = (ListView) findViewById(R.id.lv_vac_informed_consent);
		listView.setAdapter(new BaseListAdapter<VaccineInfoModel>(context,vaccineInfos,R.layout.adapter_vac_inform_consent) {
			
			@Override
			public void convert(ViewHolder holder, VaccineInfoModel itemData) {
			}

			@Override
			public void convert(ViewHolder holder, VaccineInfoModel itemData, int position) {
				holder.setText(R.id.tv_inform_con_name, itemData.getNamecn());
				// No and min age are set only when non-empty; otherwise the view is left
				// unchanged.
				if(TextTool.isNotEmpty(itemData.getNo())){
					holder.setText(R.id.tv_inform_con_time, itemData.getNo());
				}
				if(TextTool.isNotEmpty(itemData.getMinage())){
					holder.setText(R.id.tv_inform_con_date, itemData.getMinage());
				}
				// Only the free and no_free resource strings get tags. Free pairs with the must
				// label and no_free with no_must. Any other property value hides both tags.
				holder.setInvisibleIf(R.id.tv_inform_con_free, false);
				holder.setInvisibleIf(R.id.tv_inform_con_must, false);
				// Visibility was reset to shown just above, so a reused row that an earlier item
				// hid shows its tags again. getProperty is dereferenced here, so it must not be
				// null.
				if (itemData.getProperty().equals(getResources().getString(R.string.free))) {
					holder.setText(R.id.tv_inform_con_free, getResources().getString(R.string.free));
					holder.setBackgroundRes(R.id.tv_inform_con_free, R.drawable.shape_appt_text_green);
					holder.setText(R.id.tv_inform_con_must, getResources().getString(R.string.must));
					holder.setBackgroundRes(R.id.tv_inform_con_must, R.drawable.shape_appt_text_green);
				} else if (itemData.getProperty().equals(getResources().getString(R.string.no_free))) {
					holder.setText(R.id.tv_inform_con_free, getResources().getString(R.string.no_free));
					holder.setBackgroundRes(R.id.tv_inform_con_free, R.drawable.shape_appt_text_red);
					holder.setText(R.id.tv_inform_con_must, getResources().getString(R.string.no_must));
					holder.setBackgroundRes(R.id.tv_inform_con_must, R.drawable.shape_appt_text_red);
				} else {
					holder.setInvisibleIf(R.id.tv_inform_con_free, true);
					holder.setInvisibleIf(R.id.tv_inform_con_must, true);
				}
				// Position indexes vaccineAmounts directly. This holds because initIntentData fills it
				// in the same order as vaccineInfos, one entry per vaccine.
				if(vaccineAmounts != null&& vaccineAmounts.size()>0){
					// The size check only rules out an empty list; position is assumed to be below
					// its size, which the one-entry-per-vaccine fill guarantees.
					if(vaccineAmounts.get(position) != null){
						// A missing effect is only logged, and the effect view keeps its current
						// text.
						if(TextTool.isNotEmpty(vaccineAmounts.get(position).getEffect())){
							holder.setText(R.id.tv_inform_con_effect, vaccineAmounts.get(position).getEffect());
						}else {
							AppLogger.error(getClassName(), "initView:CommonAdapter2:convert2:dataInfo.get(position).getEffect() == null");
						}
					}else {
						AppLogger.error(getClassName(), "initView:CommonAdapter2:convert2:dataInfo.get("+position+") == null");
					}
				}
			}
		});
	}
	/**
	 * 初始化intent传递过来的数据
	 */
	private void initIntentData() {
		// onFinish relies on this being true before the first booking request starts.
		isBooking=true;
        Intent intent=getIntent();
		// Unchecked cast: the extra must hold a list of VaccineInfoModel. If it is absent,
		// vaccineAmounts stays empty and the list shows no effects.
		vaccineInfos = (List<VaccineInfoModel>) intent.getSerializableExtra(VACS_INFO_EXTRA);
		
		vaccineAmounts = new ArrayList<VaccineAmountModel>();
		VaccineAmountModel vaccineAmount;
		if (vaccineInfos != null) {
			for (int i = 0; i < vaccineInfos.size(); i++) {
				vaccineAmount = new VaccineAmountModel();
				// The vaccine id is turned into a string and looked up by vaccine id first; when
				// that finds nothing, the same string is tried as a big id. For example, id 12 is
				// tried as "12" in both lookups.
				if (VaccineAmountDao.getServerVaccineInfoByVaccineId(this,vaccineInfos.get(i).getId() + "") != null) {
					vaccineAmount = VaccineAmountDao.getServerVaccineInfoByVaccineId(this,vaccineInfos.get(i).getId() + "");
				} else {
					vaccineAmount = VaccineAmountDao.getServerVaccineInfoByVaccineBigId(this, vaccineInfos.get(i).getId() + "");
				}
				// Exactly one entry is added per vaccine, even a null one, so positions in both
				// lists stay aligned.
				vaccineAmounts.add(vaccineAmount);
			}
		}
		AppLogger.error(getClassName(), "init: listDatas = " + vaccineInfos);
		AppLogger.error(getClassName(), "init: vaccineLists = " + vaccineAmounts.toString());
		appointmentInfo=intent.getStringExtra(AppointmentActivity.jsonInfoKey);
		// Registers this screen with the SysApplication instance.
		SysApplication.getInstance().addActivity(activity);
	}
	
	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// An empty detail list gives the same no_display_book toast as a row without
				// usable detail.
				if(vaccineAmounts != null&& vaccineAmounts.size()>0){
					VaccineAmountModel vaccineAmountModel = vaccineAmounts.get(position);
					if(vaccineAmountModel != null){
						// A record with id 0 and no effect text counts as having nothing to show,
						// so only the toast appears.
						if((vaccineAmountModel.getId() == 0) && !TextTool.isNotEmpty(vaccineAmountModel.getEffect())){
							Toast.makeText(context, getResources().getString(R.string.no_display_book), Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(context, VaccineIntroductionActivity.class);
							Bundle bundle = new Bundle();
							// The vaccine goes under VaccineLibActivity.ITEM_KEY and its detail
							// record under the literal key; flag 2 and the title go along to
							// VaccineIntroductionActivity.
							bundle.putSerializable(VaccineLibActivity.ITEM_KEY,(Serializable) vaccineInfos.get(position));
							bundle.putSerializable("AllVaccineTableActivity.VaccineInfoModel", vaccineAmountModel);
							intent.putExtras(bundle);
							intent.putExtra(VaccineLibActivity.FLAG_KEY, 2);
							intent.putExtra("title", "疫苗知情同意书");
							startActivity(intent);
						}
					}else {
						AppLogger.error(getClassName(), "initListener:onItemClick:vaccineAmountModel is null");
						Toast.makeText(context, getResources().getString(R.string.no_display_book), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, getResources().getString(R.string.no_display_book), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		agreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (appointmentInfo != null) {
					// A new AsyncHttpClient is made on each click; the path and body are also
					// given to the handler.
					InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context,"/vaccreServe/booking", appointmentInfo, new MyAsyncHttpResponseHandler(context,"/vaccreServe/booking", appointmentInfo) {
						@Override
						public void onStart() {
							loadingDialog2 = DialogManager.showLoading(context,"预约中...");
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							// Cleared first so that onFinish does not show the no-response tip
							// over this result.
							isBooking=false;
							String successString = new String(responseBody);
							AppLogger.error(getClassName(),"agreeVacButton:successString = " + successString);
							// The raw body is parsed into error code, message and data string;
							// only code 0 is treated as success below.
							ApiCallResult mApiCallResult = ApiManagerUtil.getCommonApiResult(context, successString);
							AppLogger.error(getClassName(),"agreeVacButton:mApiCallResult = " + mApiCallResult.toString());
							// An error code of 0 takes the success path. If the server message is
							// empty, a fixed tip is shown instead. Any other code shows the
							// server's message on the loading dialog, which then closes.
							if (mApiCallResult.getErrorCode() == 0) {
								AppLogger.error(getClassName(), "onSuccess "+ DateUtil.formatNow("yyyy-MM-dd  HH:mm:ss"));
								if (TextTool.isNotEmpty(mApiCallResult.getMsg())) {
									DialogManager.showTipAndDismiss(mApiCallResult.getMsg());
								}else {
									AppLogger.info(getClassName(), "AsyncHttpResponseHandler:onSuccess:msg is null");
									DialogManager.showTipAndDismiss("预约无响应");
								}
								// The data string must be a JSON object with a "data" array whose
								// elements each hold all ten keys. A missing key or wrong type
								// throws JSONException, which is only logged; the list then keeps
								// the records parsed before the bad element.
								if(mApiCallResult.getDataString()!=null&& !mApiCallResult.getDataString().equals("")){
									List<ApptResultInfoModel> list = new ArrayList<ApptResultInfoModel>();
						            try {
						                 // 返回JsonArray数组
						                  JSONObject jsonObject = new JSONObject(mApiCallResult.getDataString());
						                  JSONArray jsonArray = jsonObject.getJSONArray("data");
						                 for (int i = 0; i < jsonArray.length(); i++) {
						                        // 创建预约结果记录
						                         ApptResultInfoModel vaccineInfoModel = new ApptResultInfoModel();
						                         JSONObject temJsonObject = jsonArray.getJSONObject(i);
						                         vaccineInfoModel.setId(temJsonObject.getString("id"));
						                         vaccineInfoModel.setCode(temJsonObject.getString("code"));
						                         vaccineInfoModel.setEndtime1(temJsonObject.getString("endtime1"));
						                         vaccineInfoModel.setIscompelte(temJsonObject.getBoolean("iscompelte"));
						                         vaccineInfoModel.setIsstatus(temJsonObject.getBoolean("isstatus"));
						                         vaccineInfoModel.setName(temJsonObject.getString("name"));
						                         vaccineInfoModel.setStarttime1(temJsonObject.getString("starttime1"));
						                         vaccineInfoModel.setBabyName(temJsonObject.getString("babyName"));
						                         vaccineInfoModel.setCreatedate(temJsonObject.getString("createdate"));
						                         vaccineInfoModel.setVersion(temJsonObject.getString("version"));
						                         list.add(vaccineInfoModel);
						                  }
						                  AppLogger.info(tag,"initJsonData.list.size()"+ list.size());
						                  AppLogger.info(tag,"initJsonData.vaccineInfoModels"+ list.toString());
						            } catch (JSONException e) {
						                   AppLogger.error(tag, "initJsonData解析数据出错："+ e.toString());
						            }
						           AppLogger.info(getClassName(),"list" + list.size());
						            // Navigation needs at least one parsed record and isSuccess to
						            // be true; only the first record is passed to
						            // MyApptDetailActivity.
						            if (list.size() > 0&& mApiCallResult.isSuccess()) {
							            final Intent intent = new Intent(context, MyApptDetailActivity.class);
						                 intent.putExtra(MyApptDetailActivity.extraEncodeInfo,(Serializable) list.get(0));
						                 // Opens the detail screen 2000 ms later, after the tip
						                 // shown above.
						                 new Handler().postDelayed(new Runnable() {
						                         public void run() {
						                        	 AppLogger.info(getClassName(),
							                                       "agreeVacButton:延时跳转2s");
							                               // 延时后跳转到预约详情
						                        	 startActivity(intent);
						                                        }
						                             }, 2000);
						              }

								}
							} else {
								// Any non-zero code shows the server message as it stands, even if
								// it is empty.
								DialogManager.showTipAndDismiss(mApiCallResult.getMsg());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Cleared so that onFinish leaves the failure tip shown below in
							// place.
							isBooking = false;
							// The tip is the exception's toString, so the user sees the exception
							// class and message.
							String failuereString = error.toString();
							AppLogger.error(getClassName(),"agreeVacButton:failuereString = "+ failuereString);
							DialogManager.showTipAndDismiss(failuereString);
						}
						@Override
						public void onFinish() {
							// The tip appears only if onStart opened a dialog and neither
							// onSuccess nor onFailure has cleared isBooking.
							if(loadingDialog2 !=null&&isBooking){
								AppLogger.error(getClassName(),"onFinish:"+DateUtil.formatNow("yyyy-MM-dd  HH:mm:ss"));
								DialogManager.showTipAndDismiss("预约无响应");
							}
						}

					});
				}
			}
		});
	}
	
}
