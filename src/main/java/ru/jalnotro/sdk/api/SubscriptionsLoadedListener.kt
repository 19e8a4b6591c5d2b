/*
 * Callback interface that receives the array of MarketSubscription objects passed to
 * onSubscriptionsLoaded.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketSubscription

internal interface SubscriptionsLoadedListener {
    fun onSubscriptionsLoaded(subscriptions: Array<MarketSubscription>)
}
