/*
 * Holds optional logout settings whose fields map to the JSON keys named in their SerializedName
 * annotations, each null until set.
 */
package jp.co.raldatia.auth0

import com.google.gson.annotations.SerializedName

/*
    強制ブラウザセッション削除用リクエスト
 */
class Auth0LogoutRequest
{
    @SerializedName("federated")
    var federated: Boolean? = null // optional, bool

    @SerializedName("return_to_url")
    var returnToUrl: String? = null // optional, string

    @SerializedName("scheme")
    var scheme: String? = null // optional, string
}
