package ru.jalnotro.sdk.storage

/**
 * Acknowledge by token only, kept for the deprecated acknowledgePurchase(token).
 */
data class AcknowledgedPurchase(
    val token: String
)
