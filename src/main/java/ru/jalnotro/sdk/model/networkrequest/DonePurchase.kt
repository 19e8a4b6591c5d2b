/*
 * Holds a finished purchase that Gson maps from JSON, nesting its order and product.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The JSON "id" fills token here.
 */
data class DonePurchase(
    @SerializedName("id")
    val token: String,
    @SerializedName("order")
    val order: PurchaseOrder,
    @SerializedName("in_app")
    val product: DonePurchaseProduct,
    @SerializedName("confirmed_at")
    val acknowledgedDate: Date,
)
