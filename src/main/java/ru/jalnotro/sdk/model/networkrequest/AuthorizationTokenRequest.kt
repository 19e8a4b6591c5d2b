package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

/**
 * Запрос на получение авторизационного токена.
 */
internal data class AuthorizationTokenRequest(
    @SerializedName("authorization_code") val accessToken: String
)
