package android.app.wallpaper;

/**
 * Test shim: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in some of
 * its methods, and android-all for SDK 35 lacks it, so without it WallpaperManager can't load.
 */
public final class WallpaperDescription {
}
