/*
 * Header that inflates a background layout into itself, showing a background image, a round
 * avatar, name, age and an optional next arrow. URLs and default resources are stored by setters
 * and applied by refreshImages. That call shows a bitmap at once if getBitmap returns one and
 * always reloads asynchronously through BitmapLoader. A shared ChildClickListener sends
 * background, avatar and next-arrow clicks to whichever listener is set.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.cache.BitmapLoader;

public class HeadBackgroundLayout extends FrameLayout {
	
	// 属性
	private String urlBackgroud;
	private String urlAvatar;
	/**
	 * Default background resource, used for a null or empty URL or for a null async result.
	 */
	private int defaultBackgroud = R.drawable.head_background;
	private int defaultAvatar = R.drawable.person_icon_woman;

	// 监听器
	private BackgroundListener backgroundListener;
	private AvatarListener avatarListener;
	private NextListener nextListener;

	// 其他
	private Context context;
	private BitmapLoader imageLoader;
	private ChildClickListener clickListener;

	// 子控件
	private FrameLayout frameRoot;
	private ImageView backgroundView;		/** 背景 */
	private FrameLayout headFrame;
	private ImageView nextView;
	private LinearLayout headLayout;
	private RoundImageView avatarView;		/** 头像 */
	private LinearLayout infoLayout;
	private TextView nameText;				/** 姓名 */
	private TextView ageText;				/** 年龄 */


	public HeadBackgroundLayout(Context context) {
		this(context, null);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyleAttr style
	 */
	public HeadBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.backgroundListener = null;
		this.avatarListener = null;
		this.nextListener = null;

		this.context = context;
		// Inflating into this attaches the layout, so the lookups below find its views.
		View view = LayoutInflater.from(context).inflate(R.layout.head_background_layout, this);

		this.frameRoot = (FrameLayout)view.findViewById(R.id.fl_root);
		this.backgroundView = (ImageView) view.findViewById(R.id.iv_backgroud);
		this.headFrame = (FrameLayout) view.findViewById(R.id.fl_root_head);
		this.nextView = (ImageView) view.findViewById(R.id.iv_next);
		this.headLayout = (LinearLayout) view.findViewById(R.id.ll_root_head);
		this.avatarView = (RoundImageView) view.findViewById(R.id.rv_head_img);
		this.infoLayout = (LinearLayout) view.findViewById(R.id.ll_info);
		this.nameText = (TextView) view.findViewById(R.id.tv_name);
		this.ageText = (TextView) view.findViewById(R.id.tv_age);

		if(this.imageLoader==null) {
			this.imageLoader = new BitmapLoader(context);
			// The request size 0 by 0 is passed unchanged to BitmapLoader.
			this.imageLoader.setRequestSize(0, 0);
		}

		this.clickListener = new ChildClickListener();
		this.backgroundView.setOnClickListener(this.clickListener);
		this.nextView.setOnClickListener(this.clickListener);
		this.avatarView.setOnClickListener(this.clickListener);


	}

	public HeadBackgroundLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void loadImage(String url, ImageView view, int defaultResId){
		AppLogger.error(this.getClass().getName(), "url "+url);
		if (url!=null && !url.isEmpty()) {
			Bitmap bitmap = this.imageLoader.getBitmap(url, this.context);
			AppLogger.info("user_i", "bitmap=" + bitmap);
			// When getBitmap returns a bitmap, it is shown at once, but the async load below still
			// runs afterwards.
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			}

			this.imageLoader.loadAsync(url, new BitmapLoader.BitmapCallback() {

				@Override
				public void onBitmapLoaded(Bitmap imageBitmap, String imageUrl) {
					// A null async result replaces whatever is shown with defaultResId, including
					// a bitmap just set from getBitmap.
					if (imageBitmap != null){
						view.setImageBitmap(imageBitmap);}else{
						view.setImageResource(defaultResId);
					}
				}
			});
		}else{
			view.setImageResource(defaultResId);
		}
	}

	public void setImages(FriendGroupLayout src){
		// Looks up the source header's views by the ids iv_backgroud and iv_my_avatar and reuses
		// their Drawable objects; src must contain ImageViews with those ids, or the cast or the
		// getDrawable call fails.
		this.backgroundView.setImageDrawable(((ImageView) src.findViewById(R.id.iv_backgroud)).getDrawable());
		this.avatarView.setImageDrawable(((ImageView) src.findViewById(R.id.iv_my_avatar)).getDrawable());
	}
	public void refreshImages(){
		// Nothing loads until this runs; setting URLs alone leaves the views unchanged.
		loadImage(this.urlBackgroud, this.backgroundView, this.defaultBackgroud);
		loadImage(this.urlAvatar, this.avatarView, this.defaultAvatar);

		invalidate();
	}

	/**
	 * 设置姓名
	 * @param name 姓名
	 */
	public void setName(String name){
		this.nameText.setText(name);
		this.nameText.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置年龄
	 * @param age 年龄
	 */
	public void setAge(String age){
		this.ageText.setText(age);
		this.ageText.setVisibility(View.VISIBLE);
	}

	public void showNext(){
		// Only shows the arrow; nothing in this class hides it again.
		this.nextView.setVisibility(View.VISIBLE);
	}

	public void setDefaultBackgroupd(int resourceID) {
		this.defaultBackgroud=resourceID;
	}
	public void setBackgroudImage(Bitmap src){
		// A later refreshImages overwrites this bitmap from the stored URL or the default.
		this.backgroundView.setImageBitmap(src);
		invalidate();
	}
	/**
	 * 背景图URL
	 * @param url 地址
	 */
	public void setUrlBackgroupd(String url){
		this.urlBackgroud = url;
	}
	public interface BackgroundListener{
		public void onBackgroundClick();
	}
	public void setListenerBackgroud(BackgroundListener listener){
		this.backgroundListener = listener;
	}
	public void setDefaultAvatar(int resourceID) {
		this.defaultAvatar=resourceID;
	}
	public void setAvatarImage(Bitmap src){
		this.avatarView.setImageBitmap(src);
		invalidate();
	}
	/**
	 * 获取头像图片地址
	 */
	public String getUrlAvatar() {
		return urlAvatar;
	}
	/**
	 * 设置头像图片地址
	 */
	public void setUrlAvatar(String urlAvatar) {
		this.urlAvatar = urlAvatar;
	}
	public interface AvatarListener {
		public void onAvatarClick();
	}
	public void setListenerAvatar(AvatarListener listener){
		this.avatarListener = listener;
	}

	public interface NextListener {
		public void onNextClick();
	}
	public void setListenerNext(NextListener listener){
		this.nextListener = listener;
	}

	private class ChildClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each case forwards the click only when its listener is set; any other id does
			// nothing.
			switch (v.getId()) {
				case R.id.iv_backgroud:
					if(backgroundListener!=null) backgroundListener.onBackgroundClick();
					break;

				case R.id.rv_head_img:
					if(avatarListener!=null) avatarListener.onAvatarClick();
					break;
				case R.id.iv_next:
					if(nextListener!=null)nextListener.onNextClick();
					break;
			}
		}

	}
}
