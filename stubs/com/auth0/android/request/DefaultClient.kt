// Stand-in for the Auth0 Android SDK's networking client: this stand-in makes no requests, and
// enableLogging only logs the browser pages that sign-in opens.
package com.auth0.android.request

class DefaultClient(val enableLogging: Boolean = false)
