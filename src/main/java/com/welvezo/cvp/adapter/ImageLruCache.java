/*
 * Bounds a bitmap LruCache by each bitmap's byte count, with a limit of one eighth of the VM's
 * maximum memory.
 */
package com.welvezo.cvp.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;

class ImageLruCache extends LruCache {
    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOf((String) key, (Bitmap) value);
    }

    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    protected ImageLruCache() {
        super((int) Runtime.getRuntime().maxMemory() / 8);
    }
}
