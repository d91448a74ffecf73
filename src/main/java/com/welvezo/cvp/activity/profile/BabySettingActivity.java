package com.welvezo.cvp.activity.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.AppController;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.login.AssociateBabyActivity;
import com.welvezo.cvp.adapter.BabySettingAdapter;
import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBaby;
import com.welvezo.cvp.entity.MyBabyBitmap;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.BitmapLoader.BitmapCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Shows the logged-in user's babies and opens the screens for adding or editing one. loadBabies
 * reads the user's MyBaby rows from the user database and wraps each in a MyBabyBitmap held in the
 * shared babies list behind the adapter. It takes each icon from the BitmapLoader cache and, for
 * rows with fgReal 1, also starts an async load that refreshes the list when it finishes. The
 * title's right button opens AssociateBabyActivity with flag 1, and a row tap opens
 * BabyInfoActivity with flag 0, the position and the MyBaby. When either screen returns RESULT_OK,
 * the list is reloaded and the empty view is shown or hidden to match.
 */
public class BabySettingActivity extends BaseActivity {

	private ListView babyList;

	private List<MyBabyBitmap> babies = new ArrayList<MyBabyBitmap>();

	private BabySettingAdapter babyAdapter;

	private TextView emptyView;

	/**
	 * Both launch paths use this field. The row tap calls setClass on whatever Intent is current,
	 * so extras put by an earlier launch stay on it unless they are overwritten.
	 */
	private Intent intent;

	@Override
	public int getLayoutId() {
		return R.layout.activity_baby_setting;
	}

	@Override
	public void initViews() {
		intent = new Intent();
		TitleBarUtil.setTitleResource(activity, R.string.profile_baby_setting);
		ImageButton leftImageButton = TitleBarUtil.setLeftImageButton(activity,
				R.drawable.title_back);
		leftImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitionUtil.overridePageTransition(
						2, activity);
			}
		});

		TextView rightBtn = TitleBarUtil.setRightButtonText(activity,
				R.string.add_baby);
		rightBtn.setTextSize(TitleBarUtil.centerGravity);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(context, AssociateBabyActivity.class);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 0);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
			}
		});

		emptyView = (TextView) findViewById(R.id.tv_nodata);
		babyList = (ListView) findViewById(R.id.lv_babysetting);
		// Must be set before loadBabies, which reads loadingDialog.
		super.loadingDialog = new BitmapLoader(context);
		// The adapter holds this same babies list, so loadBabies can clear and refill it and then
		// only needs notifyDataSetChanged to update the view.
		babyAdapter = new BabySettingAdapter(context, babies);
		babyList.setAdapter(babyAdapter);

		loadBabies();
	}

	@Override
	public void initData() {
		babyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((AppController)getApplication()).bitmap = babies.get(position).getIcon();
				// The icon for the chosen row was handed over just above through the application
				// object's bitmap field, not through the Intent.
				intent.setClass(context, BabyInfoActivity.class);
				intent.putExtra("flag", 0);
				intent.putExtra("position", position);
				intent.putExtra("mybaby", babies.get(position).getMyBaby());
				startActivityForResult(intent, 0);
				ActivityTransitionUtil.overridePageTransition(
						1, activity);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.info("user_i", "onActivityResult=" + resultCode);
		// Only RESULT_OK triggers a reload; any other result code leaves the list as it is.
		if (resultCode == RESULT_OK) {
			babies.clear();
			loadBabies();
			babyAdapter.notifyDataSetChanged();

			if (babyAdapter.getCount() > 0) {
				emptyView.setVisibility(View.GONE);
				babyList.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				babyList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns a yyyy-MM-dd birthday into an age text. It counts whole 30-day months since the
	 * birthday and then splits them into 12-month years. For example, 400 days gives 13 months,
	 * shown as 1岁1个月; 365 days gives 12 months, shown as 1岁; 20 days gives 0 months, shown as 未满月.
	 */
	public static String formatAge(final String birthday) {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String result = "";
		try {
			Date birth = formatter.parse(birthday);
			Date now = new Date();
			long interval = now.getTime() - birth.getTime();
			// Despite its name, days holds whole 30-day months, found by dividing the elapsed
			// milliseconds by one day and then by 30.
			int days = (int) (((interval / (1000 * 60 * 60 * 24)) / 30)); // 月
			int years = (days / 12);// 岁
			int months = (days % 12);// 月
			StringBuffer sb = new StringBuffer();
			
			if(years != 0){
				sb.append(years + "岁");
				if(months != 0){
					sb.append(months + "个月");
				}
			}else{
				if(months != 0){
					sb.append(months + "个月");
				}else{
					sb.append("未满月");
				}
			}
			
			result = sb.toString();

		} catch (Exception e) {
		}

		// If the birthday cannot be parsed, the exception is dropped and the empty string set at
		// the start is returned.
		return result;
	}

	@SuppressWarnings("unchecked")
	private void loadBabies() {
		FinalDb db = DatabaseFactory.createUserDb(context);
		List<MyBaby> mDatas = new ArrayList<MyBaby>();
		String condition;
		User user = PrefsUtil.getUser(context);
		// Selects only the rows that belong to the logged-in user's id from PrefsUtil.
		condition = " userId=\"" + user.getUserInfo().getId() + "\"";
		mDatas = db.findAllByWhere(MyBaby.class, condition);

		AppLogger.info("user_i", "userId=" + user.getUserInfo().getId());

		// 加载头像缓存
		AppLogger.info("user_i", "mDatas=" + babies.size());
		// The list is cleared here as well, so calling this again rebuilds the list instead of
		// adding to it.
		babies.clear();
		for (MyBaby mb : mDatas) {
			final MyBabyBitmap babyBitmap = new MyBabyBitmap();
			babyBitmap.setMyBaby(mb);
			babies.add(babyBitmap);

			// Each MyBaby stores its Baby as a JSON string, which is parsed here to get the image
			// URL.
			Baby baby = new Gson().fromJson(
					mb.getBaby(), new TypeToken<Baby>() {
					}.getType());
			

			String url = baby.getImageUrl();
			AppLogger.info("user_i", "url=" + url);
			if (url != null && !url.isEmpty()) {
				// Any cached bitmap is shown right away, before a network load can replace it.
				Bitmap bitmap = loadingDialog.getCachedBitmap(url, context);
				AppLogger.info("user_i", "bitmap=" + bitmap);
				if (bitmap != null) {
					babyBitmap.setIcon(bitmap);
				}

				// 服务器获取头像
				AppLogger.info("user_i", "getFgReal()=" + mb.getFgReal());
				// Only rows with fgReal equal to 1 fetch the icon from the server; the others show
				// just the cached icon, if there is one.
				if (mb.getFgReal()==1) {
					
					loadingDialog.loadAsync(url, new BitmapCallback() {

						@Override
						public void onBitmapLoaded(Bitmap bitmap, String url) {
							// The callback updates the MyBabyBitmap captured for this row and
							// redraws the list, but only when a bitmap actually arrived.
							if (bitmap != null) {
								babyBitmap.setIcon(bitmap);
								babyAdapter.notifyDataSetChanged();
								AppLogger.info("user_i", "notifyDataSetChanged");
							}
						}
					});
				}
			}
		}

		// Shows the list when it has at least one baby; otherwise it shows the empty view in its
		// place.
		if (babyAdapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
			babyList.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			babyList.setVisibility(View.GONE);
		}
	}

}
