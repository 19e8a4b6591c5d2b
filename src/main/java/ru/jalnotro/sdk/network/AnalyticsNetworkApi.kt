/*
 * Retrofit interface that posts one SelfMadeAnalyticsEvent as the request body, suspending until
 * the call completes.
 */
package ru.jalnotro.sdk.network

import retrofit2.http.Body
import retrofit2.http.POST
import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent

internal interface AnalyticsNetworkApi {

    @POST("/api/sdk/v1/analytics/events")
    suspend fun sendEvent(@Body event: SelfMadeAnalyticsEvent)
}
