package android.app.wallpaper;

/**
 * A stand-in for the Android 16 class of this name, which Robolectric 4.18.1's
 * ShadowWallpaperManager names in its method signatures but the SDK 35 runtime jar lacks:
 * without it WallpaperManager cannot even be loaded in a test. Nothing uses its members.
 */
public final class WallpaperDescription {
}
