// Part of the Auth0 stand-in: the tokens it issues are unsigned JWTs, a header and the claims in
// base64url, so that the user and the issuer can be read back from them.
package com.auth0.android.result

import android.util.Base64
import com.google.gson.Gson

internal object Tokens {
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    fun issue(claims: Map<String, Any?>): String =
        listOf(mapOf("alg" to "none", "typ" to "JWT"), claims.filterValues { it != null })
            .joinToString(".", postfix = ".") { Base64.encodeToString(Gson().toJson(it).toByteArray(), FLAGS) }

    /** The claims of a token, or null when it is no JWT. */
    fun claims(token: String): Map<*, *>? = try {
        val parts = token.split(".")
        if (parts.size != 3) null
        else Gson().fromJson(String(Base64.decode(parts[1], FLAGS)), Map::class.java)
    } catch (e: RuntimeException) {
        null
    }
}
