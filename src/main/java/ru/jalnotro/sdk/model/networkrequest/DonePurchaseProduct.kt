/*
 * Holds the product part of a finished purchase, mapped by Gson.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

/**
 * The JSON "id" fills guid, and "custom_id" fills id.
 */
data class DonePurchaseProduct(
    @SerializedName("id")
    val guid: String,
    @SerializedName("custom_id")
    val id: String,
    @SerializedName("name")
    val name: String,
)
