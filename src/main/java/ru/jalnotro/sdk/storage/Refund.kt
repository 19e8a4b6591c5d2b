package ru.jalnotro.sdk.storage

/**
 * Объект, который содержит данные рефанда.
 */
data class Refund(
    val paymentId: String
)
