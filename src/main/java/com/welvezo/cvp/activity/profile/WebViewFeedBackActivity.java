/*
 * Shows a web page chosen by intent extras in a CustomWebView, with a title bar, back handling,
 * sharing and an optional background image. initViews reads the "from", "title" and "url" extras,
 * picks the url and title, and sets up caches and views. It loads the page when a network is
 * available and registers the CustomWebView listeners for page title, associate-baby prompt, share
 * button, share sheet, alert and close. For fromType 7 a background image is looked up in the
 * memory LruCache, then DiskCache, then fetched by BitmapLoadTask, which fills both caches.
 * shareWebPage reads the title, first image and text from the page with chained evaluateJavascript
 * calls before opening the share sheet, and audio focus is requested in onPause and abandoned in
 * onResume.
 */
package com.welvezo.cvp.activity.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.UtilShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.activity.login.AssociateBabyActivity;
import com.welvezo.cvp.entity.ShareBean;
import com.welvezo.cvp.entity.ShareDat;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.CvpPreferences;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.NetworkUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.TitleBarUtil;
import com.welvezo.cvp.util.cache.BitmapLoader;
import com.welvezo.cvp.util.cache.DiskCache;
import com.welvezo.cvp.widget.CustomWebView;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.HashSet;
import java.util.Set;

public class WebViewFeedBackActivity extends BaseActivity {

    /**
     * Kept only when the intent has no url extra and fromType is none of 1, 2, 3, 5 or 6.
     */
    private String url = "http://fit.app-host.example:81/siteinfo/?p=2933";
    private String title;//标题

    private ProgressBar progressBar;
    private CustomWebView webView;
    private ImageButton backButton;//左上
    private AudioManager audioManager; //音频共享，后台停止播放音频
    private LinearLayout errorLayout;
    private RelativeLayout webContainer;
    private Button errorBackButton;
    /**
     * Comes from the "from" extra and defaults to 3. Values 1, 2, 3, 5 and 6 pick fixed pages when
     * no url extra is given, 100 forces the title, and 7 turns on the background image.
     */
    private int fromType;
    /**
     * Holds each started BitmapLoadTask until its onBitmapLoaded removes it.
     */
    private Set<BitmapLoadTask> loadingTasks;
    private ImageView bgImageView;
    /**
     * Memory cache of background bitmaps keyed by image url and sized in bytes, with DiskCache
     * below as the second level.
     */
    private LruCache<String, Bitmap> imageCache;//缓存
    private DiskCache fileBitmapLoader; //缓存
    private FrameLayout webLayout;


    /**
     * These four are overwritten by the share click handlers and the shareWebPage callback chain,
     * and read when showShare is finally called.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareContent;
    private String shareImage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {

        fromType = getIntent().getIntExtra("from", 3);
        title = getIntent().getStringExtra("title");

        String tempUrl = getIntent().getStringExtra("url");
        AppLogger.info("BINDCHANEL", "url:" + tempUrl);
        AppLogger.info("BINDCHANEL", "mTitle:" + title);
        AppLogger.info("BINDCHANEL", "from:" + fromType);
        initPlaceholder();

        errorLayout = findViewById(R.id.ll_web_error);
        webContainer = findViewById(R.id.rl_web);
        errorBackButton = findViewById(R.id.btn_web_error_back);

        // With no url extra, fromType picks a fixed page and title. With a url extra, the extra
        // always wins and the title extra stays, except that fromType 100 replaces it.
        if (tempUrl == null || tempUrl.isEmpty()) {
            if (fromType == 1) {
                url = "http://yun.app-host.example:8081/fit-integration/app-web/v3/function-introduction.html";
                title = "功能介绍";
            } else if (fromType == 2) {
                url = getIntent().getStringExtra("url");
                title = "系统通知";
            } else if (fromType == 5) {
                url = "http://yun.app-host.example:8081/fit-integration/app-web/v4/about_us.html";
                title = "关于我们";
            } else if (fromType == 6) {
                url = "http://fit.app-host.example:81/siteinfo/?p=11314";
                title = "用户协议";
            } else if (fromType == 3) {
                url = "http://yun.app-host.example:8081/fit-integration/app-web/help_v2.html";
                title = "帮助";
            }


        } else {
            if (fromType == 100) {
                title = "说明";
            }
            url = tempUrl;
        }


        TitleBarUtil.setTitle(activity, title);


        progressBar = findViewById(R.id.pb);
        webView = findViewById(R.id.webView);
        webView.setTitle(title);

        webView.setNoShare("no"); //判断右上方是否显示share小图标

        fileBitmapLoader = new DiskCache(context);
        loadingTasks = new HashSet<BitmapLoadTask>();
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory());

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // sizeOf and cacheSize are both in bytes, so the limit is one eighth of the heap. With
        // maxMemory 268435456 the cache holds up to 33554432 bytes of bitmaps, dropping the least
        // recently used first.
        imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        webLayout = (FrameLayout) findViewById(R.id.rl_web_layout);
        bgImageView = (ImageView) findViewById(R.id.iv_bg_bgby_time);

        // Type 7 makes the layouts and webView transparent so that bgImageView behind them shows
        // through.
        if (fromType == 7) {
            webLayout.setBackgroundColor(Color.parseColor("#FEFEF4"));
            bgImageView.setVisibility(View.VISIBLE);
            webContainer.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            webView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        if (fromType == 7) {

            // A saved preference url is stored as the view's tag and goes through the cache chain;
            // without one, a bundled drawable is shown.
            String currentBgUri = CvpPreferences.getString(context, "growth_record_bg_img");
            if (currentBgUri != null) {
                bgImageView.setTag(currentBgUri);
                showBackgroundImage(currentBgUri);

            } else {
                bgImageView.setImageResource(R.drawable.bg_daily_record_2);
            }
        }

        // The network is checked only here. When it is absent, the error layout replaces the web
        // container and no page load is attempted later in this activity.
        if (NetworkUtil.isNetworkAvailable(context)) {
            errorLayout.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
            webView.setProgressBar(progressBar);

            webView.loadUrl(url);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
        }

        backButton = TitleBarUtil.setLeftImageButton(activity, R.drawable.back_btn);

        // Steps back through web history first and finishes only when there is none, as onKeyDown
        // does for the hardware key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });


        // Strips a trailing " |": "Help |" has length 6, so it becomes substring(0, 4), which is
        // "Help". When no title was set, webView gets the page title as well. Either way, title
        // then takes the page title, so later shares use it instead of the intent title.
        webView.setListenerListenerGetTitle(new CustomWebView.TitleListener() {
            @Override
            public void onTitleReceived(WebView view, String receivedTitle) {
                AppLogger.info("Query", "title:" + receivedTitle + " title.length:" + receivedTitle.length());
                if (receivedTitle.length() > 2 && receivedTitle.endsWith(" |")) {
                    receivedTitle = receivedTitle.substring(0, receivedTitle.length() - 2);
                }
                if (title == null || title.isEmpty()) {
                    TitleBarUtil.setTitle(activity, receivedTitle);
                    webView.setTitle(receivedTitle);
                }
                title = receivedTitle;
                TitleBarUtil.setTitle(activity, title);
            }
        });

        webView.setPushAssociateBabyListener(new CustomWebView.PushAssociateBabyListener() {
            @Override
            public void onPushAssociateBaby() {
                showAssociateBabyDialog();
            }
        });

        webView.setShareListener(new CustomWebView.ShareListener() {
            @Override
            public void onShare(boolean show) {
                setupShareVisibility(show);
            }
        });

        // The page pushes share settings as JSON text, and the parsed ShareDat decides whether the
        // right button shows and what it shares.
        webView.setShareListenerWithParams(new CustomWebView.ShareWithParamsListener() {
            @Override
            public void onShareWithParams(Object dada) {
                final ShareDat shareDat = new Gson().fromJson(dada.toString(),
                        new TypeToken<ShareDat>() {
                        }.getType());
                setupShareButton(shareDat);
            }
        });

        // Opens the share sheet at once with page-supplied JSON parsed into ShareBean, without
        // touching the share fields.
        webView.setOpenShareDialogListener(new CustomWebView.OpenShareDialogListener() {
            @Override
            public void onOpenShareDialog(Object dada) {
                final ShareBean shareBean = new Gson().fromJson(dada.toString(),
                        new TypeToken<ShareBean>() {
                        }.getType());
                UtilShare.showShare(context, shareBean);

            }
        });

        webView.setShowStatusAlertListener(new CustomWebView.ShowStatusAlertListener() {
            @Override
            public void onShowStatusAlert() {
                DialogUtil.showToastWithDuration(context, "该宝宝已经参加过本次活动");
            }
        });

        webView.setCloseListener(new CustomWebView.CloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });


        // Used only by onPause and onResume to take and give back audio focus.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }

    @Override
    public void initData() {
        errorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (audioManager != null) {
            // Gives up the focus taken in onPause, and the two calls match because both pass a
            // null listener. On the first resume nothing has been requested yet.
            audioManager.abandonAudioFocus(null); //应用可以播放声音了
        }
        AppLogger.error(getClassName(), "onResume");
    }

    @Override
    protected void onDestroy() {
        webView.setVisibility(View.GONE);
        webView.destroy();
        super.onDestroy();
        AppLogger.info("flowdo", "onDestroy():");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Takes transient focus on STREAM_MUSIC while the activity is hidden, which tells other
        // focus holders to pause or duck; onResume gives it back.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

    }

    private void initPlaceholder() {

    }

    /**
     * On a hit, loadBackground has already set the image. On a miss it starts a BitmapLoadTask,
     * and the image arrives later in onBitmapLoaded.
     */
    private void showBackgroundImage(String imageUrl) {
        Bitmap bitmap = loadBackground(imageUrl);
        if (bitmap != null) {
            bgImageView.setImageBitmap(bitmap);
        } else {
            loadBackground(imageUrl);
        }
    }

    /**
     * Does not overwrite an existing entry, and the get in the check also marks that entry as
     * recently used. LruCache synchronizes its own access, and this method is also called from the
     * worker thread in loadBitmap.
     */
    public void cacheBitmap(String imageUrl, Bitmap bitmap) {
        if (getCachedBitmap(imageUrl) == null) {
            imageCache.put(imageUrl, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String imageUrl) {
        return imageCache.get(imageUrl);
    }

    private Bitmap findBitmap(String imageUrl) {
        Bitmap bitmap;
        // A value shaped "{{{...}}}name" is looked up by what follows "}}}". For "{{{a}}}x.jpg",
        // "}}}" sits at index 4, so the key is substring(7), which is "x.jpg". Without "}}}",
        // indexOf returns -1 and only the first two characters are dropped.
        if (imageUrl.startsWith("{{{")) {
            imageUrl = imageUrl.substring(imageUrl.indexOf("}}}") + 3);
            bitmap = getCachedBitmap(imageUrl);

        } else {
            bitmap = getCachedBitmap(imageUrl);
        }
        // Memory is tried first, then the file cache. DiskCache.load may still return null, which
        // makes loadBackground start a download.
        if (bitmap == null) {
            bitmap = fileBitmapLoader.load(imageUrl, context);
        }
        return bitmap;
    }

    /**
     * Returns the bitmap found without a download, already set on bgImageView. Null means a
     * BitmapLoadTask was started and recorded in loadingTasks.
     */
    private Bitmap loadBackground(String imageUrl) {
        Bitmap imbitmap = findBitmap(imageUrl);
        if (imbitmap != null) {
            if (bgImageView != null && imbitmap != null) {
                bgImageView.setImageBitmap(imbitmap);
            }
        } else {
            BitmapLoadTask task1 = new BitmapLoadTask();
            this.loadingTasks.add(task1);
            task1.execute(imageUrl);
        }
        return imbitmap;
    }

    /**
     * doInBackground runs loadBitmap on a worker thread, and onPostExecute runs onBitmapLoaded on
     * the main thread, which is where the view is touched.
     */
    class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {// AsyncTask<String,
        // Integer,
        // Bitmap>

        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = loadBitmap(params);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onBitmapLoaded(result);
        }

        protected Bitmap loadBitmap(String... params) {
            // The value is kept so that onBitmapLoaded can derive the disk file name. The memory
            // cache key is the value as given, including any "{{{...}}}" prefix.
            this.imageUrl = params[0];
            String tmpUrl = imageUrl;
            AppLogger.info("AdapterMonMain", "url:" + tmpUrl + " imageUrl:" + imageUrl);
            Bitmap bitmap = null;
            // Only values starting with "http:" or "https:" are fetched as given; anything else is treated as
            // a file id and appended to the file download path.
            if (tmpUrl.startsWith("http:") || tmpUrl.startsWith("https:")) {
                bitmap = BitmapLoader.downloadUserBitmap(tmpUrl, context);
            } else {
                bitmap = BitmapLoader.downloadUserBitmap("http://yun.app-host.example:8081/file/down/" + tmpUrl, context);
            }
            // A failed download returns null and leaves the memory cache untouched.
            if (bitmap != null) {
                cacheBitmap(tmpUrl, bitmap);
            }
            return bitmap;
        }

        protected void onBitmapLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bgImageView != null && bitmap != null) {
                bgImageView.setImageBitmap(bitmap);

                // The file name drops a "{{{...}}}" prefix the same way findBitmap does, so a
                // later findBitmap for the same value finds this file in DiskCache.
                String fileName = this.imageUrl.startsWith("{{{") ?
                        this.imageUrl.substring(this.imageUrl.indexOf("}}}") + 3) : this.imageUrl;
                fileBitmapLoader.save(fileName, bitmap);
            }
            // Removed even when the download failed, so finished tasks do not stay in
            // loadingTasks.
            loadingTasks.remove(this);

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches, and returning true stops the default handling from
        // finishing the activity while web history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Relabels the buttons of a reused popup layout. The one with id pop_window_confirm gets the
     * cancel label and only dismisses, while pop_window_cancel opens AssociateBabyActivity before
     * dismissing. The text field is hidden so that only the hint message shows.
     */
    private void showAssociateBabyDialog() {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCancelable(true);
        View view = View.inflate(context, R.layout.pop_forum_chats_del_group, null);
        TextView hint = (TextView) view.findViewById(R.id.pop_window_hint);
        Button btnNo = (Button) view.findViewById(R.id.pop_window_cancel);
        Button btnYes = (Button) view.findViewById(R.id.pop_window_confirm);
        final EditText edit = (EditText) view.findViewById(R.id.pop_window_hint_et);

        hint.setVisibility(View.VISIBLE);
        hint.setText("关联宝宝后才能参加本次活动噢！");
        hint.setPadding(DensityUtil.dp2px(context, 26), DensityUtil.dp2px(context, 6), DensityUtil.dp2px(context, 26), DensityUtil.dp2px(context, 6));
        edit.setVisibility(View.GONE);

        btnYes.setText("取消");
        btnYes.setTextColor(context.getResources().getColor(R.color.textNewGray));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        btnNo.setText("立即关联");
        btnNo.setTextColor(context.getResources().getColor(R.color.app_theme_green_color));
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent();
                i.setClass(activity, AssociateBabyActivity.class);
                startActivity(i);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);

        AppUtil.setDialogWidth(context, dialog, DensityUtil.dp2px(context, 30));
        dialog.show();
    }

    /**
     * Installs a listener that captures this ShareDat on the button TitleBarUtil returns, so the
     * latest push decides what a click shares. The share fields are filled only on click. With an
     * empty share title, the click falls back to shareWebPage, which resets those fields from the
     * page.
     */
    private void setupShareButton(final ShareDat shareDat) {
        ImageButton rightShareBtn = TitleBarUtil.setRightImageButton(activity, R.drawable.share_white_line);
        boolean isShow = shareDat.getShow();
        if (isShow) {
            rightShareBtn.setVisibility(View.VISIBLE);
            rightShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTitle = shareDat.getTitle();
                    shareUrl = shareDat.getUrl();
                    shareContent = shareDat.getContent();
                    shareImage = shareDat.getImage();
                    if (shareTitle == null || shareTitle.isEmpty()) {
                        shareWebPage();
                    } else {
                        UtilShare.showShare(context,
                                shareTitle, shareUrl, shareContent, shareImage, shareTitle, 2, -1, "");

                    }

                }
            });
        } else {
            rightShareBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the same button as setupShareButton, but a click here always goes through shareWebPage.
     */
    private void setupShareVisibility(boolean show) {
        ImageButton rightShareBtn = TitleBarUtil.setRightImageButton(activity, R.drawable.share_white_line);
        if (show) {
            rightShareBtn.setVisibility(View.VISIBLE);
            rightShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWebPage();
                }
            });
        } else {
            rightShareBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing while the web view has no url. Defaults are set first, then three
     * evaluateJavascript calls run one inside another for the title, first image and text. A step
     * that gets nothing shares with what has been gathered so far, so each chain ends in exactly
     * one showShare.
     */
    private void shareWebPage() {
        if (TextTool.isNotEmpty(webView.getUrl())) {
            shareTitle = this.title;
            shareUrl = webView.getUrl();
            shareContent = "";
            shareImage = "http://www.app-host.example/app/download_pic_b.jpg";
            // evaluateJavascript hands back its result as JSON text, so a string arrives wrapped
            // in double quotes and a missing value arrives as the text "null".
            webView.evaluateJavascript(
                    "document.title",
                    new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            String valueTitle = (String) value;
                            handleTitle(valueTitle);
                        }

                        public void handleTitle(String value) {
                            AppLogger.info("evaluateJavascript", "valueTitle:" + value);
                            if (value == null) {
                                UtilShare.showShare(context,
                                        shareTitle, shareUrl, shareContent, shareImage, shareTitle, 2, -1, "");
                                return;
                            }
                            int len = value.length();
                            // Drops the surrounding quotes. For example, "\"News |\"" has length
                            // 8, substring(1, 7) gives "News |", and the " |" check below leaves
                            // "News".
                            if (len > 0) {
                                value = value.substring(1, len - 1);
                            }
                            shareTitle = value;
                            if (shareTitle.length() > 2 && shareTitle.endsWith(" |")) {
                                shareTitle = shareTitle.substring(0, shareTitle.length() - 2);
                            }
                            webView.evaluateJavascript(
                                    "document.querySelector('img').src",
                                    new ValueCallback() {
                                        @Override
                                        public void onReceiveValue(Object value) {
                                            String valueImage = (String) value;
                                            handleImage(valueImage);
                                        }

                                        public void handleImage(String value) {
                                            AppLogger.info("evaluateJavascript", "valueImage:" + value);
                                            // Both a Java null and the JSON text "null" fall back
                                            // to sharing with the default image.
                                            if (value == null || "null".equals(value)) {
                                                UtilShare.showShare(context,
                                                        shareTitle, shareUrl, shareContent, shareImage, shareTitle, 2, -1, "");
                                                return;
                                            }
                                            int len = value.length();
                                            if (len > 0) {
                                                value = value.substring(1, len - 1);
                                            }
                                            shareImage = value;

                                            webView.evaluateJavascript(
                                                    "document.querySelector('.single-content').innerText",
                                                    new ValueCallback() {
                                                        @Override
                                                        public void onReceiveValue(Object value) {
                                                            String valuePart = (String) value;

                                                            handleDescription(valuePart);
                                                        }

                                                        public void handleDescription(String value) {
                                                            // A null or "null" result shares with the empty
                                                            // content set at the start.
                                                            if (value == null || "null".equals(value)) {
                                                                UtilShare.showShare(context,
                                                                        shareTitle, shareUrl, shareContent, shareImage, shareTitle, 2, -1, "");
                                                                return;
                                                            }
                                                            int len = value.length();
                                                            if (len > 0) {
                                                                value = value.substring(1, len - 1);
                                                            }
                                                            value = UtilShare.decode(value);
                                                            // The 128-character cap is applied to the decoded
                                                            // text before escaped "\n" pairs become line breaks,
                                                            // so each pair counts as two characters toward it.
                                                            if (value.length() > 128) {
                                                                value = value.substring(0, 128);
                                                            }
                                                            shareContent = value.replace("\\n", "\n");
                                                            // replaceFirst treats "\n" as a regex matching one
                                                            // line break, and the loop strips them one per pass.
                                                            // For example, text that starts with two line breaks
                                                            // and then "Hello" ends as "Hello".
                                                            while (shareContent.startsWith("\n")) {
                                                                shareContent = shareContent.replaceFirst("\n", "");
                                                            }

                                                            AppLogger.info("evaluateJavascript", "valueTitlePart:" + shareContent);
                                                            UtilShare.showShare(context,
                                                                    shareTitle, shareUrl, shareContent, shareImage, shareTitle, 2, -1, "");

                                                        }

                                                    });

                                        }

                                    });

                        }

                    });
        }
    }

}
