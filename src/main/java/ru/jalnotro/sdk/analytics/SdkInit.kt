/*
 * Event in action group "confirmed" that marks SDK activation and passes no parameters.
 */
package ru.jalnotro.sdk.analytics

internal class SdkInit : RawAnalyticsEvent(
        actionGroup = "confirmed",
        name = "aktivaciya_sdk"
    )
