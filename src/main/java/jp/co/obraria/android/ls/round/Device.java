/*
 * Gathers device identifiers once, in the constructor, and exposes them through getters. ICCID and
 * IMSI are always set to empty strings, and the Wi-Fi MAC address falls back to 00:00:00:00:00:00.
 * ANDROID_ID becomes empty when null, and the model and release come from Build. The WelteniaDID
 * value is fetched by reflection, so the class works when that library is absent. Ad id,
 * ad-tracking limit and status code are not filled in here; callers set them later through
 * setters, and the Encoder is only held for others to fetch.
 */
package jp.co.obraria.android.ls.round;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;

import jp.co.obraria.android.ls.round.id.Encoder;

/**
 * デバイス情報クラス
 *
 */
public class Device {

    /**
     * エンコード処理を実施するクラス
     */
    private Encoder mEncoder;

    /**
     * ICCID
     */
    protected String mIccid;

    /**
     * IMSI
     */
    protected String mImsi;

    /**
     * MACアドレス
     */
    protected String mMacaddr;

    /**
     * ANDROID_ID
     */
    protected String mAndroidid;

    /**
     * WELTENIA_DID
     */
    protected String mGencydid;

    /**
     * 端末モデル名
     */
    protected String mModel;

    /**
     * Android バージョン
     */
    protected String mVersion;

    /**
     * Android AdId
     */
    private String mAdId;

    /**
     * Android Ad Tracking Limit
     */
    private boolean mIsLimitAdTracking;

    /**
     * ステータスコード
     */
    private int mStatusCode = 0;

    /**
     * コンストラクタ
     *
     * @param context
     * @param encoder
     */
    public Device(Context context, Encoder encoder) {
        // The Wi-Fi service is needed only to read the MAC address of the current connection.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        mEncoder = encoder;
        // Passing null makes both fields "" on every device.
        mIccid = nullGuard(null);
        mImsi = nullGuard(null);
        // Uses the two-argument guard, which supplies the 00:00:00:00:00:00 address when none is
        // reported.
        mMacaddr = nullGuard(wifi.getConnectionInfo().getMacAddress(), "Macaddr");
        // ANDROID_ID is read from Settings.Secure; null becomes "".
        mAndroidid = nullGuard(android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));

        mModel = Build.MODEL;
        mVersion = Build.VERSION.RELEASE;

        // WelteniaDID is reached by reflection, so this class runs without that library present. If
        // the class or method is absent or throws, the id becomes "". When Settings.DEBUG is true,
        // Resources.NotFoundException is thrown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Calls the static WelteniaDID.get(Context); the result is cast to String, so a
                // non-String return also lands in the catch.
                mGencydid = (String)invokeStaticMethod("com.weltenia.did.WelteniaDID", "get",
                        new Class[] { Context.class }, context);
            } catch (Throwable e) {
                mGencydid = "";
                if (Settings.DEBUG) {
                    throw new Resources.NotFoundException("WelteniaDID is not found.");
                }
            }
        } else {
            // Before Ice Cream Sandwich the lookup is skipped and the id is always "".
            mGencydid = "";
        }
    }

    public Encoder getEncoder() {
        return mEncoder;
    }

    public String getIccid() {
        return mIccid;
    }

    public String getImsi() {
        return mImsi;
    }

    public String getMacaddr() {
        return mMacaddr;
    }

    public String getAndroidid() {
        return mAndroidid;
    }

    public String getGencydid() {
        return mGencydid;
    }

    public String getModel() {
        return mModel;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Null until setAdId is called.
     */
    public String getAdId() {
        return mAdId;
    }

    public boolean getLimitAdTracking() {
        return mIsLimitAdTracking;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public void setLimitAdTracking(boolean isLimitAdTracking) {
        mIsLimitAdTracking = isLimitAdTracking;
    }

    /**
     * Starts at 0 and changes only through setStatusCode.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Turns null into ""; any other value is returned as is.
     */
    protected static String nullGuard(String val) {
        return (val == null) ? "" : val;
    }

    protected static String nullGuard(String val, String type) {
        // && binds tighter than ||, so the default applies when type is "Macaddr" and val is null,
        // or when val is the same object as the "" literal. Example: a null MAC from the
        // constructor becomes 00:00:00:00:00:00, while "02:aa:bb:cc:dd:ee" is returned unchanged.
        if ((type == "Macaddr") && (val == null) || ("" == val)) {
            val = "00:00:00:00:00:00";
        }
        return val;
    }

    private Object invokeStaticMethod(String className, String methodName, Class[] classes,
            Object... args) throws Exception {
        // Class.forName throws ClassNotFoundException when WelteniaDID is not on the classpath,
        // and the constructor's catch turns that into "".
        Class classObject = Class.forName(className);
        return invokeMethod (classObject, methodName,null, classes,args);
    }

    private Object invokeMethod(Class classObject, String methodName, Object instance,
            Class[] classes, Object... args) throws Exception {
        // getMethod finds only a public method with exactly these parameter types and throws
        // NoSuchMethodException otherwise; a null instance makes invoke call it as a static
        // method.
        Method methodObject = classObject.getMethod(methodName, classes);
        return (methodObject == null) ? null : methodObject.invoke(instance, args);
    }
}
