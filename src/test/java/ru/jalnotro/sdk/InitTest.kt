package ru.jalnotro.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.jalnotro.sdk.api.SdkApiClientDispatcher

@RunWith(RobolectricTestRunner::class)
class InitTest {

    @Test
    fun initPassesTheManifestVersionCheck() {
        SdkApiClientDispatcher.init(RuntimeEnvironment.getApplication(), "ru.dalrira.leo.cars2")
        SdkApiClientDispatcher.get()
        assertEquals("0.7.4", SdkApiClientDispatcher.getSdkVersion())
    }
}
