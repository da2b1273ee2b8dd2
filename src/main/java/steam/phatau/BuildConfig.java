package steam.phatau;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
