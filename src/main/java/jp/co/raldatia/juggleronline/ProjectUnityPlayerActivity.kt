/*
 * Logs the launching intent's extras one by one on creation and on each resume, and sends them as
 * JSON to Unity's AppState object. Nothing is sent when there are no extras.
 */
package jp.co.raldatia.juggleronline

import android.os.Bundle
import android.util.Log

import com.google.gson.Gson
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity

class ProjectUnityPlayerActivity : UnityPlayerActivity() {
    companion object {
        val TAG = "#Unity"
    }

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )

        Log.i( TAG, "ProjectUnityPlayerActivity.onCreate:" )
        val extras = getIntent().getExtras()
        if ( extras != null ) {
            val set = extras .keySet()
            if (set != null) {
                for ( name in set ) {
                    val value = extras.get( name )
                    Log.i(TAG, "ProjectUnityPlayerActivity.onCreate: extras[" + name + "]=" + value)
                }
            }
            // UnitySendMessage targets a GameObject named AppState and calls its OnCreate method
            // with the JSON string as the only argument.
            UnityPlayer.UnitySendMessage( "AppState", "OnCreate", Gson().toJson( extras ) )
        }
    }

    override fun onResume(){
        super.onResume()
        Log.i( TAG, "ProjectUnityPlayerActivity.onResume:" )
        val extras = getIntent().getExtras()
        if ( extras != null ) {
            val set = extras .keySet()
            if (set != null) {
                for ( name in set ) {
                    val value = extras.get( name )
                    Log.i(TAG, "ProjectUnityPlayerActivity.onResume: extras[" + name + "]=" + value)
                }
            }
            // getIntent still returns the launching intent here, so the same extras are resent on
            // every resume unless the intent is replaced.
            UnityPlayer.UnitySendMessage( "AppState", "OnResume", Gson().toJson( extras ) )
        }
    }
}
