/*
 * Reports a share outcome to the server. When a share completes or is cancelled, it posts the JSON
 * body {"type":"100"} to /staffinfo/insert through InitAsyncHttp. Errors post nothing. The
 * response handlers leave onStart and onSuccess empty, so nothing happens locally after the post.
 * The context given to the constructor is reused for every post.
 */
package cn.sharesdk.onekeyshare;

import cz.msebera.android.httpclient.Header;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.welvezo.cvp.util.asynchttp.InitAsyncHttp;
import com.welvezo.cvp.util.asynchttp.MyAsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class OnMomShareListener implements PlatformActionListener {
    private Context mContext;

    public OnMomShareListener(Context context) {
        mContext = context;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Gson turns this one-entry map into {"type":"100"}. The same string goes both into the
        // post body and to the handler.
        Map<String, String> params = new HashMap<>();
        params.put("type", "100");
        final Gson gson = new Gson();
        final String json = gson.toJson(params);
        // A fresh AsyncHttpClient is built on every call rather than kept in a field.
        final AsyncHttpClient requestParams = new AsyncHttpClient();
        InitAsyncHttp.post(requestParams, mContext, "/staffinfo/insert", json, new
                MyAsyncHttpResponseHandler(mContext, "/staffinfo/insert", json) {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    }
                });
    }

    /**
     * An error sends no request, unlike completion and cancel.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancel builds exactly the same body and endpoint as onComplete, so the two requests are
        // identical on the wire.
        Map<String, String> params = new HashMap<>();
        params.put("type", "100");
        final Gson gson = new Gson();
        final String json = gson.toJson(params);
        final AsyncHttpClient requestParams = new AsyncHttpClient();
        InitAsyncHttp.post(requestParams, mContext, "/staffinfo/insert", json, new
                MyAsyncHttpResponseHandler(mContext, "/staffinfo/insert", json) {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    }
                });
    }
}
