/*
 * Keeps the shared SDK services and, on each create call, builds a new SdkApiClientImpl from them
 * plus that call's payment and subscription listeners.
 */
package ru.jalnotro.sdk.api

import kotlinx.coroutines.CoroutineExceptionHandler
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.payment.PaymentManager

internal class SdkApiClientFactoryImpl(
    private val applicationId: String,
    private val networkManager: NetworkManager,
    private val userIdProvider: UserIdProvider,
    private val paymentManager: PaymentManager,
    private val analyticsManager: AnalyticsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
) : SdkApiClientFactory {

    /**
     * Nothing is cached: two calls give two clients, each with its own closed flag and close
     * listeners, while both share the same PaymentManager and network manager.
     */
    override fun create(
        paymentEventsListener: PaymentEventsListener,
        subscriptionsLoadedListener: SubscriptionsLoadedListener,
    ): SdkApiClient = SdkApiClientImpl(
        applicationId,
        networkManager,
        userIdProvider,
        paymentManager,
        analyticsManager,
        paymentEventsListener,
        subscriptionsLoadedListener,
        loggingCoroutineExceptionHandler,
    )
}
