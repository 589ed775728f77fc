// Stand-in for the Auth0 Android SDK (its AAR does not resolve here and it needs a browser and the
// Android KeyStore): the account of one Auth0 application, with no network behind it.
package com.auth0.android

import com.auth0.android.request.DefaultClient

class Auth0(val clientId: String, val domain: String) {
    var networkingClient: DefaultClient = DefaultClient()

    val logoutUrl: String
        get() = "https://$domain/v2/logout"

    /** The issuer of the tokens this account's sign-in gives. */
    val issuer: String
        get() = "https://$domain/"
}
