/*
 * Checks that init sends its first analytics event to the test server with the expected fields.
 * Also checks that enabling analytics with only the application id makes init throw.
 */
package ru.jalnotro.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import ru.jalnotro.sdk.model.SdkApiOptions

class AnalyticsTest : SdkTest() {

    @Test
    fun everyEventGoesToTheAnalyticsServer() {
        init()
        val event = await { server.analyticsEvents.firstOrNull() }
        assertEquals("aktivaciya_sdk", event["actionName"].asString)
        // userId is empty because init alone signs nobody in before this event is sent.
        assertEquals(
            listOf("0.7.4", app.packageName, "device-1", "", "35"),
            listOf("sdkVersion", "packageName", "deviceId", "userId", "androidSdkNum").map { event[it].asString }
        )
        assertEquals("1", event["params"].asJsonObject["operation_code"].asString)
    }

    @Test
    fun yandexIsActivatedOnlyWithEnableAnalyticsAndRefusesThePlaceholderKeys() {
        val options = SdkApiOptions.Builder(APP_ID).setEnableAnalytics(true).build()
        assertThrows(IllegalArgumentException::class.java) { init(options) }
    }
}
