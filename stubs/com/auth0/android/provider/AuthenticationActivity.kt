// Stand-in for the Auth0 Android SDK's sign-in activity: opens the browser on the page that
// WebAuthProvider built, and hands the browser's redirect (through ProjectRedirectActivity) back to
// the waiting flow.
package com.auth0.android.provider

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class AuthenticationActivity : Activity() {
    /**
     * Unlike the SDK, returning here without a redirect never cancels the waiting flow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = intent.getStringExtra(EXTRA_PAGE)
        if (page != null) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
        } else {
            deliver(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        deliver(intent)
    }

    private fun deliver(intent: Intent) {
        WebAuthProvider.resume(intent.data)
        finish()
    }

    companion object {
        const val EXTRA_PAGE = "com.auth0.android.EXTRA_PAGE"
    }
}
