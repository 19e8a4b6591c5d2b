package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

// Возможные статусы для подписки.
enum class SubscriptionStatus {
    /**
     * Placeholder first constant. Its JSON name "_unused" differs from every real status listed
     * below.
     */
    @SerializedName("_unused")
    DEFAULT,

    // Активна.
    @SerializedName("active")
    ACTIVE,

    // Отменена.
    @SerializedName("cancelled")
    CANCELLED,

    // В процессе создания.
    @SerializedName("creating")
    CREATING,

    // Выключена.
    @SerializedName("disabled")
    DISABLED,

    // Приостановлена.
    @SerializedName("suspended")
    SUSPENDED,
}
