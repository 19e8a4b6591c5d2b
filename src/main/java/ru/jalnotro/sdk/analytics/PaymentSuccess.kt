package ru.jalnotro.sdk.analytics

/**
 * price stays a Float, so the params map mixes value types.
 */
internal data class PaymentSuccess(
    val sessionId: String,
    val productGuid: String,
    val price: Float
) : RawAnalyticsEvent(
        actionGroup = "confirmed",
        name = "uspeshnaya_pokupka",
        params = mapOf("session_id" to sessionId, "product_id" to productGuid, "price" to price)
    )
