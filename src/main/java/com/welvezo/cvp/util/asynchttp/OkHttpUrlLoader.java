package com.welvezo.cvp.util.asynchttp;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * A simple model loader for fetching media over http/https using OkHttp.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
	 * The default factory for {@link com.bumptech.glide.load.model.ModelLoader}s.
	 */
	public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
		private static volatile Call.Factory internalClient;
		private final Call.Factory client;

		private static Call.Factory getInternalClient() {
			if (internalClient == null) {
				synchronized (Factory.class) {
					if (internalClient == null) {
						internalClient = new OkHttpClient();
					}
				}
			}
			return internalClient;
		}

		/**
		 * Constructor for a new Factory that runs requests using a static
		 * singleton client.
		 */
		public Factory() {
			this(getInternalClient());
		}

		/**
		 * Constructor for a new Factory that runs requests using given client.
		 * 
		 * @param client
		 *            this is typically an instance of {@code OkHttpClient}.
		 */
		public Factory(Call.Factory client) {
			this.client = client;
		}

		@Override
		public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
			return new OkHttpUrlLoader(client);
		}

		@Override
		public void teardown() {
			// Do nothing, this instance doesn't own the client.
		}
	}

	private final Call.Factory client;

	public OkHttpUrlLoader(Call.Factory client) {
		this.client = client;
	}

    @Override
    public boolean handles(GlideUrl url) {
        return true;
    }

    /**
	 * Returns a wrapper around an {@link okhttp3.Call} that translates a
	 * {@link com.bumptech.glide.load.model.GlideUrl} into an http get request and
	 * wraps the response in an {@link java.io.InputStream}.
	 *
	 * @param url
	 *            The {@link com.bumptech.glide.load.model.GlideUrl} to load.
	 * @param width
	 *            The width in pixels of the view or target the image will be
	 *            loaded into.
	 * @param height
	 *            The height in pixels of the view or target the image will be
	 *            loaded into.
	 * @param options
	 *            The set of {@link com.bumptech.glide.load.Options} to apply to
	 *            the load.
	 */
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height,
            Options options) {
        return new ModelLoader.LoadData<InputStream>(url, new OkHttpStreamFetcher(client, url));
    }
}
