/*
 * Payment-cancel event in action group "rejected", carrying only the session id as a parameter.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.utlis.AnalyticsParam

internal data class PaymentCancel(
    val sessionId: String
) : RawAnalyticsEvent(
        actionGroup = "rejected",
        name = "neuspeshnaya_pokupka",
        params = mapOf(AnalyticsParam.SESSION_ID to sessionId)
    )
