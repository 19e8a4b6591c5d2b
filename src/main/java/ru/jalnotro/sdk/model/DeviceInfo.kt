package ru.jalnotro.sdk.model

/**
 * Данные об устройстве.
 *
 * 1. deviceId - идентификатор устройства
 * 2. advertisingId - рекламный идентификатор устройства
 */
data class DeviceInfo(
    val deviceId: String,
    val advertisingId: String
)
