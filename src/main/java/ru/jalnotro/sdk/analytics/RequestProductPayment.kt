/*
 * Product-payment request event with no action group. The product's id and its cost value are
 * copied into the parameters when the event is built.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.utlis.AnalyticsParam

internal data class RequestProductPayment(
    val product: MarketProduct
) : RawAnalyticsEvent(
        actionGroup = null,
        name = "request_product_payment",
        params = mapOf(AnalyticsParam.PRODUCT_ID to product.id, AnalyticsParam.PRICE to product.cost.value)
    )
