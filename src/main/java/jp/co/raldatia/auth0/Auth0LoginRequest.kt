package jp.co.raldatia.auth0

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so unset options are left for the receiving side's
 * defaults; the SerializedName keys, not the Kotlin names, form the JSON contract.
 */
class Auth0LoginRequest {
    @SerializedName("audience")
    var audience: String? = null // optional, string

    @SerializedName("connection")
    var connection: String? = null // optional, string

    @SerializedName("connection_scope")
    var connectionScope: String? = null // optional, string

    /**
     * Headers are string-to-string only, while parameters below accept any value type Gson can
     * serialize.
     */
    @SerializedName("headers")
    var headers: Map<String, String>? = null // optional, dict

    @SerializedName("invitation_uri")
    var invitationUri: String? = null // optional, string

    @SerializedName("issuer")
    var issuer: String? = null // optional, string

    /**
     * Numeric options stay Int? rather than Int so that an unset value is distinguishable from
     * zero.
     */
    @SerializedName("leeway")
    var leeway: Int? = null // optional, int

    @SerializedName("max_age")
    var maxAge: Int? = null // optional, int

    @SerializedName("nonce")
    var nonce: String? = null // optional, string

    @SerializedName("organization")
    var organization: String? = null // optional, string

    @SerializedName("parameters")
    var parameters: Map<String, Any>? = null // optional, dict

    @SerializedName("redirect_uri")
    var redirectUri: String? = null // optional, string

    @SerializedName("scheme")
    var scheme: String? = null // optional, string

    @SerializedName("scope")
    var scope: String? = null // optional, string

    @SerializedName("state")
    var state: String? = null // optional, string
}
