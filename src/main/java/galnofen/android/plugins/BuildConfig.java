package galnofen.android.plugins;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
