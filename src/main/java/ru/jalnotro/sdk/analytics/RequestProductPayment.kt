package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketProduct

/**
 * price is read from product.cost.value once, when the event is built.
 */
internal data class RequestProductPayment(
    val product: MarketProduct
) : RawAnalyticsEvent(
        actionGroup = null,
        name = "request_product_payment",
        params = mapOf("product_id" to product.id, "price" to product.cost.value)
    )
