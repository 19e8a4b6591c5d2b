/*
 * Payment-failure event with no action group; its parameters carry the session id and the raw
 * error body.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.utlis.AnalyticsParam

internal data class PaymentError(
    val errorBody: String,
    val sessionId: String
) : RawAnalyticsEvent(
        actionGroup = null,
        name = "payment_error",
        params = mapOf(AnalyticsParam.SESSION_ID to sessionId, AnalyticsParam.ERROR_BODY to errorBody)
    )
