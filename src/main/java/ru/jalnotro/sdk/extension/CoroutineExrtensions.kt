/*
 * Each extension runs the matching Sync method of SdkApiClient on Dispatchers.IO, so a coroutine
 * on the main thread suspends instead of blocking, and results and exceptions pass through
 * unchanged.
 */
package ru.jalnotro.sdk.extension

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

/**
 * Cancelling the caller does not stop a Sync call already running; withContext discards its result
 * and throws CancellationException once the call returns.
 */
suspend fun SdkApiClient.getMarketProducts(filter: MarketProductsFilter): Array<MarketProduct> =
    withContext(Dispatchers.IO) {
        getMarketProductsSync(filter)
    }

suspend fun SdkApiClient.getActivePurchases(): Array<ActivePurchase> =
    withContext(Dispatchers.IO) {
        getActivePurchasesSync()
    }

suspend fun SdkApiClient.getPurchasesHistory(): Array<DonePurchase> =
    withContext(Dispatchers.IO) {
        getPurchasesHistorySync()
    }

suspend fun SdkApiClient.getSubscriptions(filter: MarketProductsFilter): Array<MarketSubscription> =
    withContext(Dispatchers.IO) {
        getSubscriptionsSync(filter)
    }

suspend fun SdkApiClient.getSubscriptionsToAcknowledge(): Array<SubscriptionToAcknowledge> =
    withContext(Dispatchers.IO) {
        getSubscriptionsToAcknowledgeSync()
    }
