package com.weltenia.fcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands a tapped notification on to the game's launch activity.
 */
public class WelteniaFCMTransfer {

    public static void action(Activity activity) {
        WelteniaFCMUtilities.PUSH_BAR_PUSHED = true;
        Intent tapped = activity.getIntent();
        openGame(activity, tapped.getExtras(), tapped.getData());
    }

    /**
     * Opens the game's launch activity with the payload and data, and finishes the given activity.
     */
    static void openGame(Activity activity, Bundle extras, Uri data) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        launch.setData(data);
        activity.startActivity(launch);
        activity.finish();
    }
}
