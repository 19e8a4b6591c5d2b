/*
 * Subscription-payment request event with no action group. Like the product variant, it puts the
 * subscription's id under PRODUCT_ID and its cost value under PRICE when the event is built.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.utlis.AnalyticsParam

internal data class RequestSubscriptionPayment(
    val subscription: MarketSubscription
) : RawAnalyticsEvent(
        actionGroup = null,
        name = "request_subscription_payment",
        params = mapOf(AnalyticsParam.PRODUCT_ID to subscription.id, AnalyticsParam.PRICE to subscription.cost.value)
    )
