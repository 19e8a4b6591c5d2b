/*
 * Retrofit description of the billing server's endpoints, each scoped by an application id given
 * as a path segment or as the application_id query. Listing calls return a Call that the caller
 * must execute or enqueue. Acknowledge and refund calls are suspend functions that return nothing,
 * so Retrofit reports a non-2xx status by throwing.
 */
package ru.jalnotro.sdk.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ru.jalnotro.sdk.model.RemoteMarketProduct
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.RawSubscription
import ru.jalnotro.sdk.model.networkrequest.SubscriptionHistory
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

interface NetworkBillingApi {

    /**
     * The paths start with a slash, so they resolve from the host root and any path in the base
     * URL is dropped.
     */
    @GET("/api/sdk/v1/applications/{applicationId}/in_apps")
    fun getProducts(@Path("applicationId") applicationId: String): Call<Array<RemoteMarketProduct>>

    @GET("/api/sdk/v1/applications/{applicationId}/subscriptions")
    fun getSubscriptions(@Path("applicationId") applicationId: String): Call<Array<RawSubscription>>

    /**
     * The Kotlin parameter purchaseToken fills the {orderId} segment, so the token is sent as the
     * order id.
     */
    @PATCH("/api/sdk/v1/orders/{orderId}/subscriptions/{subscriptionId}")
    suspend fun acknowledgeSubscription(
        @Path("orderId") purchaseToken: String,
        @Path("subscriptionId") subscriptionId: String,
        @Query("application_id") applicationId: String,
    )

    @PATCH("/api/sdk/v1/orders/{orderId}/in_apps/{productId}")
    suspend fun acknowledgeProduct(
        @Path("orderId") purchaseToken: String,
        @Path("productId") productId: String,
        @Query("application_id") applicationId: String,
    )

    /**
     * Older acknowledgement route outside /api/sdk, keyed by the token alone with no product or
     * subscription id.
     */
    @PATCH("/api/v1/orders_in_apps/{purchaseToken}")
    suspend fun acknowledgePurchaseDeprecated(@Path("purchaseToken") productToken: String, @Query("application_id") applicationId: String)

    @POST("/api/sdk/v1/payments/{payment_id}/refund")
    suspend fun refund(@Path("payment_id") paymentId: String)

    /**
     * is_confirmed is fixed in the path string and Retrofit appends application_id after it; these
     * four calls differ only in that value and in the element type parsed from the JSON array.
     */
    @GET("/api/sdk/v1/orders/subscriptions?is_confirmed=false")
    fun getSubscriptionsToAcknowledge(@Query("application_id") applicationId: String): Call<Array<SubscriptionToAcknowledge>>

    @GET("/api/sdk/v1/orders/subscriptions?is_confirmed=true")
    fun getSubscriptionsHistory(@Query("application_id") applicationId: String): Call<Array<SubscriptionHistory>>

    @GET("/api/sdk/v1/orders/in_apps?is_confirmed=true")
    fun getPurchasesHistory(@Query("application_id") applicationId: String): Call<Array<DonePurchase>>

    @GET("/api/sdk/v1/orders/in_apps?is_confirmed=false")
    fun getActivePurchases(@Query("application_id") applicationId: String): Call<Array<ActivePurchase>>
}
