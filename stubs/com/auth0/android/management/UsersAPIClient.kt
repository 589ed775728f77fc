// Stand-in for the Auth0 Android SDK's Management API users client: it answers for access tokens
// that the stand-in's sign-in issued for this account, and for their own user only.
package com.auth0.android.management

import com.auth0.android.Auth0
import com.auth0.android.request.Request
import com.auth0.android.result.Tokens
import com.auth0.android.result.UserProfile

class UsersAPIClient(private val account: Auth0, private val token: String) {
    fun getProfile(userId: String) = Request<UserProfile, ManagementException> { callback ->
        val claims = Tokens.claims(token)
        if (claims != null && claims["iss"] == account.issuer && claims["sub"] == userId) {
            callback.onSuccess(UserProfile(userId))
        } else {
            callback.onFailure(ManagementException("Invalid token for user $userId."))
        }
    }
}
