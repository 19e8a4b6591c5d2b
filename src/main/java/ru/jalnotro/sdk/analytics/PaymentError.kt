package ru.jalnotro.sdk.analytics

/**
 * No action group; errorBody is sent as-is alongside the session id.
 */
internal data class PaymentError(
    val errorBody: String,
    val sessionId: String
) : RawAnalyticsEvent(
        actionGroup = null,
        name = "payment_error",
        params = mapOf("session_id" to sessionId, "error_body" to errorBody)
    )
