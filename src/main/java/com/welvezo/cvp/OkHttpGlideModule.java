/*
 * Glide reads this module through its @GlideModule annotation and swaps the loader for GlideUrl
 * models to InputStream for OkHttpUrlLoader's factory, so image downloads go through it.
 */
package com.welvezo.cvp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.welvezo.cvp.util.asynchttp.OkHttpUrlLoader;

import java.io.InputStream;

/**
 * 自定义 GlideModule，实现网络层使用 OkHttp 请求
 */
@GlideModule
public final class OkHttpGlideModule extends com.bumptech.glide.module.AppGlideModule {

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    // 网络图片加载交给 OkHttpUrlLoader
    registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
  }

  /**
   * Empty, so the GlideBuilder keeps its defaults.
   */
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
  }
}
