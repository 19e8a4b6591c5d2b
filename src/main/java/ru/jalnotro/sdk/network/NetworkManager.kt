/*
 * Exposes the billing and analytics Retrofit APIs to SDK internals.
 */
package ru.jalnotro.sdk.network

internal interface NetworkManager {
    val networkBillingApi: NetworkBillingApi
    val analyticsNetworkApi: AnalyticsNetworkApi
}
