package com.welvezo.cvp;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * 对 RequestBuilder 的扩展，请求选项统一转为 AppRequestOptions 处理
 */
@SuppressWarnings("unused")
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in com.welvezo.cvp, such as AppRequestManager.asType, can create
     * these builders.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

     /**
      * clone() calls copy(), which calls super explicitly, so it never reaches itself again.
      */
     @Override
     @SuppressWarnings("CheckResult")
     @CheckResult
     public AppRequestBuilder<TranscodeType> clone() {
         return copy();
     }

     /**
      * The builder holds its own options, so the super setter changes this builder and returns it,
      * not a copy.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
         return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
     }

     /**
      * Same as diskCacheStrategy.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
         return (AppRequestBuilder<TranscodeType>) super.priority(priority);
     }

     /**
      * Same as diskCacheStrategy.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
         return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
     }

     /**
      * Same as diskCacheStrategy.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
         return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
     }

     /**
      * The cast requires super.apply to return an AppRequestBuilder, otherwise ClassCastException.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
         return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumb) {
         return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumb);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
         return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
         return (AppRequestBuilder<TranscodeType>) super.load(model);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
         return (AppRequestBuilder<TranscodeType>) super.load(string);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> copy() {
         return (AppRequestBuilder<TranscodeType>) super.clone();
     }
}
