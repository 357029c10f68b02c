package heart.beat.monitor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
