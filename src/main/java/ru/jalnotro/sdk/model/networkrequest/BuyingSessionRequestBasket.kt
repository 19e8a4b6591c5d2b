/*
 * Holds the product guids of a purchase basket, serialized under "in_apps".
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

internal data class BuyingSessionRequestBasket(
    @SerializedName("in_apps") val productGuids: List<String>
)
