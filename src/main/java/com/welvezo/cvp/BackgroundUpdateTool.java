/*
 * Saves a new background image URL for the stored user on the server and, after the server accepts
 * it, in preferences. The request body is a JSON map of user id, one of two background keys chosen
 * by type, and version. On a successful result the dialog is dismissed, a toast shown, the
 * matching field written into the stored user, and the optional handler notified; any other
 * outcome only dismisses the dialog.
 */
package com.welvezo.cvp;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;
import com.welvezo.cvp.widget.DialogManager;
import com.welvezo.cvp.widget.DialogUtil;

import java.util.HashMap;
import java.util.Map;

public class BackgroundUpdateTool {
    private static String TAG = "ModifyBackGroupTool";

    public static void updateBackground(final String backGroupMainUrl, final Context context, final int type, Handler uiHandler) {
        final Handler handler = uiHandler;
        // The user is read from preferences, so a stored user must already exist before this is
        // called.
        final User user = PrefsUtil.getUser(context);
        // Changes only this in-memory copy; the success handler reads the user from preferences
        // again.
        user.getUserInfo().setImageUrl(backGroupMainUrl);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", user.getUserInfo().getId());
        // Type 0 sends the "backGroud" key; any other value, including negative ones, sends
        // "babyBackgroud".
        if (type == 0) {
            map.put("backGroud", backGroupMainUrl);
        } else {
            map.put("babyBackgroud", backGroupMainUrl);
        }
        // The version from the stored user info is sent alongside the id.
        map.put("version", user.getUserInfo().getVersion());

        String json = new Gson().toJson(map);

        InitAsyncHttp.post(new com.loopj.android.http.AsyncHttpClient(), context, "/staff/updateEx", json, new MyAsyncHttpResponseHandler(context, "/staff/updateEx", json) {
            @Override
            public void onStart() {
                AppLogger.info(TAG, "post is Starting");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppLogger.info(TAG, "Success" + new String(responseBody));
                String resqonce = new String(responseBody);
                // An empty body is logged as an error and only closes the dialog.
                if (TextTool.isNotEmpty(resqonce)) {
                    if (ApiManagerUtil.getCommonApiResult(context, resqonce).isSuccess()) {
                        DialogManager.dismissCurrent();
                        DialogUtil.showToastWithDuration(context, "图片修改成功");
                        User u = PrefsUtil.getUser(context);
                        if (type == 0) {
                            u.getUserInfo().setBackGroud(backGroupMainUrl);
                        } else {
                            u.getUserInfo().setBabyBackgroud(backGroupMainUrl);
                        }
                        // The updated user is written back as JSON under the "user" key.
                        PrefsUtil.putString(context, "user", AppUtil.toJson(u));
                        // The handler may be null; when given, it receives message 2.
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        // A body the result parser rejects closes the dialog with no toast and
                        // leaves preferences unchanged.
                        DialogManager.dismissCurrent();
                    }
                } else {
                    AppLogger.error(TAG, "resqonce is null");
                    DialogManager.dismissCurrent();
                }
            }
        });
    }
}
