/*
 * Contract for one analytics backend: it is set up through initialize, then receives each event
 * with the selected user, which may be null, and the device info.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo

internal interface AnalyticsSystem {

    fun initialize()

    fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo)
}
