/*
 * Shows a grid of gifts fetched from the server, lets the user pick one and fill in name, phone
 * and address, then asks for confirmation and posts an exchange request. initViews calls
 * initGiftData to create the gift and bitmap lists and binds the adapter to giftList, so initViews
 * must run before initData, which wires the listeners and starts loadGifts. loadGifts appends
 * parsed gifts to giftList and then calls loadGiftImages, which keeps bitmaps index-aligned with
 * giftList for the adapter. Selection is held both in each gift's click flag and in
 * selectedPosition. The exchange button runs a chain of checks, then showExchangeConfirm,
 * exchangeGift and buildExchangeJson, and maps the server's error code to a tip.
 */
package com.welvezo.cvp.activity.main;

import cz.msebera.android.httpclient.Header;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.MainFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.GiftModel;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.CustomDialog;
import com.welvezo.cvp.widget.DialogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ExchageGiftActivity extends BaseActivity{

	private GridView gridView;
	private List<GiftModel> giftList;     // 用于gridview显示
	private BaseListAdapter<GiftModel> giftAdapter;

	private Button exchangeButton;
	private Dialog confirmDialog;   // 确认对话框
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;

	/**
	 * -1 means nothing is selected; any other value indexes giftList and names the gift to
	 * exchange.
	 */
	private int selectedPosition;  // 被选中的项
	/**
	 * Holds one entry per gift, filled as images arrive. The adapter reads it by grid position.
	 */
	private List<Bitmap> bitmaps;  // 奖品图片集合
	/**
	 * Read once in initGiftData; its user id is sent as staffId in the exchange request.
	 */
	private MyBabyExt babyInfo;  //宝宝信息
	private BitmapLoader bitmapLoader;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_exchage_gift;
	}

	@Override
	public void initViews() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  // 默认软键盘隐藏
		// Must come before the adapter is built, because the adapter is handed giftList and
		// convert reads bitmaps, and both lists are created here.
		initGiftData();
		showTitle("兑换奖品");
		gridView = (GridView)findViewById(R.id.gv_exchage_gift);
		giftAdapter = new BaseListAdapter<GiftModel>(context, giftList, R.layout.adapter_exchage_gift) {
			
			@Override
			public void convert(ViewHolder helper, GiftModel item) {
				helper.setText(R.id.tv_exchage_item_integral, item.getIntegral());
				helper.setText(R.id.tv_exchage_item_name, item.getProductName());
				if(item.getIsClick() == 0){ // 0为未点击，非选中状态
					helper.setImageRes(R.id.iv_exchage_item_flag, R.drawable.icon_exchage_unselect);
				}else{    // 选中状态
					helper.setImageRes(R.id.iv_exchage_item_flag, R.drawable.icon_exchage_select);
				}
			}
			// Adds the gift picture on top of the base binding: bitmaps shares indexes with
			// giftList, so position picks the image; until loadGiftImages has filled a slot, the
			// slot is missing or null and no image is set, only a log line.
			@Override
			public void convert(ViewHolder helper, GiftModel item,int position) {
				super.convert(helper, item, position);
				if(position < bitmaps.size()){
					if(bitmaps.get(position) != null){
						helper.setImageBitmap(R.id.iv_exchage_item_photo, bitmaps.get(position));  // 奖品图片
					}else{
						AppLogger.error(getClassName(), "mAdapter2:convert2:"+position+" mBitmaps为空");
					}
				}else{
					AppLogger.error(getClassName(), "mAdapter2:convert2:"+position+" 数组越界");
				}
				
			}
		};
		gridView.setAdapter(giftAdapter);
		exchangeButton = (Button)findViewById(R.id.btn_login_login);  // 兑换按钮
		nameEdit = (EditText)findViewById(R.id.et_exchage_gift_name);   // 姓名
		phoneEdit = (EditText)findViewById(R.id.et_exchage_gift_telephone);   // 电话
		addressEdit = (EditText)findViewById(R.id.et_exchage_gift_address);    // 地址
	}

	@Override
	public void initData() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an unselected item clears every flag first, so at most one gift is
				// flagged; tapping the flagged one unselects it. E.g. with item 1 selected,
				// tapping 3 leaves only 3 flagged and selectedPosition 3, and tapping 3 again
				// gives -1.
				if(giftList.get(position).getIsClick() == 0){ // 点击
					for(int i= 0; i < giftList.size(); i++){
						giftList.get(i).setIsClick(0); // 0为未被点击
					}
					selectedPosition = position;
					giftList.get(position).setIsClick(1);   //  点击时设置为1，显示为选中状态
				}else{  // 点击时为选中状态
					giftList.get(position).setIsClick(0);
					selectedPosition = -1;
				}
				// Passes the same list back to make the adapter redraw the changed flags.
				giftAdapter.setData(giftList);
			}
		});
		exchangeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: form fields, selection, user info, user id, gift id; only
				// the first two show a toast, the rest just log and do nothing.
				if(isFormComplete()){  // 先验证是否填写完毕
					if(selectedPosition != -1) {
						if(babyInfo != null){
							if(TextTool.isNotEmpty(babyInfo.getUserId())){
								if(TextTool.isNotEmpty(giftList.get(selectedPosition).getId())){
									showExchangeConfirm(babyInfo.getUserId(), giftList.get(selectedPosition).getId()+""); // 兑换
								}else{
									AppLogger.error(getClassName(),"mdataStrings"+ giftList.get(selectedPosition).toString());
									AppLogger.error(getClassName(), "exchageOnclick:礼物id为空");
								}
							}else{
								AppLogger.error(getClassName(), "exchageOnclick:用户id为空");
							}
						}else{
							AppLogger.error(getClassName(), "exchageOnclick:用户信息为空");
						}
					}else{
						AppLogger.error(getClassName(), "exchageOnclick:selectPosition = "+ selectedPosition);
						Toast.makeText(context, "请将兑换奖品信息填写完整", Toast.LENGTH_SHORT).show();
					}	
				}else{
					AppLogger.error(getClassName(),"exchageOnclick:edit is null");
					Toast.makeText(context, "请将兑换奖品信息填写完整", Toast.LENGTH_SHORT).show();
				}
			}
		});
		loadGifts();//加载兑换奖品数据
	}


	/**
	 * 加载可兑换的奖品列表
	 */
	private void loadGifts(){
		com.loopj.android.http.AsyncHttpClient request=new com.loopj.android.http.AsyncHttpClient();

		String url="/product/queryAll";
		
		// The gift list request carries an empty JSON object as its body.
		InitAsyncHttp.post(request, context, url, "{}", new MyAsyncHttpResponseHandler(context,
				url,"{}") {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] obj) {
				AppLogger.error(getClassName(), "loadView():InitAsyncHttp"+":success:"+new String(obj));
				ApiCallResult<?> result = ApiManagerUtil.getCommonApiResult(context, new String(obj));
				if (result.getDataString() != null) {
					try {
						// The payload must be an object whose "data" key is an array; each element
						// needs id, productName, picture and integral, and a missing key throws
						// and ends the loop, leaving earlier gifts in giftList but skipping the
						// adapter refresh below.
						JSONObject data=new JSONObject(result.getDataString());
						JSONArray datas=data.getJSONArray("data");
						for (int i = 0; i < datas.length(); i++) {
							// 获取json中的值
							JSONObject jObj=datas.getJSONObject(i);
							GiftModel product=new GiftModel();
							product.setId(jObj.getString("id"));
							product.setProductName(jObj.getString("productName"));
							product.setPicture(jObj.getString("picture"));
							product.setIntegral(jObj.getString("integral"));
							product.setIsClick(0);
							// Appends to whatever giftList already holds rather than replacing it.
							giftList.add(product);
						}
						
						AppLogger.error(getClassName(), "loadView():InitAsyncHttp"+":mdataStrings:"+giftList.toString());	
						// Images are only requested when at least one gift was parsed.
						if(giftList.size()>0){
							giftAdapter.setData(giftList);
							//图片加载
							loadGiftImages();
							
						}
					} catch (JSONException e) {
						AppLogger.error(getClassName(), "loadView():InitAsyncHttp:"+e.toString());
					}
				} else {
					AppLogger.error(getClassName(), "loadView():InitAsyncHttp:success:data is null");
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				AppLogger.error(getClassName(), "loadView():InitAsyncHttp"+":success:onFailure:arg3 = "+arg3.toString());
			}
			
		});
	}
	

	/**
	 * 加载图片
	 */
	private void loadGiftImages() {
		// Resets the list and adds one null per gift before any load, so each slot index matches
		// its gift even when a load fails or finishes out of order.
		bitmaps.clear();
		for (int i = 0; i < giftList.size(); i++) {
			bitmaps.add(null);
			final int index = i;
			// 加载图片
			final String url = giftList.get(i).getPicture();

			AppLogger.info("user_i", "url="+url);
			// A gift without a picture URL keeps a null slot, which convert reports in the log.
			if(url==null||url.isEmpty()){
				continue;
			}
			// A bitmap already held by the loader is shown at once; the async load below still
			// runs and replaces the slot when it returns.
			Bitmap bitmap = bitmapLoader.getBitmap(url, context);		        
			AppLogger.info("user_i", "bitmap="+bitmap);
			if (bitmap != null) {
				// 如果缓存中存在该图片，则集合中无空需要另外处理。
				bitmaps.set(index, bitmap);
				
			} 
			bitmapLoader.loadAsync(url, new BitmapLoader.BitmapCallback() {

				@Override
				public void onBitmapLoaded(Bitmap bitmap, String url) {
					if (bitmap != null) {
						bitmaps.set(index, bitmap);
						giftAdapter.notifyDataSetChanged();  // 更新图片资源界面
						AppLogger.info("user_i", "notifyDataSetChanged");
					} else {
						// A failed load falls back to the placeholder drawable, but no
						// notifyDataSetChanged follows, so it appears only when the grid next
						// redraws.
						bitmap = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.logo_holder);
						bitmaps.set(index, bitmap);
					}
				}
			});
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initGiftData() {
		// Starts with no selection.
		selectedPosition = -1;
		giftList = new ArrayList<GiftModel>();
		bitmapLoader = new BitmapLoader(context);
		bitmaps = new ArrayList<Bitmap>();
		babyInfo = MainFragment.getCurrentBaby(context);

	}

	/**************************** Method **********************************/
	/**
	 * 设置确认对话框
	 * @param userId 用户id
	 * @param giftId 礼品id
	 */
	private void showExchangeConfirm(final String userId, final String giftId){
		// The dialog is kept in confirmDialog so both button listeners can dismiss it; OK
		// dismisses first and then starts the exchange with the captured ids.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("您确定兑换该礼品？");
		builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				confirmDialog.dismiss();
				exchangeGift(userId,giftId);  // 兑换礼品接口调用
			}
		});
		builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				confirmDialog.dismiss();  
			}
		});

		confirmDialog = builder.create();
		confirmDialog.show();
	}
	/**
	 * 完整填写姓名，联系方式，详细地址
	 * @return
	 */
	private Boolean isFormComplete(){
		Boolean isComplete = false;
		// Each of the three fields only has to be non-empty per TextTool; the phone format is not
		// checked.
		if(TextTool.isNotEmpty(nameEdit.getText().toString()) && TextTool.isNotEmpty(phoneEdit.getText().toString()) && TextTool.isNotEmpty(addressEdit.getText().toString())){
			isComplete = true;
		}else{
			isComplete = false;
		}
		return isComplete;
	}
	/**
	 * 根据 姓名  电话 地址 和 数量  制定json
	 */
	private String buildExchangeJson(String staffId, String productId, String addressee, String phone,String address, int amount){
		// Falls back to an empty JSON object if building the request throws.
		String jsonString = "{}";
		try {
			JSONStringer jsonStringer = new JSONStringer()
			.object()
			.key("staffId").value(staffId)   // 用户id
			.key("productId").value(productId)  // 奖品id
			.key("addressee").value(addressee)  // 收货人姓名
			.key("phone").value(phone)   // 联系方式
			.key("address").value(address)  // 详细地址
			.key("amount").value(amount)
			.endObject();
			jsonString = jsonStringer.toString();
		} catch (JSONException e) {
			AppLogger.error(getClassName(), "initJsonSting:e"+e.toString());
		}

		AppLogger.error(getClassName(), "initJsonSting:jsonString = "+jsonString);
		return jsonString;
	}
	/**
	 * 兑换礼品
	 * @param staffId 用户id
	 * @param productId 礼品id
	 */
	private void exchangeGift(final String staffId, final String productId){
		String url = "/book/insert";
		// Each request exchanges exactly one item.
		int amount = 1;
		// Field values are read when OK is pressed, not when the exchange button was tapped, so
		// edits made while the dialog is open are sent.
		final String jsonString = buildExchangeJson(staffId, productId,nameEdit.getText().toString(),phoneEdit.getText().toString(),addressEdit.getText().toString(), amount);
		com.loopj.android.http.AsyncHttpClient params = new com.loopj.android.http.AsyncHttpClient();
		InitAsyncHttp.post(params, context, url,jsonString , new MyAsyncHttpResponseHandler(context,
				url,jsonString) {
			@Override
			public void onStart() {
				super.onStart();
				// The progress message opened here is replaced by whichever tip the success or
				// failure handler shows.
				DialogManager.showMessage(context, "兑换中...");
			}
			@Override
			public void onSuccess(int stausCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				AppLogger.error(getClassName(), "exchangeGift:success = "+result);
				// Error code 0 means success; 99, 100 and 101 get their own tips, and any other
				// code gets the generic failure tip.
				int errorCode = ApiManagerUtil.getCommonApiResult(context, result).getErrorCode();
				if (errorCode == 0) {
					DialogManager.showTipAndDismiss("兑换成功");
					// Closes the activity 2100 ms after the success tip is shown.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 2100);
					
				}else if (errorCode == 99) {
					DialogManager.showTipAndDismiss("您的快乐豆不足");
				} else if (errorCode == 101) {
					DialogManager.showTipAndDismiss("无此商品 ");
				} else if (errorCode == 100) {
					DialogManager.showTipAndDismiss("此商品供应不足");
				}else {
					DialogManager.showTipAndDismiss("兑换失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A transport failure shows the same text as an unrecognised error code.
				DialogManager.showTipAndDismiss("兑换失败");

			}			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}
}
