/*
 * Creates the empty file a camera app writes its photo into. It uses the app's external pictures
 * folder, falls back to the internal files folder when that is unavailable, and fails with
 * IOException if the folder cannot be made.
 */
package com.zhy.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照文件
 */
public class CameraFileUtil {

    /**
     * 在应用的图片目录（无外部存储时用内部目录）新建一个空的 JPEG 文件，供相机写入。
     */
    public static File createImageFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The name only changes once per second, so two calls within the same second return the
        // same File; createNewFile then leaves the existing file as it is.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }
}
