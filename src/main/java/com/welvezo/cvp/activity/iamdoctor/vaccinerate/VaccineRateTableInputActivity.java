/*
 * Android survey screen that collects a vaccination-rate record for one child and posts it as JSON
 * to /inquireInfo/insert. initViews builds a ListView with two header forms and a footer around
 * the child's dose rows, fills them from the intent's DoctorBaby and the logged-in User, and loads
 * the dose rows from /inquireInfo/queryInquiryInocSample when a baby was passed. Each choice row
 * opens a popup; confirming it writes the display text into that row's TextView and a 1-based
 * option code into the shared InvestRecode through saveOptionSelection. saveInquiry later reads
 * both the texts and those codes. Tapping a dose row opens VaccineBreedInputActivity, and its
 * result is written back to the row remembered in selectedIndex.
 */
package com.welvezo.cvp.activity.iamdoctor.vaccinerate;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.iamdoctor.ByteLimitTextWatcher;
import com.welvezo.cvp.activity.iamdoctor.DefaultVaccAdapter;
import com.welvezo.cvp.activity.iamdoctor.NativeAreaActivity;
import com.welvezo.cvp.activity.iamdoctor.XiaXiangQueryActivity;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.DefaultVacc;
import com.welvezo.cvp.entity.DoctorBaby;
import com.welvezo.cvp.entity.InvestRecode;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.VaccDat;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.BaseListAdapter;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.ViewHolder;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Handles its own row and date clicks through onClick and its dose-row clicks through onItemClick,
 * so every clickable header layout registers this activity as its listener.
 */
public class VaccineRateTableInputActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
    private EditText houseAddressInput;//家庭地址 输入框
    private LinearLayout cityTypeLayout;//城乡类型
    private TextView cityTypeText;//城乡类型
    private LinearLayout landformLayout;//地形
    private TextView landformText;//地形
    private LinearLayout relationLayout;//与儿童关系
    private TextView relationText;//与儿童关系
    private LinearLayout motherEducationLayout;//母亲文化程度
    private TextView motherEducationText;//母亲文化程度
    private LinearLayout fatherEducationLayout;//父亲文化程度
    private TextView fatherEducationText;//父亲文化程度
    private LinearLayout babyDateLayout;//出生日期选择
    private TextView babyDateText;//出生日期
    private LinearLayout genderLayout;//宝宝性别选择
    private RadioGroup genderGroup;//宝宝性别选择组
    private RadioButton maleButton;//宝宝性别男
    private RadioButton femaleButton;//宝宝性别女
    private EditText babyNameInput;//宝宝姓名输入框
    private LinearLayout nationalityLayout;//民族
    private TextView nationalityText;//民族
    private LinearLayout birthPlaceLayout;//出生地
    private TextView birthPlaceText;//出生地
    private LinearLayout householdTypeLayout;//户籍类型
    private TextView householdTypeText;//户籍类型
    private LinearLayout residenceLayout;//非户籍儿童在本地居住时长
    private TextView residenceText;//非户籍儿童在本地居住时长
    private LinearLayout vaccUnitLayout;//选择本次免疫单位
    private TextView vaccUnitText;//选择本次免疫单位
    private LinearLayout transportLayout;//交通方式
    private TextView transportText;//交通方式
    private LinearLayout infoApproachLayout;//获得本次免疫规划相关信息途径
    private TextView infoApproachText;//获得本次免疫规划相关信息途径
    private LinearLayout haveBookLayout;//有无预防接种证
    private TextView haveBookText;//有无预防接种证
    private LinearLayout haveCardLayout;//有无预防接种卡
    private RadioGroup haveCardGroup;//有无预防接种卡组
    private RadioButton haveCardYesButton;//有预防接种卡
    private RadioButton haveCardNoButton;//无预防接种卡
    private LinearLayout sameLayout;//预防接种证和卡的姓名信息是否相符
    private RadioGroup sameGroup;//预防接种证和卡的姓名信息是否相符组
    private RadioButton sameYesButton;//相符
    private RadioButton sameNoButton;//不相符
    private LinearLayout rootLayout;//根布局
    private PopupWindow popupWindow;//下拉弹出框
    private EditText investgatorInput;//调查人姓名输入框
    private LinearLayout investgatorDateLayout;//调查日期选择
    private TextView investgatorDateText;//调查日期
    private EditText addressDetailInput;//宝宝详细地址
    private TimePickerView timePicker;//时间选择弹框
    private View babyDetailHeader;//宝宝详情视图头布局
    private LinearLayout otherLayout;//其他输入框布局
    private EditText otherInput;//其他输入框
    private LinearLayout defaultVaccLayout;//默认疫苗
    private LinearLayout addVaccLayout;//增加疫苗
    private LinearLayout addressLayout;
    private TextView addressText;
    /**
     * Index into vaccDatList of the dose row last opened for editing. onItemClick sets it and
     * onActivityResult reads it for request code 11, so it must stay valid between those two
     * calls.
     */
    private int selectedIndex;
    /**
     * Child passed in the "baby" extra. When it is null the screen works in new-child mode: no
     * dose records are loaded and the list shows the default vaccine adapter instead of
     * vaccAdapter.
     */
    private DoctorBaby baby;
    private EditText babyCodeInput;
    private int fromSource;
    private ListView vaccListView;
    private User user;
    private DefaultVaccAdapter defaultVaccAdapter;//默认疫苗适配器
    private VaccRateAdapter vaccAdapter;
    /**
     * Set when a request-10 result arrives and cleared by showVaccineRecords, so the list jumps
     * toward the bottom only once, after that reload.
     */
    private boolean needsScrollToBottom = false;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };
    /**
     * Dose rows shown by vaccAdapter and serialized by buildVaccListJson. showVaccineRecords
     * clears and refills this same list object, so the adapter, which was built around it, keeps
     * seeing the current rows.
     */
    private ArrayList<VaccDat> vaccDatList = new ArrayList<VaccDat>();//本次接种信息
    private ArrayList<VaccDat> pendingVaccDats = new ArrayList<VaccDat>();
    private boolean babyChanged = false;
    /**
     * Starts empty and gets its two entries only in new-child mode, inside initViews.
     */
    private List<DefaultVacc> defaultVaccList = new ArrayList<DefaultVacc>();//默认疫苗列表

    @Override
    public int getLayoutId() {
        return R.layout.activity_vaccine_rate;
    }

    @Override
    public void initViews() {
        // Reads the logged-in user from preferences. fillBabyInfo later reads its user info for
        // the investigator name and staff id, so this must not be null when the screen opens.
        user = PrefsUtil.getUser(context);
        fromSource = this.getIntent().getIntExtra("from", XiaXiangQueryActivity.MODE_CASE);

        // The extra is read as Serializable, so callers must put a DoctorBaby under "baby" or
        // leave it out.
        baby = (DoctorBaby) getIntent().getSerializableExtra("baby");
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);

        // Builds three views that are not part of the activity layout: the child and household
        // form (header), the investigator footer and the dose-list heading. Their widgets are
        // located through these inflated views rather than findViewById on the activity.
        View headerView=View.inflate(this,R.layout.head_jiezhonglv,null);
        View footerView=View.inflate(this,R.layout.foot_jiezhonglv,null);
        babyDetailHeader = View.inflate(this, R.layout.headaction_babydetail, null);


        addressLayout= (LinearLayout) headerView.findViewById(R.id.ll_address);
        addressLayout.setOnClickListener(this);
        addressText= (TextView) headerView.findViewById(R.id.tv_address);
        babyCodeInput= (EditText) headerView.findViewById(R.id.et_babycode);//儿童编码
        addressDetailInput= (EditText) headerView.findViewById(R.id.et_address_detail);//家庭详细地址
        cityTypeLayout= (LinearLayout) headerView.findViewById(R.id.ll_city_type);//城乡类型
        cityTypeLayout.setOnClickListener(this);
        cityTypeText= (TextView) headerView.findViewById(R.id.tv_city_type);
        landformLayout= (LinearLayout) headerView.findViewById(R.id.ll_landform);//地形
        landformLayout.setOnClickListener(this);
        landformText= (TextView) headerView.findViewById(R.id.tv_landform);
        houseAddressInput= (EditText) headerView.findViewById(R.id.et_address_house);//家庭详细地址
        relationLayout= (LinearLayout) headerView.findViewById(R.id.ll_relation_baby);//与儿童关系
        relationLayout.setOnClickListener(this);
        relationText= (TextView) headerView.findViewById(R.id.tv_relation_baby);
        motherEducationLayout= (LinearLayout) headerView.findViewById(R.id.ll_mother_education);//母亲文化程度
        motherEducationLayout.setOnClickListener(this);
        motherEducationText= (TextView) headerView.findViewById(R.id.tv_mother_education);
        fatherEducationLayout= (LinearLayout) headerView.findViewById(R.id.ll_father_education);//父亲文化程度
        fatherEducationLayout.setOnClickListener(this);
        fatherEducationText= (TextView) headerView.findViewById(R.id.tv_father_education);

        babyNameInput= (EditText) headerView.findViewById(R.id.et_baby_name);//姓名输入框
        genderLayout= (LinearLayout) headerView.findViewById(R.id.ll_baby_gender);//宝宝性别选择
        genderLayout.setOnClickListener(this);
        genderGroup= (RadioGroup) headerView.findViewById(R.id.rg_baby_gender);
        maleButton= (RadioButton) headerView.findViewById(R.id.rb_baby_male);
        femaleButton= (RadioButton) headerView.findViewById(R.id.rb_baby_female);
        // Keeps the checked gender button in white text and the other in black. The card and
        // name-match groups below use the same pattern.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.rb_baby_male){
                    maleButton.setTextColor(getResources().getColor(R.color.textWhite));
                    femaleButton.setTextColor(getResources().getColor(R.color.textBlack));
                }else if (checkedId==R.id.rb_baby_female){
                    maleButton.setTextColor(getResources().getColor(R.color.textBlack));
                    femaleButton.setTextColor(getResources().getColor(R.color.textWhite));
                }

            }
        });
        babyDateLayout= (LinearLayout) headerView.findViewById(R.id.ll_baby_date);//出生日期选择
        babyDateLayout.setOnClickListener(this);
        babyDateText= (TextView) headerView.findViewById(R.id.tv_baby_date);


        nationalityLayout= (LinearLayout) headerView.findViewById(R.id.ll_nationality);//民族
        nationalityLayout.setOnClickListener(this);
        nationalityText= (TextView) headerView.findViewById(R.id.tv_nationality);
        birthPlaceLayout= (LinearLayout) headerView.findViewById(R.id.ll_birth_place);//出生地点
        birthPlaceLayout.setOnClickListener(this);
        birthPlaceText= (TextView) headerView.findViewById(R.id.tv_birth_place);
        householdTypeLayout= (LinearLayout) headerView.findViewById(R.id.ll_household_type);//户籍类型
        householdTypeLayout.setOnClickListener(this);
        householdTypeText= (TextView) headerView.findViewById(R.id.tv_household_type);
        residenceLayout= (LinearLayout) headerView.findViewById(R.id.ll_length_residence);//非户籍流动儿童居住此地时间
        residenceLayout.setOnClickListener(this);
        residenceText= (TextView) headerView.findViewById(R.id.tv_length_residence);
        vaccUnitLayout= (LinearLayout) headerView.findViewById(R.id.ll_vacc_unit);//选择本次免疫单位选择
        vaccUnitLayout.setOnClickListener(this);
        vaccUnitText= (TextView) headerView.findViewById(R.id.tv_vacc_unit);
        transportLayout= (LinearLayout) headerView.findViewById(R.id.ll_transport_mode);//交通方式选择
        transportLayout.setOnClickListener(this);
        transportText= (TextView) headerView.findViewById(R.id.tv_transport_mode);
        infoApproachLayout= (LinearLayout) headerView.findViewById(R.id.ll_info_approach);//得知接种相关信息
        infoApproachLayout.setOnClickListener(this);
        infoApproachText= (TextView) headerView.findViewById(R.id.tv_info_approach);
        haveBookLayout= (LinearLayout) headerView.findViewById(R.id.ll_have_book);//有无预防接种证选择
        haveBookLayout.setOnClickListener(this);
        haveBookText= (TextView) headerView.findViewById(R.id.tv_have_book);
        haveCardLayout= (LinearLayout) headerView.findViewById(R.id.ll_if_have_card);//有无预防接种卡
        haveCardLayout.setOnClickListener(this);
        haveCardGroup= (RadioGroup) headerView.findViewById(R.id.rg_if_have_card);
        haveCardYesButton= (RadioButton) headerView.findViewById(R.id.rb_if_have_card_yes);
        haveCardNoButton= (RadioButton) headerView.findViewById(R.id.rb_if_have_card_no);
        haveCardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.rb_if_have_card_yes){
                    haveCardYesButton.setTextColor(getResources().getColor(R.color.textWhite));
                    haveCardNoButton.setTextColor(getResources().getColor(R.color.textBlack));
                }else if (checkedId==R.id.rb_if_have_card_no){
                    haveCardYesButton.setTextColor(getResources().getColor(R.color.textBlack));
                    haveCardNoButton.setTextColor(getResources().getColor(R.color.textWhite));
                }

            }
        });
        sameLayout= (LinearLayout) headerView.findViewById(R.id.ll_if_same);//预防接种证和卡的姓名信息是否相符选择
        sameLayout.setOnClickListener(this);
        sameGroup= (RadioGroup) headerView.findViewById(R.id.rg_if_same);
        sameYesButton= (RadioButton) headerView.findViewById(R.id.rb_if_same_yes);//相符
        sameNoButton= (RadioButton) headerView.findViewById(R.id.rb_if_same_no);//不相符
        sameGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.rb_if_same_yes){
                    sameYesButton.setTextColor(getResources().getColor(R.color.textWhite));
                    sameNoButton.setTextColor(getResources().getColor(R.color.textBlack));
                }else if (checkedId==R.id.rb_if_same_no){
                    sameYesButton.setTextColor(getResources().getColor(R.color.textBlack));
                    sameNoButton.setTextColor(getResources().getColor(R.color.textWhite));
                }
            }
        });

        investgatorInput= (EditText) footerView.findViewById(R.id.et_investgator);//调查人
        investgatorDateLayout= (LinearLayout) footerView.findViewById(R.id.ll_investgator_date);//调查日期
        investgatorDateLayout.setOnClickListener(this);
        investgatorDateText= (TextView) footerView.findViewById(R.id.tv_investgator_date);


        defaultVaccLayout = (LinearLayout) babyDetailHeader.findViewById(R.id.ll_default_vacc);
        addVaccLayout = (LinearLayout) babyDetailHeader.findViewById(R.id.ll_add_vac);
        TextView addVaccText = (TextView) babyDetailHeader.findViewById(R.id.tv_add_vac);
        addVaccText.setVisibility(View.GONE);//隐藏增加疫苗文本
        babyNameInput.addTextChangedListener(new ByteLimitTextWatcher(babyNameInput, 20));
        vaccListView = (ListView) findViewById(R.id.lv_apptoint_vac);
        // vaccAdapter wraps vaccDatList directly, so later changes to that list only need
        // notifyDataSetChanged.
        vaccAdapter = new VaccRateAdapter(this, vaccDatList);
        vaccListView.setOnItemClickListener(this);
        // An empty title is used when no child was passed.
        String title = baby != null ? baby.getName() : "";
        TitleBarUtil.setTitle(activity, title);
        // The back arrow and the hardware back key both go through finishWithResult, so the result
        // extra is handled the same way on either path.
        TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	finishWithResult();
                ActivityTransitionUtil.overridePageTransition(2, activity);
            }
        });

        TextView rightButton = TitleBarUtil.setRightButtonTextString(activity, "保存");
        rightButton.setTextSize(TitleBarUtil.centerGravity);
        // The save button sends the form at once. It performs no required-field checks, so empty
        // texts are posted as empty strings.
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	saveInquiry();
            }
        });

        showAddVaccButton();

        babyDetailHeader.findViewById(R.id.ll_head2).setOnClickListener(this);
        // Header order matters. headerView is list position 0 and babyDetailHeader is position 1,
        // which is why onItemClick subtracts 2. Headers and footer are added before setAdapter,
        // which older Android versions require.
        vaccListView.addHeaderView(headerView);
        vaccListView.addHeaderView(babyDetailHeader);
        vaccListView.addFooterView(footerView);
        // New child: shows two unticked default vaccines through DefaultVaccAdapter. Existing
        // child: shows vaccAdapter, which stays empty until loadVaccineRecords returns.
        if (null == baby) {//新增儿童
            defaultVaccList.add(new DefaultVacc(false, "卡介苗"));
            defaultVaccList.add(new DefaultVacc(false, "乙肝"));//设置默认疫苗列表里的对象
            defaultVaccAdapter = new DefaultVaccAdapter(context, defaultVaccList);
            vaccListView.setAdapter(defaultVaccAdapter);
        } else {
            vaccListView.setAdapter(vaccAdapter);
        }

        vaccListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                AppLogger.info("BabyDetailActivity", " firstVisibleItem:" + i + " visibleItemCount:" + i1 + " totalItemCount:" + i2);
            }
        });
        // Prefill runs after every widget is bound, because it checks radio buttons and sets texts
        // in the header and footer.
        fillBabyInfo();
        // The network load needs baby.getId(), so it only runs for an existing child.
        if (baby != null) {
            loadVaccineRecords();
        }
        resetScroll(100);
    }

    private void resetScroll(int delay) {
    }

    /**
     * Hides the default-vaccine block and shows the add-vaccine block of the dose-list heading.
     */
    private void showAddVaccButton() {
        defaultVaccLayout.setVisibility(View.GONE);
        addVaccLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Returns the baby to the caller with RESULT_OK only when babyChanged is true. Otherwise it
     * just finishes, leaving the default result.
     */
    private void finishWithResult() {
        if(babyChanged) {
            Intent intent = new Intent();
            intent.putExtra("baby", baby);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key so finishWithResult decides the result instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void saveInquiry(){
    	// Copies form state into the shared recode, then flattens recode into params. Each
    	// "...name" field is the displayed text, while the matching code field (locationtype,
    	// landtype and so on) holds whatever saveOptionSelection stored earlier, or its previous
    	// value if that popup was never confirmed.
    	Map<String,Object> params=new HashMap<String,Object>();
    	//性别
        if (genderGroup.getCheckedRadioButtonId()==R.id.rb_baby_male){
            // Radio values are coded as "1" for male, has-card or names-match, and "2" otherwise.
            // An unchecked group also yields "2".
            recode.setGender("1");
        }else {
            recode.setGender("2");
        }
        //有无接种卡
        if (haveCardGroup.getCheckedRadioButtonId()==R.id.rb_if_have_card_yes){
            recode.setVacccard("1");
        }else {
            recode.setVacccard("2");
        }
        //接种证和接种卡儿童姓名是否相同
        if (sameGroup.getCheckedRadioButtonId()==R.id.rb_if_same_yes){
            recode.setIscard("1");
        }else {
            recode.setIscard("2");
        }
    	// All free-text fields are trimmed. The choice texts below are sent untrimmed, exactly as
    	// the popup wrote them.
    	recode.setUsercode(babyCodeInput.getText().toString().trim());
    	recode.setBirthdate(babyDateText.getText().toString().trim());
    	recode.setUsername(babyNameInput.getText().toString().trim());
    	recode.setStaffname(investgatorInput.getText().toString().trim());
    	recode.setBirthdate(babyDateText.getText().toString().trim());
    	recode.setCreatedate(investgatorDateText.getText().toString().trim());
        recode.setAddr(addressText.getText().toString().trim());
        recode.setLocationtypename(cityTypeText.getText().toString());//城乡类型
        recode.setLandtypename(landformText.getText().toString());//地形
        recode.setRelationname(relationText.getText().toString());//与儿童关系
        recode.setFathereducationname(fatherEducationText.getText().toString());//父亲文化程度
        recode.setMothereducationname(motherEducationText.getText().toString());//母亲文化程度
        recode.setNationname(nationalityText.getText().toString());//民族文本
        recode.setCategoryname(householdTypeText.getText().toString());//户籍
        recode.setLivedurationname(residenceText.getText().toString());//居住时间
        recode.setCompanyname(vaccUnitText.getText().toString());//选择接种单位
        recode.setTrafficname(transportText.getText().toString());//交通方式
        recode.setInfoname(infoApproachText.getText().toString());//获知接种信息途径
        recode.setVacccertificatename(haveBookText.getText().toString());//是否有预防接种证

    	// Key names here are the server's field names. regionid, userid and useraddr come from
    	// recode as they are, since nothing on this screen sets them.
    	params.put("regionid", recode.getRegionid());
    	params.put("addr", recode.getAddr());
    	params.put("locationtype", recode.getLocationtype());
    	params.put("locationtypename", recode.getLocationtypename());
    	params.put("landtype", recode.getLandtype());
    	params.put("landtypename", recode.getLandtypename());
    	params.put("useraddr", recode.getUseraddr());
    	params.put("relationtype", recode.getRelationtype());
    	params.put("relationname", recode.getRelationname());
    	params.put("fathereducation", recode.getFathereducation());
    	params.put("fathereducationname", recode.getFathereducationname());
    	params.put("mothereducation", recode.getMothereducation());
    	params.put("mothereducationname", recode.getMothereducationname());
    	params.put("userid", recode.getUserid());
    	params.put("usercode", recode.getUsercode());
    	params.put("username", recode.getUsername());
    	params.put("gender", recode.getGender());
    	params.put("birthdate", recode.getBirthdate());
    	params.put("nation", recode.getNation());
    	params.put("nationname", recode.getNationname());
    	params.put("birthplace", recode.getBirthplace());
    	params.put("category", recode.getCategory());
    	params.put("categoryname", recode.getCategoryname());
    	params.put("liveduration", recode.getLiveduration());
    	params.put("livedurationname", recode.getLivedurationname());
    	params.put("companytype", recode.getCompanytype());
    	params.put("companyname", recode.getCompanyname());
    	params.put("trafficdistance", recode.getTrafficdistance());
    	params.put("traffictype", recode.getTraffictype());
    	params.put("trafficname", recode.getTrafficname());
    	params.put("getinocinfotype", recode.getGetinocinfotype());
    	params.put("infoname", recode.getInfoname());
    	params.put("vacccertificate", recode.getVacccertificate());
    	params.put("vacccertificatename", recode.getVacccertificatename());
    	params.put("vacccard", recode.getVacccard());
        params.put("iscard", recode.getIscard());
    	params.put("staffid", recode.getStaffid());
    	params.put("staffname", recode.getStaffname());
    	params.put("createdate", recode.getCreatedate());
    	// The dose list is added as an already built JSON string. Gson then serializes it as a
    	// quoted, escaped string value, and the replacements below turn it back into a nested
    	// array.
    	String jsonString = buildVaccListJson();
    	params.put("inquireinoclist", jsonString);
    	Gson gson = new Gson();
    	String inquiryJson = gson.toJson(params);
    	// 去掉嵌套 JSON 字符串外层的引号和转义符
    	inquiryJson = inquiryJson.replaceAll("\"\\u007B", "{");
    	// The four regex replacements turn "{ into {, }" into }, "[ into [ and ]" into ], and then
    	// every backslash is removed. Example: "inquireinoclist":"[{\"no\":1}]" becomes
    	// "inquireinoclist":[{"no":1}]. They run over the whole payload, so any other value that
    	// starts or ends with a bracket, or contains a backslash, is changed the same way.
    	inquiryJson = inquiryJson.replaceAll("\\u007D\"", "}");
    	inquiryJson = inquiryJson.replaceAll("\"\\u005B", "[");
    	inquiryJson = inquiryJson.replaceAll("\\u005D\"", "]");
    	inquiryJson = inquiryJson.replace("\\", "");
    	String url = "/inquireInfo/insert";
    	// Posts the body with a fresh AsyncHttpClient. onStart shows a "saving" message dialog,
    	// which the success branch closes.
    	InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, url, inquiryJson, new MyAsyncHttpResponseHandler(context, url, inquiryJson) {
            @Override
            public void onStart() {

                AppLogger.info("BabyDetailActivity", "post is Starting");
                DialogManager.showMessage(context, "数据保存中...");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                super.onSuccess(arg0, arg1, arg2);
                AppLogger.info("BabyDetailActivity", "Success" + new String(arg2));
                String resqonce = new String(arg2);
                // An empty response body only logs and closes the dialog. A non-empty one is
                // parsed by ApiManagerUtil into an ApiCallResult.
                if (TextTool.isNotEmpty(resqonce)) {
                    ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, resqonce);
                    if (result.isSuccess()) {
                        DialogManager.dismissCurrent();
                        try {
                        	// The result's data string must be a JSON object with an "id" member.
                        	// That id, the child's name and from=1 open InvestorDetailActivity. A
                        	// missing id throws inside the try, so the screen stays put after only
                        	// a stack trace.
                        	JSONObject jsonObject = new JSONObject(result.getDataString());
                        	String id = jsonObject.getString("id");
                        	Intent it = new Intent();
                            it.putExtra("from", 1);
                            it.putExtra("name", recode.getUsername());
                            it.putExtra("id", id);
                            it.setClass(context, InvestorDetailActivity.class);
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                } else {
                    AppLogger.error("BabyDetailActivity", "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }
        });
    }
    
    /**
     * Builds a JSON array by hand from each VaccDat serialized through AppUtil.toJson. Two rows
     * give "[a,b," before the trailing comma is removed, then "[a,b]". An empty list skips the
     * removal, so the output is "[]" rather than "]".
     */
    private String buildVaccListJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (VaccDat d : vaccDatList) {
            String jsonVacc = AppUtil.toJson(d);
            sb.append(jsonVacc).append(",");
        }
        if (!vaccDatList.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String ret = sb.append("]").toString();
        AppLogger.info("VaccListString", "ret:" + ret);
        return ret;
    }
    /**
     * Single InvestRecode filled step by step during the screen's life: fillBabyInfo sets staffid,
     * each confirmed popup sets a code, and saveInquiry sets the rest just before posting. It is
     * never reset, so a second save resends the earlier codes.
     */
    private InvestRecode recode = new InvestRecode();
    @Override
    public void initData()
    {
    	
        
    }

    /**
     * Results are only processed on RESULT_OK. A cancelled child activity leaves the form
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request 10 reloads the dose rows from the server and marks the list to jump toward
            // the bottom after the reload.
            if (requestCode == 10) {
                needsScrollToBottom = true;
                loadVaccineRecords();
            }else if (requestCode==100){
               // Request 100 is RegionSelActivity. Only its "title" text is shown here; no region
               // id is copied into recode.
               String addrName= data.getStringExtra("title");
               addressText.setText(addrName);

            } else if (requestCode == 11) {
                // Request 11 is VaccineBreedInputActivity. "which" selects the kind of edit: 1
                // records a reason for not vaccinating, 2 records a date and a vaccine variety.
                // Other values change nothing.
                int which = data.getIntExtra("which", 0);
                if (which == 1) {
                    String reason = data.getStringExtra("reason");
                    int position=data.getIntExtra("position",0);
                    // The chosen position is stored as a string code next to its display name, for
                    // example position 3 becomes "3", so the server receives both.
                    vaccDatList.get(selectedIndex).setNotinocreasonname(reason);
                    vaccDatList.get(selectedIndex).setNotinocreason(""+position);
                    vaccAdapter.notifyDataSetChanged();
                } else if (which == 2) {
                    String date = data.getStringExtra("date");
                    String breed = data.getStringExtra("breed");
                    int position=data.getIntExtra("position",0);
                    vaccDatList.get(selectedIndex).setInocdate(date);
                    vaccDatList.get(selectedIndex).setBreedname(breed);
                    vaccDatList.get(selectedIndex).setBreedid(""+position);
                    vaccAdapter.notifyDataSetChanged();

                }

            }
        }

    }

    /**
     * One list reused by every choice popup. fillOptions clears and refills it before each popup,
     * so only one popup's options exist at a time.
     */
    private List<OptionItem> optionItems = new ArrayList<>();

    @Override
    public void onClick(View v) {
    	// Only the address case uses this Intent. The other branches ignore it.
    	Intent intent=new Intent();
        switch (v.getId()) {
        	case R.id.ll_baby_gender:
                // Tapping the whole row flips the pair, so an unchecked group goes to male. The
                // card and name-match rows toggle the same way.
                if (genderGroup.getCheckedRadioButtonId()==R.id.rb_baby_male){
                    genderGroup.check(R.id.rb_baby_female);
                }else {
                    genderGroup.check(R.id.rb_baby_male);
                }
                break;
            case R.id.ll_baby_date://出生日期

                Calendar cal=Calendar.getInstance();
                Calendar startDate=Calendar.getInstance();
                // Calendar months are zero-based, so the picker range is 1 January 1900 to 31
                // December 2100. It opens on today.
                startDate.set(1900,0,1);
                Calendar endDate=Calendar.getInstance();
                endDate.set(2100,11,31);
                // showDatePicker replaces timePicker with a new instance bound to this TextView,
                // so it must run before show().
                showDatePicker(babyDateText,context,startDate,endDate,cal);
                timePicker.show();

                break;

            // Starts NativeAreaActivity with request code 2.
            case R.id.ll_hospital:
                startActivityForResult(new Intent(this, NativeAreaActivity.class), 2);
                break;

            case R.id.ll_investgator_date://调查日期
                Calendar calendar=Calendar.getInstance();
                Calendar startDate1=Calendar.getInstance();
                startDate1.set(1900,0,1);
                Calendar endDate2=Calendar.getInstance();
                endDate2.set(2100,11,31);
                showDatePicker(investgatorDateText,context,startDate1,endDate2,calendar);
                timePicker.show();
                break;
            case R.id.ll_address://家庭地址
                intent.setClass(getApplicationContext(),RegionSelActivity.class);
                // The region picker starts at region 0. childId is the child's id, or the string
                // "0" in new-child mode.
                intent.putExtra("regionId",0);
                if (baby!=null){
                    intent.putExtra("childId",baby.getId());
                }else{
                    intent.putExtra("childId","0");
                }

                startActivityForResult(intent,100);
                break;
            // Every choice row follows the same three steps in this order: fillOptions marks the
            // current text in optionItems, showOptionPopup builds a new popupWindow, and only then
            // is that window shown centred over rootLayout.
            case R.id.ll_city_type:
                fillOptions(optionItems,cityTypeText, VaccineOptions.areaTypes);//城乡类型对应选项
                showOptionPopup(optionItems,cityTypeText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_landform://地形
                fillOptions(optionItems,landformText, VaccineOptions.terrainTypes);//地形对应选项
                showOptionPopup(optionItems,landformText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_relation_baby://与儿童关系
                fillOptions(optionItems,relationText,VaccineOptions.guardianTypes);//监护关系
                showOptionPopup(optionItems,relationText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_mother_education://母亲文化程度
                fillOptions(optionItems,motherEducationText,VaccineOptions.educationLevels);//文化程度
                showOptionPopup(optionItems,motherEducationText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_father_education://父亲文化程度
                fillOptions(optionItems,fatherEducationText,VaccineOptions.educationLevels);//文化程度
                showOptionPopup(optionItems,fatherEducationText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_nationality:
                fillOptions(optionItems,nationalityText,VaccineOptions.ethnicGroups);//民族
                showOptionPopup(optionItems,nationalityText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_birth_place://出生地点
                fillOptions(optionItems,birthPlaceText,VaccineOptions.vaccinePlaces);//出生地点
                showOptionPopup(optionItems,birthPlaceText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_household_type://户籍类型
                fillOptions(optionItems,householdTypeText,VaccineOptions.hukouTypes);//户籍类型
                showOptionPopup(optionItems,householdTypeText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_length_residence://居住时长
                fillOptions(optionItems,residenceText,VaccineOptions.ageIntervals);//流动儿童居住时长
                showOptionPopup(optionItems,residenceText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_vacc_unit://接种单位
                fillOptions(optionItems,vaccUnitText,VaccineOptions.vaccinationPlaces);//接种单位
                showOptionPopup(optionItems,vaccUnitText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_transport_mode://交通方式
                fillOptions(optionItems,transportText, VaccineOptions.transportModes);
                showOptionPopup(optionItems,transportText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_info_approach: //得知接种信息途径
                fillOptions(optionItems,infoApproachText,VaccineOptions.contactChannels);
                showOptionPopup(optionItems,infoApproachText);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);
                break;
            case R.id.ll_have_book://有无预防接种证
                fillOptions(optionItems,haveBookText,VaccineOptions.vaccineCardStatuses);
                showOptionPopup(optionItems,haveBookText);
                popupWindow.showAtLocation(rootLayout,Gravity.CENTER,0,0);
                break;
            // Tapping the row flips between yes and no. A group with nothing checked goes to yes.
            case R.id.ll_if_have_card://有无预防接种卡
                if (haveCardGroup.getCheckedRadioButtonId()==R.id.rb_if_have_card_yes){
                    haveCardGroup.check(R.id.rb_if_have_card_no);
                }else {
                    haveCardGroup.check(R.id.rb_if_have_card_yes);
                }
                break;
            case R.id.ll_if_same:
                if (sameGroup.getCheckedRadioButtonId()==R.id.rb_if_same_yes){
                    sameGroup.check(R.id.rb_if_same_no);
                }else {
                    sameGroup.check(R.id.rb_if_same_yes);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds options from the string array, marking the entry whose text equals the TextView's
     * current text, so a reopened popup shows the earlier choice ticked. If the TextView holds
     * custom "other" text, nothing matches and no entry is ticked.
     */
    private void fillOptions(List<OptionItem> options, TextView textView, String[] funcs) {
        options.clear();
        String str = textView.getText().toString();
        for (int i = 0; i < funcs.length; i++) {
            boolean selected = funcs[i].equals(str);
            options.add(new OptionItem(funcs[i], selected));
        }
    }
    // 解析疫苗接种记录
    private void parseVaccList(List<VaccDat> msgs, String str) {
        // Expects str to be a JSON object whose "data" member is an array. Each element is turned
        // back into text and parsed by Gson into a VaccDat appended to msgs. A JSONException only
        // logs, leaving whatever elements were already appended.
        String result;
        try {
            JSONObject jsonObj = new JSONObject(str);

            // getString throws when "data" is missing, which ends the parse with msgs unchanged.
            result = jsonObj.getString("data");
            AppLogger.info("BabyDetailActivity", "result:" + result);
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                String objJson = array.optString(i);
                AppLogger.info("BabyDetailActivity", "result1:" + objJson);
                Gson gson = new Gson();
                msgs.add(gson.<VaccDat>fromJson(objJson, new TypeToken<VaccDat>() {
                }.getType()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("BabyDetailActivity", "msgs.size():" + msgs.size());
    }
    /**
     * Queries the dose records for the current child, so the caller must make sure baby is not
     * null.
     */
    private void loadVaccineRecords() {
        String json = buildQueryJson(baby.getId());
        String url = "/inquireInfo/queryInquiryInocSample";
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, url, json, new MyAsyncHttpResponseHandler(context, url, json) {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                AppLogger.info("BabyDetailActivity", "请求成功：" + new String(bytes));
                ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, new String(bytes));

                // Success only redraws when the parsed result carries a data string. Otherwise the
                // list keeps its current rows.
                if (result.getDataString() != null) {

                    showVaccineRecords(result);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(i, headers, bytes, throwable);
                // A failed request still redraws when the handler managed to build an
                // ApiCallResult from the error response.
                if (getApiCallResult() != null) {
                    showVaccineRecords(getApiCallResult());
                }
            }

        });

    }
    /**
     * Replaces the whole dose list with the parsed records and redraws, so repeated loads never
     * duplicate rows.
     */
    private void showVaccineRecords(ApiCallResult<Object> result) {
        vaccDatList.clear();
        parseVaccList(vaccDatList, result.getDataString());
        vaccAdapter.notifyDataSetChanged();
        // The scroll flag is cleared before scrolling, so only the reload triggered by request 10
        // moves the list.
        if (needsScrollToBottom) {
            needsScrollToBottom = false;
            vaccListView.setSelection(vaccListView.getBottom());
        }
        resetScroll(100);
    }
    /**
     * Builds {"userid":"<id>"} with JSONStringer. A null id is sent as an empty string, and a JSON
     * error leaves the body as an empty string after logging.
     */
    private String buildQueryJson(String userid) {
        String json = "";
        try {
            if (userid == null) {
                JSONStringer jsonStringer = new JSONStringer().object().key("userid").value("").endObject();
                json = jsonStringer.toString();
            } else {
                JSONStringer jsonStringer = new JSONStringer().object().key("userid").value("" + userid).endObject();
                json = jsonStringer.toString();
            }
        } catch (JSONException e) {
            AppLogger.info(getClassName(), "json数组组装出错" + e.toString());
        }
        AppLogger.info(getClassName(), "initJson()=" + json);
        return json;

    }
    /**
     * Prefills the child fields only for an existing child. The investigator name, today's date
     * and staffid are always set from the logged-in user.
     */
    private void fillBabyInfo() {
        if (baby != null) {
            babyCodeInput.setText(baby.getCode());
            // Keeps the first ten characters, the length of "2015-01-01". For example "2016-05-03
            // 00:00:00" becomes "2016-05-03". The stored birth date must therefore be non-null and
            // at least ten characters long.
            babyDateText.setText(baby.getBirthDate().substring(0, "2015-01-01".length()));
            babyNameInput.setText(baby.getName());
            addressText.setText(baby.getAddr());
            // Gender "2" means female and any other value means male. getGender must not return
            // null here.
            if(baby.getGender().equals("2")) {
                genderGroup.check(R.id.rb_baby_female);
            } else {
                genderGroup.check(R.id.rb_baby_male);
            }
        }
        // The investigator defaults to the logged-in user, and that user's id becomes staffid in
        // recode.
        investgatorInput.setText(user.getUserInfo().getUserName());//默认填写本用户
        investgatorDateText.setText(DateUtil.getToday());
        recode.setStaffid(user.getUserInfo().getId());
    }
    /**
     * One popup row: its display text and whether it is ticked. The tick is a mutable flag so the
     * popup can move it between rows.
     */
    class OptionItem {
        public String getName() {
            return name;
        }

        String name;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        boolean selected;

        public OptionItem(String name, boolean select) {
            this.name = name;
            selected = select;
        }
    }
    /**
     * Creates a new PopupWindow each time it is called and stores it in popupWindow, so the caller
     * shows the window returned by the latest call. The footer holds the confirm button and the
     * hidden "other" text input, and both are rebound to the fields here.
     */
    private void showOptionPopup(final List<OptionItem> options, final TextView textView) {

        // The popup is the screen width minus 80dp wide and wraps its content in height. The final
        // true makes it focusable, so the "other" EditText can take input.
        int funcWidth = ScreenUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 80.0F);
        View ppwView=getLayoutInflater().inflate(R.layout.ppw_jiezhonglv,null);
        View popView=getLayoutInflater().inflate(R.layout.ppw_jiezhonglv_foot,null);
        popupWindow=new PopupWindow(ppwView,funcWidth, LinearLayout.LayoutParams.WRAP_CONTENT,true);
        ListView ppwlistview= (ListView) ppwView.findViewById(R.id.lv_ppw_myappt_cancel);
        otherLayout= (LinearLayout) popView.findViewById(R.id.ll_other);
        otherInput= (EditText) popView.findViewById(R.id.et_other);
        otherLayout.setVisibility(View.GONE);
        final BaseListAdapter listadapter=new BaseListAdapter<OptionItem>(context,options,R.layout.adapter_ppw_function) {
            @Override
            public void convert(ViewHolder helper, OptionItem item) {
                helper.setText(R.id.tv_adapter_ppw_appt_content,item.getName());
                // Unticked rows keep the same icon but make it INVISIBLE, so text stays aligned
                // whether or not a row is ticked.
                if (!item.isSelected()){
                    ((ImageView)helper.findView(R.id.iv_adapter_ppw_appt_icon)).setVisibility(View.INVISIBLE);
                    helper.setImageRes(R.id.iv_adapter_ppw_appt_icon,R.drawable.xuanz);
                }else {
                    ((ImageView)helper.findView(R.id.iv_adapter_ppw_appt_icon)).setVisibility(View.VISIBLE);
                    helper.setImageRes(R.id.iv_adapter_ppw_appt_icon,R.drawable.xuanz);
                }
            }
        };
        // The footer is added before setAdapter and sits at position options.size(), which the
        // item-click handler relies on.
        ppwlistview.addFooterView(popView);
        ppwlistview.setAdapter(listadapter);
        TextView ppwsure= (TextView) popView.findViewById(R.id.tv_ppw_myappt_sure);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
        //设置背景半透明
        ViewUtils.setWindowAlpha(activity,0.4f);
        // A non-null background drawable is set above, which older Android versions need for
        // outside touches to dismiss a PopupWindow. The window is dimmed with alpha 0.4 while
        // open, and the dismiss listener restores alpha 1.
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //页面恢复不透明
                ViewUtils.setWindowAlpha(activity,1f);
            }
        });

        //点击上的条目
        ppwlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check ignores taps on the footer row. Ticking is exclusive: the tapped
                // row becomes the only selected one, and tapping an already ticked row leaves the
                // ticks unchanged.
                if (position<options.size()) {
                    if (!options.get(position).isSelected()) {
                        for (int i = 0;i < options.size();i ++) {
                            if (i == position) {
                                options.get(i).setSelected(true);
                            } else {
                                options.get(i).setSelected(false);
                            }
                        }
                    }
                    // Any option whose text starts with "其他" reveals the free-text input, and
                    // choosing another option hides it again.
                    if (options.get(position).getName().startsWith("其他")){
                        otherLayout.setVisibility(View.VISIBLE);
                    }else {
                        otherLayout.setVisibility(View.GONE);
                    }

                    // Hands the same list back through setData so the adapter redraws the moved
                    // tick.
                    listadapter.setData(options);
                }
            }
        });

        ppwsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm uses the first ticked option only. With nothing ticked the loop finds no
                // match and the popup just closes, leaving the text and recode code unchanged.
                for (int i = 0;i <options.size();i ++) {
                    if (!options.get(i).isSelected()) {
                        continue;
                    }
                    // Ideographic spaces (U+3000) are removed from the option text before it is
                    // displayed or tested for the "其他" prefix.
                    String txt=options.get(i).getName().replaceAll("\u3000","");
                    if (txt.startsWith("其他")){
                        String other=otherInput.getText().toString().trim();
                        // An "other" choice with an empty input shows a toast and returns before
                        // dismiss, so the popup stays open for correction.
                        if (other.isEmpty()){
                            DialogUtil.showToastWithDuration(context, "请输入其他的内容");
                            return;
                        }else {
                            textView.setText(other);
                        }
                    }else {
                        textView.setText(txt);
                    }
                    // The stored code is the 1-based position in the option array: the third
                    // option saves "3". When the free-text "other" input is used, the code is
                    // still that option's position.
                    saveOptionSelection(textView, i+1);
                    break;
                }
                // Dismissing also runs the dismiss listener, which restores the window alpha.
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Maps the target TextView's id to the matching code field in recode. An unknown id changes
     * nothing. Birth place is saved here, but saveInquiry has no matching text field for it.
     */
    private void saveOptionSelection(TextView textView, int id) {
        switch (textView.getId()) {
            case R.id.tv_city_type://城乡类型
                recode.setLocationtype(""+id);
                break;
            case R.id.tv_landform://地形
                recode.setLandtype(""+id);
                break;
            case R.id.tv_relation_baby://与儿童关系
                recode.setRelationtype(""+id);
                break;
            case R.id.tv_mother_education://母亲文化程度
                recode.setMothereducation(""+id);
                break;
            case R.id.tv_father_education://父亲文化程度
                recode.setFathereducation(""+id);
                break;
            case R.id.tv_nationality://民族
                recode.setNation(""+id);
                break;
            case R.id.tv_birth_place://出生地点
                recode.setBirthplace(""+id);
                break;
            case R.id.tv_household_type://户籍类型
                recode.setCategory(""+id);
                break;
            case R.id.tv_length_residence://居住时长
                recode.setLiveduration(""+id);
                break;
            case R.id.tv_vacc_unit://接种单位
                recode.setCompanytype(""+id);
                break;
            case R.id.tv_transport_mode://交通工具
                recode.setTraffictype(""+id);
                break;
            case R.id.tv_info_approach://获得相关信息途径
                recode.setGetinocinfotype(""+id);
                break;
            case R.id.tv_have_book://有无预防接种证
                recode.setVacccertificate(""+id);
                break;
            default:
                break;
        }
    }

    /**
     * Positions 0 and 1 are the two list headers, so dose rows start at position 2. Position 2
     * maps to vaccDatList index 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 2) {
            selectedIndex = position - 2;
            VaccDat vaccDat = vaccDatList.get(selectedIndex);
            // Only the vaccination date and dose number are copied into the object passed on, so
            // the editor cannot change the original row before a result comes back.
            VaccDat tempVaccDat = new VaccDat();
            tempVaccDat.setInocdate(vaccDat.getInocdate());
            tempVaccDat.setNo(vaccDat.getNo());
            Intent intent = new Intent(this, VaccineBreedInputActivity.class);
            // Title example: a vaccine with dose number 2 shows its name followed by "(第2针)".
            intent.putExtra("title", vaccDat.getVaccinename() + "(第" + vaccDat.getNo() + "针)");
            intent.putExtra("vaccDat", tempVaccDat);
            startActivityForResult(intent, 11);
        }
    }
    /**
     * Builds a date-only picker (year, month and day flags on, time flags off) over the given
     * range, starting at cal. The selected date is written into textView as yyyy-MM-dd. The caller
     * calls show().
     */
    private void showDatePicker(final TextView textView,Context context,Calendar startdate,Calendar enddate,Calendar cal){
        timePicker = new TimePickerView.Builder(context,new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date transform,View date){
                // The format gives zero-padded values, for example 5 March 2024 is written as
                // 2024-03-05, the same shape fillBabyInfo uses for the birth date.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                textView.setText(sdf.format(transform));
            }
        }).setDate(cal).setRangDate(startdate,enddate).setLayoutRes(R.layout.pickerview_custom_time,new com.bigkoo.pickerview.listener.CustomListener() {
            @Override
            public void customLayout(View date){
                // In the custom layout the cancel icon is hidden, so the finish button, which
                // hands the chosen date to onTimeSelect and then closes the picker, is the only
                // visible control.
                TextView tv_finish = (TextView) date.findViewById(R.id.tv_finish);
                ImageView closeImageView = (ImageView) date.findViewById(R.id.iv_cancel);
                closeImageView.setVisibility(View.GONE);
                tv_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // returnData must run before dismiss so the date reaches onTimeSelect and
                        // the TextView.
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });
                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        timePicker.dismiss();
                    }
                });
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).isCenterLabel(false).build();

    }
}
