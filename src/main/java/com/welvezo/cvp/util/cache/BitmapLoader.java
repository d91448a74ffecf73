/*
 * Fetches images over HTTP, scales them down while decoding, and keeps the results in a byte-sized
 * in-memory LRU cache backed by DiskCache files. Asynchronous loads run on a lazily created
 * two-thread pool. They post the bitmap back through a Handler made on the calling thread, then
 * write it to disk and memory. Cache keys are the url with every non-word character stripped, so
 * getBitmap and getCachedBitmap find what the async loads saved when given the same url string.
 * The static helpers fetch and decode without touching either cache.
 */
package com.welvezo.cvp.util.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.PrefsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {
	/**
	 * Invoked on the thread that started the load, with a null bitmap when the download or decode
	 * failed.
	 */
	public static interface BitmapCallback {
		public void onBitmapLoaded(Bitmap bitmap, String url);
	}
	private Context context;
	private ExecutorService executor = null;
	private DiskCache diskCache;
	private LruCache<String, Bitmap> memoryCache;
	private int reqWidth = 0;
	private int reqHeight = 0;
	public BitmapLoader(Context context) {
		this.context = context;
		// The budget is one eighth of the heap limit, counted in bytes, so a 64 MB limit lets the
		// cache hold about 8 MB before it evicts the least recently used entries.
		final int memClass = (int) Runtime.getRuntime().maxMemory() / 8;
		memoryCache = new LruCache<String, Bitmap>(memClass) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return bitmapSize(key, value);
			}
			// Row bytes times height: a 450 by 450 RGB_565 bitmap uses 900 bytes per row, so it
			// counts as 405,000 bytes.
			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		diskCache = new DiskCache(context);
		reqWidth = 450;
		reqHeight = 450;
	}

	public static Bitmap downloadBitmap(String url, Context context) {
		return decodeFromUrl(url, context, DensityUtil.dp2px(context, 150.0F), DensityUtil.dp2px(context, 150.0F));
	}
	/**
	 * Same 150 dp target as downloadBitmap, but flag 0 adds the signed-in user's token to the URL.
	 */
	public static Bitmap downloadUserBitmap(String url, Context context) {
		return getBitmapFromUrl(0, url, context, DensityUtil.dp2px(context, 150.0F), DensityUtil.dp2px(context, 150.0F));
	}
	public static Bitmap getBitmapFromUrl(int flag, String url, Context context, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		String logUrl = url;
		User user = PrefsUtil.getUser(context);
		// Flag 0 adds the stored user's token as an extra path segment, placed before a trailing
		// small suffix when there is one. Any other flag, or no stored user, fetches the URL
		// unchanged.
		if(flag == 0) {
			if(user != null) {
				if(url.endsWith("small")){
					url = url.substring(0, url.length() -5) + "/" + user.getToken() + "/small";
				} else{
					url = url + "/" + user.getToken();
				}
			}
		}
		// Logs the URL as passed in, before the token is added.
		AppLogger.info("Loadaad", "getBitmapFormUrl:" + logUrl);
		bitmap = decodeFromUrl(url,context,reqWidth,reqHeight);
		return bitmap;
	}
	/**
	 * The context must be an Activity for the display lookup. Otherwise the cast fails inside the
	 * try and null is returned, as it is for any network or decode error.
	 */
	private static Bitmap decodeFromUrl(String url, Context context, int reqWidth, int reqHeight) {
		byte[] data;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		URL mImageUrl = null;
		try {
			mImageUrl = new URL(url);
			conn = (HttpURLConnection) mImageUrl.openConnection();
			AppLogger.info("Loadaad", "mImageUrl:" + mImageUrl.getHost());
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.addRequestProperty("version", "v4.0.5");
			// The whole body is buffered so it can be decoded twice, once for bounds and once for
			// pixels.
			data = readAll(conn.getInputStream());
			BitmapFactory.Options options = new BitmapFactory.Options();

			// If set to true, the decoder will return null (no bitmap), but
			// the out… fields will still be set, allowing the caller to query
			// the bitmap without having to allocate the memory for its pixels.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDensity = dm.densityDpi / 2;
			// With no requested size, the sample factor comes from the byte count. Up to 800 KB
			// decodes at full size, while 2,097,152 bytes gives 2,097,152 / 409,600 = 5.
			if(reqWidth == 0 || reqHeight == 0) {
				options.inSampleSize = 1;
				if(data.length > 800 * 1024) {
					options.inSampleSize = data.length  / (400 * 1024);
				}
			} else {
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			}

			AppLogger.info("Load", "options.inSampleSize:" + options.inSampleSize + " options.inDensity:" + options.inDensity + " data.length:" + data.length);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
		} catch (Throwable e) {
			AppLogger.info("Loade", "erro:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Reads in 1 KB chunks until the end of the stream and closes it there; an IOException
	 * propagates to the caller.
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		byte[] data;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		baos.close();
		is.close();
		data = baos.toByteArray();
		return data;
	}

	/**
	 * Needs outWidth and outHeight from a bounds-only decode. Each ratio is rounded rather than
	 * forced to a power of two: fitting 2000 by 1500 into 450 by 450 gives widthRatio round(4.44)
	 * = 4 and heightRatio round(3.33) = 3, so 4 is used. Images already within bounds keep 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		AppLogger.info("Loadaad", "calculateInSampleSize");
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);

			// Choose the larger ratio so that both dimensions fit within
			// the requested height and width.
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		AppLogger.info("Loadaad", " height:" + height + " width:" + width
				+ " reqHeight:" + reqHeight + " reqWidth:" + reqWidth
				+ " inSampleSize:" + inSampleSize);
		return inSampleSize;
	}

	/**
	 * Returns null if the file cannot be decoded or decoding throws.
	 */
	public static Bitmap decodeSampledFile(String path,int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = null; 
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
		}
		return bitmap;
	}
	public void setRequestSize(int width, int height) {
		this.reqWidth = width;
		this.reqHeight = height;
	}
	/**
	 * Created on first use with two threads. After shutdown the field is null, so the next call
	 * builds a new pool.
	 */
	public ExecutorService getExecutor() {
		if(executor == null) {
			synchronized(ExecutorService.class) {
				if(executor == null) {
					executor = Executors.newFixedThreadPool(2);
				}
			}
		}
		return executor;
	}
	/**
	 * Keeps the first bitmap stored under a key and ignores null, so a later put for the same key
	 * does not replace it.
	 */
	@SuppressLint("NewApi")
	public void cacheInMemory(String key, Bitmap bm) {
		if(getFromMemory(key) == null) {
			if(bm != null) {
				AppLogger.info("size", "bitmap.getByteCount()" + bm.getByteCount());
				memoryCache.put(key, bm);
			}
		}
	}
	public Bitmap getFromMemory(String key) {
		return memoryCache.get(key);
	}
	/**
	 * Always returns null, and the result arrives through callback. It must be called on a thread
	 * with a Looper, because the no-argument Handler binds to the current thread. url is a path
	 * appended to the fixed file server base, and flag 0 adds the user token.
	 */
	public Bitmap loadAsync(final String url, final BitmapCallback callback) {
		if(url == null) {
			return null;
		}
		if(url.isEmpty()) {
			return null;
		}
		final String key = url.replaceAll("[^\\w]", "");	
		final Handler handler = new Handler() {
			public void handleMessage( android.os.Message msg) {
				super.handleMessage(msg);
				callback.onBitmapLoaded((Bitmap)msg.obj, url);
			};
		};
		getExecutor().execute(new  Runnable() {
			@Override
			public void run() {
				AppLogger.info("Load", "Load begin:" + url);
				Bitmap r = BitmapLoader.getBitmapFromUrl(0, "http://files.example:8081/file/down/" + url, context, reqWidth, reqHeight);
				AppLogger.info("Load", "Load end:" + r);
				Message msg = handler.obtainMessage();
				msg.obj = r;
				// The callback is queued before the disk write, so it does not wait for
				// saveBitmap.
				handler.sendMessage(msg);
				saveBitmap(key, r);
			}
		});
		return null;
	}
	/**
	 * Like loadAsync, but fetches url as given, with no token, bounded to 2000 by 2000 pixels.
	 */
	public Bitmap loadFullSizeAsync(final String url, final BitmapCallback callback) {
		if(url == null) {
			return null;
		}
		if(url.isEmpty()) {
			return null;
		}
		final String key = url.replaceAll("[^\\w]", "");	
		final Handler handler = new Handler() {
			public void handleMessage( android.os.Message msg) {
				super.handleMessage(msg);
				callback.onBitmapLoaded((Bitmap)msg.obj, url);
			};
		};
		getExecutor().execute(new  Runnable() {
			@Override
			public void run() {
				AppLogger.info("Load", "Load begin1:" + url);
				Bitmap r = BitmapLoader.getBitmapFromUrl(1, url, context, 2000, 2000);
				AppLogger.info("Load", "Load end1:" + r);
				Message msg = handler.obtainMessage();
				msg.obj = r;
				handler.sendMessage(msg);
				saveBitmap(key, r);
			}
		});
		return null;
	}
	/**
	 * Stores only in memory; nothing is written to disk.
	 */
	public void cacheBitmap(String url, Bitmap bm) {
		final String key = url.replaceAll("[^\\w]", "");	
		if(bm != null) {
			try {
				AppLogger.info("Load", "save begin:" + key);
				AppLogger.info("Load", "save end:" + key);
			} catch (Throwable e) {
				AppLogger.info("Load", "save error:");
				e.printStackTrace();
			}
			cacheInMemory(key, bm);
		}
	}
	/**
	 * Disk write errors are logged and swallowed, and the bitmap still goes into memory.
	 */
	public void saveBitmap(String url, Bitmap bm) {
		final String key = url.replaceAll("[^\\w]", "");	
		if(bm != null) {
			try {
				AppLogger.info("Load", "save begin:" + key);
				diskCache.save(key, bm);
				AppLogger.info("Load", "save end:" + key);
			} catch (Throwable e) {
				AppLogger.info("Load", "save error:");
				e.printStackTrace();
			}
			cacheInMemory(key, bm);
		}
	}
	/**
	 * Looks in memory first, then on disk; unlike getCachedBitmap, a disk hit is not added to
	 * memory.
	 */
	public Bitmap getBitmap(String url, Context context) {
		final String key = url.replaceAll("[^\\w]", "");	
		Bitmap bitmap = null;
		if(getFromMemory(key) != null) {
			AppLogger.info("size", "cache ok");
			bitmap = getFromMemory(key);
		}else {
			bitmap = diskCache.load(key, context);
		}
		return bitmap;
	}

	public Bitmap getCachedBitmap(String url, Context context) {
		final String key = url.replaceAll("[^\\w]", "");	
		Bitmap bitmap = null;
		if(getFromMemory(key) != null) {
			AppLogger.info("size", "cache ok");
			bitmap = getFromMemory(key);
		}else {
			try {
				// Checks that the file exists with a nonzero size, then promotes the disk hit into
				// memory so later lookups skip decoding.
				if(diskCache.fileExists(key) && diskCache.getFileSize(key) != 0) {
					bitmap = diskCache.load(key, context);
					cacheInMemory(key, bitmap);
				}
			} catch (Throwable e) {
				bitmap = null;
			}
		}
		return bitmap;
	}
	/**
	 * Interrupts running loads and drops queued ones, whose callbacks are then never invoked.
	 */
	public synchronized void shutdown() {
		if(executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
