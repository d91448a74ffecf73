/*
 * Loads remote images into ImageViews through Glide, and can save one to local storage. Every
 * network request carries a version header. Relative paths go through buildUrl, which adds the
 * file-server prefix and appends the session token. The token comes from a User read lazily from
 * PrefsUtil and kept in static fields shared by all methods; clearCache and clearCacheInBackground
 * null them, so the next load reads the stored user again. GIF addresses are routed to
 * loadThumbnail, which can pair a small preview with the full image.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welvezo.cvp.GlideHelper;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 类描述： 加载图片工具类
 */
public class ImageLoadUtil {

    /**
     * Filled on first use by any loading method; buildUrl reads token, so it has to be set before
     * buildUrl runs.
     */
    private static User user = null;
    private static String token = null;

    /**
     * 加载图片
     *
     * @param context:Activity/Fragment
     * @param url：图片url
     * @param imageView：用户显示的控件
     **/
    public static void loadImage(final Context context, String url, ImageView imageView) {

        // GIF 图片按缩略图方式加载
        if (url != null && url.contains(".gif")) {
            loadThumbnail(context, url, imageView);
        } else {
            // Fills the cached user and token before buildUrl needs them. This runs before the
            // null-url check, so the stored user is read even when only the placeholder is shown.
            if (user == null) {
                user = PrefsUtil.getUser(context);
                token = user.getToken();
            }
            // A null url first clears any pending Glide request on the view, so an earlier load
            // cannot replace the placeholder when it finishes.
            if (url == null) {
                GlideHelper.getRequestManager(context).clear(imageView);
                imageView.setImageResource(R.drawable.logo_holder);
                return;
            }
            url = buildUrl(url);
            GlideUrl glideUrl = new GlideUrl(url,
                    new LazyHeaders.Builder().addHeader("version", "v4.0.5").build());
            // The 0.1 thumbnail shows a copy at a tenth of the size while the full image loads.
            // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded result on disk.
            GlideHelper.getRequestManager(context).load(glideUrl)
                    .placeholder(R.drawable.logo_holder) // 占位图
                    .thumbnail(.1f) // 缩略图
                    .priority(Priority.HIGH)

                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);// 该控件用来显示加载的图片
        }

    }

    /**
     * 根据不同类型的用户显示不同的默认头像
     *
     * @param context
     * @param url
     * @param imageView
     * @param userSex   :0-女；1-男；2-其他
     */
    public static void loadImageByType(final Context context, String url, ImageView imageView, int userSex) {
        if (url != null && url.contains(".gif")) {
            loadThumbnail(context, url, imageView);
        } else {
            if (user == null) {
                user = PrefsUtil.getUser(context);
                token = user.getToken();
            }
            // 没有图片地址时显示默认头像
            if (url == null || url.isEmpty() || url.equals("small")) {
                GlideHelper.getRequestManager(context).clear(imageView);
                if (userSex == 1) {
                    imageView.setImageResource(R.drawable.person_icon);
                } else if (userSex == 0 || userSex == 2) {
                    imageView.setImageResource(R.drawable.person_icon_woman);
                } else {
                    imageView.setImageResource(R.drawable.logo_holder);
                }
            } else {
                url = buildUrl(url);
                GlideUrl glideUrl = new GlideUrl(url,
                        new LazyHeaders.Builder().addHeader("version", "v4.0.5").build());

                GlideHelper.getRequestManager(context).load(glideUrl)
                        .placeholder(R.drawable.logo_holder) // 占位图
                        .thumbnail(.1f) // 缩略图
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);// 该控件用来显示加载的图片
            }
        }
    }

    /**
     * 加载普通图片
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadImageNormal(final Context context, String url, ImageView imageView) {
        // Unlike the other loaders, this passes url to Glide unchanged, with no header and no disk
        // caching, and it shows the placeholder on error as well.
        GlideHelper.getRequestManager(context).load(url)
                .placeholder(R.drawable.logo_holder) // 占位图
                .error(R.drawable.logo_holder)
                .thumbnail(.1f) // 缩略图
                .priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);// 该控件用来显示加载的图片
    }

    /**
     * 加载缩略图
     *
     * @param context   :Activity/Fragment
     * @param url       ：图片url
     * @param imageView ：用于显示加载的图片
     **/
    public static void loadThumbnail(final Context context, String url, ImageView imageView) {

        if (user == null) {
            user = PrefsUtil.getUser(context);
            token = user.getToken();
        }

        GlideUrl glideUrl = null;
        GlideUrl glideUrl_1;
        // 以 small 结尾时先加载小图作为缩略图
        if (url.endsWith("small")) {
            String remoteUrl_1 = url.substring(0, url.length() - 5);
            String smallUrl_1 = buildUrl(url);
            String originUrl_1 = buildUrl(remoteUrl_1);
            // 小
            glideUrl = new GlideUrl(smallUrl_1,
                    new LazyHeaders.Builder().addHeader("version", "v4.0.5").build());
            // 大
            glideUrl_1 = new GlideUrl(originUrl_1,
                    new LazyHeaders.Builder().addHeader("version", "v4.0.5").build());
        } else {
            String originUrl = buildUrl(url);
            glideUrl_1 = new GlideUrl(originUrl,
                    new LazyHeaders.Builder().addHeader("version", "v4.0.5").build());
        }
        // The full image is requested at low priority on a manager built from the application
        // context. The preview runs at high priority as its thumbnail, so Glide can show it until
        // the full image arrives.
        GlideHelper.getRequestManager(context.getApplicationContext()).load(glideUrl_1) // 原始图片
                .placeholder(R.drawable.logo_holder)
                .error(R.drawable.logo_holder)
                .thumbnail(GlideHelper.getRequestManager(context).load(glideUrl)
                        .priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL))
                .priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    /**
     * 存储图片到论坛
     *
     * @param context:上下文：Application/Activity/Fragment
     * @param url：图片URL
     * @param picList：图片路径的集合
     **/
    public static void saveImageToForum(final Context context, String url, final ArrayList picList, final BaseAdapter pListAdapter) {
        if (user == null) {
            user = PrefsUtil.getUser(context);
            token = user.getToken();
        }
        url = buildUrl(url);
        GlideUrl glideUrl = new GlideUrl(url,
                new LazyHeaders.Builder().addHeader("version", "v4.0.5").build());
        // Decodes the download as a Bitmap and handles it in onResourceReady instead of binding it
        // to a view.
        GlideHelper.getRequestManager(context).asBitmap().load(glideUrl)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            // 1 判断是否存在这个文件夹
                            String pathDir = context.getExternalFilesDir("forum").getAbsolutePath();
                            File file = new File(pathDir);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            // Each save gets a new uniquely named file in the app's external
                            // "forum" directory, written as JPEG at quality 100. Only after the
                            // stream is closed is the path appended to picList and the adapter
                            // refreshed.
                            File imageFile = File.createTempFile("forum", ".jpg", file);
                            FileOutputStream outStream = new FileOutputStream(imageFile);
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.flush();
                            outStream.close();
                            picList.add(imageFile.getAbsolutePath());
                            pListAdapter.notifyDataSetChanged();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 构建并获取网络图片的URL
     *
     * @param url
     * @return
     */
    private static String buildUrl(String url) {
        // Only relative ids are rewritten. A trailing "small" is cut off and added back after the
        // token, so the token always sits directly after the id.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {

            // 不带 http: 前缀时拼接文件服务地址和 token
            url = "http://files.example:8081/file/down/".concat(url);
            if (url.endsWith("small")) {
                url = url.substring(0, (url.length() - 5)) + "/" + token + "/small";
            } else {
                url = url + "/" + token;
            }
        }
        return url;
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    public static void clearCacheInBackground(final Context context) {
        user = null;
        token = null;
        // Glide requires its disk cache to be cleared off the main thread, hence the new thread.
        // The cached user and token are reset at once, before the clear finishes.
        new Thread(new Runnable() { // 开启一个子线程来回收图片
            public void run() {
                GlideHelper.getGlide(context).clearDiskCache(); // 清除磁盘缓存
            }
        }).start();
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    public static void clearCache(Context context) {

        // Clears only Glide's memory cache, which Glide expects on the main thread, and resets the
        // cached credentials.
        GlideHelper.getGlide(context).clearMemory();
        user = null;
        token = null;
    }
}
