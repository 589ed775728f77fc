// Stand-in for the Auth0 Android SDK's browser sign-in, with no network: start opens
// AuthenticationActivity on the authorize or logout page it builds, and the flow completes when
// the browser's redirect comes back to AuthenticationActivity. Credentials are issued by the
// stand-in itself from the redirect's code and the request.
package com.auth0.android.provider

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.auth0.android.result.Tokens
import java.util.Date
import java.util.UUID

object WebAuthProvider {
    private const val TAG = "WebAuthProvider"
    private const val EXPIRES_IN = 86400L

    /** The flow waiting for the browser's redirect. */
    private var pending: ((Uri?) -> Unit)? = null

    @JvmStatic
    fun login(account: Auth0) = Builder(account)

    @JvmStatic
    fun logout(account: Auth0) = LogoutBuilder(account)

    /** Hands the redirect to the waiting flow; false when none waits. */
    internal fun resume(redirect: Uri?): Boolean {
        val flow = pending ?: return false
        pending = null
        flow(redirect)
        return true
    }

    private fun open(context: Context, account: Auth0, page: Uri, flow: (Uri?) -> Unit) {
        if (account.networkingClient.enableLogging) Log.d(TAG, "opening $page")
        pending = flow
        context.startActivity(
            Intent(context, AuthenticationActivity::class.java)
                .putExtra(AuthenticationActivity.EXTRA_PAGE, page.toString())
        )
    }

    private fun defaultRedirect(scheme: String, account: Auth0, context: Context) =
        "$scheme://${account.domain}/android/${context.packageName}/callback"

    private fun canceled() =
        AuthenticationException("a0.authentication_canceled", "The user closed the browser app and the authentication was canceled.")

    class Builder internal constructor(private val account: Auth0) {
        private val parameters = linkedMapOf<String, String>()
        private var scheme = "https"
        private var redirectUri: String? = null
        private var issuer: String? = null

        fun withState(state: String) = apply { parameters["state"] = state }
        fun withNonce(nonce: String) = apply { parameters["nonce"] = nonce }
        fun withMaxAge(maxAge: Int) = apply { parameters["max_age"] = maxAge.toString() }

        /** The ID token is checked here against the clock of the same process, so no leeway is needed. */
        fun withIdTokenVerificationLeeway(@Suppress("UNUSED_PARAMETER") leeway: Int) = this
        fun withIdTokenVerificationIssuer(issuer: String) = apply { this.issuer = issuer }
        fun withAudience(audience: String) = apply { parameters["audience"] = audience }
        fun withScheme(scheme: String) = apply { this.scheme = scheme }
        fun withRedirectUri(redirectUri: String) = apply { this.redirectUri = redirectUri }

        fun withInvitationUrl(invitationUrl: String) = apply {
            val uri = Uri.parse(invitationUrl)
            uri.getQueryParameter("invitation")?.let { parameters["invitation"] = it }
            uri.getQueryParameter("organization")?.let { parameters["organization"] = it }
        }

        fun withOrganization(organization: String) = apply { parameters["organization"] = organization }
        fun withScope(scope: String) = apply { parameters["scope"] = scope }

        /** Headers go with the code exchange, which this stand-in does not send anywhere. */
        fun withHeaders(@Suppress("UNUSED_PARAMETER") headers: Map<String, String>) = this
        fun withConnectionScope(vararg connectionScope: String) =
            apply { parameters["connection_scope"] = connectionScope.joinToString(",") }

        fun withParameters(parameters: Map<String, Any?>) =
            apply { parameters.forEach { (key, value) -> if (value != null) this.parameters[key] = value.toString() } }

        fun withConnection(connection: String) = apply { parameters["connection"] = connection }

        fun start(context: Context, callback: Callback<Credentials, AuthenticationException>) {
            val state = parameters.getOrPut("state") { UUID.randomUUID().toString() }
            val scope = parameters.getOrPut("scope") { "openid profile email" }
            // This stub adds no PKCE code_challenge to the authorize page, unlike the Auth0 SDK,
            // which sends one and later the matching verifier in the code exchange.
            val page = Uri.parse("https://${account.domain}/authorize").buildUpon()
                .appendQueryParameter("client_id", account.clientId)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", redirectUri ?: defaultRedirect(scheme, account, context))
            parameters.forEach { (key, value) -> page.appendQueryParameter(key, value) }
            open(context, account, page.build()) { redirect ->
                val code = redirect?.getQueryParameter("code")
                val error = redirect?.getQueryParameter("error")
                when {
                    redirect == null -> callback.onFailure(canceled())
                    redirect.getQueryParameter("state") != state ->
                        callback.onFailure(AuthenticationException("access_denied", "The received state is invalid. Try again."))
                    error != null -> callback.onFailure(AuthenticationException(error, redirect.getQueryParameter("error_description") ?: error))
                    code == null -> callback.onFailure(AuthenticationException("a0.invalid_authorization_code", "The redirect holds no authorization code."))
                    issuer != null && issuer != account.issuer ->
                        callback.onFailure(AuthenticationException("a0.id_token_verification", "Issuer (iss) claim mismatch in the ID token, expected \"$issuer\", found \"${account.issuer}\"."))
                    else -> callback.onSuccess(credentials(code, scope))
                }
            }
        }

        private fun credentials(code: String, scope: String): Credentials {
            val now = System.currentTimeMillis() / 1000
            val claims = mapOf(
                "iss" to account.issuer,
                "sub" to "${parameters["connection"] ?: "auth0"}|$code",
                "iat" to now,
                "exp" to now + EXPIRES_IN
            )
            val idToken = Tokens.issue(claims + mapOf("aud" to account.clientId, "nonce" to parameters["nonce"]))
            val accessToken = Tokens.issue(claims + mapOf("aud" to parameters["audience"], "scope" to scope))
            val refreshToken = if ("offline_access" in scope.split(" ")) UUID.randomUUID().toString() else null
            // Expiry is fixed at EXPIRES_IN, one day from now, where the Auth0 SDK takes
            // expires_in from the token endpoint's answer.
            return Credentials(idToken, accessToken, "Bearer", refreshToken, Date((now + EXPIRES_IN) * 1000), scope)
        }
    }

    class LogoutBuilder internal constructor(private val account: Auth0) {
        private var scheme = "https"
        private var returnToUrl: String? = null
        private var federated = false

        fun withScheme(scheme: String) = apply { this.scheme = scheme }
        fun withReturnToUrl(returnToUrl: String) = apply { this.returnToUrl = returnToUrl }
        fun withFederated() = apply { federated = true }

        fun start(context: Context, callback: Callback<Void?, AuthenticationException>) {
            val returnTo = returnToUrl ?: defaultRedirect(scheme, account, context)
            val page = Uri.parse(account.logoutUrl).buildUpon()
                .appendQueryParameter("client_id", account.clientId)
                .appendQueryParameter("returnTo", returnTo)
            if (federated) page.appendQueryParameter("federated", "")
            open(context, account, page.build()) { redirect ->
                if (redirect?.buildUpon()?.clearQuery()?.fragment(null)?.build()?.toString() == returnTo) {
                    callback.onSuccess(null)
                } else {
                    callback.onFailure(canceled())
                }
            }
        }
    }
}
