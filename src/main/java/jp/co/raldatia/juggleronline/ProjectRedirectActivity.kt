/*
 * Receives a redirect intent, logs its data URI without query or fragment and each extra, then
 * forwards that URI to Auth0's AuthenticationActivity and closes itself.
 */
package jp.co.raldatia.juggleronline

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.auth0.android.provider.AuthenticationActivity

class ProjectRedirectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // query and fragment may carry authorization codes or tokens, so they are left out of the log
        Log.i( TAG, "ProjectRedirectActivity.onCreate: intent.data=" + getIntent().getData()?.buildUpon()?.clearQuery()?.fragment(null)?.build() )
        val extras = getIntent().getExtras()
        if ( extras != null ) {
            val set = extras .keySet()
            if (set != null) {
                for ( name in set ) {
                    val value = extras.get( name )
                    Log.i(TAG, "ProjectRedirectActivity.onCreate: extras[" + name + "]=" + value)
                }
            }
        }

        super.onCreate(savedInstanceState)

        val intent = Intent(this,
            AuthenticationActivity::class.java)
        // SINGLE_TOP with CLEAR_TOP lets an AuthenticationActivity already in the task receive the
        // URI through onNewIntent, so no second instance is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if ( getIntent() != null ) {
            intent.setData( getIntent().getData() )
        }
        startActivity( intent )
        // Finishing here removes this activity, so back navigation does not return to it.
        finish()
    }

    companion object {
        val TAG = "#Unity"
    }
}
