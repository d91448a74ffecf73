package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.forum.ForumCreateFamilyActivity;
import com.welvezo.cvp.entity.ShareBean;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.asynchttp.FavoriteUtil;
import com.welvezo.cvp.widget.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享的时候用的工具类
 */
public class UtilShare {
    /**
     * Holds the bundled logo, rewritten on every call to initImagePath(Context).
     */
    private static final String FILE_NAME = "/mylogo.jpg";
    /**
     * Holds the caller's bitmap in the bitmap overload. A cached path ending in this name tells
     * the URL overloads to write the logo again.
     */
    private static final String FILE_NAME2 = "/mylogo3.jpg";
    /**
     * Shared by every showShare overload and set by whichever initImagePath ran last. It is null
     * after a failed write. Overloads that share the logo rewrite it when this is null or points at
     * mylogo3.jpg holding a caller's bitmap.
     */
    public static String imagePath = null;

    public static final String URL_DEFAULT = "http://www.vendor.example/app/appDownload.html";
    public static final String TITLE_DEFAULT = "快乐疫苗分享";
    public static final String CONTENT_DEFAULT = "快乐疫苗是宝宝疫苗接种的贴心管家，与多家接种点实现数据同步对接，全程跟踪宝宝疫苗接种进度，与妈妈一起关心、关爱宝宝成长，是妈妈的育儿伴侣。";
    public static final String IMAGEURL = "http://www.vendor.example/app/download_pic_b.jpg";

    /**
     * Decodes R.drawable.logo and writes it as a JPEG at quality 100 to filesDir + FILE_NAME. It
     * replaces any earlier content and points imagePath at it. Any Throwable, such as an I/O
     * failure, sets imagePath to null, which the URL overloads read as a cue to retry.
     */
    private static void initImagePath(Context context) {
        try {
            imagePath = context.getFilesDir().getAbsolutePath() + FILE_NAME;
            File file = new File(imagePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            Bitmap pic = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo);
            FileOutputStream fos = new FileOutputStream(file);
            pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable t) {
            t.printStackTrace();
            imagePath = null;
        }
    }

    /**
     * Same as the logo writer, but compresses the caller's bitmap into filesDir + FILE_NAME2. A
     * failure also leaves imagePath null.
     */
    private static void initImagePath(Context context, Bitmap bitmap) {
        try {
            imagePath = context.getFilesDir().getAbsolutePath() + FILE_NAME2;
            AppLogger.info("evaluateJavascript", "initImagePath imagePath:" + imagePath);
            File file = new File(imagePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable t) {
            t.printStackTrace();
            imagePath = null;
        }
    }

    /**
     * 分享
     */
    public static void showShare(final Context context, String title, String url, String content,
                                 final String favoriteContent, final int type, final int position, final String topicId, final
                                 PlatformActionListener listener) {
        // Forwards IMAGEURL as the picture string, which selects the String-picture overload with
        // a listener. There the IMAGEURL.equals(pic) test then shares the local logo file instead
        // of loading that URL.
        showShare(context, title, url, content, IMAGEURL, favoriteContent, type, position, topicId, listener);
    }

    public static void showShare(final Context context, String title, String url, String content,
                                 Bitmap pic, final String favoriteContent, final int type, final int position, final String topicId, final String pdfName, final
                                 PlatformActionListener listener) {
        // The tag string is only a log label.
        AppLogger.info("evaluateJavascript", "tile:" + title + " url:" + url + " content:" + content + " pic:" + pic);
        // Only title and content are unescaped; url is used as given. MyOnekeyShare receives the
        // decoded title for the favorite it records on completion.
        title = decode(title);
        content = decode(content);
        final OnekeyShare oks = new MyOnekeyShare(context, title, url);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // Icon for the "收藏" (collect) button that is added below unless type is 5.
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), cn.sharesdk.R.drawable.logo_collect);
        View.OnClickListener listenerCustom = new View.OnClickListener() {
            public void onClick(View v) {
                FavoriteUtil favoriteUtil = new FavoriteUtil();
                // Type 3 first asks whether the item is already a favorite. The IdListener is
                // registered before isFavorite is called, and it adds the favorite only when the
                // answer is false; otherwise it shows a toast.
                if (type == 3) {
                    favoriteUtil.setIdListener(new FavoriteUtil.IdListener() {
                        @Override
                        public void set(String id, boolean isFavorite) {
                            if (isFavorite) {
                                DialogUtil.showToastWithDuration(context, "不能重复收藏");
                            } else {
                                favoriteUtil.addFavorite(context, favoriteContent, url, type, position, topicId, "");
                            }
                        }
                    });
                    favoriteUtil.isFavorite(context, favoriteContent, url, type, null, topicId);
                } else if (type == 5) {
                    // Types 5 and 2 pass pdfName where the other types pass url. Any type other
                    // than 3, 5 and 2 falls to the url branch.
                    favoriteUtil.addFavorite(context, favoriteContent, pdfName, type, position, topicId, "");
                } else if (type == 2) {
                    favoriteUtil.addFavorite(context, favoriteContent, pdfName, type, position, topicId, "");
                } else {
                    favoriteUtil.addFavorite(context, favoriteContent, url, type, position, topicId, "");
                }
            }
        };
        // With a bitmap, imagePath ends up at mylogo3.jpg. Without one, it is the bundled logo.
        // Either way, it may be null if writing failed.
        if (pic != null)
            initImagePath(context, pic);
        else
            initImagePath(context);

        AppLogger.info("evaluateJavascript", "imagePath:" + imagePath);

        if (type != 5) {
            oks.setCustomerLogo(enableLogo,
                    "收藏", listenerCustom);
        }
        oks.setSilent(false);
        oks.setDialogMode(true);

        oks.setTitle(title);

        oks.setTitleUrl(url);

        oks.setText(content);

        // Unlike the URL overloads, this one always shares the freshly written local file.
        oks.setImagePath(imagePath);

        oks.setUrl(url);

        oks.setSite(url);

        oks.setComment(content);

        oks.setSiteUrl(url);

        // The callback is set only when a listener is given. The other overloads either never set
        // one or set it unconditionally.
        if (listener != null)
            oks.setCallback(listener);

        oks.show(context);
    }

    /**
     * Shares with a picture URL and no callback. The pdfName argument doubles as the shared text
     * after decoding, and the raw pdfName is what a type 5 favorite stores.
     */
    public static void showShare(final Context context, String title, String url, String pdfName,
                                 String pic, final String favoriteContent, final int type, final int position, final String topicId) {
        AppLogger.info("evaluateJavascript", "tile:" + title + " url:" + url + " content:" + pdfName + " imgUrl:" + pic);
        title = decode(title);
        String content = decode(pdfName);
        final OnekeyShare oks = new MyOnekeyShare(context, title, url);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), cn.sharesdk.R.drawable.logo_collect);
        View.OnClickListener listenerCustom = new View.OnClickListener() {
            public void onClick(View v) {
                FavoriteUtil favoriteUtil = new FavoriteUtil();
                // Only types 3, 5 and 2 do anything on click; other types make the button a no-op.
                // Type 2 here stores url and passes the picture URL as the last argument.
                if (type == 3) {
                    favoriteUtil.setIdListener(new FavoriteUtil.IdListener() {
                        @Override
                        public void set(String id, boolean isFavorite) {
                            if (isFavorite) {
                                DialogUtil.showToastWithDuration(context, "不能重复收藏");
                            } else {
                                favoriteUtil.addFavorite(context, favoriteContent, url, type, position, topicId, "");
                            }
                        }
                    });
                    favoriteUtil.isFavorite(context, favoriteContent, url, type, null, topicId);
                } else if (type == 5) {
                    favoriteUtil.addFavorite(context, favoriteContent, pdfName, type, position, topicId, "");
                } else if (type == 2) {
                    favoriteUtil.addFavorite(context, favoriteContent, url, type, position, topicId, pic);
                }
            }
        };
        // The logo file is only written when no logo path is cached yet, so an earlier failure
        // (null) or a cached bitmap file triggers a rewrite here.
        if (imagePath == null || imagePath.endsWith(FILE_NAME2))
            initImagePath(context);
        if (type != 5) {
            oks.setCustomerLogo(enableLogo,
                    "收藏", listenerCustom);
        }
        oks.setSilent(false);
        oks.setDialogMode(true);
        oks.setTitle(title);
        oks.setTitleUrl(url);

        oks.setText(content);

        // 默认图片使用本地文件，其它使用网络图片
        if (IMAGEURL.equals(pic))
            oks.setImagePath(imagePath);
        else
            oks.setImageUrl(pic);

        oks.setUrl(url);
        oks.setComment(content);
        oks.setSite(url);
        oks.setSiteUrl(url);

        // 微信分享 gif 图片时改变分享类型
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(cn.sharesdk.framework.Platform platform, cn.sharesdk
                    .framework.Platform.ShareParams paramsToShare) {
                // Share type 4 is applied only when the platform name is "Wechat" and pic ends in
                // ".gif". For any other platform or picture, the parameters stay unchanged.
                if ("Wechat".equals(platform.getName()) && pic.endsWith(".gif")) {
                    paramsToShare.setShareType(4);
                }
            }
        });
        oks.show(context);
    }

    /**
     * Same as the overload without a listener, except that setCallback is called with listener
     * whether or not it is null.
     */
    public static void showShare(final Context context, String title, String url, String pdfName,
                                 String pic, final String favoriteContent, final int type, final int position, final String topicId, final
                                 PlatformActionListener listener) {
        AppLogger.info("evaluateJavascript", "tile:" + title + " url:" + url + " content:" + pdfName + " imgUrl:" + pic);
        title = decode(title);
        String content = decode(pdfName);
        final OnekeyShare oks = new MyOnekeyShare(context, title, url);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), cn.sharesdk.R.drawable.logo_collect);
        View.OnClickListener listenerCustom = new View.OnClickListener() {
            public void onClick(View v) {
                FavoriteUtil favoriteUtil = new FavoriteUtil();
                if (type == 3) {
                    favoriteUtil.setIdListener(new FavoriteUtil.IdListener() {
                        @Override
                        public void set(String id, boolean isFavorite) {
                            if (isFavorite) {
                                DialogUtil.showToastWithDuration(context, "不能重复收藏");
                            } else {
                                favoriteUtil.addFavorite(context, favoriteContent, url, type, position, topicId, "");
                            }
                        }
                    });
                    favoriteUtil.isFavorite(context, favoriteContent, url, type, null, topicId);
                } else if (type == 5) {
                    favoriteUtil.addFavorite(context, favoriteContent, pdfName, type, position, topicId, "");
                } else if (type == 2) {
                    favoriteUtil.addFavorite(context, favoriteContent, url, type, position, topicId, pic);
                }
            }
        };
        // Same caching rule as the overload without a listener: the logo is written only when no
        // path is cached or the cached one is the bitmap file.
        if (imagePath == null || imagePath.endsWith(FILE_NAME2))
            initImagePath(context);
        if (type != 5) {
            oks.setCustomerLogo(enableLogo,
                    "收藏", listenerCustom);
        }
        oks.setSilent(false);

        oks.setDialogMode(true);
        oks.setTitle(title);
        oks.setTitleUrl(url);

        oks.setText(content);

        // 默认图片使用本地文件，其它使用网络图片
        if (IMAGEURL.equals(pic))
            oks.setImagePath(imagePath);
        else
            oks.setImageUrl(pic);

        oks.setUrl(url);
        oks.setComment(content);
        oks.setSite(url);
        oks.setSiteUrl(url);
        oks.setCallback(listener);
        // 微信分享 gif 图片时改变分享类型
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(cn.sharesdk.framework.Platform platform, cn.sharesdk
                    .framework.Platform.ShareParams paramsToShare) {
                if ("Wechat".equals(platform.getName()) && pic.endsWith(".gif")) {
                    paramsToShare.setShareType(4);
                }
            }
        });
        oks.show(context);
    }

    /**
     * Shares a ShareBean and replaces the collect button with a "社区" (community) button. The
     * dialog title and text are both shareContent. MyOnekeyShare gets urlContent and shareUrl, so
     * the favorite recorded on completion uses those.
     */
    public static void showShare(final Context context, final ShareBean data) {
        final String mShareUrl = data.getShareUrl();
        final String mShareContent = data.getShareConetnt();
        final String mShareImage = data.getShareImage();
        final String mUrlIcon = data.getUrlIcon();
        final String mUrlContent = data.getUrlContent();
        final OnekeyShare oks = new MyOnekeyShare(context, mUrlContent, mShareUrl);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .logo_share_forum);
        View.OnClickListener listenerCustom = new View.OnClickListener() {
            public void onClick(View v) {
                // Hands every share field, plus the bean's share type, to
                // ForumCreateFamilyActivity as extras. This lets that screen post the same content
                // to the forum.
                Intent intent = new Intent(context, ForumCreateFamilyActivity.class);
                intent.putExtra("share_url", mShareUrl);
                intent.putExtra("share_content", mShareContent);
                intent.putExtra("share_image", mShareImage);
                intent.putExtra("url_icon", mUrlIcon);
                intent.putExtra("url_content", mUrlContent);
                intent.putExtra("share_type", data.getShareType());
                context.startActivity(intent);
            }
        };

        // Only a null path triggers the logo write here. This overload never calls setImagePath,
        // so its picture comes only from the URLs below.
        if (imagePath == null)
            initImagePath(context);
        oks.setCustomerLogo(enableLogo, "社区",
                listenerCustom);
        oks.setSilent(false);
        oks.setDialogMode(true);

        oks.setTitle(mShareContent);
        oks.setText(mShareContent);
        // The share image wins over the URL icon. When both are null, no picture is set.
        if (mShareImage != null) {
            oks.setImageUrl(mShareImage);
        } else if (mUrlIcon != null) {
            oks.setImageUrl(mUrlIcon);
        }
        // A null or empty share URL falls back to the fixed product page for all four URL fields.
        if (mShareUrl != null && !mShareUrl.isEmpty()) {
            oks.setUrl(mShareUrl);
            oks.setTitleUrl(mShareUrl);
            oks.setSite(mShareUrl);
            oks.setSiteUrl(mShareUrl);
        } else {
            oks.setUrl("http://www.vendor.example/core_product.html");
            oks.setTitleUrl("http://www.vendor.example/core_product.html");
            oks.setSite("http://www.vendor.example/core_product.html");
            oks.setSiteUrl("http://www.vendor.example/core_product.html");
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(cn.sharesdk.framework.Platform platform, cn.sharesdk
                    .framework.Platform.ShareParams paramsToShare) {
                // Unlike the URL overloads, a null share image is checked before endsWith, so a
                // bean without a picture still shares normally.
                if ("Wechat".equals(platform.getName()) && mShareImage != null && mShareImage.endsWith(".gif")) {
                    paramsToShare.setShareType(4);
                }
            }
        });
        oks.show(context);
    }

    /**
     * Unicode码解码
     */
    public static String decode(String str) {
        // Null input returns null instead of an empty string.
        if (null == str)
            return null;

        StringBuffer result = new StringBuffer();

        int length = str.length();

        for (int i = 0; i < length; i++) {
            char chr = str.charAt(i);

            if (chr == '\\') {
                if ((i < (length - 5))
                        && ((str.charAt(i + 1) == 'u') || (str.charAt(i + 1) == 'U'))) {
                    try {
                        result.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));

                        i += 5;
                    } catch (NumberFormatException e) {
                        result.append(str.charAt(i));
                    }
                } else {
                    result.append(str.charAt(i));
                }
            } else {
                result.append(chr);
            }
        }

        return result.toString();
    }
}
