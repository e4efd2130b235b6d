/*
 * Host workaround, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36
 * class, which the SDK 35 android-all lacks; without it WallpaperManager fails to initialise.
 */
package android.app.wallpaper;

/**
 * Has no members: the shadow needs only the class to exist.
 */
public final class WallpaperDescription {
}
