/*
 * Shows one baby's name, age and avatar, and lets a tap on the avatar open a picture picker popup.
 * initViews picks a gender placeholder, then loadAvatar shows a cached bitmap and replaces it when
 * the async load returns a non-null bitmap. babyExt is read without a null check, so it must be
 * set before the view is built. The image loader is created lazily and shut down in onDestroy.
 */
package com.welvezo.cvp.activity.remind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.profile.BabySettingActivity;
import com.welvezo.cvp.entity.Baby;
import com.welvezo.cvp.entity.MyBabyExt;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.image.PicturePicker;
import com.welvezo.cvp.util.image.PicturePopupWindow;
import com.welvezo.cvp.widget.RoundImageView;

import java.util.List;

/**
 * @Description: 宝宝提醒界面
 * 
 */
public class RemindBabyFragment extends BaseFragment{

	private MyBabyExt babyExt;
	private RoundImageView avatarView;

	private TextView nameText;
	private TextView ageText;
	private BitmapLoader imageLoader;
	private PicturePicker photoPicker;
	private PicturePopupWindow photoPopup;// 选择照片浮层
	/**
	 * Captured in initViews; showPhotoPicker looks up its anchor view through it.
	 */
	private Activity activity4;
	private boolean isLoaded = false;
	private boolean isInitialized = false;
	/**
	 * Index of this baby in the stored user's list, 0 when no id matches.
	 */
	private int babyIndex;
	private static String TAG="tag";

	@Override
	public int getLayoutId() {
		return R.layout.fragment_remind_baby;
	}
	
	@Override
	public void initViews() {
		activity4 = this.getActivity();
		babyIndex=findBabyIndex();
		isLoaded = false;
		isInitialized = false;
		avatarView = (RoundImageView) getView().findViewById(R.id.rv_one_avatar);
		nameText = (TextView) getView().findViewById(R.id.tv_name);
		ageText = (TextView) getView().findViewById(R.id.tv_age);
		Baby baby = babyExt.getBaby();
		nameText.setText(baby.getName());
		// Only "2" selects the girl placeholder; any other value gives the boy one, and a null
		// gender throws here.
		if (baby.getGender().equals("2")) { // 女宝宝
			avatarView.setImageResource(R.drawable.baby_girl);
		} else {
			avatarView.setImageResource(R.drawable.baby_boy);
		}

		AppLogger.error(this.getClass().getName(),
				"getImageUrl" + baby.getImageUrl());
		loadAvatar(baby.getImageUrl());

		ageText.setText(BabySettingActivity.formatAge(baby.getBirthDate()));

		avatarView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
					showPhotoPicker();
				
			}
		});

	}

	/**
	 * A null or empty URL leaves the gender placeholder. Otherwise a synchronously returned bitmap
	 * is shown at once, and the async callback replaces it only when it gets a non-null bitmap.
	 */
	private void loadAvatar(String imageUrl) {
		if (imageLoader == null) {

			imageLoader = new BitmapLoader(context);
		}

		if (imageUrl != null && !imageUrl.isEmpty()) {
			// 先显示缓存的头像，再异步加载最新头像
			Bitmap bitmap = imageLoader.getBitmap(imageUrl,context);
			AppLogger.info("user_i", "bitmap=" + bitmap);
			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			}

			imageLoader.loadAsync(imageUrl, new BitmapLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, String uri) {
					if (bitmap != null) {
						avatarView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	@Override
	public void initData() {		

	}

	@Override
	public void releaseViews() {

	}

	private void showPhotoPicker() {
		AppLogger.error(this.getClass().getName(), "uploadPhoto");
		AppLogger.error(this.getClass().getName(),
				"getActivity():" + getActivity());
		AppLogger.error(this.getClass().getName(), "activity:" + activity4);
		// Picker and popup are built once and reused on later taps; the popup takes the picker's
		// click listener and the picker is handed the popup, so each holds the other.
		if (photoPicker == null) {
			AppLogger.error(this.getClass().getName(), "selPic 赋值");
			photoPicker = new PicturePicker(getActivity(),
					160);
		}
		AppLogger.error(this.getClass().getName(),
				"selPic:" + photoPicker);
		AppLogger.error(this.getClass().getName(),
				"RemindBabyFragment:" + this);
		if (photoPopup == null) {
			photoPopup = new PicturePopupWindow(getActivity(),
					photoPicker.clickListener);
			
		}
		photoPicker.setPopup(photoPopup);
		if (photoPopup == null) {
			AppLogger.error(this.getClass().getName(),
					"uploadPhoto:popupWindow is null");
		} else {
			AppLogger.error(this.getClass().getName(),
					"uploadPhoto:popupWindow" + photoPopup.toString());
		}
		// Anchored to ll_remind_fragment in the host activity and shown bottom-centre with no
		// offset.
		photoPopup.showAtLocation(
				(View) activity4.findViewById(R.id.ll_remind_fragment),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
	}

	
	

	/**
	 * Returns the first position whose id equals this baby's id by equals(), or 0 when none
	 * matches or the list is empty; a null user or list throws.
	 */
	private int findBabyIndex() {
		User user = PrefsUtil.getUser(context);
		Baby curBaby=babyExt.getBaby();
		List<Baby> list = user.getBaby();
		for (int i = 0; i < list.size(); i++) {
			
			
			
			if (list.get(i).getId().equals(curBaby.getId())) {
				return i;
			}
			
			
		}
		return 0;

	}

	
	@Override
	public void onDestroy() {
		// Stops the loader that loadAvatar may have created; it stays null if no load ever
		// happened.
		if (imageLoader != null) {
			imageLoader.shutdown();
		}
		super.onDestroy();
	}

}
