/*
 * Completed-purchase event in action group "confirmed". Its parameters map the session id, the
 * product guid under PRODUCT_ID and the price as a Float under PRICE.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.utlis.AnalyticsParam

internal data class PaymentSuccess(
    val sessionId: String,
    val productGuid: String,
    val price: Float
) : RawAnalyticsEvent(
        actionGroup = "confirmed",
        name = "uspeshnaya_pokupka",
        params = mapOf(
            AnalyticsParam.SESSION_ID to sessionId,
            AnalyticsParam.PRODUCT_ID to productGuid,
            AnalyticsParam.PRICE to price
        )
    )
