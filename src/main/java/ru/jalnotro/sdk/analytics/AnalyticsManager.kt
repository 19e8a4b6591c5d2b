/*
 * Contract for the SDK's analytics entry point: set up the analytics systems once, then record
 * events.
 */
package ru.jalnotro.sdk.analytics

internal interface AnalyticsManager {

    fun initialize()

    fun record(event: RawAnalyticsEvent)
}
