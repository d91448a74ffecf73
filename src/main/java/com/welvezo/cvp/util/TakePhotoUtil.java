/*
 * Drives photo capture from the camera or gallery for one activity and turns the result into a
 * downsampled bitmap plus an encoded string. takeCameraPhoto or pickGalleryPhoto launches the
 * system intent with request code 4113 or 4114. The host must forward its activity result to
 * handleActivityResult, which shrinks the image through compressPhoto, re-reads it and stores
 * bitmap, photoPath and photoString in public fields for the caller. The camera path depends on
 * the photoFile that takeCameraPhoto set on the same instance.
 */
package com.welvezo.cvp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.util.image.BitmapCompressor;
import com.welvezo.cvp.util.image.CacheDirHelper;
import com.welvezo.cvp.widget.DialogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoUtil {

	private String TAG = "TakeAndSelectPhotoUtil";

	public String photoString;
	public String photoPath;

	private Activity activity;
	/**
	 * When non-null, intents are started from the fragment so results reach it; the constructor
	 * leaves it null.
	 */
	private BaseFragment fragment;
	public File photoFile;
	public Bitmap bitmap;  

	private int requestMode = 0;

	public TakePhotoUtil(Activity activity) {
		fragment = null;
		this.activity = activity;
	}
	
	public boolean takeCameraPhoto() {

		AppLogger.error(this.getClass().getName(), "doCameraGetPic:start");
		try {
			String sdStatus = Environment.getExternalStorageState();
			String saveStr = CacheDirHelper.getDataPath(activity);
			// The camera writes to a fixed file name in the app data path, so each capture
			// overwrites the previous one.
			photoFile = new File(saveStr,"UserNewPhoto.jpg");
			
			photoPath = photoFile.getAbsolutePath();  
			
			// Without mounted external storage no intent is launched, yet the method still returns
			// true after the toast.
			if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) { 
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile)); 
				// Code 4113 marks a camera result for handleActivityResult.
				if(fragment != null)
					fragment.startActivityForResult(intent,4113);
				else
					activity.startActivityForResult(intent,4113); 
			} else { 
				DialogUtil.showToastWithDuration(
						activity, "请确认已经插入SD卡");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns false only when setting up or launching the intent throws.
			return false;

		}
		return true;
	}

	public boolean pickGalleryPhoto() {
		try {
			// Picks from external images; code 4114 marks a gallery result for
			// handleActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK, null); 
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			AppLogger.error(this.getClass().getName(), "doGalleryGetPic");
			if(fragment != null)
				fragment.startActivityForResult(intent,4114);
			else
			    activity.startActivityForResult(intent,4114); 
		} catch (ActivityNotFoundException e) {
			DialogUtil.showToastWithDuration(activity, "获取图片失败");
			return false;
		}
		return true;
	}
	
	// Downsamples the image to the screen width and half its height, corrects its rotation
	// and stores it in the media library; on failure the original uri is returned.
	private Uri compressPhoto(Uri srcUri) {
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() / 2;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			InputStream boundsIn = activity.getContentResolver().openInputStream(srcUri);
			bitmap = BitmapFactory.decodeStream(boundsIn, null, options);
			closeQuietly(boundsIn);
			
			// Example: a 3000x4000 photo on a 1080x1920 screen gives a target height of 960,
			// hRatio ceil(4000/960)=5 and wRatio ceil(3000/1080)=3, so inSampleSize is 5; the
			// decoder may round it down to a power of two. If both ratios are 1 or less,
			// inSampleSize keeps its default.
			int hRatio = (int) Math.ceil((options.outHeight / (float) screenHeight));
			int wRatio = (int) Math.ceil((options.outWidth / (float) screenWidth));
			if (hRatio > 1 || wRatio > 1) {
				if (hRatio > wRatio) {
					options.inSampleSize = hRatio;
				} else {
					options.inSampleSize = wRatio;
				}
			}
			AppLogger.info(TAG, "hRatio:" + hRatio + "  wRatio:" + wRatio + "  inSampleSize:" + options.inSampleSize);
			
			options.inJustDecodeBounds = false;
			// A fresh stream is opened because the bounds pass has already consumed the first one.
			InputStream decodeIn = activity.getContentResolver().openInputStream(srcUri);
			bitmap = BitmapFactory.decodeStream(decodeIn, null, options);
			closeQuietly(decodeIn);
			
			// The degree is looked up from the file path resolved from the uri, and only a nonzero
			// value rotates the bitmap.
			int rotationDegree = BitmapUtil.readPictureDegree(getRealPathFromUri(activity, srcUri));  
			if(rotationDegree != 0){
				bitmap = BitmapUtil.rotateBitmap(bitmap, rotationDegree);
			}
			
			// insertImage returns a content uri string; parsing it makes later reads use the
			// saved, downsampled copy.
			String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
			srcUri = Uri.parse(path);
			
		} catch (Exception e) {
		}
		return srcUri;
	}

	/**
	 * Resolves a file path: file uris and uris without a scheme give their path directly, and
	 * content uris are queried for the _data column. Any other scheme, a null uri or an empty
	 * query result yields null.
	 */
	public String getRealPathFromUri(Context context, Uri uri) {
		String filePath = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme == null) {
				filePath = uri.getPath();
			} else if ("file".equals(scheme)) {
				filePath = uri.getPath();
			} else if ("content".equals(scheme)) {
				Cursor cursor = context.getContentResolver().query(uri,
						new String[] { "_data" }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex("_data");
						if (columnIndex > -1) {
							filePath = cursor.getString(columnIndex);
						}
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}
			}
		}
		return filePath;
	}

	/**
	 * Returns true only when an image was decoded and encoded to a non-null string. A cancelled
	 * result, an unknown request code or a missing file returns false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data, Context context) {
		AppLogger.error(this.getClass().getName(),"getData resultCode :" + resultCode);
		if (resultCode != Activity.RESULT_OK) {
			AppLogger.error(this.getClass().getName(),"resultCode != Activity.RESULT_OK");
		} else if (requestCode == 4114) {
			// Gallery result: compress the picked image, then decode the compressed copy at its
			// own size.
			Uri uri = compressPhoto(data.getData());
			try {
				InputStream in = context.getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				closeQuietly(in);
				photoString = BitmapCompressor.getInstance().compress(bitmap);
				// When compression succeeded, photoPath points at the compressed copy.
				photoPath = getRealPathFromUri(context, uri);
				if (photoString != null) {
					return true;
				}
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AppLogger.error(this.getClass().getName(), "requestCode");
		} else if (requestCode == 4113) {
			try {
				// Camera result: the source is the file the camera wrote, and photoPath keeps that
				// file's path rather than the compressed copy's.
				Uri uri = compressPhoto(Uri.fromFile(photoFile));
				photoPath = photoFile.getAbsolutePath();
				InputStream in = activity.getContentResolver()
					.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				closeQuietly(in);
				photoString = BitmapCompressor.getInstance().compress(bitmap);			
				AppLogger.info(TAG, "photoString : " + photoString);
				
				if (photoString != null) {
					return true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AppLogger.error(this.getClass().getName(), "requestCode");
		} else
			AppLogger.error(this.getClass().getName(), "is null");
		return false;
	}

	/**
	 * Close errors are ignored because the data has already been read.
	 */
	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}
}
