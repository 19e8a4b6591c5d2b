package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

/**
 * Активный продукт
 */
data class ActiveProduct(
    @SerializedName("id") val guid: String,
    @SerializedName("custom_id") val id: String,
    @SerializedName("name") val name: String
)
