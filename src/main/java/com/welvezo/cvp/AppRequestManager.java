/*
 * Extends Glide's RequestManager so every request builder it hands out is an AppRequestBuilder and
 * every options object it stores is an AppRequestOptions. Calls to as(Class), asBitmap, asDrawable
 * and load all end in asType, and the typed methods cast the superclass result back.
 * setRequestOptions converts any plain RequestOptions before the superclass keeps it.
 */
package com.welvezo.cvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * 对 RequestManager 的扩展，生成 AppRequestBuilder，
 * 并把请求选项统一转为 AppRequestOptions
 */
@SuppressWarnings("unused")
public class AppRequestManager extends RequestManager {
    /**
     * The raw override sends every as(Class) call to asType, whatever the class argument.
     */
    @Override
    @CheckResult
    public RequestBuilder as(Class resourceClass) {
        return asType(resourceClass);
    }

    /**
     * loadModel calls super.load explicitly; calling load on this object there would loop back
     * here without end.
     */
    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        return loadModel(model);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // The casts in asBitmap, asDrawable and loadModel succeed only when the superclass obtains
        // its builder through as(Class), and so through this method.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @CheckResult
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    public AppRequestBuilder<Drawable> loadModel(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        // An AppRequestOptions is stored as given. A plain RequestOptions is applied onto a fresh
        // AppRequestOptions, so its settings carry over and the stored object always has the
        // subclass type.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }
}
