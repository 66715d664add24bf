package android.app.wallpaper;

/**
 * Robolectric's ShadowWallpaperManager names this class, which SDK 35 lacks;
 * without it WallpaperManager fails to load in the tests.
 */
public final class WallpaperDescription
{
}
