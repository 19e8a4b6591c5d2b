package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

// Истории покупок подписок.
data class SubscriptionHistory(
    // Токен.
    @SerializedName("id")
    val token: String,
    // Информация о мере доступа.
    @SerializedName("subscription")
    val subscription: BoughtSubscriptionToAcknowledge,
    // Информация о покупке (заказе).
    @SerializedName("order")
    val order: PurchaseOrder,
    // Статус.
    @SerializedName("status")
    val status: SubscriptionStatus,
    // Дата следующего платежа.
    @SerializedName("next_payment_date")
    val nextPaymentDate: Date?,
)
