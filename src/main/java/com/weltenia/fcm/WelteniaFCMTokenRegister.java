package com.weltenia.fcm;

import android.content.Context;

/**
 * Handed in by the game through runFCM: sends the stored registration ID to the game's server.
 */
public interface WelteniaFCMTokenRegister {

    void sendRegistrationInfo(Context context, String registrationId, String userAgent);

    void sendUnregistrationInfo(Context context, String registrationId, String userAgent);
}
