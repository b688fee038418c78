package com.weltenia.commons.log;

import android.util.Log;

/**
 * The library's log, written to android.util.Log.
 */
public class WelteniaDLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
