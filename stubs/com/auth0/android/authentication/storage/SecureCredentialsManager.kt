// Stand-in for the Auth0 Android SDK's credentials manager. The SDK encrypts with the Android
// KeyStore, which Robolectric lacks: here the credentials are kept as JSON in the storage. A renewal
// needs the Auth0 server, so credentials that would have to be renewed fail.
package com.auth0.android.authentication.storage

import android.content.Context
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.google.gson.Gson

@Suppress("UNUSED_PARAMETER")
class SecureCredentialsManager(
    context: Context,
    apiClient: AuthenticationAPIClient,
    private val storage: SharedPreferencesStorage
) {
    fun saveCredentials(credentials: Credentials) {
        storage.store(KEY, Gson().toJson(credentials))
    }

    fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) =
        getCredentials(null, 0, mapOf(), callback)

    /**
     * The stored credentials when they live at least minTtl more seconds and hold the scope asked
     * for; otherwise they would have to be renewed with the refresh token and the parameters.
     */
    fun getCredentials(
        scope: String?,
        minTtl: Int,
        parameters: Map<String, String>,
        callback: Callback<Credentials, CredentialsManagerException>
    ) {
        val credentials = stored()
            ?: return callback.onFailure(CredentialsManagerException("No Credentials were previously set."))
        val scopeChanged = scope != null && scope.split(" ").toSet() != credentials.scope?.split(" ")?.toSet()
        if (!willExpire(credentials, minTtl) && !scopeChanged) {
            return callback.onSuccess(credentials)
        }
        if (credentials.refreshToken == null) {
            return callback.onFailure(CredentialsManagerException("Credentials need to be renewed but no Refresh Token is available to renew them."))
        }
        callback.onFailure(CredentialsManagerException("An error occurred while trying to use the Refresh Token to renew the Credentials: the Auth0 server cannot be reached."))
    }

    fun clearCredentials() = storage.remove(KEY)

    fun hasValidCredentials(): Boolean {
        val credentials = stored() ?: return false
        return credentials.refreshToken != null || !willExpire(credentials, 0)
    }

    private fun stored(): Credentials? =
        storage.retrieveString(KEY)?.let { Gson().fromJson(it, Credentials::class.java) }

    private fun willExpire(credentials: Credentials, minTtl: Int) =
        credentials.expiresAt.time <= System.currentTimeMillis() + minTtl * 1000L

    private companion object {
        const val KEY = "com.auth0.credentials"
    }
}
