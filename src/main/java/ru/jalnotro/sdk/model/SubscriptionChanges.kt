package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

/**
 * Изменения статуса подписки
 */
data class SubscriptionChanges(
    val subscriptionId: String,
    val currentStatus: SubscriptionStatus,
    val oldStatus: SubscriptionStatus
)
