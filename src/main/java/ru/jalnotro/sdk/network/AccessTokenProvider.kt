/*
 * Token source for billing requests; getCurrentAccessToken reads the present token without
 * suspending.
 */
package ru.jalnotro.sdk.network

/**
 * Tokens for the billing requests: getAccessToken never asks the market app, while
 * getRefreshedAccessToken does; both give null when there is no token.
 */
interface AccessTokenProvider {
    fun getCurrentAccessToken(): String?

    suspend fun getAccessToken(): String?

    suspend fun getRefreshedAccessToken(): String?
}
