package com.weltenia.fcm;

/**
 * The activity a notification opens in a Unity game; it hands on as WelteniaFCMIntermediateActivity does.
 */
public class WelteniaFCMUnityProxyActivity extends WelteniaFCMIntermediateActivity {
}
