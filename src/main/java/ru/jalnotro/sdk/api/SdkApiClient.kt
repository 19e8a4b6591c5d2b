/*
 * Public contract of the SDK client. It covers the user id, subscriptions and products filtered by
 * MarketProductsFilter, active purchases, purchase history, and subscriptions awaiting
 * acknowledgement. Each of these has a Sync form that returns an array directly and an Async form
 * that delivers an SdkRequestResult to a callback. Buying launches an activity for result, and
 * errors go to the optional onError.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

interface SdkApiClient {

    /**
     * Only this call returns a Cancellable; the Async methods below return nothing, so they cannot
     * be cancelled through this interface.
     */
    fun getUserId(callback: (SdkRequestResult<String?>) -> Unit): Cancellable

    /**
     * Sync forms return the data directly, so the calling thread waits for it; use the Async twin
     * to get it through a callback instead.
     */
    fun getSubscriptionsSync(filter: MarketProductsFilter): Array<MarketSubscription>

    fun getSubscriptionsAsync(filter: MarketProductsFilter, callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit)

    fun getMarketProductsSync(filter: MarketProductsFilter): Array<MarketProduct>

    fun getMarketProductsAsync(filter: MarketProductsFilter, callback: (SdkRequestResult<Array<MarketProduct>>) -> Unit)

    fun getActivePurchasesSync(): Array<ActivePurchase>

    fun getActivePurchasesAsync(callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit)

    fun getPurchasesHistorySync(): Array<DonePurchase>

    fun getPurchasesHistoryAsync(callback: (SdkRequestResult<Array<DonePurchase>>) -> Unit)

    fun getSubscriptionsToAcknowledgeSync(): Array<SubscriptionToAcknowledge>

    fun getSubscriptionsToAcknowledgeAsync(callback: (SdkRequestResult<Array<SubscriptionToAcknowledge>>) -> Unit)

    /**
     * Допускается вызов только из Activity
     */
    fun startBuyingProductActivityForResult(product: MarketProduct, onError: ((Throwable) -> Unit)? = null)

    /**
     * Допускается вызов только из Activity
     */
    fun startBuyingSubscriptionActivityForResult(subscription: MarketSubscription, onError: ((Throwable) -> Unit)? = null)

    /**
     * Closes SDK.
     */
    fun close()

    /**
     * Returns ListenerDisposer on which you may call disposeListener() to remove this listener.
     */
    fun registerOnCloseListener(listener: () -> Unit): ListenerDisposer
}
