/*
 * Connects Unity to the Auth0 Android SDK. initialize stores the activity, the Unity game object
 * name, the domain and the client id. The lazily built Auth0 account, authentication client and
 * SecureCredentialsManager read those values on first use, so initialize must run before any other
 * call. Each public operation decodes a JSON request with Gson, starts an SDK call and, in its
 * callback, sends JSON back through UnityPlayer.UnitySendMessage to the named object and method.
 * login stores the credentials it receives, and getCredentials, getUserProfile, clearCredentials
 * and hasValidCredentials later read them.
 */
package jp.co.raldatia.auth0

import android.app.Activity
import android.content.pm.ApplicationInfo
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.auth0.android.callback.Callback
import com.auth0.android.management.ManagementException
import com.auth0.android.management.UsersAPIClient
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.request.DefaultClient
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import com.google.gson.Gson
import com.unity3d.player.UnityPlayer
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class Auth0Controller {
    val tag = "#Unity"

    /**
     * When empty, every callback skips UnitySendMessage, so Unity receives no result; it is set
     * only by initialize.
     */
    var gameObjectName = ""

    private var domain: String = ""
    private var clientId: String = ""
    private var activity: Activity? = null

    /**
     * Created on first access from domain and clientId as they are at that moment; a later
     * initialize with other values does not rebuild it or the clients built from it.
     */
    private val account : Auth0 by lazy {
        Auth0(
            clientId,
            domain
        ).also {
            // デバッグビルドでのみ通信ログを有効にする
            it.networkingClient = DefaultClient(enableLogging = (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
    }
    private val authenticationApiClient : AuthenticationAPIClient by lazy {
        AuthenticationAPIClient(account)
    }
    /**
     * Backed by SharedPreferences of the stored activity, so stored credentials outlive this
     * object; login's success handler writes here and the credential methods below read from it.
     */
    private val credentialsManager: SecureCredentialsManager by lazy {
        val storage = SharedPreferencesStorage(requireContext())
        val client = authenticationApiClient
        SecureCredentialsManager(
            requireContext(),
            client,
            storage
        )
    }

    /**
     * Throws NullPointerException if initialize has not run yet, which also makes the first access
     * to any lazy member fail.
     */
    private fun requireContext() : Activity {
        return activity!!
    }

    /**
     * Replaces the activity and game object name on every call, but domain and clientId only take
     * effect if account has not been created yet.
     */
    fun initialize(
        activity: Activity,
        gameObjectName: String,
        domain: String,
        clientId: String
    ) {
        this.activity = activity
        this.gameObjectName = gameObjectName
        this.domain = domain
        this.clientId = clientId
    }

    /**
     * Auth0のログイン画面を起動。
     */
    fun login(
        requestJson: String,
        onSuccessMethodName: String = "",
        onFailureMethodName: String = "") {
        logInfo("login:")

        // Keys missing from the JSON leave the matching fields null, and the builder below skips
        // them.
        val request: Auth0LoginRequest = Gson().fromJson(requestJson, Auth0LoginRequest::class.java)
        AnyScanner().scan("request", request, "  ")

        // Only options present in the request are applied, and the rest keep the SDK defaults; for
        // example {"scope":"openid profile"} leads to a single withScope call.
        val builder = WebAuthProvider.login(account)
            .also {
                if (request.state != null) it.withState(request.state!!)
                if (request.nonce != null) it.withNonce(request.nonce!!)
                if (request.maxAge != null) it.withMaxAge(request.maxAge!!)
                if (request.leeway != null) it.withIdTokenVerificationLeeway(request.leeway!!)
                if (request.issuer != null) it.withIdTokenVerificationIssuer(request.issuer!!)
                if (request.audience != null) it.withAudience(request.audience!!)
                if (request.scheme != null) it.withScheme(request.scheme!!)
                if (request.redirectUri != null) it.withRedirectUri(request.redirectUri!!)
                if (request.invitationUri != null) it.withInvitationUrl(request.invitationUri!!)
                if (request.organization != null) it.withOrganization(request.organization!!)
                if (request.scope != null) it.withScope(request.scope!!)
                if (request.headers != null) it.withHeaders(request.headers!!)
                // The single connectionScope string is wrapped into a one-element array to fill
                // the vararg.
                if (request.connectionScope != null) it.withConnectionScope(*arrayOf(request.connectionScope!!))
                if (request.parameters != null) it.withParameters(request.parameters!!)
                if (request.connection != null) it.withConnection(request.connection!!)
            }
        // Opens the browser login from the activity; the callback below runs later, when the flow
        // returns.
        builder
            .start(
            requireContext(),
            object : Callback<Credentials, AuthenticationException> {
                override fun onSuccess(result: Credentials) {
                    // Credentials are saved before Unity is notified, so a credentials request
                    // sent in response to this message can read them.
                    credentialsManager.saveCredentials(result)

                    if (gameObjectName.isNotEmpty()) {
                        val credentials = Gson().toJson(result)
                        val userProfile = Gson().toJson(result.user)
                        // Joined by string concatenation of two Gson outputs, giving
                        // {"credentials":{...},"user_profile":{...}}.
                        val json = "{\"credentials\":${credentials},\"user_profile\":${userProfile}}"
                        UnityPlayer.UnitySendMessage(gameObjectName, onSuccessMethodName, json)
                    }

                    // logInfo discards its argument, but the Gson serialisation in these arguments
                    // still runs.
                    logInfo("login: onSuccess: credentials=" + Gson().toJson(result))
                    logInfo("login: onSuccess: userProfile=" + Gson().toJson(result.user))
                    logInfo("login: onSuccess:")
                    AnyScanner().scan("result", result, "  ")
                }

                override fun onFailure(error: AuthenticationException) {
                    if (gameObjectName.isNotEmpty()) {
                        // The whole exception object is serialised by Gson reflection, so the
                        // fields Unity sees depend on the exception class.
                        val json = Gson().toJson(error)
                        UnityPlayer.UnitySendMessage(gameObjectName, onFailureMethodName, json)
                    }

                    logInfo("login: onFailure:")
                    AnyScanner().scan("error", error, "  ")
                }

            })
    }

    /**
     * ログアウトする。
     */
    fun logout(requestJson: String, onSuccessMethodName: String = "", onFailureMethodName: String = "") {
        logInfo("logout:")

        // Same decoding as login; absent fields stay null and are skipped.
        val request: Auth0LogoutRequest = Gson().fromJson(requestJson, Auth0LogoutRequest::class.java)
        AnyScanner().scan("request", request, "  ")

        val builder = WebAuthProvider.logout(account)
            .also {
                if (request.scheme != null) it.withScheme(request.scheme!!)
                if (request.returnToUrl != null) it.withReturnToUrl(request.returnToUrl!!)
                // Federated logout is requested only when the field is true; null and false both
                // leave it off.
                if (request.federated != null && request.federated!!) it.withFederated()
            }
        // This flow does not touch the credentials manager, so stored credentials stay until
        // clearCredentials is called.
        builder.start(requireContext(), object : Callback<Void?, AuthenticationException> {
            override fun onSuccess(result: Void?) {
                if (gameObjectName.isNotEmpty()) {
                    // result is Void?, and Gson turns null into the text "null", which is what
                    // Unity receives on success.
                    val json = Gson().toJson(result)
                    UnityPlayer.UnitySendMessage(gameObjectName, onSuccessMethodName, json)
                }

                logInfo("logout: onSuccess:")
                // Only whether the result is null is passed on, as a string.
                AnyScanner().scan("result", if (result != null) "not null" else "null", "  ")
            }

            override fun onFailure(error: AuthenticationException) {
                if (gameObjectName.isNotEmpty()) {
                    val json = Gson().toJson(error)
                    UnityPlayer.UnitySendMessage(gameObjectName, onFailureMethodName, json)
                }

                logInfo("logout: onFailure:")
                AnyScanner().scan("error", error, "  ")
            }
        })
    }

    private fun logout(runnable: Runnable) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val url = URL(account.logoutUrl + "?client_id=" + account.clientId + "&federated")
            val connection = url.openConnection() as HttpURLConnection
            var response = ""
            connection.requestMethod = "GET"
            connection.connect()

            val reader = BufferedReader(InputStreamReader(connection.inputStream))
            response = reader.use {
                it.readText()
            }
            reader.close()

            connection.disconnect()
            connection.inputStream.close()

            runnable.run()
        }
    }

    fun getCredentials(
        requestJson: String,
        onSuccessMethodName: String = "",
        onFailureMethodName: String = "") {
        logInfo("getCredentials:")

        // Uses the class below; a missing min_ttl or parameters key leaves that field null.
        val request: Auth0GetCredentialsRequest = Gson().fromJson(requestJson, Auth0GetCredentialsRequest::class.java)
        AnyScanner().scan("request", request, "  ")

        // A missing minTtl becomes 0 and missing parameters an empty map; scope is passed on even
        // when null.
        credentialsManager.getCredentials(request.scope, if (request.minTtl != null) request.minTtl!! else 0, if (request.parameters != null) request.parameters!! else mapOf(), object : Callback<Credentials, CredentialsManagerException> {
            override fun onSuccess(result: Credentials) {
                if (gameObjectName.isNotEmpty()) {
                    val credentials = Gson().toJson(result)
                    val userProfile = Gson().toJson(result.user)
                    // Same payload shape as login's success message, so Unity can parse both the
                    // same way.
                    val json = "{\"credentials\":${credentials},\"user_profile\":${userProfile}}"
                    UnityPlayer.UnitySendMessage(gameObjectName, onSuccessMethodName, json)
                }

                logInfo("getCredentials: onSuccess:")
                AnyScanner().scan("result", result, "  ")
            }

            override fun onFailure(error: CredentialsManagerException) {
                if (gameObjectName.isNotEmpty()) {
                    val json = Gson().toJson(error)
                    UnityPlayer.UnitySendMessage(gameObjectName, onFailureMethodName, json)
                }

                logInfo("getCredentials: onFailure:")
                AnyScanner().scan("error", error, "  ")
            }

        })
    }

    /**
     * Takes no request JSON; it reads the stored credentials first, then fetches the full profile
     * with their access token.
     */
    fun getUserProfile(onSuccessMethodName: String = "", onFailureMethodName: String = "") {
        logInfo("getUserProfile:")

        credentialsManager.getCredentials(object : Callback<Credentials, CredentialsManagerException> {
            override fun onSuccess(result: Credentials) {
                // The stored access token authorises the Users API request.
                val usersClient = UsersAPIClient(account, result.accessToken)
                usersClient
                    .getProfile(result.user.id!!)
                    .start(object: Callback<UserProfile, ManagementException> {
                        // This result is the fetched UserProfile and hides the outer Credentials
                        // result.
                        override fun onSuccess(result: UserProfile) {
                            if (gameObjectName.isNotEmpty()) {
                                val json = Gson().toJson(result)
                                UnityPlayer.UnitySendMessage(gameObjectName, onSuccessMethodName, json)
                            }

                            logInfo("getUserProfile: getProfile: onSuccess:")
                            AnyScanner().scan("result", result, "  ")
                        }

                        // Unlike the outer failure below, this one has no fallback method name and
                        // uses onFailureMethodName as given.
                        override fun onFailure(error: ManagementException) {
                            if (gameObjectName.isNotEmpty()) {
                                val json = Gson().toJson(error)
                                UnityPlayer.UnitySendMessage(gameObjectName, onFailureMethodName, json)
                            }

                            logInfo("getUserProfile: getProfile: onFailure:")
                            AnyScanner().scan("error", error, "  ")
                        }

                    })
            }

            // Without an onFailureMethodName this failure goes to "GetUserProfileOnFailure".
            override fun onFailure(error: CredentialsManagerException) {
                if (gameObjectName.isNotEmpty()) {
                    val json = Gson().toJson(error)
                    UnityPlayer.UnitySendMessage(gameObjectName, onFailureMethodName.ifEmpty { "GetUserProfileOnFailure" }, json)
                }

                logInfo("getUserProfile: onFailure:")
                AnyScanner().scan("error", error, "  ")
            }

        })
    }

    /**
     * Removes stored credentials locally without contacting Auth0; the public logout does not call
     * it.
     */
    fun clearCredentials() {
        credentialsManager.clearCredentials()
    }

    /**
     * Checks only what is stored locally through the credentials manager; it returns false before
     * login has saved anything.
     */
    fun hasValidCredentials(): Boolean {
        return credentialsManager.hasValidCredentials()
    }

    @Suppress("SameParameterValue")
    private fun logInfo(msg: String) {
        // ログ出力は行わない
    }
}
