/*
 * Token set that Gson reads from JSON, mapping snake_case keys onto fields; the exp key fills
 * tokenExpiresAtMillis.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

data class AuthorizationToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("id_token") val ssoIdToken: String,
    @SerializedName("exp") val tokenExpiresAtMillis: Long
)
