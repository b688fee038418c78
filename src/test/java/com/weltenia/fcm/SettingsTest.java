/*
 * Robolectric tests that the notification settings screen shows and writes the switches kept in
 * the "lib_fcm" shared preferences, and that WelteniaFCMUtilities reads them when a push arrives.
 * openSettings lets the utility start the screen, checks where the intent points and then builds
 * that activity from the intent, because Robolectric only records a started activity. Push
 * handling goes through PushReceiveTest.receive and is judged by the "COM.WELTENIA.FCM" log and
 * the notification manager's shadow.
 */
package com.weltenia.fcm;

import static jp.co.obraria.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

import jp.co.obraria.TestSupport;
import jp.co.obraria.cosmosandroidcustomactivity.CosmosCustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own created, started and
     * resumed host activity.
     */
    private final Activity activity = Robolectric.buildActivity(CosmosCustomActivity.class).setup().get();

    @SuppressWarnings("deprecation")
    private PreferenceActivity openSettings() {
        WelteniaFCMUtilities.launchPerfActivity(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelteniaPrefsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WelteniaPrefsActivity.class, intent).setup().get();
    }

    @SuppressWarnings("deprecation")
    private static SwitchPreference switchFor(PreferenceActivity screen, String key) {
        return (SwitchPreference) screen.findPreference(key);
    }

    @Test
    public void theScreenShowsTheThreeStoredSwitches() {
        // Only vibrate is written before the screen opens; the asserts below show
        // send-notification on and sound off when nothing was stored for them.
        activity.getSharedPreferences("lib_fcm", 0).edit().putBoolean("lib_fcm_willVibrate", true).commit();
        PreferenceActivity screen = openSettings();
        assertTrue(switchFor(screen, "lib_fcm_willSendNotification").isChecked());
        assertFalse(switchFor(screen, "lib_fcm_willPlaySound").isChecked());
        assertTrue(switchFor(screen, "lib_fcm_willVibrate").isChecked());
    }

    @Test
    public void theSwitchesDriveTheNextPush() throws Exception {
        TestSupport.Register register = new TestSupport.Register();
        // runFCM comes first, since the last test shows the settings are only read and written
        // after it has run.
        WelteniaFCMUtilities.runFCM(activity, register);
        PreferenceActivity screen = openSettings();
        switchFor(screen, "lib_fcm_willPlaySound").setChecked(true);
        switchFor(screen, "lib_fcm_willVibrate").setChecked(true);
        PushReceiveTest.receive("msg", "Hello", "nid", "1");
        assertTrue(log("COM.WELTENIA.FCM").contains("willVibrate == true && willPlaySound == true"));

        // With notifications switched off, the second push ends in one unregistration instead of a
        // notification; await pumps the main looper until that callback lands, and exactly one
        // notification is present after both pushes.
        switchFor(screen, "lib_fcm_willSendNotification").setChecked(false);
        PushReceiveTest.receive("msg", "Again", "nid", "2");
        TestSupport.await(() -> register.unregistered.size() == 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void theSettersWorkOnceRunFCMHasRun() throws Exception {
        // mPrefs is a static field, so it is cleared by reflection with a null target to get the
        // state before any runFCM call.
        Field prefs = WelteniaFCMUtilities.class.getDeclaredField("mPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // While mPrefs is null, the setter has no effect and each getter checked gives false, even
        // willSendNotification, which reads true once runFCM has run.
        WelteniaFCMUtilities.setWillPlaySound(true);
        assertFalse(WelteniaFCMUtilities.willPlaySound());
        assertFalse(WelteniaFCMUtilities.willSendNotification());

        WelteniaFCMUtilities.runFCM(activity, new TestSupport.Register());
        assertTrue(WelteniaFCMUtilities.willSendNotification());
        WelteniaFCMUtilities.setWillPlaySound(true);
        WelteniaFCMUtilities.setWillVibrate(true);
        WelteniaFCMUtilities.setWillSendNotification(false);
        assertTrue(WelteniaFCMUtilities.willPlaySound());
        assertTrue(WelteniaFCMUtilities.willVibrate());
        assertFalse(WelteniaFCMUtilities.willSendNotification());
    }
}
