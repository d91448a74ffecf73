/*
 * Hands Glide's startup configuration to one OkHttpGlideModule and makes Glide create
 * AppRequestManager objects in place of plain RequestManager ones. Glide finds this class by its
 * fixed name.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.welvezo.cvp.AppRequestManager;
import com.welvezo.cvp.OkHttpGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide 在启动时按此类名加载应用的 GlideModule：网络层交给 OkHttpGlideModule，
 * Glide.with() 返回 AppRequestManager（GlideHelper 依赖这一点）。
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	/**
	 * This one instance gets both applyOptions and registerComponents, so any state it keeps
	 * between those calls is shared.
	 */
	private final OkHttpGlideModule appGlideModule = new OkHttpGlideModule();

	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
		appGlideModule.applyOptions(context, builder);
	}

	@Override
	public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
		appGlideModule.registerComponents(context, glide, registry);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		// Returning false stops Glide from also reading GlideModule entries from the manifest, so
		// the delegate above is the only module applied.
		return false;
	}

	@NonNull
	@Override
	Set<Class<?>> getExcludedModuleClasses() {
		// An empty set means no module class is excluded.
		return Collections.emptySet();
	}

	@Override
	RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
		return new RequestManagerRetriever.RequestManagerFactory() {
			@NonNull
			@Override
			public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
					@NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
				// Each request manager Glide builds comes from this factory, so results of
				// Glide.with() can be cast to AppRequestManager.
				return new AppRequestManager(glide, lifecycle, treeNode, context);
			}
		};
	}
}
