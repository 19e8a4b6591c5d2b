/*
 * Turns a raw analytics event into a SelfMadeAnalyticsEvent and posts it through
 * AnalyticsNetworkApi on a background coroutine. The public send fills in the current time, SDK
 * version, package, user id (or EMPTY_MSISDN_ID when there is no user), device ids and OS level.
 * The private send logs the event and then launches the request. Nothing needs to happen before
 * sending.
 */
package ru.jalnotro.sdk.analytics

import android.os.Build
import java.util.Calendar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent
import ru.jalnotro.sdk.network.AnalyticsNetworkApi
import ru.jalnotro.sdk.utlis.AnalyticsParam
import ru.jalnotro.sdk.utlis.EMPTY_MSISDN_ID

internal class SelfMadeAnalyticsSystem(
    private val sdkVersion: String,
    private val packageName: String,
    private val analyticsNetworkApi: AnalyticsNetworkApi,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler
) : AnalyticsSystem {
    override fun initialize() {
        // Empty, because there is only network request
    }

    override fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo) {
        // Map plus pair lets the right side win, so PRODUCT_AMOUNT and OPERATION_CODE are always
        // "1", even when event.params already holds other values for them.
        val map = event.params + (AnalyticsParam.PRODUCT_AMOUNT to "1") + (AnalyticsParam.OPERATION_CODE to "1")
        val timeStamp = Calendar.getInstance()
        send(
            SelfMadeAnalyticsEvent(
                event.eventLabel,
                timeStamp,
                sdkVersion,
                packageName,
                user?.id ?: EMPTY_MSISDN_ID,
                deviceInfo.deviceId,
                deviceInfo.advertisingId,
                Build.VERSION.SDK_INT,
                map
            )
        )
    }

    private fun send(event: SelfMadeAnalyticsEvent) {
        logsManager.d("SelfMadeAnalyticsEvent $event")
        // GlobalScope ties the request to no lifecycle, so send returns before sendEvent finishes;
        // anything sendEvent throws goes to the given handler.
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            analyticsNetworkApi.sendEvent(event)
        }
    }
}
