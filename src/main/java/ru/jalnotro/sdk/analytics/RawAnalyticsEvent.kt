/*
 * Keeps one event's action group, name and parameters; group and name are exposed as eventAction
 * and eventLabel.
 */
package ru.jalnotro.sdk.analytics

/**
 * Base of every recorded event: eventAction is the action group (null keeps the event away from
 * Yandex), eventLabel is the event name.
 */
internal abstract class RawAnalyticsEvent(
    actionGroup: String?,
    name: String,
    val params: Map<String, Any> = emptyMap()
) {
    val eventAction: String? = actionGroup
    val eventLabel: String = name
}
