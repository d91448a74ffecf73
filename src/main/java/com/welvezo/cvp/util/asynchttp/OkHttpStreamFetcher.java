/*
 * Loads a Glide image URL through an OkHttp call factory, copying every GlideUrl header into the
 * request and handing the body stream to Glide's callback. loadData records the call, body and
 * stream in fields. cancel reads the call from another thread, and cleanup closes the stream and
 * the body once Glide is done with them.
 */
package com.welvezo.cvp.util.asynchttp;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a {@link GlideUrl} with OkHttp and hands the response body to Glide as an InputStream.
 * Glide calls loadData on its own worker thread, so the call runs synchronously there.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final Call.Factory client;
    private final GlideUrl url;
    /**
     * Volatile because cancel can run on a different thread from loadData and must see the call
     * assigned there.
     */
    private volatile Call call;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        call = client.newCall(builder.build());
        try {
            Response response = call.execute();
            // Kept even when the response fails so that cleanup can still close the body.
            responseBody = response.body();
            if (response.isSuccessful() && responseBody != null) {
                // Wrapping the stream with the declared length lets Glide's wrapper check the
                // bytes actually read against it; OkHttp reports -1 when the server sends no
                // length.
                stream = ContentLengthInputStream.obtain(responseBody.byteStream(), responseBody.contentLength());
                callback.onDataReady(stream);
            } else {
                callback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        } catch (IOException e) {
            // A call cancelled through cancel() surfaces here as an IOException from execute and
            // is reported as a load failure.
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
