/*
 * Subclass of Glide's RequestOptions whose setters return AppRequestOptions, so chained calls keep
 * this type. Named methods call the super setter and cast its result; the superclass overrides
 * forward to those named methods, sometimes under a different name: useAnimationPool to
 * dontAnimate, override to resize, signature to the diskCacheStrategy(Key) overload, decode to
 * resourceClass. The class is final and every named method is final, so these mappings cannot be
 * replaced by a further subclass.
 */
package com.welvezo.cvp;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Transformation;

/**
 * 对[com.bumptech.glide.request.RequestOptions] 进行统一配置扩展
 */
@SuppressWarnings("unused")
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * Each override below forwards to a named method, and that method calls the super
     * version and casts the result, so chained calls keep the AppRequestOptions type. The named
     * methods must call super explicitly, because calling the override again would recurse without
     * end.
     */
    @Override
    @CheckResult
    public com.bumptech.glide.request.RequestOptions set(@NonNull com.bumptech.glide.load.Option i, @NonNull Object object) {
        return setOption(i, object);
    }

    /**
     * signature(Key) goes to the diskCacheStrategy overload that takes a Key.
     */
    @Override
    @CheckResult
    public  com.bumptech.glide.request.RequestOptions signature(@NonNull com.bumptech.glide.load.Key h) {
        return diskCacheStrategy(h);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.request.RequestOptions useAnimationPool(boolean b) {
        // The flag passes through dontAnimate unchanged to super.useAnimationPool, so true here
        // still turns the animation pool on.
        return dontAnimate(b);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.request.RequestOptions override(int i, int i1) {
        // Width and height go through resize to super.override in the same order.
        return resize(i, i1);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.request.RequestOptions decode(@NonNull Class<?> aClass) {
        return resourceClass(aClass);
    }

    /**
     * Returns the same thing as copyOptions().
     */
    @SuppressWarnings({"CheckResult", "NullableProblems"})
    @Override
    @CheckResult
    public AppRequestOptions clone() {
        return copyOptions();
    }

    /**
     * The annotation limits the multiplier to 0 through 1; for example 0.5 asks for half the
     * target size.
     */
    @CheckResult
    public final AppRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    public final AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    public final AppRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    public final AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @CheckResult
    public final AppRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    public final AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    /**
     * Despite the method name, the flag has the meaning of useAnimationPool: true means use the
     * pool, false means don't.
     */
    @CheckResult
    public final AppRequestOptions dontAnimate(boolean dontAnimate) {
        return (AppRequestOptions) super.useAnimationPool(dontAnimate);
    }

    /**
     * Sets the target size through super.override; only the names differ.
     */
    @CheckResult
    public final AppRequestOptions resize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    /**
     * Overload chosen by argument type: a DiskCacheStrategy goes to the method above, a Key comes
     * here and becomes the request signature.
     */
    @CheckResult
    public final AppRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.Key strategy) {
        return (AppRequestOptions) super.signature(strategy);
    }

    @CheckResult
    public final AppRequestOptions copyOptions() {
        // The cast holds because super.clone keeps the runtime class of this object, so the copy
        // is also an AppRequestOptions.
        return (AppRequestOptions) super.clone();
    }

    /**
     * The type parameter T ties the value's type to the option's type. The raw override set(Option,
     * Object) passes any Object through without that check.
     */
    @CheckResult
    public final <T> AppRequestOptions setOption(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    /**
     * Sets the resource class to decode through super.decode.
     */
    @CheckResult
    public final AppRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    public final AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @CheckResult
    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @CheckResult
    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @CheckResult
    public final AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    /**
     * Copies the settings of the given options onto this one and returns this type for further
     * chaining.
     */
    @CheckResult
    public final AppRequestOptions apply(@NonNull com.bumptech.glide.request.RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    public final AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }
}
