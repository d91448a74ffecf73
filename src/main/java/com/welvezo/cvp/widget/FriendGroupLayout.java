/*
 * Header view that inflates a forum header layout into itself and exposes setters for name, age,
 * message count and the background and avatar images. Background and avatar URLs and default
 * resources are stored by setters and applied only when refreshImages runs. That call shows a
 * bitmap at once if getBitmap returns one, then reloads the image asynchronously through
 * BitmapLoader. One ChildClickListener serves the background, the avatar and the message row,
 * forwarding each click by view id to its optional listener.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.cache.BitmapLoader;

public class FriendGroupLayout extends ConstraintLayout{
	
	// 属性
	private String urlBackgroud;
	private String urlAvatar;
	/**
	 * Shown for the background when its URL is null or empty, or when getBitmap returned nothing
	 * and the async load returns null.
	 */
	private int defaultBackgroud = R.drawable.default_01;
	private int defaultAvatar = R.drawable.person_icon_woman;

	// 监听器
	private BackgroundListener backgroundListener;
	private AvatarListener avatarListener;
	private MessageListener messageListener;


	// 其他
	private Context context;
	private BitmapLoader imageLoader;
	private ChildClickListener clickListener;

	// 子控件
	private LinearLayout messageLayout;
	private ImageView backgroundView;		/** 背景 */
	private RoundImageView avatarView;		/** 头像 */
	private TextView nameText;				/** 姓名 */
	private TextView ageText;				/** 年龄 */
	private ImageView messageIcon;			/** 消息图标 */
	private TextView messageCountText;		/** 消息条数 */

	private View grayBackground;
	private View lineView;

	/**
	 * @param context
	 * @param attrs
	 * @param defStyleAttr style
	 */
	public FriendGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.backgroundListener = null;
		this.avatarListener = null;
		this.messageListener = null;

		this.context = context;
		// Inflating with this as root attaches the layout's views to this group, so the
		// findViewById calls below search them.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_forum_header, this);

		this.messageLayout = (LinearLayout) view.findViewById(R.id.ll_message);
		this.backgroundView = (ImageView) view.findViewById(R.id.iv_backgroud);
		this.avatarView = (RoundImageView) view.findViewById(R.id.iv_my_avatar);
		this.nameText = (TextView) view.findViewById(R.id.tv_name);
		this.ageText = (TextView) view.findViewById(R.id.tv_age);
		this.messageIcon = (ImageView) view.findViewById(R.id.iv_msg_from);
		this.messageCountText = (TextView) view.findViewById(R.id.tv_msg_cnt);
		this.grayBackground = view.findViewById(R.id.gray_background);
		this.lineView = view.findViewById(R.id.view_line);

		if(this.imageLoader==null) {
			this.imageLoader = new BitmapLoader(context);
			// The request size 0 by 0 is handed to BitmapLoader as given; its meaning is defined
			// there.
			this.imageLoader.setRequestSize(0, 0);
		}

		// One listener instance is shared, and routing depends on the ids checked in
		// ChildClickListener.onClick.
		this.clickListener = new ChildClickListener();
		this.backgroundView.setOnClickListener(this.clickListener);
		this.avatarView.setOnClickListener(this.clickListener);
		this.messageLayout.setOnClickListener(this.clickListener);
		getResources().getDisplayMetrics();

	}

	public FriendGroupLayout(Context context) {
		this(context, null);
	}

	public FriendGroupLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 设置消息条数
	 * @param count 消息个数
	 */
	public void setCntMessage(int count){
		// The label is the number followed by a fixed suffix, e.g. 3 gives "3条消息".
		this.messageCountText.setText(count + "条消息");
	}

	public void setListenerFans(FansListener listener){
	}
	public void setFansCount(String fansCount){
	}

	public void setListenerFollows(FollowsListener listener){
	}
	public void setFollowsCount(String count){
	}

	/**
	 * 设置消息图标
	 * @param userid 图标图片地址
	 * @param sex 消息图标性别
	 */
	public void loadMessageIcon(String userid, int sex){
		// sex 1 picks person_icon and any other value picks person_icon_woman; userid is handed to
		// loadImage as the image URL.
		int iDefaultIcon;
		if(sex==1){
			iDefaultIcon = R.drawable.person_icon;
		}else{
			iDefaultIcon= R.drawable.person_icon_woman;
		}
		loadImage(userid, this.messageIcon, iDefaultIcon);
	}

	/**
	 *  设置消息图标 和 消息文字是否可见
	 * @param visible 是否可见
	 */
	public void setVisibleMessage(int visible){
		// Expects a View visibility constant; the message row, the gray background and the line
		// always change together.
		this.messageLayout.setVisibility(visible);
		this.grayBackground.setVisibility(visible);
		this.lineView.setVisibility(visible);
	}

	public interface BackgroundListener{
		public void onBackgroundClick();
	}
	public void setListenerBackgroud(BackgroundListener listener){
		this.backgroundListener = listener;
	}

	public interface AvatarListener{
		public void onAvatarClick();
	}
	public void setListenerAvatar(AvatarListener listener){
		this.avatarListener = listener;
	}

	public interface FansListener{
	}

	public interface FollowsListener{
	}

	public interface MessageListener{
		public void onMessageClick();
	}
	public void setListenerMessage(MessageListener listener){
		this.messageListener = listener;
	}

	public interface EditProfileListener{
		public void onEditProfile();
	}

	/**
	 * 设置姓名
	 * @param name 姓名
	 */
	public void setName(String name){
		// Each call also forces the name view visible, whatever its prior visibility.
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

	/**
	 * 背景图URL
	 * @param url 地址
	 */
	public void setUrlBackgroupd(String url){
		// Stored only; nothing loads until refreshImages runs.
		this.urlBackgroud = url;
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

	public void setDefaultBackgroupd(int resourceID) {
		this.defaultBackgroud=resourceID;
	}
	public void setDefaultAvatar(int resourceID) {
		this.defaultAvatar=resourceID;
	}

	public void setImages(FriendGroupLayout src){
		// Reuses the Drawable objects src is showing rather than loading anything from URLs.
		this.backgroundView.setImageDrawable(src.backgroundView.getDrawable());
		this.avatarView.setImageDrawable(src.avatarView.getDrawable());
	}
	public void setBackgroudImage(Bitmap src){
		// Sets the bitmap directly; a later refreshImages replaces it with the URL image or the
		// default.
		this.backgroundView.setImageBitmap(src);
		invalidate();
	}
	public void setAvatarImage(Bitmap src){
		this.avatarView.setImageBitmap(src);
		invalidate();
	}

	private void loadImage(String url, ImageView view, int defaultResId){
		AppLogger.error(this.getClass().getName(),"url "+url);
		// A null or empty URL goes straight to the default resource, with no loader call.
		if (url!=null && !url.isEmpty()) {
			// When getBitmap returns a bitmap, it is shown immediately and loadAsync then
			// refreshes it.
			Bitmap bitmap = this.imageLoader.getBitmap(url, this.context);
			AppLogger.info("user_i","bitmap="+bitmap);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				// 已有缓存图时，加载失败不替换为默认图
				this.imageLoader.loadAsync(url, new BitmapLoader.BitmapCallback() {

					@Override
					public void onBitmapLoaded(Bitmap imageBitmap, String imageUrl) {
						// On this path a null result is ignored, so the bitmap already shown stays
						// instead of the default.
						if (imageBitmap != null){
							view.setImageBitmap(imageBitmap);
						}
					}
				});
			}else{
				this.imageLoader.loadAsync(url, new BitmapLoader.BitmapCallback() {

					@Override
					public void onBitmapLoaded(Bitmap imageBitmap, String imageUrl) {
						// With no earlier bitmap, a null result falls back to defaultResId, so a
						// failed load ends on the default image.
						if (imageBitmap != null){
							view.setImageBitmap(imageBitmap);}else{
							view.setImageResource(defaultResId);
						}
					}
				});
			}
		}else{
			view.setImageResource(defaultResId);
		}
	}

	public void refreshImages(){
		// Background and avatar load independently, each with its own URL and default.
		loadImage(this.urlBackgroud, this.backgroundView, this.defaultBackgroud);
		loadImage(this.urlAvatar, this.avatarView, this.defaultAvatar);

		invalidate();
	}

	private class ChildClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each click is forwarded only when the matching listener is set; clicks on any other
			// view do nothing.
			if(v.getId()==R.id.iv_backgroud){
				if(backgroundListener!=null) backgroundListener.onBackgroundClick();
			}else if(v.getId()==R.id.iv_my_avatar){
				if(avatarListener!=null) avatarListener.onAvatarClick();
			}else if(v.getId()==R.id.ll_message){
				if(messageListener!=null) messageListener.onMessageClick();
			}
		}

	}
	
}
