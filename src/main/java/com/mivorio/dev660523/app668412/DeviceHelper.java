/*
 * Gives two fixed device answers, both false, and opens the system wallpaper picker inside a
 * titled chooser.
 */
package com.mivorio.dev660523.app668412;

import android.app.Activity;
import android.content.Intent;

/**
 * Answers for the device: it takes the "set as" chooser on its own terms and has no wallpaper
 * fallback of its own beyond the system's picker.
 */
public final class DeviceHelper {
    private DeviceHelper() {
    }

    public static boolean prefersSetAsChooser() {
        return false;
    }

    public static boolean hasWallpaperFallback() {
        return false;
    }

    public static void showWallpaperFallback(Activity activity) {
        // Going through IntentLauncher means a device with no wallpaper picker logs a warning
        // instead of crashing.
        IntentLauncher.startActivity(activity, Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
