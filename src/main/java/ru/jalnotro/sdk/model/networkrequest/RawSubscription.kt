package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

// Подписка.
data class RawSubscription(
    // Наш id продукта.
    @SerializedName("custom_id")
    val id: String,
    // Id из системы.
    @SerializedName("id")
    val guid: String,
    // Название.
    @SerializedName("name")
    val name: String,
    // Стоимость.
    @SerializedName("price")
    val price: Float,
    // Доступна для покупки?
    @SerializedName("is_available_for_purchase")
    val isAvailable: Boolean,
)
