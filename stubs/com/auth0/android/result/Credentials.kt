// Stand-in for the Auth0 Android SDK's credentials; the user is read from the ID token's claims.
package com.auth0.android.result

import java.util.Date

class Credentials(
    val idToken: String,
    val accessToken: String,
    val type: String,
    val refreshToken: String?,
    val expiresAt: Date,
    val scope: String?
) {
    val user: UserProfile
        get() = UserProfile(Tokens.claims(idToken)?.get("sub") as String?)
}
