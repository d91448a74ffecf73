/*
 * Turns a photo's EXIF orientation tag into a clockwise angle and rotates a Bitmap by that angle.
 * The orientation can be read from a file path or from a content Uri, and any read failure falls
 * back to no rotation.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片旋转角度工具：按照片的EXIF方向把图片转正
 */
public class BitmapUtil {

	/**
	 * 读取图片文件的旋转角度，读不到时为0
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			return getRotationAngle(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 读取uri所指图片的EXIF方向值，读不到时为ORIENTATION_NORMAL
	 */
	public static int getExifOrientation(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// Catching Exception rather than only IOException means a Uri that cannot be opened or
			// parsed also yields normal orientation.
			return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			return ExifInterface.ORIENTATION_NORMAL;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * EXIF方向值转成顺时针角度
	 */
	public static int getRotationAngle(int orientation) {
		// Only the three pure rotations map to angles, so mirrored and transposed orientations
		// fall to the default of 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * 返回顺时针旋转degree度后的新图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The rotated output is sized to fit, so a 400x300 bitmap turned 90 degrees comes back
		// 300x400, and the source bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
