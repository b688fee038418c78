package jp.co.obraria.cyunitywebview;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The game's UnityPlayer, made from the host activity.
 */
public class CUnityPlayer extends UnityPlayer {

    public CUnityPlayer(Context context) {
        super(context);
    }
}
