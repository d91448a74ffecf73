package com.welvezo.cvp;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.c.d.a.j;
import com.bumptech.glide.c.m;

/**
 * 对[com.bumptech.glide.f.e] 进行统一配置扩展
 */
@SuppressWarnings("unused")
public final class AppRequestOptions extends com.bumptech.glide.f.e implements Cloneable {

    /**
     * Each single-letter override forwards to a named method, and that method calls the super
     * version and casts the result, so chained calls keep the AppRequestOptions type. The named
     * methods must call super explicitly, because calling the override again would recurse without
     * end.
     */
    @Override
    @CheckResult
    public com.bumptech.glide.f.e a() {
        return copyOptions();
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.e a(@NonNull com.bumptech.glide.c.i i, @NonNull Object object) {
        return setOption(i, object);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e a(@NonNull m<Bitmap> transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e a(float v) {
        return sizeMultiplier(v);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e a(boolean b) {
        return skipMemoryCache(b);
    }

    /**
     * b(c.h) and b(c.b.h) are separate overloads, and each goes to the diskCacheStrategy overload
     * with the same parameter type.
     */
    @Override
    @CheckResult
    public  com.bumptech.glide.f.e b(@NonNull com.bumptech.glide.c.h h) {
        return diskCacheStrategy(h);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e a(@NonNull Priority priority) {
        return priority(priority);
    }

    /**
     * a(int) goes to placeholder and b(int) goes to error. Only the letter tells them apart, so
     * keep this pairing when editing.
     */
    @Override
    @CheckResult
    public  com.bumptech.glide.f.e a(@DrawableRes int i) {
        return placeholder(i);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e b(@DrawableRes int i) {
        return error(i);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e b(boolean b) {
        return dontAnimate(b);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e a(int i, int i1) {
        return resize(i, i1);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e b(@NonNull Class<?> aClass) {
        return resourceClass(aClass);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e a(@NonNull j j) {
        return downsample(j);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e d() {
        return fitCenter();
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e f() {
        return circleCrop();
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e e() {
        return centerCrop();
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e b(@NonNull com.bumptech.glide.c.b.h h) {
        return diskCacheStrategy(h);
    }

    @Override
    @CheckResult
    public  com.bumptech.glide.f.e a(@NonNull  com.bumptech.glide.f.e e) {
        return apply(e);
    }

    @Override
    public  com.bumptech.glide.f.e g() {
        return optionalCenterCrop();
    }

    @Override
    public  com.bumptech.glide.f.e h() {
        return optionalFitCenter();
    }

    /**
     * Returns the same thing as copyOptions(), which also backs a().
     */
    @SuppressWarnings({"CheckResult", "NullableProblems"})
    @Override
    @CheckResult
    public Object clone() {
        return copyOptions();
    }

    /**
     * The 0 to 1 range is only a lint annotation, and nothing here rejects values outside it.
     */
    @CheckResult
    public final AppRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // These casts assume the super call returns an AppRequestOptions. Any other runtime type
        // throws ClassCastException.
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    public final AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.a(skipMemoryCache);
    }

    @CheckResult
    public final AppRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.c.b.h strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    @CheckResult
    public final AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @CheckResult
    public final AppRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    @CheckResult
    public final AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.b(resourceId);
    }

    @CheckResult
    public final AppRequestOptions dontAnimate(boolean dontAnimate) {
        return (AppRequestOptions) super.b(dontAnimate);
    }

    @CheckResult
    public final AppRequestOptions resize(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @CheckResult
    public final AppRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.c.h strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    @CheckResult
    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.a();
    }

    /**
     * The type parameter T ties the value's type to the option's type. The raw override a(c.i,
     * Object) passes any Object through without that check.
     */
    @CheckResult
    public final <T> AppRequestOptions setOption(@NonNull com.bumptech.glide.c.i<T> option, @NonNull T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @CheckResult
    public final AppRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    public final AppRequestOptions downsample(@NonNull j strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @CheckResult
    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.d();
    }

    @CheckResult
    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.e();
    }

    @CheckResult
    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.f();
    }

    @CheckResult
    public final AppRequestOptions bitmapTransform(@NonNull m<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @CheckResult
    public final AppRequestOptions apply(@NonNull com.bumptech.glide.f.e options) {
        return (AppRequestOptions) super.a(options);
    }

    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.h();
    }
}
