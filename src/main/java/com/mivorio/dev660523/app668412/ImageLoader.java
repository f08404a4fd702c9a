/*
 * Decodes images from the app's assets on one background thread, keeps each drawable by asset
 * path, and hands new results back on the main thread. A caller gets a cached drawable directly,
 * or null now and a callback later. Because there is a single shared instance, every screen sees
 * the same cache.
 */
package com.mivorio.dev660523.app668412;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads asset images off the main thread and keeps them for the next request.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private final Map<String, BitmapDrawable> cache = new HashMap<>();
    /**
     * One worker thread, so decodes run one at a time in request order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        // Keeping the application context avoids holding on to the activity that asked first.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }

        return instance;
    }

    /**
     * Returns the cached drawable at once; else returns null and hands the drawable to the
     * callback on the main thread once it is decoded.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageViewLoadCallback callback) {
        // The cache is a plain HashMap used from two threads, so every access locks it.
        synchronized (cache) {
            BitmapDrawable cached = cache.get(assetPath);

            if (cached != null) {
                return cached;
            }
        }

        // Two requests for the same uncached path both decode it, and the later put replaces the
        // first entry.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AssetManager assets = context.getAssets();

                try (InputStream in = assets.open(assetPath)) {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));

                    synchronized (cache) {
                        cache.put(assetPath, drawable);
                    }

                    // Posting to the main looper lets the callback touch views.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    // A missing asset is only logged, and the callback is not called.
                    Log.w("ImageLoader", "Unable to load " + assetPath, e);
                }
            }
        });

        return null;
    }
}
