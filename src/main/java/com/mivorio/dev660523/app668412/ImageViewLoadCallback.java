/*
 * Puts an asynchronously loaded drawable on an ImageView, using the view's tag as the marker of
 * which asset path the view still waits for.
 */
package com.mivorio.dev660523.app668412;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded drawable on its view, unless the view has been bound to another asset since.
 */
public class ImageViewLoadCallback {
    private final ImageView imageView;
    private final String assetPath;

    public ImageViewLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onLoaded(BitmapDrawable drawable) {
        // A view that has been retagged for another path, or already filled with its tag cleared
        // to null, ignores this result.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
