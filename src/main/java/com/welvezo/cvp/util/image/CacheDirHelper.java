/*
 * Picks the app's external cache directory when external storage is mounted, otherwise the
 * internal one, creates a sibling directory named after it, and returns the chosen path, which
 * PicturePicker uses for camera output.
 */
package com.welvezo.cvp.util.image;

import android.content.Context;
import android.os.Environment;

import com.welvezo.cvp.util.AppLogger;

import java.io.File;

public class CacheDirHelper {

    /**
     * 获取缓存目录路径，并创建同名加".cache"的目录
     *
     * @return
     */
    public static String getDataPath(Context context) {
        String DataDir = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? context.getExternalCacheDir()
                .getAbsolutePath() : context.getCacheDir().getAbsolutePath();
        StringBuffer DataPath = new StringBuffer(DataDir);

        // The directory created is the path plus ".cache", e.g. "/a/cache" gives "/a/cache.cache",
        // while the returned value stays "/a/cache".
        StringBuffer sb = new StringBuffer();
        sb.append(DataPath.toString()).append(".cache");
        File destDir = new File(sb.toString());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        AppLogger.info("urldata", "DataPath.toString():" + DataPath.toString());
        return DataPath.toString();
    }

}
