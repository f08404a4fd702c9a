/*
 * Holds app switches; here, wallpaper features are never disabled.
 */
package com.mivorio.dev660523.app668412;

public final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
