/*
 * Holds an order reference that Gson maps from JSON, shared by purchases and subscriptions.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class PurchaseOrder(
    @SerializedName("id")
    val id: String,
    @SerializedName("token")
    val token: String,
)
