package ru.jalnotro.sdk.analytics

/**
 * Reported in the rejected action group with only the session id.
 */
internal data class PaymentCancel(
    val sessionId: String
) : RawAnalyticsEvent(
        actionGroup = "rejected",
        name = "neuspeshnaya_pokupka",
        params = mapOf("session_id" to sessionId)
    )
