package jp.co.obraria.android.ls.round;

/**
 * Build settings.
 */
public class Settings {

    /**
     * When true, a missing WelteniaDID stops Device with an exception instead of giving "".
     */
    public static final boolean DEBUG = false;
}
