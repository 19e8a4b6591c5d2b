package ru.jalnotro.sdk.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent
import ru.jalnotro.sdk.utlis.AppConstants

/**
 * Upper bound, in minutes, for a whole network call.
 */
private const val TIMEOUT_CALL_MINUTES = 15L

/**
 * System property that points the SDK at another server, e.g. one on this machine for a run.
 */
private const val URL_PROPERTY = "ru.jalnotro.sdk.URL"

internal class NetworkManagerImpl(accessTokenProvider: AccessTokenProvider) : NetworkManager {

    private val okHttpClient = OkHttpClient.Builder()
        .callTimeout(TIMEOUT_CALL_MINUTES, TimeUnit.MINUTES)
        .addInterceptor(JwtAuthorizationInterceptor(accessTokenProvider))
        .authenticator(JwtAuthenticator(accessTokenProvider))
        .build()

    /**
     * Built for the first request, so the URL property is read then.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty(URL_PROPERTY) ?: AppConstants.JALNOTRO_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    override val networkBillingApi: NetworkBillingApi by lazy { retrofit.create(NetworkBillingApi::class.java) }

    private val analyticsApi by lazy { retrofit.create(AnalyticsNetworkApi::class.java) }

    /**
     * Builds Retrofit only when the first event is sent, not when the SDK is joined at init.
     */
    override val analyticsNetworkApi = object : AnalyticsNetworkApi {
        override suspend fun sendEvent(event: SelfMadeAnalyticsEvent) = analyticsApi.sendEvent(event)
    }
}
