/*
 * Drives picking a square picture from the gallery or camera, cropping it and compressing the
 * result. The popup's buttons call clickListener, which opens the gallery (request 4114) or camera
 * (4113). The host must forward its onActivityResult here; that method sends either image to the
 * system crop activity (4115), and on the crop result it decodes small.jpg and hands it to
 * BitmapCompressor. Results go to the fragment when setFragment was called, otherwise to the
 * activity, and setPopup must come before any click because the listener dismisses the popup
 * first. photoFile, photoPath, bitmap and imagePath carry state between these steps.
 */
package com.welvezo.cvp.util.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.welvezo.cvp.BaseFragment;
import com.welvezo.cvp.PermissionRequester;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.BitmapUtil;
import com.welvezo.cvp.widget.DialogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PicturePicker {
    /**
     * Last bitmap decoded here: the scaled copy from scaleImage or the cropped image read in
     * onActivityResult.
     */
    public Bitmap bitmap;
    public View.OnClickListener clickListener;
    /**
     * Camera output file, set by openCamera and read back when request 4113 returns; it has the
     * same name in the same directory on each capture, so each photo replaces the last.
     */
    public File photoFile;
    public String photoPath;
    /**
     * Path returned by BitmapCompressor for the cropped image; it is set to a non-null value
     * whenever onActivityResult returns true.
     */
    public String imagePath;
    private final String tag = "SelPic";
    private Activity activity;
    private PicturePopupWindow popup;
    /**
     * Crop output edge length in pixels; 0 means no fixed size is requested and the source is
     * downscaled first.
     */
    private int outputSize = 0;
    private BaseFragment fragment = null;

    public PicturePicker(Activity activity) {
        this(activity, 0);
    }

    public PicturePicker(Activity activity, int outputSize) {
        this.outputSize = outputSize;
        this.activity = activity;
        this.clickListener = new View.OnClickListener() {

            public void onClick(View view) {
                AppLogger.info("RemindBabyFragment", "onClick:" + view.getId());
                popup.dismiss();
                switch (view.getId()) {
                    case R.id.tv_file:// 从相册选择按钮的响应事件
                        openGallery();
                        break;
                    case R.id.tv_camera:// 拍照按钮的响应事件
                        // Without the camera permission the tap only asks for it; once it is
                        // granted, the next tap opens the camera.
                        if (ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            PermissionRequester.requestPermissions(activity, "android.permission.CAMERA");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setPopup(PicturePopupWindow popup) {
        this.popup = popup;
    }

    /**
     * Launches the crop activity with a 1:1 aspect, writing a JPEG to small.jpg under
     * getStorageDir, which onActivityResult reads when request 4115 returns.
     */
    public void startCrop(Uri imageUri, Context context) {
        AppLogger.info(tag, "uri:" + imageUri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 如果指定了大小，就不进行缩放处理了
        if (outputSize != 0) {
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
        } else {
            // 图片进行了缩放处理
            imageUri = scaleImage(imageUri);
        }

        intent.setDataAndType(imageUri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // The same getFileUri("small.jpg") is used when reading the result, so both names must
        // change together.
        intent.putExtra("output", getFileUri("small.jpg"));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        AppLogger.error(getClass().getName(), "startPhotoZoom:MSG_DO_CUTOUT_GET_PIC");

        if (fragment != null) {
            fragment.startActivityForResult(intent, 4115);
        } else {
            activity.startActivityForResult(intent, 4115);
        }
    }

    /**
     * Downscales a picked image to about one screen width by half a screen height, applies its
     * EXIF rotation and stores it as a new MediaStore image whose content URI is returned; if any
     * step throws, the original uri comes back unchanged.
     */
    private Uri scaleImage(Uri imageUri) {
        int tempHeit = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        int tempWit = activity.getWindowManager().getDefaultDisplay()
                .getHeight() / 2;
        try {
            // 缩放处理
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight; no pixels are decoded, so bitmap
            // is null after it.
            opts.inJustDecodeBounds = true;
            bitmap = decodeAndClose(activity.getContentResolver()
                    .openInputStream(imageUri), opts);

            // Example on a 1080x1920 display: a 3000 wide, 4000 tall image gives hRatio =
            // ceil(4000/960) = 5 and wRatio = ceil(3000/1080) = 3, so inSampleSize is 5, which the
            // decoder rounds down to a power of two.
            int hRatio = (int) Math.ceil((float) opts.outHeight / tempWit);
            int wRatio = (int) Math.ceil((float) opts.outWidth / tempHeit);
            // If both ratios are 1 or less, inSampleSize keeps its default and the image is
            // decoded at full size.
            if (hRatio > 1 || wRatio > 1) {
                if (hRatio > wRatio) {
                    opts.inSampleSize = hRatio;
                } else {
                    opts.inSampleSize = wRatio;
                }

            }
            AppLogger.info(tag, "hRatio:" + hRatio + "  wRatio:" + wRatio
                    + "  inSampleSize:" + opts.inSampleSize);
            opts.inJustDecodeBounds = false;
            bitmap = decodeAndClose(activity.getContentResolver()
                    .openInputStream(imageUri), opts);

            int angle = BitmapUtil.getRotationAngle(BitmapUtil
                    .getExifOrientation(activity, imageUri));
            if (angle != 0) {
                bitmap = BitmapUtil.rotateBitmap(bitmap, angle);
            }

            // insertImage adds a new entry to the device's media store each time a picture is
            // scaled.
            imageUri = Uri.parse(MediaStore.Images.Media.insertImage(
                    activity.getContentResolver(), bitmap, null, null));
        } catch (Exception e) {
        }
        return imageUri;
    }

    /**
     * Decodes the stream and closes it even when decoding throws; a null stream is simply not
     * closed.
     */
    private Bitmap decodeAndClose(InputStream in, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a file URI by string concatenation under getStorageDir; no directory is created and
     * the file need not exist yet.
     */
    public Uri getFileUri(String name) {
        Uri uri = Uri.parse("file:///" + getStorageDir().getPath() + "/" + name);
        return uri;
    }

    /**
     * Uses the external storage root when mounted, otherwise the device data directory; startCrop
     * and onActivityResult both resolve small.jpg here.
     */
    private File getStorageDir() {
        File DataDir;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 有SD卡
            DataDir = Environment.getExternalStorageDirectory();
            AppLogger.info("SDpath", "DataDir.getPath()1:" + DataDir.getPath());
        } else {// 无SD卡
            DataDir = Environment.getDataDirectory();
            AppLogger.info("SDpath", "DataDir.getPath()2:" + DataDir.getPath());
        }
        return DataDir;
    }

    /**
     * 从图库获取图片
     */
    private boolean openGallery() {
        // Returns true once the pick intent is started; a missing gallery app shows a toast and
        // gives false. The click listener ignores this value.
        boolean ret = false;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            AppLogger.error(getClass().getName(), "doGalleryGetPic");
            if (fragment != null) {
                fragment.startActivityForResult(intent, 4114);
            } else {
                activity.startActivityForResult(intent, 4114);
            }
            popup.dismiss();
            ret = true;

        } catch (ActivityNotFoundException e) {
            DialogUtil.showToastWithDuration(activity, "\u83b7\u53d6\u56fe\u7247\u5931\u8d25");
        }
        return ret;
    }

    private boolean openCamera() {
        AppLogger.error(getClass().getName(), "doCameraGetPic:start");
        // Points the camera at photoFile in CacheDirHelper's directory; any exception, including a
        // missing camera app, is logged and gives false.
        boolean ret = false;
        try {
            String imgPath = CacheDirHelper.getDataPath(activity);

            photoFile = new File(imgPath, "UserNewPhoto.jpg");
            photoPath = photoFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            if (fragment != null) {
                fragment.startActivityForResult(intent, 4113);
            } else {
                activity.startActivityForResult(intent, 4113);
            }
            AppLogger.info("abcdj", "Uri.fromFile(mPhotoFile):"
                    + Uri.fromFile(photoFile));
            ret = true;
        } catch (Exception e) {
            AppLogger.info("abcdj", "erro:" + e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true only after a crop result has been decoded and compressed to a non-null
     * imagePath; a cancelled activity, an unknown request code or a first-stage result gives
     * false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        AppLogger.error(getClass().getName(), "getData resultCode :" + resultCode);
        if (resultCode != Activity.RESULT_OK) {
            AppLogger.error(getClass().getName(), "resultCode != Activity.RESULT_OK");
            return false;
        }

        if (requestCode == 4113 || requestCode == 4114) {
            Uri inputUri = null;
            // The camera wrote its picture to photoFile through EXTRA_OUTPUT, while the gallery
            // reports the picked image as the returned data's URI.
            if (requestCode == 4113) {
                inputUri = Uri.fromFile(photoFile);
            } else {
                inputUri = data.getData();
            }

            photoPath = inputUri.getPath();
            AppLogger.error(getClass().getName(), "startPhotoZoom:" + inputUri);
            startCrop(inputUri, context);
            AppLogger.error(getClass().getName(), "requestCode");
            // False here means the picture is not ready yet; the next result, 4115, carries the
            // cropped image.
            return false;
        } else if (requestCode == 4115) {
            Uri uritempFile = getFileUri("small.jpg");
            photoPath = uritempFile.getPath();
            AppLogger.error(tag, "uritempFile:" + uritempFile);
            try {

                // Null options decode the cropped image at full size; a missing small.jpg makes
                // openInputStream throw FileNotFoundException, which is caught and leads to false.
                bitmap = decodeAndClose(context.getContentResolver()
                        .openInputStream(uritempFile), null);
                imagePath = BitmapCompressor.getInstance().compress(bitmap);
                if (imagePath != null) {
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        AppLogger.error(getClass().getName(), "is null");

        return false;

    }

}
