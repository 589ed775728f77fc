/*
 * Gson target for the getCredentials request JSON; absent keys leave fields null.
 */
package jp.co.raldatia.auth0

import com.google.gson.annotations.SerializedName

class Auth0GetCredentialsRequest {
    @SerializedName("scope") var scope: String? = null
    @SerializedName("min_ttl") var minTtl: Int? = null
    @SerializedName("parameters") var parameters: Map<String, String>? = null
}
