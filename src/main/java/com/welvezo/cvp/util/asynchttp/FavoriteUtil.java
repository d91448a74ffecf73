/*
 * Sends the signed-in user's favourite requests to a server as JSON posts and reports each outcome
 * through optional listeners, an ImageButton or a broadcast. Each request method reads the user
 * from PrefsUtil and builds a Map. It serializes that Map with Gson and posts it through
 * InitAsyncHttp. An anonymous MyAsyncHttpResponseHandler parses the reply with
 * ApiManagerUtil.getCommonApiResult. Listeners are instance fields that every request on the same
 * instance shares, so they must be set before a reply arrives, and each one is checked for null
 * before use. parseWebFavorite turns one returned record into a WebFavorite, and isFavorite uses
 * it to take the id of the first matching record.
 */
package com.welvezo.cvp.util.asynchttp;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.ApiCallResult;
import com.welvezo.cvp.entity.Article;
import com.welvezo.cvp.entity.Tdict;
import com.welvezo.cvp.entity.User;
import com.welvezo.cvp.entity.WebFavorite;
import com.welvezo.cvp.manager.ApiManagerUtil;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.PrefsUtil;
import com.welvezo.cvp.util.TextTool;
import com.welvezo.cvp.widget.DialogManager;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏信息
 *
 */
public class FavoriteUtil {

    /**
     * Log tag passed to every AppLogger call in this class.
     */
    private static final String TAG = "FavoriteUtil";

    /**
     * 文章收藏
     */
    public static int TYPE_FAVORITE_ARTICLE = 2;

    /**
     * 帖子收藏
     */
    public static int TYPE_FAVORITE_BBS = 3;

    /**
     * Holds no setup; all four listener fields start as null until their setters are called.
     */
    public FavoriteUtil() {
    }

    /**
     * Reads each field with getString or getInt, which throw JSONException when a key is missing
     * or has the wrong type. The catch then returns the object filled only up to the failing key,
     * so callers always get a non-null WebFavorite that may be partial.
     */
    public static WebFavorite parseWebFavorite(String jsonString) {

        // Created before the try so that there is always an object to return, even when the input
        // is not valid JSON.
        WebFavorite data = new WebFavorite();
        try {
            JSONObject obj = new JSONObject(jsonString);
            data.setId(obj.getString("id"));
            data.setStaffId(obj.getString("staffId"));
            data.setType(obj.getInt("type"));
            data.setName(obj.getString("name"));
            data.setConText(obj.getString("conText"));
            data.setTimes(obj.getString("times"));
            data.setCreateDate(obj.getString("createDate"));
            data.setVersion(obj.getString("version"));
            data.setObjectId(obj.getString("objectId"));
            // When "tdict" holds a nested object, getString returns its JSON text, which Gson then
            // parses into a Tdict. An empty string skips the step, so "tdict":"" leaves the Tdict
            // data unset.
            if (!obj.getString("tdict").isEmpty()) {
                data.setTdictData(new Gson().fromJson(obj.getString("tdict"),
                        new TypeToken<Tdict>() {
                        }.getType()));
            }
            // Reached only when every earlier key was read. The article text goes through the same
            // empty check and Gson parse as tdict.
            if (!obj.getString("article").isEmpty()) {
                data.setArticleData(new Gson().fromJson(obj.getString("article"),
                        new TypeToken<Article>() {
                        }.getType()));
            }

        } catch (JSONException e) {
            // A parse failure is only printed; the partly filled object below is still returned.
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 添加内容
     *
     * @param context
     * @param conText 具体内容
     * @param name    名称
     * @param type    类型
     */
    public void addFavorite(final Context context,
                            String conText, String name, final int type,
                            final ImageButton iconCollection, String objectId,String imageurl) {

        // The stored user supplies staffId, so a user with user info must be saved before this is
        // called.
        User user = PrefsUtil.getUser(context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("staffId", user.getUserInfo().getId());
        // The type is sent as a string, so type 2 becomes "type":"2" in the body.
        map.put("type", "" + type);
        map.put("conText", conText);

        // Posts (type 3) are identified by objectId and get no name. Every other type sends the
        // name after InitAsyncHttp.delUrlPrameterSafe has processed it.
        if (type == TYPE_FAVORITE_BBS) {
            map.put("objectId", objectId);//帖子收藏
        } else {
            map.put("name", InitAsyncHttp.delUrlPrameterSafe(name, context));
        }

        //文章收藏
        if (type == TYPE_FAVORITE_ARTICLE) {
            // Only articles (type 2) carry an image URL. A type 3 body therefore has neither name
            // nor imageurl.
            map.put("imageurl", imageurl);
        }


        Gson gson = new Gson();
        // The JSON key order follows HashMap iteration, not insertion order.
        String jsonStr = gson.toJson(map);
        AppLogger.info(TAG, "jsonStr" + jsonStr);
        // A fresh client is made for every request, so no connection state is shared between
        // calls.
        AsyncHttpClient params = new AsyncHttpClient();
        // The same path and body are given both to the post and to the handler's constructor.
        InitAsyncHttp.post(params,
                context,
                "/staffinfo/insert",
                jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/staffinfo/insert",
                        jsonStr) {

                    @Override
                    public void onStart() {
                        AppLogger.info(TAG, "post is Starting");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(TAG, "Success" + new String(responseBody));
                        // The body is decoded with the platform default charset.
                        String response = new String(responseBody);
                        // An empty body is only logged; the button and the listener are left
                        // untouched.
                        if (TextTool.isNotEmpty(response)) {
                            final ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, response);
                            if (result.isSuccess()) {
                                // On success the button shows the "on" icon, and its tag is set to
                                // true so that other code can read the state from the view.
                                iconCollection.setImageResource(R.drawable.icon_collection_on);
                                iconCollection.setTag(true);
                                // The reply data is parsed only when a listener is set; without
                                // one, the returned id is never read.
                                if (addFavoriteListener != null) {
                                    try {
                                        // The data string must be a JSON object with an "id" key.
                                        // For example, {"id":"42"} leads to doAfterAdd("42"). A
                                        // parse error skips the listener, but the icon has already
                                        // been switched on.
                                        JSONObject obj = new JSONObject(result.getDataString());
                                        String favoriteId = obj.getString("id");
                                        AppLogger.info(TAG, "result:" + favoriteId);
                                        addFavoriteListener.doAfterAdd(favoriteId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            AppLogger.error(TAG, "resqonce is null");
                        }
                    }
                });
    }




    // 分享收藏
    public void addFavorite(final Context context,
                            String conText, final String name, final int type,final int position, String objectId,String imageurl) {
        // Takes a list position instead of a button and reports through a broadcast. It also sends
        // an extra "p" value, which InitAsyncHttp.getParamter reads out of the name.
        User user = PrefsUtil.getUser(context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("staffId", user.getUserInfo().getId());
        map.put("type", "" + type);

        // Both "p" and the processed name are derived from the same original name argument.
        map.put("p", InitAsyncHttp.getParamter(name,"p"));
        map.put("conText", conText);

        if (type == TYPE_FAVORITE_BBS) {
            map.put("objectId", objectId);//帖子收藏
        } else {
            map.put("name", InitAsyncHttp.delUrlPrameterSafe(name, context));
        }

        //文章收藏
        if (type == TYPE_FAVORITE_ARTICLE) {
            map.put("imageurl", imageurl);
        }


        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        AppLogger.info(TAG, "jsonStr = " + jsonStr);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params,
                context,
                "/staffinfo/insert",
                jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/staffinfo/insert",
                        jsonStr) {

                    @Override
                    public void onStart() {
                        AppLogger.info(TAG, "post is Starting");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(TAG, "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            // Unlike the button variant, a successful reply updates no view; all
                            // results go out as the broadcast and the listener call.
                            final ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, response);
                            if (result.isSuccess()) {
                                try {
                                    JSONObject obj = new JSONObject(result.getDataString());
                                    String collectId = obj.getString("id");
                                    //分享
                                    if(type == 2 || type==3 || type==4 || type==5){
                                        // Receivers must register for this exact action string.
                                        // The extras carry the new favourite id and the list
                                        // position passed in, so a receiver can update the
                                        // matching row.
                                        Intent bIntent = new Intent("share_collect_success");
                                        bIntent.putExtra("id", collectId);
                                        bIntent.putExtra("position", position);
                                        context.sendBroadcast(bIntent);
                                        // The broadcast is sent before this call, so receivers get
                                        // it even if this line throws. The listener is optional
                                        // here, and any exception ends in the catch below.
                                        if (addFavoriteListener != null) {
                                            addFavoriteListener.doAfterAdd(collectId);
                                        }
                                    }


                                } catch (Exception e) {
                                    // Catching Exception rather than only JSONException also stops
                                    // errors thrown inside the listener from escaping the
                                    // callback.
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            AppLogger.error(TAG, "resqonce is null");
                        }
                    }
                });
    }


    /**
     * 通过网络的ID删除
     *
     * @param context
     * @param id      网络的ID
     */
    public void delFavorite(final Context context, String id,
                            final ImageButton iconCollection) {

        // Deletes by the server id, such as the one handed to doAfterAdd or to IdListener.set.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        AppLogger.info(TAG, "jsonStr" + jsonStr);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params,
                context,
                "/staffinfo/delete",
                jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/staffinfo/delete",
                        jsonStr) {

                    @Override
                    public void onStart() {
                        AppLogger.info(TAG, "post is Starting");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(TAG, "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            final ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, response);
                            if (result.isSuccess()) {
                                // The button is optional here; a null button still lets the
                                // listener and broadcast run.
                                if (iconCollection != null) {
                                    iconCollection.setImageResource(R.drawable.icon_collection);
                                    iconCollection.setTag(false);
                                }
                                // The listener gets true only when the server reports success and
                                // false when it reports failure. An empty body calls neither.
                                if (delFavoriteListener != null) {
                                    delFavoriteListener.doAfterDel(true);
                                }

                                //发送广播
                                Intent intent = new Intent("share_delete_collect_success");
                                // The "share_delete_collect_success" broadcast carries no extras
                                // and is sent only by this delete method, not by the name-based
                                // one.
                                context.sendBroadcast(intent);
                            } else {
                                if (delFavoriteListener != null) {
                                    delFavoriteListener.doAfterDel(false);
                                }
                            }
                        } else {
                            AppLogger.error(TAG, "resqonce is null");
                        }
                    }
                });
    }

    /**
     * 按名称删除收藏
     */
    public void delSchoolCheckFavorite(final Context context, String name,
                                       final ImageButton iconCollection) {

        // Deletes by name through a different endpoint. The name goes into the body exactly as
        // passed, without the delUrlPrameterSafe step that the add methods apply.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        AppLogger.info(TAG, "jsonStr = " + jsonStr);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params,
                context,
                "/staffinfo/deleteFile",
                jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/staffinfo/deleteFile",
                        jsonStr) {

                    @Override
                    public void onStart() {
                        AppLogger.info(TAG, "post is Starting");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        AppLogger.info(TAG, "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            final ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, response);
                            // Same success and failure handling as the id-based delete, but no
                            // broadcast is sent.
                            if (result.isSuccess()) {
                                if (iconCollection != null) {
                                    iconCollection.setImageResource(R.drawable.icon_collection);
                                    iconCollection.setTag(false);
                                }
                                if (delFavoriteListener != null) {
                                    delFavoriteListener.doAfterDel(true);
                                }
                            } else {
                                if (delFavoriteListener != null) {
                                    delFavoriteListener.doAfterDel(false);
                                }
                            }
                        } else {
                            // Empty replies are only logged, so a caller waiting on doAfterDel
                            // receives no call in this case.
                            AppLogger.error(TAG, "resqonce is null");
                        }
                    }
                });
    }

    /**
     * 列表
     *
     * @param context
     * @param conText 具体内容
     * @param name    名称
     * @param type    类型
     */
    public void listFavoriteAticle(final Context context,
                                   String conText, String name, final int type) {

        // Only staffId and type go into the request body.
        User user = PrefsUtil.getUser(context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("staffId", user.getUserInfo().getId());
        map.put("type", "" + type);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        AppLogger.info(TAG, "jsonStr" + jsonStr);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params,
                context,
                "/staffinfo/queryCorrelation",
                jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/staffinfo/queryCorrelation",
                        jsonStr) {

                    @Override
                    public void onStart() {
                        AppLogger.info(TAG, "post is Starting");
                        // The loading dialog opened here is closed by showTipAndDismiss on success
                        // or by dismissCurrent on an empty body.
                        DialogManager.showMessage(context, "数据查询中...");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // After the base handler's failure handling, any ApiCallResult it stored
                        // is passed to the same data listener as a success would be.
                        super.onFailure(statusCode, headers, responseBody, error);
                        if (getApiCallResult() != null) {
                            query1SuccessDo(getApiCallResult());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The base handler's success handling runs before this method parses the
                        // body itself.
                        super.onSuccess(statusCode, headers, responseBody);
                        AppLogger.info(TAG, "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            final ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, response);
                            // A reply that is not a success neither calls dismiss nor reaches the
                            // listener from here.
                            if (result.isSuccess()) {
                                DialogManager.showTipAndDismiss(result.getMsg());
                                query1SuccessDo(result);
                            }
                        } else {
                            AppLogger.error(TAG, "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                    // Hands the raw data string to the listener; callers must parse it themselves.
                    private void query1SuccessDo(ApiCallResult<Object> result) {
                        if (getDataListener != null) {
                            getDataListener.getData(result.getDataString());
                        }
                    }
                });
    }

    /**
     * 列表
     *
     * @param context       上下文
     * @param currentPage   当前页码(number)
     * @param pageSize      每页数目(number)
     * @param type          类型
     * @param showInitDialog 是否显示初始化的对话框
     */
    public void listFavorite(final Context context,
                             int currentPage,
                             int pageSize,
                             final int type,
                             final boolean showInitDialog) {

        // A paged query. For example, page 1 with size 10 sends "currentPage":"1" and
        // "pageSize":"10" as strings.
        User user = PrefsUtil.getUser(context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("staffId", user.getUserInfo().getId());
        map.put("type", type + "");
        map.put("currentPage", currentPage + "");
        map.put("pageSize", pageSize + "");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        AppLogger.info(TAG, "jsonStr = " + jsonStr);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params,
                context,
                "/staffinfo/query",
                jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/staffinfo/query",
                        jsonStr) {

                    @Override
                    public void onStart() {
                        AppLogger.info(TAG, "post is Starting");
                        // With showInitDialog false no dialog opens, but success still calls
                        // showTipAndDismiss and an empty body still calls dismissCurrent.
                        if (showInitDialog) {
                            DialogManager.showMessage(context, "数据查询中...");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // Same failure path as the unpaged list: any stored result is forwarded to
                        // the data listener.
                        if (getApiCallResult() != null) {
                            query1SuccessDo(getApiCallResult());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        AppLogger.info(TAG, "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            final ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, response);
                            if (result.isSuccess()) {
                                DialogManager.showTipAndDismiss(result.getMsg());
                                query1SuccessDo(result);
                            }
                        } else {
                            AppLogger.error(TAG, "resqonce is null");
                            DialogManager.dismissCurrent();
                        }
                    }

                    // Passes the data string unchanged to the shared GetDataListener.
                    private void query1SuccessDo(ApiCallResult<Object> result) {
                        if (getDataListener != null) {
                            getDataListener.getData(result.getDataString());
                        }
                    }
                });
    }

    /**
     * 查看内容是否已收藏
     *
     * @param context
     * @param conText 具体内容
     * @param name    名称
     * @param type    类型
     */
    public void isFavorite(final Context context,
                           String conText, String name, final int type,
                           final ImageButton iconCollection, String objectId) {

        // Posts to the same query endpoint as listFavorite, filtered by content and by name or
        // objectId instead of paging, to decide whether the item is already a favourite.
        User user = PrefsUtil.getUser(context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("staffId", user.getUserInfo().getId());
        map.put("type", "" + type);
        map.put("conText", conText);

        if (type == TYPE_FAVORITE_BBS) {
            map.put("objectId", objectId);
        } else {
            map.put("name", InitAsyncHttp.delUrlPrameterSafe(name, context));
        }

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        AppLogger.info(TAG, "jsonStr" + jsonStr);
        AsyncHttpClient params = new AsyncHttpClient();
        InitAsyncHttp.post(params,
                context,
                "/staffinfo/query",
                jsonStr,
                new MyAsyncHttpResponseHandler(context,
                        "/staffinfo/query",
                        jsonStr) {

                    @Override
                    public void onStart() {
                        AppLogger.info(TAG, "post is Starting");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // The listener first hears false. It may then hear true right after, if
                        // the stored result below contains a record.
                        if (idListener != null) {
                            idListener.set(null, false);
                        }
                        if (getApiCallResult() != null) {
                            query1SuccessDo(getApiCallResult());
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        AppLogger.info(TAG, "Success" + new String(responseBody));
                        String response = new String(responseBody);
                        if (TextTool.isNotEmpty(response)) {
                            final ApiCallResult<Object> result = ApiManagerUtil.getCommonApiResult(context, response);
                            // A reply that is not a success calls neither the listener nor the
                            // icon update.
                            if (result.isSuccess()) {
                                query1SuccessDo(result);
                            }
                        } else {
                            // An empty body is reported as not a favourite.
                            if (idListener != null) {
                                idListener.set(null, false);
                            }
                            AppLogger.error(TAG, "resqonce is null");
                        }
                    }

                    private void query1SuccessDo(ApiCallResult<Object> result) {
                        try {
                            // The data string must be an object whose "data" value is array text
                            // or an array; getString returns the JSON text of either, and
                            // JSONArray parses it.
                            JSONObject obj = new JSONObject(result.getDataString());
                            String dataString = obj.getString("data");
                            AppLogger.info(TAG, "result:" + dataString);
                            JSONArray arr = new JSONArray(dataString);
                            // Any non-empty array counts as a favourite. For example,
                            // [{"id":"7",...}] sets the icon on and reports id "7".
                            if (arr.length() > 0) {
                                if (iconCollection != null) {
                                    iconCollection.setImageResource(R.drawable.icon_collection_on);
                                    iconCollection.setTag(true);
                                }
                                // Only the first element is used; optString(0) returns its JSON
                                // text for parseWebFavorite.
                                dataString = arr.optString(0);
                                AppLogger.info(TAG, "result2:" + dataString);
                                WebFavorite mData = parseWebFavorite(dataString);
                                AppLogger.info("getId", "mData.getId():" + mData.getId());

                                if (idListener != null) {
                                    // The id passed here is what a later delFavorite call needs.
                                    idListener.set(mData.getId(), true);
                                }

                            } else {
                                if (idListener != null) {
                                    idListener.set(null, false);
                                }

                                // Not a favourite: the icon is reset, but the tag keeps whatever
                                // value it had before.
                                if (iconCollection != null) {
                                    iconCollection.setImageResource(R.drawable.icon_collection);
                                }
                            }
                        } catch (JSONException e) {
                            // A failure while reading the data or the array happens before the
                            // icon is touched, so the button keeps its previous look and only the
                            // listener hears false.
                            if (idListener != null) {
                                idListener.set(null, false);
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shared by both list methods; whichever reply arrives next is delivered to it.
     */
    private GetDataListener getDataListener = null;

    /**
     * Shared by the id-based and the name-based delete.
     */
    private DelFavoriteListener delFavoriteListener = null;

    /**
     * Read only by isFavorite.
     */
    private IdListener idListener = null;

    /**
     * Receives either the id of the first matching favourite record with true, or null with false,
     * from isFavorite.
     */
    public interface IdListener {
        public void set(String id, boolean isFavo);
    }

    /**
     * 删除收藏
     */
    public interface DelFavoriteListener {
        /**
         * Receives true when the server confirmed the delete and false when it reported failure.
         */
        public void doAfterDel(boolean success);
    }

    /**
     * 取得数据
     */
    public interface GetDataListener {
        /**
         * Receives the raw data string of a list reply.
         */
        public void getData(String result);
    }

    /**
     * Replaces any earlier listener; passing null stops the list methods from delivering data.
     */
    public void setDataListener(GetDataListener listener) {
        this.getDataListener = listener;
    }

    public void setDelFavoriteListener(DelFavoriteListener listener) {
        this.delFavoriteListener = listener;
    }

    /**
     * 添加收藏成功的监听器
     */
    public interface AddFavoriteListener {
        /**
         * Receives the id the server returned for the new favourite.
         */
        public void doAfterAdd(String result);
    }

    /**
     * 添加收藏成功的监听器
     */
    private AddFavoriteListener addFavoriteListener = null;


    /**
     * Both addFavorite variants read this field when their reply arrives.
     */
    public void setAddFavoriteListener(AddFavoriteListener listener) {
        this.addFavoriteListener = listener;
    }

    /**
     * Replaces any earlier listener; isFavorite reads the field when its reply arrives.
     */
    public void setIdListener(IdListener idListener) {
        this.idListener = idListener;
    }
}
