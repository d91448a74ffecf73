/*
 * Preview pager for images being attached to a new post, with a delete button that edits the list
 * of local paths passed in "resultList". Deleting changes mImagePaths in place and sets mChanged.
 * Leaving by the back button or the system back key then returns the edited list with RESULT_OK,
 * while deleting the only remaining image returns an empty list and finishes at once. Pages decode
 * local files downsampled toward 600x600 and fall back to a placeholder when the file is missing
 * or decoding fails; when the "isUrl" extra is true the delete button is hidden.
 */
package com.welvezo.cvp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.zhy.imageloader.ZoomImageView;

import java.io.File;
import java.util.ArrayList;

public class ForumPicPreViewCreatActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private ViewPager mViewPager;
	private TextView mIndexText;
	private ImageView mBackButton, mDeleteButton;
	private ArrayList<String> mImagePaths;

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	private int mPosition;

	protected boolean mSelected = false;

	private int mMaxHeight = 480;
	private CreatPicPreviewAdapter mPagerAdapter;

	private DisplayMetrics mDisplayMetrics;

	private int mMaxSel = 9;
	/**
	 * Set by any deletion that leaves at least one image; only then does leaving return a result.
	 */
	private boolean mChanged = false;
	private boolean mIsUrl=false;//校验是否是网络图片

	@Override
	public int getLayoutId() {		
		return R.layout.activity_forum_pic_preview;
	}

	@Override
	public void initViews() {

		mIndexText = (TextView) findViewById(R.id.textView);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mDeleteButton = (ImageView) findViewById(R.id.iv_delete);
		mDeleteButton.setImageResource(R.drawable.delete_white);
		mBackButton = (ImageView) findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An unchanged list finishes without setting a result.
				if (mChanged) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("resultList", mImagePaths);
					setResult(RESULT_OK, intent);						
			    }			
				finish();
			}
		});
		// Removes index mPosition. If it was the last page the index steps back one; otherwise the
		// adapter is set again so the pager rebuilds its pages. Example: with 3 images at position
		// 2, the size drops to 2, so the position becomes 1 and the counter shows "2/2".
		mDeleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    // With a single image left, the list is emptied and returned right away instead of
			    // showing an empty pager.
			    if (mImagePaths.size()==1) {						
					Intent intent = new Intent();
					mImagePaths.clear();
					intent.putStringArrayListExtra("resultList", mImagePaths);
					setResult(RESULT_OK, intent);
					finish();
				} else {	
					mChanged = true;
					mImagePaths.remove(mPosition);
					if (mPosition >= mImagePaths.size()) {
						mPosition--;
					} else {
						mViewPager.setAdapter(mPagerAdapter);
					}					
					mPagerAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(mPosition);
					mPagerAdapter.notifyDataSetChanged();
					mIndexText.setText((mPosition + 1) + "/" + mImagePaths.size());
				}
			}
		});
		Intent intent=getIntent();
		mIsUrl=intent.getBooleanExtra("isUrl", false);//校验是否是网络图片
		if(mIsUrl){
			//网络图片不允许删除
			 mDeleteButton.setVisibility(View.GONE);
			
		}
		if(intent!=null){
			mMaxSel = getIntent().getIntExtra("maxSel", 9);
			mPosition = intent.getIntExtra("position", 0);
			mImagePaths = intent.getStringArrayListExtra("resultList");
			// A missing list becomes empty so getCount returns 0 instead of failing.
			if (mImagePaths == null) {
				mImagePaths = new ArrayList<String>();
			}
			mPagerAdapter = new CreatPicPreviewAdapter();
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(mPosition);
			mViewPager.setEnabled(false);
			mViewPager.setOnPageChangeListener(this);
			mIndexText.setText((mPosition + 1) + "/" + mImagePaths.size());
		
		}
		mDisplayMetrics = getResources().getDisplayMetrics();
		//图片最大可用高度
		mMaxHeight = mDisplayMetrics.heightPixels - dp2px(this, 96);		
		
	}

	@Override
	public void initData() {
	       // setOnClickListener replaces the listener registered in initViews; both run the same
	       // delete steps.
	       mDeleteButton.setOnClickListener(new OnClickListener() {
		
	        @Override
	        public void onClick(View v) {
		    if (mImagePaths.size()==1) {						
				Intent intent = new Intent();
				mImagePaths.clear();
				intent.putStringArrayListExtra("resultList", mImagePaths);
				setResult(RESULT_OK, intent);
				finish();
			} else {	
				mChanged = true;
				mImagePaths.remove(mPosition);
				if (mPosition >= mImagePaths.size()) {
					mPosition--;
				} else {
					mViewPager.setAdapter(mPagerAdapter);
				}					
				mPagerAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(mPosition);
				mPagerAdapter.notifyDataSetChanged();
				mIndexText.setText((mPosition + 1) + "/" + mImagePaths.size());
			}
		}
	  });
		
	}	

	@Override
	public void onBackPressed() {
		// Mirrors the back button: a result is set only if a deletion happened.
		if (mChanged) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("resultList", mImagePaths);
			setResult(RESULT_OK, intent);						
	    }			
		finish();

	}
	/**
	 * Two passes: the first, with inJustDecodeBounds, only reads the dimensions into options, and
	 * the second decodes pixels at the computed sample size. Any Throwable from the full decode,
	 * such as an OutOfMemoryError, yields null.
	 */
	private Bitmap decodeSampledBitmap(String pathName,
			int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;

		try {
			return BitmapFactory.decodeFile(pathName, options);
		} catch (Throwable e) {
		}

		return null;
	}

	/**
	 * Takes the larger rounded ratio of actual to requested size, not a power of two. Example: a
	 * 3000x2000 image against 600x600 gives round(5.0)=5 and round(3.33)=3, so 5. An image within
	 * both bounds keeps 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = Math.round((float) height / reqHeight);
			final int halfWidth = Math.round((float) width / reqWidth);
			inSampleSize = Math.max(halfHeight, halfWidth);
		}
		return inSampleSize;
	}

	class CreatPicPreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			AppLogger.info("PicPreview", "getCount():"+mImagePaths.size());
			return mImagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			AppLogger.info("PicPreview", "destroyItem():"+position);
			// The drawing cache, if any, is recycled before the view is removed.
			ZoomImageView ivPic=(ZoomImageView)object;
			Bitmap bitmap=ivPic.getDrawingCache();
			if(bitmap!=null){
				bitmap.recycle();
			}
			container.removeView(ivPic);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AppLogger.info("PicPreview", "instantiateItem():"+position);
			// A path that does not exist on disk skips decoding and gets the placeholder.
			File path=new File(mImagePaths.get(position));
			Bitmap bitmap = null;
			if(path.exists()){
				// The 600x600 bound caps the decoded size whatever the screen size.
				bitmap = decodeSampledBitmap(path.getPath(), 600, 600);					
			}
			if (null==bitmap) {
				Log.i("values", "i:"+position);
			    bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.selpic_ic_empty);
			}		
			Log.i("values", "iiiii:"+position);			
			View rootview=View.inflate(ForumPicPreViewCreatActivity.this, R.layout.selpic_pic_preview_item, null);
			ZoomImageView imgPic = (ZoomImageView) rootview.findViewById(R.id.img);			 
			imgPic.setImageBitmap(bitmap);			 
			container.addView(imgPic);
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
		// mPosition follows the visible page and is the index the delete button removes.
		this.mPosition = position;
		mIndexText.setText((mPosition + 1) + "/" + mImagePaths.size());
	}
}
