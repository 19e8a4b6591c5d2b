package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

// Информация о подписке для акноледжа.
data class SubscriptionToAcknowledge(
    // Токен.
    @SerializedName("id")
    val token: String,
    // Информация о мере доступа.
    @SerializedName("subscription")
    val subscription: BoughtSubscriptionToAcknowledge,
    // Информация о покупке (заказе).
    @SerializedName("order")
    val order: PurchaseOrder,
)
