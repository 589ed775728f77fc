// Stand-in for the Unity engine's player (the engine is not rebuilt here): a message to a game
// object is written to the log, so that a run shows what the game receives.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
