package android.app.wallpaper;

/**
 * Stub for tests only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class,
 * which the SDK 35 jar lacks; this empty class lets WallpaperManager.getInstance run.
 */
public final class WallpaperDescription {
}
