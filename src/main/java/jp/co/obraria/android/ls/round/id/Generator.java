package jp.co.obraria.android.ls.round.id;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import jp.co.obraria.android.ls.round.Content;
import jp.co.obraria.android.ls.round.Device;
import jp.co.obraria.android.ls.round.storage.Reader;

/**
 * Generates the identifier record of this device for a content, and stores it with the ad ID info.
 */
public class Generator {

    /** The advertising ID could not be read (Play services missing, say). */
    public static final int STATUS_AD_ID_UNAVAILABLE = 1;
    /** The record could not be built or encoded. */
    public static final int STATUS_RECORD_FAILED = 2;

    /**
     * Calls onStartGenerateIdentify at once, does the work off the main thread, then calls
     * onEndGenerateIdentify on the main thread with the device's status code. Nothing is stored
     * when a step fails.
     */
    public static void generate(final Context context, final Encoder encoder, final Content content,
            final LsidHandler handler) {
        handler.onStartGenerateIdentify(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Device device = new Device(context, encoder);
                if (readAdId(context, device)) {
                    store(context, content, device);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onEndGenerateIdentify(device.getStatusCode());
                    }
                });
            }
        }).start();
    }

    private static boolean readAdId(Context context, Device device) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            device.setAdId(info.getId());
            device.setLimitAdTracking(info.isLimitAdTrackingEnabled());
            return true;
        } catch (Exception e) {
            device.setStatusCode(STATUS_AD_ID_UNAVAILABLE);
            return false;
        }
    }

    private static void store(Context context, Content content, Device device) {
        try {
            Encoder encoder = device.getEncoder();
            JSONObject record = new JSONObject();
            record.put("locale", content.getLocale());
            record.put("platform", content.getPlatform());
            record.put("contents_code", content.getContentsCode());
            record.put("model", device.getModel());
            record.put("version", device.getVersion());
            record.put("android_id", encoder.encode(device.getAndroidid()));
            record.put("macaddr", encoder.encode(device.getMacaddr()));
            record.put("gencydid", encoder.encode(device.getGencydid()));
            record.put("iccid", encoder.encode(device.getIccid()));
            record.put("imsi", encoder.encode(device.getImsi()));

            JSONObject adIdInfo = new JSONObject();
            adIdInfo.put("ad_id", device.getAdId());
            adIdInfo.put("is_limit_ad_tracking", device.getLimitAdTracking());

            context.getSharedPreferences(Reader.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(Reader.KEY_LS_IDENTIFY_V2, record.toString())
                    .putString(Reader.KEY_AD_ID_INFO, adIdInfo.toString())
                    .commit();
        } catch (Exception e) {
            device.setStatusCode(STATUS_RECORD_FAILED);
        }
    }
}
