/*
 * Helpers the test classes share. installPlayServices registers a bare package in Robolectric's
 * package manager, which is all the GoogleApiAvailability stub looks up, so the advertising-ID
 * stub stops throwing. Register stands in for the token register the push code calls, log reads
 * what ShadowLog captured, and await pumps the main looper so work handed back from other threads
 * gets to run.
 */
package jp.co.obraria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.weltenia.crypto.aes.WelteniaAES;
import com.weltenia.crypto.aes.WelteniaAESUtility;
import com.weltenia.fcm.WelteniaFCMTokenRegister;
import com.weltenia.util.Utils;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: Play services on the device, a register that records, the log. */
public class TestSupport {

    public static void installPlayServices(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static String decryptStoredId(String stored) throws Exception {
        // Undoes the stored form of an ID: Base64-decode, AES-decrypt with the two values Utils.c
        // gives, then read the bytes as UTF-8.
        return WelteniaAESUtility.encodeToStringByUTF8(WelteniaAES.decrypt(WelteniaAESUtility.decodeToByteByBase64(stored),
                Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"), Utils.c("Cc@^Y!7x\\MW|xyuC")));
    }

    /** Each entry: "registration ID|user agent". */
    public static class Register implements WelteniaFCMTokenRegister {
        /**
         * Copy-on-write lists, because the callbacks can be appended from another thread while a
         * test polls them through await.
         */
        public final List<String> registered = new CopyOnWriteArrayList<>();
        public final List<String> unregistered = new CopyOnWriteArrayList<>();

        @Override
        public void sendRegistrationInfo(Context context, String registrationId, String userAgent) {
            registered.add(registrationId + "|" + userAgent);
        }

        @Override
        public void sendUnregistrationInfo(Context context, String registrationId, String userAgent) {
            unregistered.add(registrationId + "|" + userAgent);
        }
    }

    /** The messages logged under tag; "Unity" holds what reached Unity. */
    public static List<String> log(String tag) {
        // A fresh copy, so a list taken before an action keeps its size when more lines are logged
        // later.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper until done holds, for work that other threads hand back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; a condition that already holds skips
        // the loop, and the final assert turns a timeout into a test failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
