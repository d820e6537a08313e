/*
 * Stand-in for a host class: Robolectric 4.18.1's WallpaperManager shadow names
 * android.app.wallpaper.WallpaperDescription (added in Android 16), which the SDK 35 android-all
 * jar lacks, so WallpaperManager can't load without it. Nothing calls it; it only lets the shadow
 * load on the test class path.
 */
package android.app.wallpaper;

/**
 * No members, unlike Android's WallpaperDescription.
 */
public final class WallpaperDescription {
}
