/*
 * Fills a gap of the host: WallpaperManager in Robolectric 4.18.1 refers to this Android 16 class,
 * which the Android 15 runtime the tests use does not have.
 */
package android.app.wallpaper;

/**
 * Has no members, so any use beyond loading the class fails.
 */
public final class WallpaperDescription {
}
