/*
 * Stores bitmaps as PNG files, named by stripped cache keys, in a CvpImage folder. The folder sits
 * under the app's external cache dir when storage is mounted and under the internal cache dir
 * otherwise. The two base paths are static, so the latest constructor call sets them for every
 * instance. load refreshes a file's modified time on each successful read, and trimDirectory
 * deletes the oldest by that time, giving least-recently-used trimming.
 */
package com.welvezo.cvp.util.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.welvezo.cvp.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {
	private static String externalCacheDir = null;
	private static String cacheDir = null;
	/**
	 * Decided on every call, so files saved while storage was mounted are not found in the
	 * internal folder after it unmounts.
	 */
	private String getImageDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (externalCacheDir != null) {
				return externalCacheDir + "/CvpImage";
			}
		}
		return cacheDir + "/CvpImage";
	}
	public DiskCache(Context context) {
		cacheDir = context.getCacheDir().getPath();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = context.getExternalCacheDir();
			AppLogger.info("FileUtils", "dir:" + dir);
			if(dir != null) {
				if(!dir.exists()) {
					dir.mkdir();
				}
				dir = context.getExternalCacheDir();
			}
			if (dir != null) {
				externalCacheDir = context.getExternalCacheDir().getPath();
			}
		}
	}
	public void save(String fileName, Bitmap bitmap) {
		if (bitmap != null) {
			try {
				String key = fileName.replaceAll("[^\\w]", "");
				AppLogger.info("CachUtil", "fileName:" + key);
				String dir = getImageDir();
				File dire = new File(dir);
				if(!dire.exists()) {
					dire.mkdir();
				}
				dir = dir + File.separator + key;
				File myCaptureFile = new File(dir);
				myCaptureFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(myCaptureFile);
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				AppLogger.info("CachUtil", "save ok:");
			}catch (Exception e) {
				AppLogger.info("CachUtil", "erro:" + e.getMessage());
			}
		}
	}

	/**
	 * Needs an Activity context for the display metrics. Unlike in decodeFromUrl, the cast is
	 * outside the try, so another context type throws to the caller.
	 */
	public Bitmap load(String fileName, Context context) {
		Bitmap bitmap = null;
		final String key = fileName.replaceAll("[^\\w]", "");	
		if(!fileExists(key)) {
			return null;
		}
		if(getFileSize(key) == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		AppLogger.info("Load", "dm.densityDpi:" + dm.densityDpi);
		AppLogger.info("Load", "dm.density:" + dm.density);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDensity = dm.densityDpi / 2;

		try {
			String path = getImageDir() + File.separator + key;
			bitmap = BitmapFactory.decodeFile(path, options);
			// A file that exists but will not decode is removed, so later lookups miss instead of
			// failing again.
			if(bitmap == null) {
				File f = new File(path);
				f.delete();
			}else {
				touch(path);
			}
		} catch (Throwable e) {
			AppLogger.info("Decode", "Exception:" + e);
		}
		return bitmap;
	}

	public void clear() {
		trimDirectory(getImageDir());
	}

	/**
	 * Sorts by lastModified ascending, so the oldest, least recently loaded files come first.
	 */
	private class FileAgeComparator implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareModified((File)lhs, (File)rhs);
		}   
		public int compareModified(File o1, File o2)   
		{   
			if(o1.lastModified() > o2.lastModified())     
			{   return 1;   }   
			else if(o1.lastModified() == o2.lastModified())     
			{   return 0;   }   
			else     
			{   return -1;   }   
		} 
		
	}
	/**
	 * Returns true when the directory cannot be listed or external storage is mounted, and false
	 * otherwise; it trims only when storage is mounted. For example, 10 files over the limit give
	 * removeFactor (int)(0.4 * 10 + 1) = 5, so the 5 oldest are deleted.
	 */
	public boolean trimDirectory(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		// 目录超过20M或剩余空间不足20M时，删除最旧的约40%的图片
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				int dirSize = 0;
				for (int i = 0; i < files.length; i++) {
					dirSize += files[i].length();
				}
				int freeSpaceOnSd = getFreeSpaceMb();
				AppLogger.info("PngCache", "dirSize:" + dirSize + " freeSpaceOnSd:" + freeSpaceOnSd);
				 if (dirSize > 20971520 || 20 > freeSpaceOnSd) {
					 int removeFactor = (int) (0.4 * files.length + 1);
						Arrays.sort(files, new FileAgeComparator());

						for (int i = 0; i < removeFactor && i < files.length; i++) {
							files[i].delete();
						}
				 }
				return true;
		}
		return false;
	}
	public void touch(String path) {
		long millis = System.currentTimeMillis();
		File f = new File(path);
		f.setLastModified(millis);
	}
	private int getFreeSpaceMb() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size, as whole megabytes of external storage.
		double sdFreeMB = ((double) sf.getAvailableBlocks() * (double) sf.getBlockSize()) / 1024 / 1024;
		return (int) sdFreeMB;
	}
	public boolean fileExists(String key) {
		File f = new File(getImageDir() + File.separator +key);
		return f.exists();
	}

	public long getFileSize(String key) {
		File f = new File(getImageDir() + File.separator +key);
		return f.length();
	}
}
