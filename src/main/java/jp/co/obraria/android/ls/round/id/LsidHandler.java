package jp.co.obraria.android.ls.round.id;

import android.content.Context;

/**
 * Receives the start and the end of Generator.generate.
 */
public interface LsidHandler {

    void onStartGenerateIdentify(Context context);

    /**
     * @param responseCode 0 on success, else the step's non-zero code (see Generator)
     */
    void onEndGenerateIdentify(int responseCode);
}
