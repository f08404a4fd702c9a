/*
 * Shows a single full-size photo, picked by the grid position in the launching intent. onCreate
 * lets the base class set the layout and title first, so the photo view exists. It then builds the
 * asset path, tags the view with it and asks the shared ImageLoader. A cached drawable is set at
 * once and the tag is cleared; otherwise the loader's callback fills the view later, if the tag
 * still matches.
 */
package com.mivorio.dev660523.app668412;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the gallery, at the position passed as "index_position".
 */
public class Gallery103490_Content extends MivorioActivity {
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final boolean isAdSupported() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getSectionName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery103490_activity_title);
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // A missing extra means position 0; a position outside the photo array throws
        // ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String assetPath = "Gallery103490/gallery_668412_660523_103490/"
                + getResources().getStringArray(R.array.Gallery103490_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);

        photo.setTag(assetPath);

        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(assetPath, new ImageViewLoadCallback(photo, assetPath));

        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }
}
