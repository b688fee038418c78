/*
 * Robolectric tests of the host activity's initializeLsRound, judged only by the lines it sends to
 * Unity: a start line at once, then, after background work, the advertising-ID line and an end
 * line carrying a JSON record or an error code. initialize marks the log's size before each call,
 * so repeated calls in one test each read their own three lines.
 */
package jp.co.obraria.android.ls.round;

import static jp.co.obraria.TestSupport.await;
import static jp.co.obraria.TestSupport.installPlayServices;
import static jp.co.obraria.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.provider.Settings.Secure;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.co.obraria.cosmosandroidcustomactivity.CosmosCustomActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LsRoundTest {
    /**
     * What follows this prefix in the third line is the JSON record, or the error code when
     * generation fails.
     */
    private static final String END = "CoreManager.onEndGenerateIdentify: ";
    private final CosmosCustomActivity activity = Robolectric.buildActivity(CosmosCustomActivity.class).setup().get();

    /** Runs initializeLsRound to its end and gives the three lines that reached Unity. */
    private List<String> initialize(String key) throws Exception {
        int before = log("Unity").size();
        activity.initializeLsRound(key, "jp", "gl", "liv");
        // The start line is checked before await, so it must be logged before initializeLsRound
        // returns.
        assertEquals("CoreManager.onStartGenerateIdentify: ", log("Unity").get(before));
        await(() -> log("Unity").size() == before + 3);
        List<String> lines = log("Unity").subList(before, before + 3);
        assertTrue(lines.get(1).startsWith("CoreManager.onGetAdIdInfo: "));
        assertTrue(lines.get(2).startsWith(END));
        return lines;
    }

    private static JSONObject record(List<String> lines) throws Exception {
        return new JSONObject(lines.get(2).substring(END.length()));
    }

    @Test
    public void theRecordIsGeneratedStoredAndSentToUnity() throws Exception {
        installPlayServices(activity);
        List<String> lines = initialize("key");
        // The stub gives one ID for the whole run, so the ad-info line must carry it.
        assertTrue(lines.get(1).contains(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()));
        JSONObject record = record(lines);
        assertEquals("jp", record.getString("locale"));
        assertEquals("gl", record.getString("platform"));
        assertEquals("liv", record.getString("contents_code"));
        String androidId = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
        // The record holds no raw ANDROID_ID, and iccid is filled in.
        assertNotEquals(androidId, record.getString("android_id"));
        assertNotEquals("", record.getString("iccid"));

        // A second run with the same key gives the identical record; another key changes each of
        // the five IDs.
        assertEquals(record.toString(), record(initialize("key")).toString());
        JSONObject other = record(initialize("other key"));
        for (String id : new String[] {"android_id", "macaddr", "gencydid", "iccid", "imsi"}) {
            assertNotEquals(record.getString(id), other.getString(id));
        }
    }

    @Test
    public void withoutPlayServicesTheEndCarriesTheErrorCode() throws Exception {
        List<String> lines = initialize("key");
        // Without Play services the ad info is an empty object and the end line carries 1, the
        // SERVICE_MISSING value the availability stub returns.
        assertEquals("CoreManager.onGetAdIdInfo: {}", lines.get(1));
        assertEquals(END + "1", lines.get(2));
    }

    @Test
    public void anUnknownLocalePlatformOrCodeIsRefused() {
        // Each row has one bad value, "xx"; the message ends with it, and the empty Unity log
        // after the loop shows the check happens before the start line.
        String[][] inputs = {{"xx", "gl", "liv"}, {"jp", "xx", "liv"}, {"jp", "gl", "xx"}};
        for (String[] in : inputs) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> activity.initializeLsRound("key", in[0], in[1], in[2]));
            assertTrue(e.getMessage().endsWith(": xx"));
        }
        assertTrue(log("Unity").isEmpty());
    }
}
