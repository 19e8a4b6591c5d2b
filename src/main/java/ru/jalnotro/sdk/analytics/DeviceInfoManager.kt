/*
 * Supplies the device identifiers for analytics; the suspending call lets implementations do
 * blocking lookups away from the caller.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.DeviceInfo

internal interface DeviceInfoManager {
    suspend fun getDeviceInfo(): DeviceInfo
}
