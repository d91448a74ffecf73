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
      * The overrides call named methods that call super explicitly, so no override ever reaches
      * itself again.
      */
     @Override
     @CheckResult
     public RequestBuilder a(float f) {
         return sizeMultiplier(f);
     }

     @Override
     @CheckResult
     public RequestBuilder b() {
         return copy();
     }

     @Override
     @SuppressWarnings("CheckResult")
     @CheckResult
     public Object clone() {
         return copy();
     }

     @Override
     @CheckResult
     @SuppressWarnings("unchecked")
     public RequestBuilder a(@Nullable RequestBuilder thumb) {
         return thumbnail(thumb);
     }

     @Override
     @CheckResult
     public RequestBuilder a(@Nullable Object model) {
         return load(model);
     }

     @Override
     @CheckResult
     public RequestBuilder a(@Nullable String string) {
         return load(string);
     }

     @Override
     @CheckResult
     public RequestBuilder a(@NonNull com.bumptech.glide.f.e requestOptions) {
         return apply(requestOptions);
     }

     /**
      * If a() already returns AppRequestOptions, its typed setter is used directly. Otherwise b is
      * first copied into a new AppRequestOptions. Either way, b holds an AppRequestOptions
      * afterwards, and this builder itself is returned, not a copy.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.c.b.h strategy) {
         if (a() instanceof AppRequestOptions) {
             this.b = ((AppRequestOptions) a()).diskCacheStrategy(strategy);
         } else {
             this.b = new AppRequestOptions()
                     .apply(b)
                     .diskCacheStrategy(strategy);
         }
         return this;
     }

     /**
      * Same conversion of b as in diskCacheStrategy.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
         if (a() instanceof AppRequestOptions) {
             this.b = ((AppRequestOptions) a()).priority(priority);
         } else {
             this.b = new AppRequestOptions()
                     .apply(b)
                     .priority(priority);
         }
         return this;
     }

     /**
      * Same conversion of b as in diskCacheStrategy.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
         if (a() instanceof AppRequestOptions) {
             this.b = ((AppRequestOptions) a()).placeholder(resourceId);
         } else {
             this.b = new AppRequestOptions()
                     .apply(b)
                     .placeholder(resourceId);
         }
         return this;
     }

     /**
      * Same conversion of b as in diskCacheStrategy.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
         if (a() instanceof AppRequestOptions) {
             this.b = ((AppRequestOptions) a()).error(resourceId);
         } else {
             this.b = new AppRequestOptions()
                     .apply(b)
                     .error(resourceId);
         }
         return this;
     }

     /**
      * The cast requires super.a to return an AppRequestBuilder, otherwise ClassCastException.
      */
     @CheckResult
     public AppRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.f.e requestOptions) {
         return (AppRequestBuilder<TranscodeType>) super.a(requestOptions);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumb) {
         return (AppRequestBuilder<TranscodeType>) super.a(thumb);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
         return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
         return (AppRequestBuilder<TranscodeType>) super.a(model);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
         return (AppRequestBuilder<TranscodeType>) super.a(string);
     }

     @CheckResult
     public AppRequestBuilder<TranscodeType> copy() {
         return (AppRequestBuilder<TranscodeType>) super.b();
     }
}
