package android.app.wallpaper;

/**
 * Test support: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
 * method signatures, and the SDK 35 framework lacks it; without it WallpaperManager can't load.
 */
public final class WallpaperDescription {
}
