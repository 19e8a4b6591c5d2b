package ru.jalnotro.sdk.storage

import ru.jalnotro.sdk.model.MarketProductType

/**
 * Результат Acknowledge.
 */
data class AcknowledgedPurchaseResult(
    val token: String,
    val productId: String,
    val productType: MarketProductType,
    val count: Int
)
