/*
 * Retries requests the server rejected by returning a copy with a new Bearer token from the shared
 * AccessTokenProvider, or gives up by returning null. The lock means a waiting thread that finds
 * the current token already changed retries with it instead of refreshing again.
 */
package ru.jalnotro.sdk.network

import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import ru.jalnotro.sdk.utlis.AUTHORIZATION_BEARER
import ru.jalnotro.sdk.utlis.HEADER_AUTHORIZATION

class JwtAuthenticator(
    private val accessTokenProvider: AccessTokenProvider,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val currentAccessToken = accessTokenProvider.getCurrentAccessToken()
        // Requests sent without a Bearer header, or while no token is held, are never retried.
        return if (isRequestWithAccessToken(response) && currentAccessToken != null) {
            synchronized(this) {
                // Another request may already have replaced the token while this one waited for the lock
                val newToken = accessTokenProvider.getCurrentAccessToken()
                when {
                    newToken.isNullOrBlank() -> null
                    newToken != currentAccessToken -> newRequest(response, newToken)
                    else -> runBlocking {
                        val refreshedToken = runCatching { accessTokenProvider.getRefreshedAccessToken() }.getOrNull()
                        refreshedToken?.let {
                            newRequest(response, it)
                        }
                    }
                }
            }
        } else {
            null
        }
    }

    private fun isRequestWithAccessToken(response: Response): Boolean {
        val header = response.request.header(HEADER_AUTHORIZATION)

        // The match is by prefix, so any header value starting with AUTHORIZATION_BEARER counts.
        return header != null && header.startsWith(AUTHORIZATION_BEARER)
    }

    private fun newRequest(response: Response, token: String?): Request {
        return response.request.newBuilder()
            .header(HEADER_AUTHORIZATION, "$AUTHORIZATION_BEARER $token")
            .build()
    }

}
