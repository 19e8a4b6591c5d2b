/*
 * Reports SDK events to YandexMetrica (AppMetrica). initialize activates the library with a key
 * chosen by environment and turns on activity auto-tracking. send reports a named event with a
 * shared payload. For a PaymentSuccess it also reports revenue carrying that same payload. Both
 * methods do nothing when options.enableAnalytics is false.
 */
package ru.jalnotro.sdk.analytics

import android.app.Application
import com.yandex.metrica.Revenue
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.util.Currency
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions

private const val RELEASE_API_KEY = "YOUR_RELEASE_API_KEY"
private const val DEBUG_API_KEY = "YOUR_DEBUG_API_KEY"

internal class YandexMetricaAnalyticsSystem(
    private val application: Application,
    private val sdkVersion: String,
    private val options: SdkApiOptions
) : AnalyticsSystem {

    private val packageName = application.packageName

    override fun initialize() {
        if (options.enableAnalytics) {
            // Only the RELEASE environment gets the release key; any other environment falls back
            // to the debug key.
            val key = if (options.environment == SdkApiEnvironment.RELEASE) {
                RELEASE_API_KEY
            } else {
                DEBUG_API_KEY
            }
            // Crash reporting is always on; library logging is added only when options.withLogs is
            // set.
            val configBuilder = YandexMetricaConfig.newConfigBuilder(key).withCrashReporting(true)
            if (options.withLogs) configBuilder.withLogs()
            YandexMetrica.activate(application.applicationContext, configBuilder.build())
            YandexMetrica.enableActivityAutoTracking(application)
        }
    }

    override fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo) {
        if (options.enableAnalytics) {
            // Events without an action are dropped here, before any payload is built, so
            // getEventName never produces a "null" segment.
            if (event.eventAction == null) return
            val payload = getEventPayload(event, user, deviceInfo)
            YandexMetrica.reportEvent(getEventName(event), payload)
            if (event is PaymentSuccess) {
                sendRevenue(event, payload)
            }
        }
    }

    private fun sendRevenue(event: PaymentSuccess, payload: Map<String, Any>) {
        // Converts price to micro-units, e.g. 99.5 becomes 99_500_000; toLong drops any fraction
        // smaller than one micro-unit. The currency is always RUB.
        val microPrice = (event.price * 1_000_000L).toLong()
        val revenue = Revenue.newBuilderWithMicros(microPrice, Currency.getInstance("RUB"))
            .withProductID(event.productGuid)
            .withPayload(payload.toString())
            .build()
        YandexMetrica.reportRevenue(revenue)
    }

    private fun getEventPayload(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo): Map<String, Any> {
        // The fixed fields, plus the timestamp in epoch milliseconds taken at call time, are
        // present on every event.
        val payload = mutableMapOf<String, Any>(
            AppMetricsParam.TIMESTAMP to System.currentTimeMillis(),
            AppMetricsParam.PROJECT_NAME to "jalnotro",
            AppMetricsParam.SCREEN_NAME to "/jalnotro",
            AppMetricsParam.ACTION_GROUP to "non_interactions",
            AppMetricsParam.PRODUCT_NAME to packageName,
            AppMetricsParam.PRODUCT_ID to options.applicationId,
            AppMetricsParam.TOUCH_POINT to "sdk"
        )
        // A user with an ssoGuid adds USER_ID and flag 1. A null user or a null ssoGuid adds flag
        // 0 and no USER_ID.
        user?.ssoGuid?.let {
            payload += (AppMetricsParam.USER_ID to it)
            payload += (AppMetricsParam.USER_AUTHORIZATION_FLAG to 1)
        } ?: run {
            payload += (AppMetricsParam.USER_AUTHORIZATION_FLAG to 0)
        }
        return payload
    }

    /**
     * E.g. action "open", label "buy", package "a.b" gives "jalnotro-open-buy-a.b"; send rejects a
     * null action first.
     */
    private fun getEventName(event: RawAnalyticsEvent) = "jalnotro-${event.eventAction}-${event.eventLabel}-$packageName"
}
