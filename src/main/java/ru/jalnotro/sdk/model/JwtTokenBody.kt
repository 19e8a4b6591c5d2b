/*
 * Gson mapping of standard JWT claims; every field is nullable with a null default, so any claim
 * missing from the JSON stays null.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

internal data class JwtTokenBody(
    @SerializedName("aud") val aud: String? = null,
    @SerializedName("sub") val sub: String? = null,
    @SerializedName("iss") val iss: String? = null,
    @SerializedName("exp") val exp: Int? = null,
    @SerializedName("iat") val iat: Int? = null
)
