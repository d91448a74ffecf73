// Stand-in for ShareSDK's OnekeyShare: show() lists the platforms (WeChat, QQ, Weibo) and the
// caller's own buttons (setCustomerLogo). No platform client is here: tapping a platform hands it to
// the customize callback and reports the share complete at once; closing the list reports onCancel.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare implements PlatformActionListener {

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final List<Object[]> customerLogos = new ArrayList<Object[]>();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;
	private boolean silent;
	private boolean dialogMode;
	private boolean ssoDisabled;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	/**
	 * show() never reads silent, dialogMode or ssoDisabled, so these setters change nothing here,
	 * unlike ShareSDK, where they change how sharing and sign-in proceed.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	/** 自定义按钮：图标、文字、点击事件 */
	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		customerLogos.add(new Object[] { logo, label, listener });
	}

	public void show(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.cancel();
					}
				}).create();
		for (String name : new String[] { Wechat.NAME, QQ.NAME, SinaWeibo.NAME }) {
			final Platform platform = ShareSDK.getPlatform(name);
			TextView item = new TextView(context);
			item.setText(name);
			item.setPadding(40, 30, 40, 30);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setOnCancelListener(null);
					dialog.dismiss();
					if (customizeCallback != null) {
						// The customize callback gets a fresh empty ShareParams; the title, text,
						// url and images set above are never passed on, whereas ShareSDK hands it
						// the content for the chosen platform.
						customizeCallback.onShare(platform, new Platform.ShareParams());
					}
					onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
				}
			});
			layout.addView(item);
		}
		for (Object[] logo : customerLogos) {
			final View.OnClickListener listener = (View.OnClickListener) logo[2];
			TextView item = new TextView(context);
			item.setText((String) logo[1]);
			item.setPadding(40, 30, 40, 30);
			if (logo[0] != null) {
				item.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), (Bitmap) logo[0]), null, null, null);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setOnCancelListener(null);
					dialog.dismiss();
					listener.onClick(v);
				}
			});
			layout.addView(item);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				OnekeyShare.this.onCancel(null, Platform.ACTION_SHARE);
			}
		});
		dialog.show();
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (callback != null) {
			callback.onComplete(platform, action, res);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (callback != null) {
			callback.onError(platform, action, t);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (callback != null) {
			callback.onCancel(platform, action);
		}
	}
}
