package com.weltenia.version;

/**
 * WelteniaFCM Library Version クラスです。
 */
public class WelteniaFCMVersion {
    /**
     * Version string of the WelteniaFCM library.
     */
    public static final String BUILD = "2.2.6";
}
