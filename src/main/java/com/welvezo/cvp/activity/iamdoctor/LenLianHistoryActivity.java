/*
 * Shows, for one cold-storage monitoring point passed in the intent, a line chart of the lowest
 * and highest temperature for each hour of a day or each day of a month. initViews reads the point
 * and its alert limits, wires the day/month radio group and calls loadHistory. loadHistory turns
 * periodMode plus currentDate or selectedDate into a start and end timestamp and posts them as
 * JSON. The response handler fills the shared temperatures list and the extreme-value texts, then
 * calls initChart, which sizes the axis and hands off to setChartData. Picking a date in the
 * picker updates the same date fields and reloads.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.IceBoxPoint;
import com.welvezo.cvp.entity.TemperatureMaxMin;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 温度历史
 */
public class LenLianHistoryActivity extends BaseActivity implements
		View.OnClickListener,
		com.github.mikephil.charting.listener.OnChartGestureListener,
		com.github.mikephil.charting.listener.OnChartValueSelectedListener {

	/**
	 * 日期控件
	 */
	private LinearLayout dateStartLayout;
	/**
	 * Shows the selected period: a yyyy-MM-dd day in day mode or a yyyy-MM month in month mode.
	 * The mode switch and the picker both read their date back from this text.
	 */
	private TextView dateStartView;
	private TimePickerView timePicker;
	/**
	 * 周期选择器
	 */
	private RadioButton dayButton;
	private RadioButton monthButton;

	private RadioGroup periodGroup;

	private String currentDate;
	private String selectedDate;
	/**
	 * 0 means day view and 1 means month view; loadHistory, setChartData, onClick and the picker
	 * callback all branch on it.
	 */
	private int periodMode = 0;

	/**
	 * Alert limits drawn as limit lines and used to widen the axis range; initViews overwrites
	 * these defaults with the limits of the point.
	 */
	private float alertMax = 7.8f;
	private float alertMin = 2.0f;
	private PickerDialogs.Marker2 chartListener;

	/**
	 * Text forms of the extreme readings that initChart parses with Float.valueOf. loadHistory
	 * replaces them with the loaded minimum and maximum before initChart runs.
	 */
	private String maxTemperatureText = String.format("%.1f", alertMin);
	private String minTemperatureText = String.format("%.1f", alertMax);

	private IceBoxPoint iceBoxPoint;
	private BarLineChartBase<LineData> chart;

	/**
	 * Shared by reference with the marker view and with setChartData; the handler clears and
	 * refills it rather than replacing it, so both keep seeing the current rows.
	 */
	List<TemperatureMaxMin> temperatures = new ArrayList<TemperatureMaxMin>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_tempture_history;
	}

	@Override
	public void initViews() {

		 // The point must arrive as a serializable extra under "item"; its alert limits are parsed
		 // as floats here, so they must be numeric strings.
		 iceBoxPoint=(IceBoxPoint) getIntent().getSerializableExtra("item");
		alertMax=Float.valueOf(iceBoxPoint.getAlerttemmax());
		alertMin=Float.valueOf(iceBoxPoint.getAlerttemmin());
		minTemperatureText=iceBoxPoint.getAlerttemmin();
		maxTemperatureText=iceBoxPoint.getAlerttemmax();
		currentDate = DateUtil.getToday();

		// Both branches of the listener store the date text of the mode being left before showing
		// the other one. This keeps the day and the month choices apart across switches.
		periodGroup = (RadioGroup) findViewById(R.id.rg_zhouqi);

		dayButton = (RadioButton) findViewById(R.id.rb_byday);
		monthButton = (RadioButton) findViewById(R.id.rb_bymonth);

		dateStartLayout = (LinearLayout) findViewById(R.id.ll_date_start);
		dateStartView = (TextView) findViewById(R.id.tv_date_start);
		dateStartView.setText(currentDate);

		// 给周期选择器添加切换监听器
		periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int color=getResources().getColor(R.color.app_theme_green_color);
				switch (checkedId) {
					case R.id.rb_byday:
						periodMode = 0;
						// Leaving month mode: the text still shows the month, so it is kept as
						// selectedDate and the stored day comes back.
						selectedDate = dateStartView.getText().toString();
						dateStartView.setText(currentDate);

						dayButton.setTextColor(Color.WHITE);
						monthButton.setTextColor(color);

						loadHistory();
						break;
					case R.id.rb_bymonth:
						periodMode = 1;
						// Leaving day mode: the shown day becomes currentDate, and the first time
						// the month defaults to its first seven characters, yyyy-MM (the literal
						// only supplies the length).
						currentDate = dateStartView.getText().toString();

						if (selectedDate == null) {
							selectedDate = currentDate.substring(0, "2015-01".length());
						}

						dateStartView.setText(selectedDate);

						dayButton.setTextColor(color);
						monthButton.setTextColor(Color.WHITE);

						loadHistory();
						break;
				}
			}
		});
		String	titlestring=iceBoxPoint.getEquipmentname()+"("+iceBoxPoint.getCheckname()+")";
		TitleBarUtil.setTitle(activity, titlestring);

		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				ActivityTransitionUtil.overridePageTransition(
						2, activity);
			}
		});
		// The view is cast to LineChart but held as the generic base type; the no-data texts show
		// until the first load returns rows.
		chart = (LineChart)findViewById(R.id.chart1);
		chart.setNoDataText("暂无纪录");
		chart.setNoDataTextDescription("收集数据需要一段时间");

		chartListener=new PickerDialogs.Marker2() {
		};
		loadHistory();
	}


	/**
	 * Runs after every load that returns rows, not once, so each step here must be safe to repeat
	 * on the same chart.
	 */
	private void initChart() {
		chart.setOnChartGestureListener(this);
		chart.setOnChartValueSelectedListener(this);

		chart.setDrawGridBackground(false);
		chart.setDescription("");
		chart.setNoDataTextDescription("You need to provide data for the chart.");

		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);

		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(true);

		chart.setMaxVisibleValueCount(7);

		// A maximum Y scale of 1 keeps pinch zoom from stretching the temperature axis vertically.
		chart.getViewPortHandler().setMaximumScaleY(1.0f);

		// A new marker is built on each call so that it gets the current periodMode along with the
		// shared list.
		TemperatureMaxMinMarkerView mv = new TemperatureMaxMinMarkerView(this,R.layout.custom_marker_view,temperatures,periodMode);
		// set the marker to the chart
		chart.setMarkerView(mv);

		LimitLine llXAxis = new LimitLine(10f, "Index 10");
		llXAxis.setLineWidth(4f);
		llXAxis.enableDashedLine(10f, 10f, 0f);
		llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
		llXAxis.setTextSize(10f);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(Color.WHITE);
		Typeface mTfRegular = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		LimitLine ll1 = new LimitLine(alertMax, "温度上限: " + alertMax + "℃");
		ll1.setLineWidth(1f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
		ll1.setTextSize(10f);
		ll1.setTypeface(mTfRegular);

		LimitLine ll2 = new LimitLine(alertMin, "温度下限: " + alertMin + "℃");
		ll2.setLineWidth(1f);
		ll2.enableDashedLine(10f, 10f, 0f);
		ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
		ll2.setTextSize(10f);
		ll2.setTypeface(mTfRegular);

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setEnabled(true);
		// Clearing first stops the two alert lines from piling up, since this method runs on every
		// reload.
		leftAxis.removeAllLimitLines();
		leftAxis.addLimitLine(ll1);
		leftAxis.addLimitLine(ll2);

		AppLogger.info("initChart","0 maxTemperature:"+maxTemperatureText+" minTemperature:"+minTemperatureText);
		float max=Float.valueOf(maxTemperatureText);
		float min=Float.valueOf(minTemperatureText);
		AppLogger.info("initChart","1 max:"+max+" min:"+min);
		// Keeps both alert lines inside the axis. Example with alertMax 7.8: a peak of 6.5 gives
		// an axis top of 8.8, while a peak of 10 gives 10 + 1 = 11.
		if(max<alertMax){
			max=alertMax+1;
		}else{
			max=max+Math.abs(max)/10;
		}

		// Same for the bottom with alertMin 2.0: a lowest reading of 3.0 gives 1.0, while 1.5
		// gives 0.5.
		if(min>alertMin){
			min=alertMin-1;
		}else{
			min=min-1;
		}

		AppLogger.info("initChart","2 max:"+max+" min:"+min);

		leftAxis.setAxisMaxValue(max);
		leftAxis.setAxisMinValue(min);
		leftAxis.disableGridDashedLine();

		leftAxis.setDrawZeroLine(false);
		leftAxis.setDrawLimitLinesBehindData(true);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

		setChartData();
		chart.animateX(1500, Easing.EasingOption.EaseInOutQuart);

		chart.getLegend();
	}


	/**
	 * Builds the X labels and two entry lists from temperatures by index, so entry i of both lines
	 * and label i all describe row i.
	 */
	private void setChartData() {
		ArrayList<String> xVals = new ArrayList<String>();
		//设置x坐标数据
		int cutIndex,cutLength;
		// Day mode cuts characters 11–12 of createdate, the hour after "yyyy-MM-dd ". Month mode
		// cuts characters 8–9, the day of month after "yyyy-MM-". createdate must be at least that
		// long.
		if(periodMode==0){
			cutIndex="2015-01-01 ".length();
			cutLength=cutIndex+2;
		}else{
			cutIndex="2015-01-".length();
			cutLength=cutIndex+2;
		}
		for (int i = 0; i < temperatures.size(); i++) {
			xVals.add(temperatures.get(i).getCreatedate().substring(cutIndex,cutLength));
		}
		int count = xVals.size(); //数据个数
		//添加最小温度线
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		for (int i = 0; i <count; i++) {
			// Min and max values are numeric strings parsed with Float, so a blank or non-numeric
			// value throws here.
			float val1 = new Float(temperatures.get(i).getMintemperature());
			yVals1.add(new Entry(val1,i));
		}
		//添加最高温度线
		ArrayList<Entry> yVals2 = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			float var2 =new Float(temperatures.get(i).getMaxtemperature());
			yVals2.add(new Entry(var2,i));
		}

		LineDataSet set1, set2;
		// On later loads the two existing sets are updated in place. This relies on index 0 being
		// the minimum line and index 1 the maximum line, as built in the else branch.
		if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
			set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
			set2 = (LineDataSet) chart.getData().getDataSetByIndex(1);
			set1.setYVals(yVals1);
			set2.setYVals(yVals2);
			chart.getData().setXVals(xVals);
			// Both the data object and the chart must be told of the change, or the old ranges and
			// drawing stay cached.
			chart.getData().notifyDataChanged();
			chart.notifyDataSetChanged();

		} else {
			set1 = new LineDataSet(yVals1, "最低温度");
			set1.setColor(-8205482); //设置线的颜色
			set1.setCircleColor(-8205482);
			set1.setLineWidth(2f); //设置线宽
			set1.setCircleRadius(3f); //设置点的大小
			set1.setFillAlpha(65);
			set1.setFillColor(-8205482);
			set1.setHighLightColor(-8205482); //设置突出显示线
			set1.setDrawCircleHole(true);
			set1.setValueTextSize(9f);
			set1.setDrawFilled(true);
			set2 = new LineDataSet(yVals2, "最高温度");
			set2.setColor(-477592);
			set2.setCircleColor(-477592);
			set2.setLineWidth(2f); //设置线宽
			set2.setCircleRadius(3f); //设置点的大小
			set2.setFillAlpha(65);
			set2.setFillColor(-477592);
			set2.setHighLightColor(-477592); //设置突出显示线
			set2.setDrawCircleHole(true);
			set2.setValueTextSize(9f);
			set2.setDrawFilled(true);
			// Below API 18 no gradient drawable is set and the minimum line gets a plain black
			// fill instead.
			if (Utils.getSDKInt() >= 18) {
				// drawables only supported on api level 18 and above
				Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_green);
				set1.setFillDrawable(drawable);
				drawable = ContextCompat.getDrawable(this, R.drawable.fade_yellow);
				set2.setFillDrawable(drawable);
			} else {
				set1.setFillColor(Color.BLACK);
			}
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1);
			dataSets.add(set2);

			LineData data = new LineData(xVals, dataSets);
			// set data
			chart.setData(data);
			}
	}


	@Override
	public void initData() {
		// Only the date row is registered here; onClick opens the picker for it.
		dateStartLayout.setOnClickListener(this);
	}

	// Chart 触控事件
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onChartGestureStart(MotionEvent me, com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture ichartGesture) {
	}

	@Override
	public void onChartGestureEnd(MotionEvent me, com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture ochartGesture) {
		// un-highlight values after the gesture is finished and no single-tap
		if (ochartGesture != com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture.SINGLE_TAP)
			chart.highlightValues((Highlight[])null);
	}

	@Override
	public void onChartLongPressed(MotionEvent me) {

	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {

	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {

	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

	}

	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

	}

	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {

	}

	@Override
	public void onClick(View v) {
		// The Intent is never used in this method.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_date_start:
			// The two branches differ only in the picker mode: 3 lets the callback format
			// yyyy-MM-dd and 2 formats yyyy-MM. The picker opens on the current time and allows
			// years 1900 to 2100, since Calendar months are zero-based and 11 is December.
			if(periodMode==0) {
				Calendar currentDate = Calendar.getInstance();
				//当前时间加载
				Calendar dateMin = Calendar.getInstance();
				dateMin.set(1900, 0, 1);
				Calendar dateMax = Calendar.getInstance();
				dateMax.set(2100, 11, 31);
				showDatePicker(dateStartView, 3, context, dateMin, dateMax, currentDate);
				timePicker.show();
			} else {
				Calendar currentDate = Calendar.getInstance();
				Calendar dateMin = Calendar.getInstance();
				dateMin.set(1900, 0, 1);
				Calendar dateMax = Calendar.getInstance();
				dateMax.set(2100, 11, 31);
				showDatePicker(dateStartView, 2, context, dateMin, dateMax, currentDate);//按月选择
				timePicker.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获得指定日期的某个月的天数
	 */
	private int getMaxDayOfMonth(String date) {
		Calendar cal = Calendar.getInstance();
		Date date1;
		// Accepts slash or dash dates. If parsing returns null the calendar keeps the current
		// time, so the result becomes the length of the current month.
		if(date.indexOf("/")!=-1){
			date1 = PickerDialogs.parseDate(date, "yyyy/MM/dd");
		} else {
			date1 = PickerDialogs.parseDate(date, "yyyy-MM-dd");
		}
		if (date1 != null) {
			cal.setTime(date1);
		}
		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * Builds the query window. Day mode runs from midnight to 23:59:59, or to the current time
	 * when the chosen day is today. Month mode runs from day 01 to the last day of the month.
	 */
	private void loadHistory() {
		String mode;
		String beginDate;
		String endDate;
		if (periodMode == 0) {
			mode = "day";
			// The current timestamp is split by length: the first 10 characters give the date and
			// everything after the 11th gives the clock time.
			String datetime = DateUtil.formatNow(DateUtil.dateTimePattern);
			String today=datetime.substring(0,"2015-01-01".length());
			String endTime="23:59:59";
		    if(currentDate.equals(today)){
				endTime= datetime.substring("2015-01-01 ".length());
			}
			beginDate = currentDate + " 00:00:00";
			endDate = currentDate + " "+endTime;
		}

		else {
			// selectedDate is a yyyy-MM month, so "-01" makes it a parseable day for finding the
			// month length.
			int dateInt = getMaxDayOfMonth(selectedDate + "-01");

			String today=DateUtil.getToday();  //2015-01-02
		    String endTime="23:59:59";
			String endDateMonth=selectedDate+"-"+dateInt;
			//判断选择的日期为本月，则选择最后日期为今天
			if(endDateMonth.compareTo(today)>0){
				int	endDayInt = Integer.valueOf(today.substring("2015-01-".length()));
				dateInt=endDayInt;
				String datetime = DateUtil.formatNow(DateUtil.dateTimePattern);
				endTime= datetime.substring("2015-01-01 ".length());
			}


		    beginDate = selectedDate + "-01 00:00:00";
			endDate = selectedDate + "-" + dateInt + " " + endTime;


			mode = "month";
		}
		//异步查询温度最高最低值
		Map<String,String> param = new HashMap<String,String>();
		param.put("equipmentId", iceBoxPoint.getEquipmentid());
		param.put("checkId",iceBoxPoint.getCheckid());
		param.put("startDate", beginDate);
		param.put("endDate", endDate);
		param.put("mode",mode);
		// The parameters go out as a JSON object body. The same path and body are also handed to
		// the response handler.
		String jsonStr=new Gson().toJson(param);
		InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(),
				context, "/platform/queryColdMonitorMaxMin",jsonStr,
				new MyAsyncHttpResponseHandler(context, "/platform/queryColdMonitorMaxMin",jsonStr) {
					@Override
					public void onStart() {
						AppLogger.info("TemptureHistoryActivity",
                                "post is Starting");
						// The progress dialog stays up until dismissCurrent runs in one of the
						// success branches below.
						DialogManager.showMessage(LenLianHistoryActivity.this.context, "数据查询中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						AppLogger.info("TemptureHistoryActivity",
                                "Success" + new String(responseBody));
						//成功请求,处理数据
						String result = new String(responseBody);
						// Only a non-empty body that the common result helper marks as successful
						// reaches the parsing step. The other branches just close the dialog.
						if (TextTool.isNotEmpty(result)) {
							ApiCallResult<Object> apiCallResult = ApiManagerUtil
									.getCommonApiResult(
											LenLianHistoryActivity.this.context, result);
							if (apiCallResult.isSuccess()) {

								DialogManager.dismissCurrent();

								List<TemperatureMaxMin> l = parseTemperatures(apiCallResult.getDataString());

								if (l.size() > 0) {
									// The starting values sit far outside any expected reading, so
									// the first row always replaces them.
									float max=-1000f;
									float min=10000f;

									for(TemperatureMaxMin t:l){
										float maxTemperature=new Float(t.getMaxtemperature());
										float minTemperature=new Float(t.getMintemperature());
										if(maxTemperature>max){
											max=maxTemperature;
										}

										if(minTemperature<min){
											min=minTemperature;
										}
									}

									// Locale.US fixes the decimal point as a dot, so Float.valueOf
									// in initChart can read the text back.
									minTemperatureText=	String.format(Locale.US,"%.2f",min);
									maxTemperatureText=String.format(Locale.US,"%.2f",max);
									// Clearing and refilling in place keeps the reference held by
									// the marker view valid.
									temperatures.clear();
									temperatures.addAll(l);

									initChart();
								}else{
									temperatures.clear();
									// An empty result clears the chart so that the previous
									// period's lines are not left showing.
									chart.clear();
									chart.setNoDataTextDescription("收集数据需要一段时间");
								}
							} else {
								DialogManager.dismissCurrent();
							}
						} else {
							AppLogger.error("TemptureHistoryActivity",
                                    "resqonce is null");
							DialogManager.dismissCurrent();
						}
					}
				});
	}

	/**
	 * Expects an object whose "data" field is an array of rows. On a JSONException it logs and
	 * returns the empty list, which the caller treats as no data.
	 */
	private List<TemperatureMaxMin> parseTemperatures(String json) {
		List<TemperatureMaxMin> l=new ArrayList<TemperatureMaxMin>();
		try {
			JSONObject jsonObject=new JSONObject(json);
			JSONArray jsonArray=jsonObject.getJSONArray("data");

			Gson gson = new Gson();
			l = gson.fromJson(jsonArray.toString(), new TypeToken<List<TemperatureMaxMin>>() {
			}.getType());

			AppLogger.info("TemptureHistoryActivity", "initJsonData.vaccineInfoModels.size()"+l.size());
		} catch (JSONException e) {
			AppLogger.info("TemptureHistoryActivity","initJsonData解析数据出错："+e.toString());
		}
		return l;
	}

	//带默认时间
	private  void  showDatePicker(final TextView textView,
			final int mode,final Context context,Calendar date1,Calendar date2,Calendar currentDate){
		// Each call builds a new picker and stores it in timePicker, which the finish and cancel
		// buttons below use.
		timePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				SimpleDateFormat sdf;
					// Only mode 2 gives month text; any other mode gives a full day.
					if (mode == 2) {
						sdf = new SimpleDateFormat("yyyy-MM");
					} else {
						sdf = new SimpleDateFormat("yyyy-MM-dd");
					}

				textView.setText(sdf.format(date));

				// The formatted date is read back from the text view and stored under the mode
				// that is active now, then the range is reloaded.
				String date1 = dateStartView.getText().toString();

				if (periodMode == 0) {
					LenLianHistoryActivity.this.currentDate = date1;
				} else {
					selectedDate = date1;
				}
				loadHistory();
			}
		}).setDate(currentDate).setRangDate(date1, date2).setLayoutRes(R.layout.pickerview_custom_time, new com.bigkoo.pickerview.listener.CustomListener() {
			@Override
			public void customLayout(View v) {
				final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
				final ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
				// The cancel icon is hidden, so the finish button is the only button on this
				// layout that closes the picker.
				ivCancel.setVisibility(View.GONE);
				tvFinish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// returnData passes the wheel's current date to the OnTimeSelectListener
						// above, which triggers the reload, before the picker closes.
						timePicker.returnData();
						timePicker.dismiss();
					}
				});
				//返回按钮
				ivCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timePicker.dismiss();
					}
				});
			}
		}).setType(new boolean[]{true, true, true, false, false, false}).isCenterLabel(false).build();
	}
}
