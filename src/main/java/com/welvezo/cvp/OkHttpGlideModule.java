package com.welvezo.cvp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.welvezo.cvp.util.asynchttp.OkHttpUrlLoader;

import java.io.InputStream;

/**
 * 自定义 GlideModule，实现网络层使用 OkHttp 请求
 */
public final class OkHttpGlideModule extends com.bumptech.glide.d.a_2 {

  @Override
  public void a(Context context, Glide glide, Registry registry) {
    // 网络图片加载交给 OkHttpUrlLoader
    registry.b(com.bumptech.glide.c.c.g.class, InputStream.class, new OkHttpUrlLoader.Factory());
  }

  /**
   * The builder is left exactly as passed in.
   */
  @Override
  public void a(Context context, GlideBuilder builder) {
  }
}
