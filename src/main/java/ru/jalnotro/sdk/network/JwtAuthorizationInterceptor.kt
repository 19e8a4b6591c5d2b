/*
 * Adds a Bearer header to each outgoing request, fetching the token by blocking the calling thread
 * on the IO dispatcher.
 */
package ru.jalnotro.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import ru.jalnotro.sdk.utlis.AUTHORIZATION_BEARER
import ru.jalnotro.sdk.utlis.HEADER_AUTHORIZATION

class JwtAuthorizationInterceptor(
    private val tokenProvider: AccessTokenProvider
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = runBlocking(Dispatchers.IO) {
            tokenProvider.getAccessToken()
        }
        // A null token sends the request unchanged; addHeader appends, so an Authorization header
        // already present is kept alongside the new one.
        val request = token?.let {
            chain.request().newBuilder().addHeader(
                HEADER_AUTHORIZATION,
                "$AUTHORIZATION_BEARER $token"
            ).build()
        }

        return chain.proceed(request ?: chain.request())
    }

}
