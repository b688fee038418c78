package jp.co.obraria.android.ls.round.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what Generator stored: the identifier record and the advertising ID info.
 */
public class Reader {

    public static final String PREFS_NAME = "ls_round";
    public static final String KEY_LS_IDENTIFY_V2 = "ls_identify_v2";
    public static final String KEY_AD_ID_INFO = "ad_id_info";

    /**
     * @return the stored identifier record, empty when none is stored
     */
    public static JSONObject getLsIdentifyV2(Context context) {
        return read(context, KEY_LS_IDENTIFY_V2);
    }

    /**
     * @return the stored ad ID and limit-ad-tracking flag, empty when none is stored
     */
    public static JSONObject getAdIdInfo(Context context) {
        return read(context, KEY_AD_ID_INFO);
    }

    private static JSONObject read(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
