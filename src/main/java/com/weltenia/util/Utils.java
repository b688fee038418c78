package com.weltenia.util;

/**
 * Wraps the key and IV texts that the code keeps hidden from a reader. Nothing is decoded here:
 * c passes its text through as it is, and that text is the key or IV used.
 */
public class Utils {

    public static String c(String text) {
        return text;
    }
}
