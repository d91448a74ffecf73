/*
 * Writes a Bitmap as a quality-80 JPEG into a new temp file and returns its path. The singleton
 * keeps no state between calls, and nothing here deletes a file once it has been written
 * successfully.
 */
package com.welvezo.cvp.util.image;

import android.graphics.Bitmap;

import com.welvezo.cvp.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片压缩成JPEG临时文件，供上传使用
 */
public class BitmapCompressor {
    private static final int QUALITY = 80;
    private static BitmapCompressor instance;

    public static synchronized BitmapCompressor getInstance() {
        if (instance == null) {
            instance = new BitmapCompressor();
        }
        return instance;
    }

    /**
     * 返回压缩后文件的路径；bitmap为null或写文件失败时返回null
     */
    public String compress(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            // createTempFile gives each call a unique name in the JVM's default temp directory, so
            // concurrent compressions do not overwrite each other.
            File file = File.createTempFile("upload_", ".jpg");
            out = new FileOutputStream(file);
            // compress returns false when encoding fails, and the partial file is removed before
            // returning null.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLogger.error("BitmapCompressor", "compress:" + e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
