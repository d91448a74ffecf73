/*
 * Shows one cold-storage monitoring point passed in through the "item" intent extra: its current
 * temperature, its alert limits and a line chart of the last four days of readings. initViews
 * reads the extra, fills the header and starts fetchTemperatureData, which posts the equipment id,
 * check id and a time window to the server. On a non-empty reply it stores the readings in
 * temperaturePoints, rewrites the min/max strings and calls setupChart, which sizes the Y axis
 * from those strings and the alert limits before updateChartData builds the series. These fields
 * are shared state, so they must be set before setupChart runs; the history button opens
 * LenLianHistoryActivity with the same item.
 */
package com.welvezo.cvp.activity.iamdoctor;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.IceBoxPoint;
import com.welvezo.cvp.entity.TemperaturePoint;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;

import java.text.DecimalFormat;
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

public class LenLianDetailActivity extends BaseActivity implements View.OnClickListener,
        com.github.mikephil.charting.listener.OnChartGestureListener, com.github.mikephil.charting.listener.OnChartValueSelectedListener {
    /**
     * The point being shown, read from the "item" extra in initViews and passed on unchanged to
     * the history screen; every other field is derived from it or from the server reply.
     */
    private IceBoxPoint iceBoxPoint;
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton historyButton;
    private TextView temperatureText;
    private TextView dateText;

    private LineChart chart;
    private final int flag = 1;


    private TextView highTempText;
    private TextView lowTempText;
    /**
     * Kept as strings so they can be filled from the item's temperature first and later from the
     * Locale.US formatted extremes of the fetched readings; setupChart parses both back to floats.
     */
    private String minTemperature;
    private String maxTemperature;
    private LinearLayout titleBar;
    private LinearLayout mainLayout;


    @Override
    public int getLayoutId() {
        return R.layout.activity_icebox_detail;
    }

    @Override
    public void initViews() {
        titleBar = (LinearLayout) findViewById(R.id.titlebar);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        historyButton = (ImageButton) findViewById(R.id.ib_icebox_history);
        temperatureText = (TextView) findViewById(R.id.tv_tempture);
        dateText = (TextView) findViewById(R.id.tv_date);
        highTempText = (TextView) findViewById(R.id.tv_tempture_high);
        lowTempText = (TextView) findViewById(R.id.tv_tempture_lower);

        chart = (LineChart) findViewById(R.id.chart1);
        chart.setNoDataText("暂无纪录");
        chart.setNoDataTextDescription("收集数据需要一段时间");
        // The alert limits are parsed with no fallback, so the item must carry numeric strings
        // here or Float.valueOf throws before the screen is built.
        iceBoxPoint = (IceBoxPoint) getIntent().getSerializableExtra("item");
        alertMax = Float.valueOf(iceBoxPoint.getAlerttemmax());
        alertMin = Float.valueOf(iceBoxPoint.getAlerttemmin());
        // Until the server replies, both labels show the single current reading, and the min/max
        // strings start from it too.
        highTempText.setText("最高温 : " + iceBoxPoint.getTemperature() + " ℃");
        lowTempText.setText("最低温 : " + iceBoxPoint.getTemperature() + " ℃");
        minTemperature = iceBoxPoint.getTemperature();
        maxTemperature = iceBoxPoint.getTemperature();
        titleText.setText(iceBoxPoint.getEquipmentname()+"(" +iceBoxPoint.getCheckname()+")");
        // Throwable also catches a null or non-numeric temperature, in which case the big display
        // falls back to 7.0.
        try {
            currentTemperature = Float.valueOf(iceBoxPoint.getTemperature());
        } catch (Throwable e) {
            currentTemperature = 7.0f;

        }
        // Always one decimal with an explicit minus for negatives, e.g. 12.34 prints as "12.3" and
        // -3 as "-3.0".
        DecimalFormat df = new DecimalFormat();
        String style = "###0.0;-###0.0";
        df.applyPattern(style);
        String d = df.format(currentTemperature);
        temperatureText.setText(d + " ℃");

        // Only the upper limit turns the title bar and page orange; a reading below alertMin
        // leaves the colours unchanged.
        if(currentTemperature>alertMax){
            titleBar.setBackgroundColor(0xFFFF6100);
            mainLayout.setBackgroundColor(0xFFFF6100);
        }

        // Runs last because the request callback reads iceBoxPoint, the two labels and the chart,
        // all of which are set above.
        fetchTemperatureData();

    }

    /**
     * Configures gestures, marker, axes and the alert limit lines, then fills the data. It is
     * called again after each successful fetch, so it must tolerate an already configured chart.
     */
    private void setupChart() {
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);

        chart.setDrawGridBackground(false);

        // no description text
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);

        // With more than seven visible points the chart stops drawing value labels; limiting the Y
        // scale to 1 keeps pinch zoom from stretching the axis range computed below.
        chart.setMaxVisibleValueCount(7);
        chart.getViewPortHandler().setMaximumScaleY(1f);


        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        TemperatureMarkerView mv = new TemperatureMarkerView(this, R.layout.custom_marker_view, temperaturePoints);
        chart.setMarkerView(mv);
        final com.github.mikephil.charting.components.LimitLine line = new com.github.mikephil.charting.components.LimitLine(10f, "Index 10");
        line.setLineWidth(4f);
        line.enableDashedLine(10f, 10f, 0f);
        line.setLabelPosition(com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        line.setTextSize(10f);

        com.github.mikephil.charting.components.XAxis xl = chart.getXAxis();
        xl.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setTextColor(Color.WHITE);

        Typeface tf = Typeface.createFromAsset(this.getAssets(),"OpenSans-Regular.ttf");

        // upper alert limit line
        final com.github.mikephil.charting.components.LimitLine max = new com.github.mikephil.charting.components.LimitLine(alertMax, "温度上限: "+alertMax+"℃");
        max.setLineWidth(1f);
        max.enableDashedLine(10f, 10f, 0f);
        max.setLabelPosition(com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.RIGHT_TOP);
        max.setTextSize(10f);
        max.setTypeface(tf);

        // lower alert limit line
        final com.github.mikephil.charting.components.LimitLine min = new com.github.mikephil.charting.components.LimitLine(alertMin, "温度下限: "+alertMin+"℃");
        min.setLineWidth(1f);
        min.enableDashedLine(10f, 10f, 0f);
        min.setLabelPosition(com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        min.setTextSize(10f);
        min.setTypeface(tf);

        com.github.mikephil.charting.components.YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        // Clearing first keeps repeated setupChart calls from stacking duplicate alert lines.
        leftAxis.removeAllLimitLines();
        leftAxis.addLimitLine(max);
        leftAxis.addLimitLine(min);
        // Y axis range: widen to include both the alert limits and the measured values
        float maxtem=new Float(maxTemperature);
        float mintem=new Float(minTemperature);
        float maxY;
        float minY;
        if (maxtem<alertMax){
            maxY=alertMax+1;
        }else{
            maxY=maxtem+Math.abs(maxtem)/10;
        }
        if (mintem>alertMin){
            minY=alertMin-1;
        }else{
            minY=mintem-1;
        }
        leftAxis.setAxisMaxValue(maxY);
        leftAxis.setAxisMinValue(minY);

        leftAxis.disableGridDashedLine();

        leftAxis.setDrawZeroLine(false);

        leftAxis.setDrawLimitLinesBehindData(true);

        com.github.mikephil.charting.components.YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);


        // Data is set after the axes are configured so the first draw uses the fixed range and
        // limit lines.
        updateChartData();

        chart.animateX(1500, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuart);
        chart.getLegend().setEnabled(false);


    }


    /**
     * Only wires the two buttons; loading is started from initViews instead.
     */
    @Override
    public void initData() {

        backButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A fresh Intent is built on every click but only used by the history branch.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_icebox_history:
                intent.setClass(context, LenLianHistoryActivity.class);
                intent.putExtra("item", iceBoxPoint);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    /**
     * Any gesture other than a single tap, such as a drag or zoom, clears the highlighted value so
     * the marker does not stay over a moved point.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me,
                  com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture lastPerformedGesture) {

        if (lastPerformedGesture != com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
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
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
                  float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex,
                  com.github.mikephil.charting.highlight.Highlight h) {

    }

    @Override
    public void onNothingSelected() {
    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int flag = msg.what;

        }
    };
    /**
     * These defaults are overwritten in initViews before they are read.
     */
    private Float currentTemperature =7.85f;
    private float alertMax=7.8f;
    private float alertMin=2.0f;
    private String[] timeLabels = {"00:30", "01:30", "02:30", "03:30", "04:30", "05:30", "06:30", "07:30", "08:30", "09:30",
            "10:30", "11:30", "12:30", "13:30", "14:30", "15:30", "16:30", "17:30", "18:30", "19:30", "20:30",
            "21:30", "22:30", "23:30"};


    /**
     * Builds one x label and one entry per reading, so entry index i always lines up with label i.
     * createdate must follow "yyyy-MM-dd HH:mm:ss": the substring takes characters 11 to 16, e.g.
     * "2015-01-01 08:30:00" yields "08:30", and a shorter string throws.
     */
    private void updateChartData() {

        ArrayList<String> xVals = new ArrayList<String>();
        int count=temperaturePoints.size();
        //xVals 是x值
        for (int i = 0; i < temperaturePoints.size(); i++) {
            String createdate = temperaturePoints.get(i).getCreatedate();
            createdate = createdate.substring("2015-01-01 ".length(), "2015-01-01 ".length()+5);
            xVals.add(createdate);
        }



        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            // Each temperature must be a numeric string; a bad value throws here rather than being
            // skipped.
            float val=new Float( temperaturePoints.get(i).getTemperature());
            yVals.add(new Entry(val, i));
        }

        // When a data set already exists its values and labels are replaced in place, keeping its
        // styling, and both the data and the chart are told to recompute.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            // reuse the existing data set
            ((com.github.mikephil.charting.data.LineDataSet) chart.getData().getDataSetByIndex(0)).setYVals(yVals);
            chart.getData().setXVals(xVals);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            // y axis
            com.github.mikephil.charting.data.LineDataSet set1 = new com.github.mikephil.charting.data.LineDataSet(yVals, "");


            set1.setColor(0xFF82CB56);//折线
            set1.setCircleColor(0xFF82CB56);//圆点色
            set1.setLineWidth(1.5f);
            set1.setCircleRadius(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(0xFF82CB56);
            set1.setHighLightColor(0xFF82CB56);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);

            set1.setDrawCubic(true);

            // Below API 18 a plain black fill is used instead of the gradient drawable.
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                // fill drawable only supported on API level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_green);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            com.github.mikephil.charting.data.LineData data = new com.github.mikephil.charting.data.LineData(xVals, dataSets);

            // set data
            chart.setData(data);
        }
    }
    /**
     * Filled only in the success callback and read by updateChartData and the marker; it is
     * cleared before refilling so old readings never mix with new ones.
     */
    List<TemperaturePoint> temperaturePoints = new ArrayList<TemperaturePoint>();
    /**
     * Posts a JSON body to /platform/queryColdMonitor and updates the labels and chart from the
     * reply on the response handler.
     */
    private void fetchTemperatureData() {
        // query the last four days of readings
        Map<String, String> parms = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar gregorianCalendar = Calendar.getInstance();
        // Subtracting from the day field relies on the lenient default Calendar: on day 2 the
        // value becomes -2, which rolls back into the previous month; the time of day stays the
        // same as now.
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, gregorianCalendar.get(Calendar.DAY_OF_MONTH) - 4);
        Date endDate = currentDate;
        Date startDate = gregorianCalendar.getTime();
        String endDateString = simpleDateFormat.format(endDate);
        String startDateString = simpleDateFormat.format(startDate);

        parms.put("equipmentId", iceBoxPoint.getEquipmentid());
        parms.put("checkId", iceBoxPoint.getCheckid());
        parms.put("startDate", startDateString);
        parms.put("endDate", endDateString);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(parms);
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/platform/queryColdMonitor", json,
                new MyAsyncHttpResponseHandler(context, "/platform/queryColdMonitor", json) {

                    @Override
                    public void onStart() {
                        AppLogger.info("IceBoxDetailActivity", "post is Starting");
                        // The progress dialog is closed in the success branch below and when the
                        // body is empty.
                        DialogManager.showMessage(LenLianDetailActivity.this.context, "数据查询中...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        AppLogger.info("IceBoxDetailActivity", "Success" + new String(responseBody));
                        String dataString = new String(responseBody);

                        if (TextTool.isNotEmpty(dataString)) {
                            ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(LenLianDetailActivity.this.context, dataString);
                            if (result.isSuccess()) {
                                DialogManager.dismissCurrent();
                                String mainDataString = result.getDataString();

                                List<TemperaturePoint> temperaturePoints2 = parseTemperatureList(mainDataString);
                                // An empty list clears the chart and shows the no-data text
                                // instead of calling setupChart, which would otherwise size the
                                // axis from stale min/max strings.
                                if(temperaturePoints2.size()>0){
                                // Sentinels outside any expected reading, so the first point
                                // replaces both; the list is known to be non-empty here.
                                float maxTem = -1000;
                                float minTem = 10000;
                                for (TemperaturePoint temperaturePoint : temperaturePoints2) {
                                    float temCur = new Float(temperaturePoint.getTemperature());
                                    maxTem = temCur > maxTem ? temCur : maxTem;
                                    minTem = temCur < minTem ? temCur : minTem;
                                }
                                highTempText.setText("最高温 : " +maxTem + " ℃");
                                lowTempText.setText("最低温 : " +minTem + " ℃");
                                // fixed locale so the value can be parsed back as a float
                                minTemperature = String.format(Locale.US, "%.2f",minTem);
                                maxTemperature =  String.format(Locale.US, "%.2f",maxTem);
                                // The list is updated before setupChart because updateChartData
                                // and the marker read it.
                                temperaturePoints.clear();
                                temperaturePoints.addAll(temperaturePoints2);
                                setupChart();
                                }else {
                                    temperaturePoints.clear();
                                    chart.clear();
                                    chart.setNoDataTextDescription("收集数据需要一段时间");
                                }
                            }

                        } else {
                            AppLogger.error("IceBoxDetailActivity", "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                });
    }

    /**
     * Expects an object whose "data" member is an array of reading records and maps it with Gson;
     * if the JSON cannot be read, the error is logged and an empty list is returned, which the
     * caller treats as no data.
     */
    private List<TemperaturePoint> parseTemperatureList(String mainData) {
        List<TemperaturePoint> myData = new ArrayList<TemperaturePoint>();
        try {
            JSONObject dataObj = new JSONObject(mainData);
            JSONArray dataArray = dataObj.getJSONArray("data");

            com.google.gson.Gson gson = new com.google.gson.Gson();
            myData = gson.fromJson(dataArray.toString(),
                    new com.google.gson.reflect.TypeToken<List<TemperaturePoint>>() {
                    }.getType());
            AppLogger.info("IceBoxDetailActivity", "initJsonData.vaccineInfoModels.size()" + myData.size());

        } catch (JSONException e) {
            AppLogger.info("IceBoxDetailActivity", "initJsonData解析数据出错：" + e.toString());
        }
        return myData;
    }
}
