/*
 * Extends the one-key share dialog so that a completed share also records a favorite for the
 * stored title and URL, through FavoriteUtil.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import com.welvezo.cvp.util.asynchttp.FavoriteUtil;

import java.util.HashMap;

public class MyOnekeyShare extends OnekeyShare {
    private Context context;
    private String title;
    private String url;

    public MyOnekeyShare(Context context, String title, String url) {
        this.context = context;
        this.title = title;
        this.url = url;
    }

    /**
     * All three fields stay null here, so onComplete passes null context, title and url, and the
     * type comes out as 98 because URL_DEFAULT.equals(null) is false.
     */
    public MyOnekeyShare() {
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        super.onComplete(platform, action, res);
        // Type is 97 only when url equals UtilShare.URL_DEFAULT and 98 for any other URL.
        int type = 97;
        if (!UtilShare.URL_DEFAULT.equals(url)) {
            type = 98;
        }
        new FavoriteUtil().addFavorite(context, title, url, type, -1, "", "");
    }
}
