package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketSubscription

/**
 * Same shape as the product event, with the subscription id sent as product_id.
 */
internal data class RequestSubscriptionPayment(
    val subscription: MarketSubscription
) : RawAnalyticsEvent(
        actionGroup = null,
        name = "request_subscription_payment",
        params = mapOf("product_id" to subscription.id, "price" to subscription.cost.value)
    )
