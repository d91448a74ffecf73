/*
 * Shows one baby profile for editing, or creates a new one, and keeps up to three copies in step:
 * the MyBaby row in the local FinalDb (whose baby field holds the Baby as JSON), the user object
 * stored as JSON under "user" in preferences, and, for records with fgReal 1, the server. The
 * "from" extra picks edit or add mode. initViews finds the views and builds the avatar caches, and
 * initData then wires the listeners and fills the fields. Values chosen in the city screen, date
 * fragment and relation popup land in fields and label texts, which the save and delete handlers
 * read back. fgReal 0 records change only locally and keep their avatar under a
 * "/virtul/<userId>/<rowId>" key, while fgReal 1 records go through HTTP posts whose success
 * callbacks update preferences and the database.
 */
package com.welvezo.cvp.activity.profile;

import cz.msebera.android.httpclient.Header;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.HomeActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.login.AssociateBabyActivity;
import com.welvezo.cvp.adapter.BabyRelativeAdapter;
import com.welvezo.cvp.city.ActivityCitySel;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBaby;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.message.MessageUtil;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.ScreenUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.DateUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.ViewUtils;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.util.asynchttp.UploadTaskUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;
import com.welvezo.cvp.widget.RoundImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝信息修改界面
 */
public class BabyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * initViews compares the "from" intent extra with these values. A missing extra defaults to
     * MODE_EDIT, and any value other than MODE_EDIT takes the add path.
     */
    public static int MODE_EDIT = 0,MODE_ADD = 1;
    private LinearLayout locationLayout,dateLayout,relativeLayout, genderLayout;
    private TextView locationText,dateText,
            relativeText, genderLabel, associateText;
    private ImageView locationIcon,dateIcon;
    private Button saveButton;
    private EditText nameEdit;
    private RadioButton maleButton,femaleButton;
    private PopupWindow relationPopup;
    private PicturePicker photoPicker;
    private PicturePopupWindow avatarPopup;
    private RoundImageView avatarView;
    /**
     * relation is a 1-based position in the relative_pop_title string array, because every display
     * reads array[relation - 1]. It must therefore lie between 1 and the array length before it is
     * shown. The -1 start is replaced by initData in edit mode, and by the popup or an activity
     * result in add mode.
     */
    private int relation=-1,mode =MODE_EDIT;
    private String titleString;
    private MyBaby babyRecord;
    /**
     * babyPosition comes from the "position" extra and is compared with the "curBaby" preference
     * when a baby is deleted. babyIndex is this baby's position in the preference user's baby
     * list, found by findBabyIndex and used by the server success callbacks.
     */
    private int babyPosition,babyIndex;
    /**
     * avatarChanged becomes true once the picture picker returns a photo. It decides whether the
     * save paths write the bitmap and whether finishWithResult reports RESULT_OK.
     */
    private boolean avatarChanged = false,infoChanged = false;
    private RadioGroup genderGroup;
    /**
     * Within this class only the rv_avatar click sets this, to 1. onActivityResult shows the
     * picked bitmap in avatarView only when it equals 1.
     */
    protected int avatarTarget;
    private DiskCache imageCache;
    private BitmapLoader imageDownloader;
    private Bitmap placeholderBitmap = null;
    /**
     * First tier of the avatar lookup. Keys are image URLs with any "{{{...}}}" prefix removed,
     * and values are measured in bytes.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Removes the current user's row whose id matches the record, then returns how many rows that
     * user still has. handleUnassociateSuccess uses the count to keep the "curBaby" preference in
     * range.
     */
    public static int deleteBabyRecord(MyBaby record,Context context){

        User parent = PrefsUtil.getUser(context);
        FinalDb db = DatabaseFactory.createUserDb(context);
        String where = " userId=\"" + parent.getUserInfo().getId() + "\"and id=\"" + record.getId()+"\"";
        db.deleteByWhere(MyBaby.class, where);
        AppLogger.error("BabyInfoActivity","where:"+where);
        List<MyBaby> list = db.findAllByWhere(MyBaby.class, " userId=\"" + parent.getUserInfo().getId() + "\"");
        return list.size();

    }

    /**
     * The condition has no userId term, so every row with fgReal 0 in this database is removed.
     */
    public static void deleteUnrealBabies(Context context){
        DatabaseFactory.createUserDb(context).deleteByWhere(MyBaby.class, " fgReal=\"0\"");
    }

    /**
     * After saving, "curBaby" is set to the last index of the user's rows, which points at the new
     * row as long as findAllByWhere returns it last. For example, two existing rows plus the new
     * one give curBaby 2.
     */
    public static void saveBabyRecord(MyBaby baby,Context context){
        FinalDb db = DatabaseFactory.createUserDb(context);
        db.save(baby);
        List<MyBaby> newBabyList = db.findAllByWhere(MyBaby.class, " userId=\"" + PrefsUtil.getUser(context).getUserInfo().getId() + "\"");
        int newBabyIndex = newBabyList.size() - 1;
        PrefsUtil.putInt(context, "curBaby", newBabyIndex);
    }

    /**
     * Picks the last row of the current user's list, so it has to run right after saveBabyRecord
     * for that row to be the one just added. The key is "/virtul/" + user id + "/" + row id, e.g.
     * user "7" and row 3 give "/virtul/7/3". The same key is later used to store the avatar
     * bitmap.
     */
    public static String bindVirtualAvatar(MyBaby realAdd,Context context){

        FinalDb db = DatabaseFactory.createUserDb(context);
        User parent = PrefsUtil.getUser(context);
        List<MyBaby> babyList = db.findAllByWhere(MyBaby.class, " userId=\"" + parent.getUserInfo().getId() + "\"");
        MyBaby newBaby = babyList.get(babyList.size() - 1);
        Baby cast = (Baby) new Gson().fromJson(newBaby.getBaby(),
                new TypeToken<Baby>() {
                }.getType());
        newBaby.setUserId(parent.getUserInfo().getId());
        String virtualPath = "/virtul/" + parent.getUserInfo().getId() + "/" + newBaby.getId();
        cast.setImageUrl(virtualPath);
        newBaby.setBaby(AppUtil.toJson(cast));
        db.update(newBaby, " userId=\"" + parent.getUserInfo().getId() + "\"and id=\"" + newBaby.getId()+"\"");
        return virtualPath;
    }

    /**
     * Unreal rows are cleared first. The new record is then stored with fgReal 1, and
     * saveBabyRecord makes it the current baby.
     */
    public static void addRealBaby(Baby baby, Context context) {
        BabyInfoActivity.deleteUnrealBabies(context);
        MyBaby mybaby = new MyBaby();
        mybaby.setUserId(PrefsUtil.getUser(context).getUserInfo().getId());
        mybaby.setFgReal(1);

        mybaby.setBaby(AppUtil.toJson(baby));
        BabyInfoActivity.saveBabyRecord(mybaby, context);
    }

    /**
     * Round-trips the record's Baby JSON: parse it, change imageUrl, serialize it back into
     * babyRecord, then update the row matched by id alone.
     */
    private void setBabyImageUrl(String imageUrl){
        User parent = PrefsUtil.getUser(context);
        Baby cast = (Baby) new Gson().fromJson(babyRecord.getBaby(),
                new TypeToken<Baby>() {
                }.getType());
        babyRecord.setUserId(parent.getUserInfo().getId());
        cast.setImageUrl(imageUrl);
        babyRecord.setBaby(AppUtil.toJson(cast));
        DatabaseFactory.createUserDb(context).update(babyRecord, " id=\"" + babyRecord.getId()+"\"");
    }

    /**
     * Same round-trip as setBabyImageUrl, but for relation. The value is stored as a string, so 3
     * becomes "3", and initData parses it back with Integer.valueOf.
     */
    private void setBabyRelation(int relationValue){
        User parent = PrefsUtil.getUser(context);
        Baby cast = (Baby) new Gson().fromJson(babyRecord.getBaby(),
                new TypeToken<Baby>() {
                }.getType());
        babyRecord.setUserId(parent.getUserInfo().getId());
        cast.setRelation("" + relationValue);
        babyRecord.setBaby(AppUtil.toJson(cast));
        DatabaseFactory.createUserDb(context).update(babyRecord, " id=\"" + babyRecord.getId()+"\"");
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_babyinfo;
    }

    @Override
    public void initViews() {
        //真正执行后台加载图像数据
        loadingTasks = new HashSet<BitmapLoadTask>();
        imageCache = new DiskCache(context);
        // maxMemory is in bytes and sizeOf below returns getByteCount, so the limit is one eighth
        // of the heap in bytes. A 256 MB heap gives about 32 MB of bitmaps.
        final int cacheSize = ((int) Runtime.getRuntime().maxMemory()) / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                return value.getByteCount();
            }
        };



        infoChanged = false;
        locationLayout = (LinearLayout) findViewById(R.id.ll_baby_location);
        dateLayout = (LinearLayout) findViewById(R.id.ll_baby_date);
        locationText = (TextView) findViewById(R.id.tv_baby_location);
        locationIcon = (ImageView) findViewById(R.id.iv_baby_location);
        dateText = (TextView) findViewById(R.id.tv_baby_date);
        dateIcon = (ImageView) findViewById(R.id.iv_baby_date);
        saveButton = (Button) findViewById(R.id.btn_save);
        nameEdit = (EditText) findViewById(R.id.et_babyinfo_name);
        genderLayout = (LinearLayout) findViewById(R.id.ll_baby_gender);
        genderGroup = (RadioGroup) findViewById(R.id.rg_baby_gender);
        maleButton = (RadioButton) findViewById(R.id.rb_baby_male);
        femaleButton = (RadioButton) findViewById(R.id.rb_baby_female);
        genderLabel = (TextView) findViewById(R.id.tv_baby_gender);

        relativeLayout = (LinearLayout) findViewById(R.id.ll_edit_relative);
        relativeText = (TextView) findViewById(R.id.tv_edit_relative);
        associateText = (TextView) findViewById(R.id.tv_assoc_go);

        // Edit mode needs a "mybaby" Serializable extra holding the MyBaby to edit. Its baby field
        // is parsed as Baby JSON.
        mode = getIntent().getIntExtra("from", MODE_EDIT);
        Baby baby;
        if(mode ==MODE_EDIT) {
            titleString = "宝宝信息";
            saveButton.setText("确定");
            babyPosition = getIntent().getIntExtra("position", 0);
            babyRecord = (MyBaby) getIntent().getSerializableExtra("mybaby");
            baby = (Baby) new Gson().fromJson(babyRecord.getBaby(),
                    new TypeToken<Baby>() {
                    }.getType());
            // Gender can't be changed in edit mode, so the radio group is swapped for a plain
            // label.
            genderGroup.setVisibility(View.GONE);
            genderLabel.setVisibility(View.VISIBLE);
            // Computed once babyRecord is known, because the server success callbacks index the
            // preference user's list with it.
            babyIndex = findBabyIndex();
        }else {
            // A new record starts with fgReal 0, gender "1" and the image value "virtul". That
            // value is non-empty, so the avatar goes through loadAvatar below.
            babyRecord = new MyBaby();
            baby = new Baby();

            User parent = PrefsUtil.getUser(context);
            babyRecord.setUserId(parent.getUserInfo().getId());
            baby.setGender("1");
            baby.setImageUrl("virtul");

            babyRecord.setFgReal(0);
            babyRecord.setBaby(AppUtil.toJson(baby));
            titleString = "添加宝宝";
            saveButton.setText("添加");
            genderGroup.setVisibility(View.VISIBLE);
            genderLabel.setVisibility(View.GONE);
        }

        avatarView = (RoundImageView) this.findViewById(R.id.rv_avatar);
        String avatarUrl = baby.getImageUrl();
        // Gender must be a numeric string, otherwise parseInt throws. Value 2 selects the girl
        // drawable and any other value the boy drawable.
        int gender = Integer.parseInt(baby.getGender());// 性别
        // 新的数据更新头像显示
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            if (gender == 2) {
                avatarView.setImageResource(R.drawable.baby_girl);
            } else {
                avatarView.setImageResource(R.drawable.baby_boy);
            }
        } else {
            // 加载imageview图片并根据不同性别设置不一样的默认图像
            loadAvatar(avatarUrl,(ImageView)avatarView,gender);
        }

        setupTitleBar();
        // Matches the colour the checked-change listener in initData gives the male button when it
        // is selected.
        maleButton.setTextColor(getResources().getColor(R.color.textWhite));
    }

    /**
     * Matches the record's Baby id against the ids in the preference user's list. When no id
     * matches it returns 0, so the success callbacks would then update the first baby in that
     * list.
     */
    private int findBabyIndex() {
        User user = PrefsUtil.getUser(context);
        Baby babyRecordEntity = (Baby) new Gson().fromJson(babyRecord.getBaby(), new TypeToken<Baby>() {}.getType());
        List<Baby> list = user.getBaby();
        String babyRecordId = babyRecordEntity.getId();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(babyRecordId)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void initData() {
        // Uses views found in initViews, so it must run after it.
        avatarView.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        associateText.setOnClickListener(this);

        // Real babies in edit mode get no click handler on the gender and date rows, and the date
        // icon is hidden, so those fields are read-only. onClick checks the same condition as
        // well.
        if(mode==MODE_EDIT&&babyRecord.getFgReal()==1){
            dateIcon.setVisibility(View.GONE);
        }else{
            genderLayout.setOnClickListener(this);
            dateLayout.setOnClickListener(this);
        }

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_baby_male) {
                    maleButton.setTextColor(getResources().getColor(R.color.textWhite));
                    femaleButton.setTextColor(getResources().getColor(R.color.textNewGray));
                }else if(checkedId == R.id.rb_baby_female) {
                    maleButton.setTextColor(getResources().getColor(R.color.textNewGray));
                    femaleButton.setTextColor(getResources().getColor(R.color.textWhite));
                }
            }
        });

        imageDownloader = new BitmapLoader(context);

        if(mode==MODE_EDIT) {
            Baby baby = (Baby) new Gson().fromJson(babyRecord.getBaby(),
                    new TypeToken<Baby>() {
                    }.getType());

            // A null or non-numeric stored relation falls back to 1, the first title in
            // relative_pop_title.
            try {
                relation = Integer.valueOf(baby.getRelation());
            } catch (Exception e) {
                relation = 1;
            }

            if (baby.getGender().equals("2")) {
                genderLabel.setText("女");
                genderGroup.check(R.id.rb_baby_female);
            } else {
                genderLabel.setText("男");
            }

            nameEdit.setText(baby.getName());
            dateText.setVisibility(View.VISIBLE);
            // Keeps the first ten characters, the length of the yyyy-MM-dd form. A birth date
            // shorter than that throws StringIndexOutOfBoundsException.
            dateText.setText(baby.getBirthDate().substring(0, "2015-01-01".length()));
            relativeText.setVisibility(View.VISIBLE);
            relativeText.setText(context.getResources().getStringArray(R.array.relative_pop_title)[relation - 1]);

            // Name and gender are locked as well for real babies.
            if(babyRecord.getFgReal()==1){
                nameEdit.setFocusable(false);
                maleButton.setClickable(false);
                femaleButton.setClickable(false);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String value;
        // resultCode is checked before requestCode. A result carrying RESULT_FIRST_USER or 21 is
        // therefore handled as a city or date whatever request started it, and such results never
        // reach the picture picker.
        if (resultCode == RESULT_FIRST_USER) {
            // The city screen is started with request code 10 but is recognised here by its result
            // code.
            value = data.getStringExtra("city");
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(value);
        } else if (resultCode == 21) {
            Bundle bundle;
            // Date results carry a "Key" bundle whose "Region" string becomes the date label text.
            if (data != null) {
                bundle = data.getBundleExtra("Key");
                value = bundle.getString("Region");
                AppLogger.error("BabyInfoActivity", value);
                dateText.setText(value);
            } else {
                AppLogger.error("BabyInfoActivity", "DATEREQdata为空");
            }
        }else if (requestCode == 16) {
            Bundle bundle;
            // 选择关于宝宝的亲戚关系对话框
            if (data != null) {
                AppLogger.error("BabyInfoActivity", "start 20");
                // Relation results use the same "Key" bundle but read "Region" as an int. That int
                // must be a valid 1-based index into relative_pop_title.
                bundle = data.getBundleExtra("Key");
                relation = bundle.getInt("Region");
                String relativeTitle = context.getResources().getStringArray(R.array.relative_pop_title)[relation - 1];
                if (TextTool.isNotEmpty(relativeTitle)) {
                    relativeText.setVisibility(View.VISIBLE);
                    relativeText.setText(context.getResources().getStringArray(R.array.relative_pop_title)[relation - 1]);
                }
            }
        }else if (photoPicker!=null&&photoPicker.onActivityResult(requestCode,resultCode,data,context)){
            AppLogger.error(getClassName(),"start");
            avatarChanged = true;
            if(avatarTarget==1) {
                avatarView.setImageBitmap(photoPicker.bitmap);
            }

            if (mode == MODE_EDIT) {
                // Real babies upload the photo, and the upload reply reaches handler as message
                // 1000. Unreal babies only store the bitmap in the BitmapLoader under their
                // current image URL, with no server call.
                if(babyRecord.getFgReal()==1)
                    UploadTaskUtil.uploadPic(photoPicker.photoPath,handler,context);
                else{
                    Baby babyRecordEntity = (Baby) new Gson().fromJson(babyRecord.getBaby(), new TypeToken<Baby>() {
                    }.getType());
                    imageDownloader.cacheBitmap(babyRecordEntity.getImageUrl(), photoPicker.bitmap);
                }
            }
        }

    }

    /**
     * Receives the upload reply from UploadTaskUtil. Messages other than 1000 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg2) {
            super.handleMessage(msg2);
            switch (msg2.what) {
                case 1000:
                    // The progress dialog is dismissed first, whatever the reply holds.
                    DialogManager.dismissCurrent();
                    String apiRet = (String) msg2.obj;
                    AppLogger.info("BabyInfoActivity", apiRet);
                    if (TextTool.isNotEmpty(apiRet)) {
                        ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(BabyInfoActivity.this.context, apiRet);
                        if (result.isSuccess()) {
                            DialogManager.showTipAndDismiss(result.getMsg());
                            try {
                                // The data string must be a JSON object with a "files" array whose
                                // first entry is the uploaded file name. A JSONException is only
                                // printed and leaves the record unchanged.
                                JSONObject fileJson = new JSONObject(result
                                        .getDataString());
                                JSONArray filesArray = fileJson.getJSONArray("files");
                                String uploadImage = filesArray.getString(0);
                                // Unreal records keep the local virtual key instead of the
                                // uploaded name. Real records send that name to the server through
                                // updateBabyImage.
                                if (babyRecord.getFgReal() == 0) {
                                    String virtualPath = "/virtul/" + PrefsUtil.getUser(BabyInfoActivity.this.context).getUserInfo().getId() + "/" + babyRecord.getId();
                                    setBabyImageUrl(virtualPath);
                                }else
                                    updateBabyImage(uploadImage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else
                            DialogManager.dismissCurrent();
                    } else {
                        DialogManager.dismissCurrent();
                    }
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // One Intent is made per click and used only by the branches that start an activity.
        Intent intent = new Intent();
        switch (v.getId()) {

            // Opens the same popup as rv_avatar but leaves avatarTarget unchanged. The picked
            // bitmap is shown in avatarView only if an rv_avatar click set it to 1 earlier.
            case R.id.rv__one_avatar:
                if (photoPicker==null) {
                    // The picker and popup are created lazily and reused, so later clicks share
                    // the same picker and its last bitmap.
                    photoPicker = new PicturePicker(activity,160);
                }
                if (avatarPopup==null) {
                    avatarPopup = new PicturePopupWindow(activity, photoPicker.clickListener);
                }
                photoPicker.setPopup(avatarPopup);
                avatarPopup.showAtLocation((View) activity.findViewById(R.id.main_user_account), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rv_avatar:

                if (photoPicker==null) {
                    photoPicker = new PicturePicker(activity,160);
                }
                this.avatarTarget = 1;
                if (avatarPopup==null) {
                    avatarPopup = new PicturePopupWindow(activity, photoPicker.clickListener);
                }
                photoPicker.setPopup(avatarPopup);
                avatarPopup.showAtLocation((View) activity.findViewById(R.id.main_user_account), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.ll_baby_location:
                intent.setClass(context, ActivityCitySel.class);
                // Uses request code 10, but onActivityResult routes the answer by its result code.
                startActivityForResult(intent, 10);
                break;
            case R.id.ll_baby_date:
                // Real babies in edit mode ignore date and gender taps, and initData doesn't
                // attach these listeners for them either.
                if(mode==MODE_EDIT&&babyRecord.getFgReal()==1){

                }else{
                    showDatePicker();
                }
                break;
            case R.id.ll_baby_gender:
                if(mode==MODE_EDIT&&babyRecord.getFgReal()==1){

                }else{
                    // Toggles between the two radio buttons. check fires the
                    // OnCheckedChangeListener, which swaps the label colours.
                    if(genderGroup.getCheckedRadioButtonId()==R.id.rb_baby_male)
                        genderGroup.check(R.id.rb_baby_female);
                    else genderGroup.check(R.id.rb_baby_male);
                }
                break;
            case R.id.ll_edit_relative:
                // showRelativePopup builds a fresh PopupWindow into relationPopup on every call,
                // so it must run before showAtLocation.
                showRelativePopup();
                relationPopup.showAtLocation((View) activity.findViewById(R.id.main_user_account), Gravity.CENTER, 0, 0);
                break;
            case R.id.btn_save:
                if(mode==MODE_EDIT){
                    // Unreal babies are saved only to the local database. Real ones go to
                    // modifyBabyRelation, which finishes only after the server accepts the change.
                    if(babyRecord.getFgReal()==0){
                        // Same key format as bindVirtualAvatar, so the saved bitmap lands under
                        // the path already stored in the record.
                        String virtualPath = "/virtul/" + PrefsUtil.getUser(context).getUserInfo().getId() + "/"+babyRecord.getId();
                        fillBabyFields(dateText.getText().toString().trim(),
                                nameEdit.getText().toString().trim());
                        DatabaseFactory.createUserDb(context).update(babyRecord, " id=\"" + babyRecord.getId()+"\"");

                        // photoPicker is non-null here, because avatarChanged is set only after
                        // the picker returned a photo.
                        if (avatarChanged)
                            imageDownloader.saveBitmap(virtualPath, photoPicker.bitmap);
                        setResult(RESULT_OK);
                        finish();
                    } else modifyBabyRelation();
                }else{
                    // A trailing space is appended to the stored date here, while the edit path
                    // stores the trimmed date without it.
                    String birthDate = dateText.getText().toString().trim()+" ";
                    final String nameString = nameEdit.getText().toString().trim();
                    // relativeText and dateText are made VISIBLE when a relation or date is
                    // chosen. A GONE label therefore counts as a missing value, as does an empty
                    // name.
                    if (relativeText.getVisibility()!=View.GONE&&dateText.getVisibility()!=View.GONE&&!nameString.isEmpty()){

                    }else {
                        DialogUtil.showToastWithDuration(context, "请完善宝宝信息");
                        break;
                    }
                    // Order matters: fields are filled before saving, bindVirtualAvatar then picks
                    // the just-saved last row, and setBabyImageUrl writes the same key into
                    // babyRecord and its row.
                    fillBabyFields(birthDate,nameString);
                    saveBabyRecord(babyRecord, context);
                    String virtualPath = BabyInfoActivity.bindVirtualAvatar(babyRecord,context);
                    setBabyImageUrl(virtualPath);

                    if (avatarChanged)
                        imageDownloader.saveBitmap(virtualPath, photoPicker.bitmap);

                    // All open activities are closed and HomeActivity starts fresh, so add mode
                    // returns no result to a caller.
                    AppController.finishAllActivity();
                    intent.setClass(context, HomeActivity.class);
                    startActivity(intent);

                    ActivityTransitionUtil.overridePageTransition(
                            2, activity);
                }

                break;
            case R.id.tv_assoc_go:
                intent.setClass(context,AssociateBabyActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Copies the form values into the record's Baby JSON: gender "1" when the male button is
     * checked, otherwise "2", and relation as a string. fgReal is forced to 0, and both callers
     * use it only for records that already have fgReal 0.
     */
    private void fillBabyFields(String birthDate,String name) {
        User parent = PrefsUtil.getUser(context);
        Baby babyRecordEntity = (Baby) new Gson().fromJson(babyRecord.getBaby(),
                new TypeToken<Baby>() {
                }.getType());
        babyRecord.setUserId(parent.getUserInfo().getId());
        babyRecordEntity.setName(name);
        babyRecordEntity.setBirthDate(birthDate);
        babyRecordEntity.setRelation("" + relation);

        if (maleButton.isChecked()) {
            babyRecordEntity.setGender("1");
        }else babyRecordEntity.setGender("2");

        babyRecord.setFgReal(0);
        babyRecord.setBaby(AppUtil.toJson(babyRecordEntity));
    }

    /**
     * RESULT_OK is set only in edit mode after an avatar change. Otherwise no result is set here,
     * so the caller gets the Activity default RESULT_CANCELED.
     */
    private void finishWithResult(){
        if (mode == MODE_EDIT) {
            if (avatarChanged) {
                this.setResult(RESULT_OK);
            }
        }
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithResult so the result is set first, and the key event is
        // still passed on to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs titleString and mode already set; initViews sets both before calling this.
     */
    public void setupTitleBar() {
        TitleBarUtil.setTitle(activity,titleString);
        TitleBarUtil
                .setLeftImageButton(activity, R.drawable.title_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult();
                    }
                });

        // Only edit mode has a delete button, shown in the title bar's right slot.
        if (mode == MODE_EDIT) {
            ImageButton deleteBtn = (ImageButton) findViewById(R.id.title_ib_right);
            deleteBtn.setImageResource(R.drawable.delete_white);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    DialogUtil.showStyledDialog(context,
                            getString(R.string.un_assosiate_warn), "确定", "取消",
                            true, new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Unreal babies are removed locally at once. Real ones need
                                    // the server to release the relation first, and
                                    // unassociateBaby calls handleUnassociateSuccess only when the
                                    // reply succeeds.
                                    if(babyRecord.getFgReal()==0)
                                        handleUnassociateSuccess();
                                    else unassociateBaby();

                                }
                            }, "");
                }
            });
        }

    }


    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Must be hosted by BabyInfoActivity, since both callbacks cast getActivity() to it to reach
     * dateText.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            TextView dateText = ((BabyInfoActivity) getActivity()).dateText;
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // When DateUtil can parse a date already in the label, that date replaces the defaults
            // above. Unparseable or empty text keeps them.
            if (TextTool.isNotEmpty(dateText.getText()
                    .toString()))
            {
                Calendar cc = Calendar.getInstance();
                Date sourceDate = DateUtil.parseDate(dateText.getText()
                        .toString());
                if (sourceDate != null) {
                    cc.setTimeInMillis(sourceDate.getTime());
                    year = cc.get(Calendar.YEAR);
                    month = cc.get(Calendar.MONTH);
                    day = cc.get(Calendar.DAY_OF_MONTH);
                }
            }
            DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), this,
                    year, month, day);
            //设置最大不能超过今天
            dpDialog.getDatePicker().setMaxDate( c.getTimeInMillis());
            return dpDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView dateText = ((BabyInfoActivity) getActivity()).dateText;
            dateText.setVisibility(View.VISIBLE);
            // DatePicker months are 0-based, hence month+1. Month 0 and day 5 format as "01" and
            // "05", giving the zero-padded yyyy-MM-dd form that initData reads back.
            String timeString = String.format("%04d-%02d-%02d", year,month+1,day);
            AppLogger.error("Dateset", "date:"+timeString);
            dateText.setText(timeString);
        }
    }

    /**
     * Running avatar downloads. A task is added before execute and removed in onBitmapLoaded.
     */
    private Set<BitmapLoadTask> loadingTasks;

    /**
     * Asks the server to release the relation, sending staffId and relationId as JSON. On success
     * the baby is removed from the preference user and that user is saved back.
     * handleUnassociateSuccess then fixes the local row and curBaby, and the baby's messages are
     * deleted.
     */
    private void unassociateBaby() {
        final Baby babyRecordEntity = (Baby) new Gson().fromJson(
                babyRecord.getBaby(), new TypeToken<Baby>() {
                }.getType());
        User parent = PrefsUtil.getUser(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("staffId", parent.getUserInfo().getId());
        params.put("relationId", babyRecordEntity.getId());
        String jsonParam = new Gson().toJson(params);
        InitAsyncHttp.post(
                new com.loopj.android.http.AsyncHttpClient(),
                context,
                "/staffrelation/releaseRelation",
                jsonParam,
                new MyAsyncHttpResponseHandler(context,
                        "/staffrelation/releaseRelation", jsonParam) {
                    @Override
                    public void onStart() {
                        // called before request is started
                        AppLogger.info("BabyInfoActivity", "post is Starting");
                        DialogManager.showMessage(BabyInfoActivity.this.context,"解除关联中...");

                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] responseBody) {
                        // called when response HTTP status is "200 OK"
                        AppLogger.info("BabyInfoActivity", "Success"
                                + new String(responseBody));
                        String apiRet = new String(responseBody);
                        if (TextTool.isNotEmpty(apiRet)) {
                            ApiCallResult<Object> result = ApiManagerUtil
                                    .getCommonApiResult(BabyInfoActivity.this.context, apiRet);
                            if (result.isSuccess()) {
                                DialogManager.showTipAndDismiss(result.getMsg());
                                User parent = PrefsUtil.getUser(BabyInfoActivity.this.context);
                                // List.remove(Object) drops the first entry equal to this Baby by
                                // the Baby class's equals. If none matches, the preference list is
                                // saved unchanged.
                                parent.getBaby().remove(babyRecordEntity);

                                PrefsUtil.putString(BabyInfoActivity.this.context,
                                        "user", AppUtil.toJson(parent));
                                handleUnassociateSuccess();

                                MessageUtil.delMessageAfterUnassociate(babyRecordEntity.getId(), BabyInfoActivity.this.context);
                            } else
                                DialogManager.dismissCurrent();
                        } else {
                            AppLogger.error("BabyInfoActivity", "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }
                });
    }

    /**
     * Sends the uploaded file name as the baby's imageUrl, together with its current version. On
     * success the preference copy at babyIndex takes the new URL and version, and that entry's
     * JSON replaces the local record.
     */
    private void updateBabyImage(final String upLoadImage) {
        final Baby baby = (Baby) new Gson()
                .fromJson(babyRecord.getBaby(),
                        new TypeToken<Baby>() {
                        }.getType());

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", baby.getId());
        params.put("imageUrl", upLoadImage);
        params.put("version", baby.getVersion());
        AppLogger.info(
                "BabyInfoActivity",
                "baby.getVersion():"
                        + baby.getVersion());
        final String jsonParam = new Gson().toJson(params);
        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), this.context,
                "/user/update", jsonParam,
                new MyAsyncHttpResponseHandler(this.context,
                        "/user/update", jsonParam) {
                    @Override
                    public void onStart() {
                        // called before request is started
                        AppLogger.info("BabyInfoActivity", "post is Starting");
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] responseBody) {
                        // called when response HTTP status is "200 OK"
                        AppLogger.info("BabyInfoActivity", "Success"
                                + new String(responseBody));
                        String apiRet = new String(responseBody);
                        if (TextTool.isNotEmpty(apiRet)) {
                            ApiCallResult<Object> result = ApiManagerUtil
                                    .getCommonApiResult(
                                            BabyInfoActivity.this.context,
                                            apiRet);
                            if (result.isSuccess()) {
                                infoChanged = true;
                                User parent = PrefsUtil.getUser(BabyInfoActivity.this.context);
                                parent.getBaby().get(babyIndex).setImageUrl(upLoadImage);
                                // version is a numeric string bumped by one, so "4" becomes "5". A
                                // non-numeric version throws NumberFormatException here.
                                String version = ""
                                        + (new Integer(baby.getVersion()) + 1);
                                parent.getBaby().get(babyIndex)
                                        .setVersion(version);
                                PrefsUtil.putString(
                                        BabyInfoActivity.this.context,
                                        "user",
                                        AppUtil.toJson(parent));

                                // babyRecord now holds the preference entry's JSON, so the local
                                // row matches what was saved to preferences.
                                babyRecord.setBaby(AppUtil.toJson(parent.getBaby().get(babyIndex)));
                                DatabaseFactory.createUserDb(BabyInfoActivity.this.context).update(babyRecord, " id=\"" + babyRecord.getId()+"\"");

                            } else
                                DialogManager.dismissCurrent();
                        } else {
                            AppLogger.error(
                                    "BabyInfoActivity",
                                    "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }
                });
    }

    /**
     * Only the relation is sent to the server. A real baby's name, date and gender are not changed
     * here.
     */
    public void modifyBabyRelation(){
        final User parent = PrefsUtil.getUser(context);
        final Baby baby = (Baby) new Gson().fromJson(babyRecord.getBaby(),
                new TypeToken<Baby>() {
                }.getType());
        Map<String, String> params = new HashMap<String, String>();
        params.put("staffId", parent.getUserInfo().getId());
        params.put("relationId", baby.getId());
        params.put("relation", "" + relation);
        String jsonParam = new Gson().toJson(params);
        InitAsyncHttp.post(
                new com.loopj.android.http.AsyncHttpClient(),
                context,
                "/staffrelation/modifyRelation",
                jsonParam,
                new MyAsyncHttpResponseHandler(context,
                        "/staffrelation/modifyRelation",
                        jsonParam) {
                    @Override
                    public void onStart() {
                        // called before request is started
                        AppLogger.info("BabyInfoActivity", "post is Starting");
                        DialogManager.showMessage(BabyInfoActivity.this.context,"修改保存中...");
                    }

                    @Override
                    public void onSuccess(
                            int statusCode,
                            Header[] headers,
                            byte[] responseBody) {
                        // called when response HTTP status is "200 OK"
                        AppLogger.info("BabyInfoActivity", "Success"
                                + new String(responseBody));
                        String apiRet = new String(responseBody);
                        if (TextTool.isNotEmpty(apiRet)) {
                            ApiCallResult<Object> result = ApiManagerUtil
                                    .getCommonApiResult(BabyInfoActivity.this.context, apiRet);
                            if (result.isSuccess()) {
                                DialogManager.showTipAndDismiss(result.getMsg());
                                DialogUtil.showToastWithDuration(BabyInfoActivity.this.context, "修改资料成功");
                                // The preference user and the local row are both updated before
                                // finishing with RESULT_OK, so the caller reads the new relation.
                                User parent = PrefsUtil.getUser(BabyInfoActivity.this.context);
                                parent.getBaby().get(babyIndex).setRelation("" + relation);
                                PrefsUtil.putString(BabyInfoActivity.this.context,
                                        "user", AppUtil.toJson(parent));

                                setBabyRelation(relation);
                                setResult(RESULT_OK);
                                finish();
                            } else
                                DialogManager.dismissCurrent();
                        } else {
                            AppLogger.error("BabyInfoActivity", "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }


                });
    }

    /**
     * Deletes the local row, then keeps curBaby pointing at a valid baby. With three babies and
     * curBaby 2, deleting position 2 leaves num 2, so curBaby becomes 1. Deleting position 0
     * shifts curBaby down to 1. Deleting a position after curBaby leaves it as it is. Removing the
     * last baby gives num 0 and curBaby -1.
     */
    private void handleUnassociateSuccess() {
        AppLogger.info("BabyInfoActivity", "unAssociateSuccessDo:");
        int num = deleteBabyRecord(babyRecord, context);
        int curBaby = PrefsUtil.getIntOrZero(context,
                "curBaby");
        AppLogger.info("BabyInfoActivity", "num:" + num + " curBaby:"
                + curBaby);
        if (babyPosition == curBaby) {
            if (babyPosition >= num) {
                babyPosition = num - 1;
                PrefsUtil.putInt(context, "curBaby",
                        babyPosition);
            }
        } else if (babyPosition < curBaby) {
            PrefsUtil.putInt(context, "curBaby",
                    curBaby - 1);
        }

        // babyChange is a preference flag set to true after every removal.
        PrefsUtil.putBoolean(context,
                "babyChange", true);
        AppLogger.info("BabyInfoActivity", "Activity.RESULT_OK:" + RESULT_OK);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only the memory tier is read here. Disk and network are reached through loadAvatarBitmap.
     */
    private void loadAvatar(String avatarUrl, ImageView imageView, int gender) {
        Bitmap bitmap = getCachedBitmap(avatarUrl);// 获取内缓存图片
        if(bitmap != null) {
            // 加载缓存图片
            imageView.setImageBitmap(bitmap);
        } else {
            // 缓存中没有时异步加载，先显示默认头像
            loadAvatarBitmap(avatarUrl);
            if (gender == 2) {
                imageView.setImageResource(R.drawable.baby_girl);
            } else {
                imageView.setImageResource(R.drawable.baby_boy);
            }
        }
    }

    /**
     * An existing entry for the key is kept, so the first bitmap cached for a URL wins.
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        String filename = url;
        if (getCachedBitmap(filename) == null)
            bitmapCache.put(filename, bitmap);
    }

    public Bitmap getCachedBitmap(String url) {
        return bitmapCache.get(url);
    }

    /**
     * Strips a "{{{...}}}" prefix by taking everything after the first "}}}", so "{{{x}}}a.png"
     * becomes "a.png". It then tries memory, then the disk cache. If "}}}" is missing, indexOf
     * returns -1 and the substring starts at index 2.
     */
    private Bitmap lookupBitmap(String address) {
        String url = address;
        Bitmap bitmap;
        if (address.startsWith("{{{")){
            String realUrl = address.substring(address.indexOf("}}}") +3);
            bitmap = getCachedBitmap(realUrl);
            url = realUrl;
        }
        else
            bitmap = getCachedBitmap(url);
        return (bitmap != null) ? bitmap : imageCache.load(url,context);
    }

    /**
     * A disk-cache hit is set on avatarView at once. A miss starts a BitmapLoadTask, and null is
     * returned while the task runs.
     */
    private Bitmap loadAvatarBitmap(String avatarUrl) {
        Bitmap bitmap = lookupBitmap(avatarUrl);
        if(bitmap == null) {
            BitmapLoadTask bt = new BitmapLoadTask();
            loadingTasks.add(bt);
            bt.execute(new String[]{avatarUrl});
        } else {
            if(avatarView != null && bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Raw AsyncTask: doInBackground runs loadBitmap on a worker thread, and onPostExecute hands
     * the result to onBitmapLoaded on the main thread.
     */
    class BitmapLoadTask extends AsyncTask {

        private String imageUrl;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBitmapLoaded((Bitmap)result);
        }

        /**
         * Keeps the original argument in imageUrl for onBitmapLoaded and fetches by the
         * prefix-stripped value.
         */
        protected Bitmap loadBitmap(String... imageUrls) {
            imageUrl = imageUrls[0];
            String realUrl = imageUrl;
            if (imageUrl.startsWith("{{{")) {
                realUrl = imageUrl.substring(imageUrl.indexOf("}}}") +3);
            }
            AppLogger.info("loadBitmaps", "url:"+realUrl+" imageUrl:"+imageUrl);
            Bitmap bitmap = null;
            // Any exception from the download leaves bitmap null, so the avatar keeps its default
            // drawable.
            try {
                // Only values that start with "http:" or "https:" are fetched as given. Anything else is
                // treated as a file name under the download base.
                if (realUrl.startsWith("http:") || realUrl.startsWith("https:"))
                    bitmap = BitmapLoader.downloadUserBitmap(realUrl, context);
                else bitmap = BitmapLoader.downloadUserBitmap("http://files.example:8081/file/down/" + realUrl, context);
            } catch (Exception e) {
            }

            // Fills the memory cache from the worker thread under the stripped key, the same key
            // lookupBitmap uses.
            if(bitmap != null) {
                realUrl = imageUrl;
                if (imageUrl.startsWith("{{{"))
                    realUrl = imageUrl.substring(imageUrl.indexOf("}}}") + 3);
                cacheBitmap(realUrl, bitmap);
            }
            return bitmap;
        }


        /**
         * Called only from onPostExecute, so the view update runs on the main thread. The bitmap
         * is also written to the disk cache under the stripped key. The task leaves loadingTasks
         * even when loading failed.
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            AppLogger.info("loadBitmaabc", "bitmap:"+bitmap +" imageUrl:"+imageUrl);
            if(avatarView != null && bitmap != null) {
                avatarView.setImageBitmap(bitmap);
                String avatarUrl = imageUrl.startsWith("{{{") ? imageUrl.substring(imageUrl.indexOf("}}}") + 3) : imageUrl;
                imageCache.save(avatarUrl, bitmap);
            }
            loadingTasks.remove(this);
        }
    }

    private void showRelativePopup(){
        // The popup is 80 dp narrower than the screen.
        int width = ScreenUtil.getScreenWidth(context)- DensityUtil.dp2px(context,80.0F);
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_list,null);
        relationPopup = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        ListView lvMenu = (ListView) popView.findViewById(R.id.lv_list);
        // The adapter receives the current relation value.
        BabyRelativeAdapter mAdapter = new BabyRelativeAdapter(context,
                relation);
        lvMenu.setAdapter(mAdapter);
        relationPopup.setTouchable(true);
        relationPopup.setOutsideTouchable(true);
        // An empty BitmapDrawable gives the window a background without drawing anything.
        // PopupWindow relies on a background to react to outside touches.
        relationPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps to relation i+1, so row 0 gives relation 1 and the list order must
                // match relative_pop_title.
                relation = i+1;
                String relativeTitle = context.getResources().getStringArray(R.array.relative_pop_title)[relation - 1];
                if (TextTool.isNotEmpty(relativeTitle)) {
                    relativeText.setVisibility(View.VISIBLE);
                    relativeText.setText(context.getResources().getStringArray(R.array.relative_pop_title)[relation - 1]);
                }
                relationPopup.dismiss();
            }
        });

        // The activity window is dimmed while the popup is open. The dismiss listener restores
        // full alpha whether the popup closes by an item click or an outside touch.
        ViewUtils.setWindowAlpha(activity, 0.4f);
        relationPopup.update();
        relationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ViewUtils.setWindowAlpha(activity, 1f);

            }
        });

    }
}
