/*
 * Shows the image at the URL in the intent extra "forumDetailPhoto" in a zoomable view. The
 * loader's bitmap, or the logo_holder placeholder when it returns null, is shown first and then
 * replaced by the async load result; a tap closes the screen.
 */
package com.welvezo.cvp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.AppLogger;
import com.zhy.imageloader.ZoomImageView;

public class ForumDetailPhotoActivity extends BaseActivity {
	private ZoomImageView zoomImageView;
	private Bitmap currentBitmap = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_forum_detail_photo;
	}

	@Override
	public void initViews() {
		showTitle("图片详情");
		loadingDialog = new BitmapLoader(context);
		loadingDialog.setRequestSize(0, 0);
		zoomImageView = (ZoomImageView) this.findViewById(R.id.zoom_image_view);
		String webPath = getIntent().getStringExtra("forumDetailPhoto");
		loadImage(webPath);
		zoomImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
	}

	private void loadImage(final String webPath) {
		if(null != webPath && !webPath.isEmpty()){
			// A non-null result is shown at once; null falls back to the placeholder until the
			// async load answers.
			Bitmap bitmap = loadingDialog.getBitmap(webPath, context);
			AppLogger.info("user_i", "bitmap="+bitmap);	
			if (null != bitmap) {
				AppLogger.error(this.getClassName(), "addImage:show");		
				currentBitmap = bitmap;
				zoomImageView.setImageBitmap(currentBitmap);
			}else{
				Bitmap def = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_holder);
				zoomImageView.setImageBitmap(def);
			}
			// The async load runs even when a bitmap was already shown; a null result keeps
			// whatever image is displayed.
			loadingDialog.loadAsync(webPath, new BitmapLoader.BitmapCallback() {
				
				@Override
				public void onBitmapLoaded(Bitmap bitmap, String url) {
					if(null != bitmap){
						AppLogger.error(ForumDetailPhotoActivity.this.getClassName(), "addImage:down");	
						currentBitmap = bitmap;
						zoomImageView.setImageBitmap(currentBitmap);						
					}
				}
			});
		}else{
			// With a null or empty URL nothing is loaded.
			AppLogger.error(this.getClassName(), "addImage:url为空,不能显示.");	
		}
	}
}
