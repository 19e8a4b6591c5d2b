package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

/**
 *  Описание покупки подписки, которую необходимо подтвердить
 */
data class BoughtSubscriptionToAcknowledge(
    @SerializedName("id") val guid: String,
    @SerializedName("custom_id") val id: String,
    @SerializedName("name") val name: String
)
