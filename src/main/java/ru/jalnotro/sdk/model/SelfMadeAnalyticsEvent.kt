/*
 * Carries one analytics event: action name, creation time, SDK version, package, user, device and
 * advertising identifiers, and free-form parameters.
 */
package ru.jalnotro.sdk.model

import java.util.Calendar

internal data class SelfMadeAnalyticsEvent(
    val actionName: String,
    val createDateTime: Calendar,
    val sdkVersion: String,
    val packageName: String,
    val userId: String,
    val deviceId: String,
    val advertisingId: String,
    val androidSdkNum: Int,
    val params: Map<String, Any>,
)
