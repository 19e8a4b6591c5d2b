package ru.jalnotro.sdk.model.networkrequest

/**
 * Запрос на создание сессии покупки
 */
internal data class BuyingSessionRequest(
    val basket: BuyingSessionRequestBasket
)
