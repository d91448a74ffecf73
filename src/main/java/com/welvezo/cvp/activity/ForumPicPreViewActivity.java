/*
 * Full-screen pager for viewing the image paths passed in the "resultList" extra, starting at the
 * "position" extra, with an "n/total" counter kept in step as pages change. Paths containing
 * ".gif" are loaded through ImageLoadUtil into a plain ImageView. Other paths go into a
 * ZoomImageView, first with whatever BitmapLoader returns at once (or a placeholder), then
 * replaced when its async load calls back. Tapping either kind of page, or the back button, closes
 * the screen, and the delete button stays hidden.
 */
package com.welvezo.cvp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.ImageLoadUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.widget.PicViewPager;
import com.zhy.imageloader.ZoomImageView;

import java.util.ArrayList;

public class ForumPicPreViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private PicViewPager mViewPager;
	private TextView mIndexText;
	private ImageView mBackButton, mDeleteButton;
	private Bitmap mCurrentBitmap;
	private ArrayList<String> mImagePaths;

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel; for example, 3dp at density 1.5
	 * gives 4.5 + 0.5 = 5.0, so 5.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	private int mPosition;

	protected boolean mSelected = false;

	/**
	 * Replaced in initViews by the screen height minus 96dp.
	 */
	private int mMaxHeight = 480;

	private DisplayMetrics mDisplayMetrics;

	/**
	 * Read from the "maxSel" extra, defaulting to 9.
	 */
	private int mMaxSel = 9;


	@Override
	public int getLayoutId() {		
		return R.layout.activity_forum_pic_preview;
	}

	@Override
	public void initViews() {
		 // The BitmapLoader stored in loadingDialog serves both the synchronous lookup and the
		 // async load in loadZoomImage.
		 loadingDialog = new BitmapLoader(this);
		 loadingDialog.setRequestSize(0, 0);
		mIndexText = (TextView) findViewById(R.id.textView);
		mViewPager = (PicViewPager) findViewById(R.id.viewPager);
		mDeleteButton = (ImageView) findViewById(R.id.iv_delete);
		mDeleteButton.setVisibility(View.GONE);
		mBackButton = (ImageView) findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Intent intent=getIntent();
		if(intent!=null){
			mMaxSel=getIntent().getIntExtra("maxSel", 9);
			mPosition = intent.getIntExtra("position", 0);
			mImagePaths = intent.getStringArrayListExtra("resultList");
			// A missing list becomes empty so getCount returns 0 instead of failing.
			if (mImagePaths == null) {
				mImagePaths = new ArrayList<String>();
			}
			PicPreviewAdapter mPagerAdapter = new PicPreviewAdapter();
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(mPosition);
			mViewPager.setEnabled(false);
			mViewPager.setOnPageChangeListener(this);
			// The counter is one-based: position 0 of 5 shows "1/5".
			mIndexText.setText((mPosition + 1) + "/" + mImagePaths.size());
		
		}
		mDisplayMetrics = getResources().getDisplayMetrics();
		//图片最大可用高度
		mMaxHeight = mDisplayMetrics.heightPixels - dp2px(this, 96);		
		
	}

	@Override
	public void initData() {
		
	}
/**
 * Sets a bitmap right away so the page is never blank: an empty path or a null synchronous lookup
 * falls back to the placeholder resource. For a non-empty path an async load also starts, and a
 * non-null result replaces both the shown image and mCurrentBitmap.
 */
private	void loadZoomImage(String path,final ZoomImageView imageView) {
		Bitmap bitmap = null;
		if (path == null || path.isEmpty()) {
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.selpic_ic_empty); // 加载默认资源
		} else {
			 bitmap= loadingDialog.getBitmap(path, ForumPicPreViewActivity.this);		
            AppLogger.info("user_i", "bitmap="+bitmap);
		    if(null==bitmap){
		    	bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.selpic_ic_empty);
		    }
		  BitmapLoader.BitmapCallback mCallback=new BitmapLoader.BitmapCallback()  {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, String url) {
			   if(bitmap!=null){	
				   mCurrentBitmap =bitmap;
			     imageView.setImageBitmap(mCurrentBitmap);
			      }	
			}
		  };
			loadingDialog.loadAsync(path, mCallback);
			
	}
		mCurrentBitmap=bitmap;
		imageView.setImageBitmap(mCurrentBitmap);

	}
/**
 * GIF pages skip the zoom view and use ImageLoadUtil thumbnail loading instead.
 */
private	void loadImage(String path,ImageView imageView) {
	ImageLoadUtil.loadThumbnail(context, path, imageView);

}
	class PicPreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View ivPic=(View)object;
			Bitmap bitmap=ivPic.getDrawingCache();
			// Any drawing cache is recycled before the view leaves the container.
			if(bitmap!=null){bitmap.recycle();}
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 支持gif   
			if(mImagePaths.get(position).contains(".gif")){
			 View rootview=View.inflate(ForumPicPreViewActivity.this, R.layout.selpic_pic_preview_gif_item, null);
			 ImageView imgGif=(ImageView)rootview.findViewById(R.id.img);
			 loadImage(mImagePaths.get(position), imgGif);
			 container.addView(imgGif);
			 imgGif.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return rootview;
		   }
			View rootview=View.inflate(ForumPicPreViewActivity.this, R.layout.selpic_pic_preview_item, null);
			ZoomImageView imgPic = (ZoomImageView) rootview.findViewById(R.id.img);			 
			loadZoomImage(mImagePaths.get(position),imgPic);					 
			container.addView(imgPic);
			imgPic.setOnClickOKListener(new ZoomImageView.OnClickOKListener() {
				
				@Override
				public void onClickOK() {
					finish();
				}
			});
			return rootview;
		}
		
		

	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Keeps mPosition on the visible page so the counter matches it.
		this.mPosition = position;
		mIndexText.setText((position + 1) + "/" + mImagePaths.size());
	}
}
