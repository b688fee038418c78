package com.weltenia.fcm;

import android.content.Context;

/**
 * Reads the app's resources by name; a name with no resource gives "" or false.
 */
public class WelteniaParameterLoader {

    public static String getString(String name, Context context) {
        int id = identifier(name, "string", context);
        return id == 0 ? "" : context.getString(id);
    }

    public static boolean getBool(String name, Context context) {
        int id = identifier(name, "bool", context);
        return id != 0 && context.getResources().getBoolean(id);
    }

    private static int identifier(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
