/*
 * Checks SdkApiClientDispatcher's static entry points. init takes effect only once, so the first
 * options win. get and the info getters throw before init. init fails when the manifest's version
 * code meta-data is missing or differs. Outside the main process, calls answer
 * MustCallAtMainProcessException.
 */
package ru.jalnotro.sdk

import android.app.ActivityManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.MustCallAtMainProcessException
import ru.jalnotro.sdk.exception.SdkNotInitializedException
import ru.jalnotro.sdk.exception.VersionNotFoundException
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions

class InitTest : SdkTest() {

    @Test
    fun initPassesTheVersionCheckOnceAndGivesTheSdkInfo() {
        SdkApiClientDispatcher.init(app, APP_ID)
        assertTrue(SdkApiClientDispatcher.get() === SdkApiClientDispatcher.get())
        assertEquals("0.7.4", SdkApiClientDispatcher.getSdkVersion())
        // A second init, with other options, is ignored.
        init(SdkApiOptions.Builder(APP_ID).setEnvironment(SdkApiEnvironment.DEBUG).build())
        // Still RELEASE and not debug, which shows the DEBUG options of the second init were
        // dropped.
        assertEquals(70402, SdkApiClientDispatcher.getSdkVersionCode())
        assertFalse(SdkApiClientDispatcher.isDebug())
        assertEquals("RELEASE", SdkApiClientDispatcher.getEnvironmentName())
    }

    @Test
    fun debugEnvironmentComesFromTheOptions() {
        init(SdkApiOptions.Builder(APP_ID).setEnvironment(SdkApiEnvironment.DEBUG).build())
        assertTrue(SdkApiClientDispatcher.isDebug())
        assertEquals("DEBUG", SdkApiClientDispatcher.getEnvironmentName())
    }

    @Test
    fun getBeforeInitThrows() {
        assertThrows(SdkNotInitializedException::class.java) { SdkApiClientDispatcher.get() }
        assertThrows(SdkNotInitializedException::class.java) { SdkApiClientDispatcher.getSdkVersion() }
    }

    @Test
    fun missingOrWrongVersionCodeThrows() {
        // Edits the package's meta-data in place so init reads the changed value. 70401 differs
        // from getVersionCode's 70402.
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        metaData.putInt("ru.jalnotro.sdk.VERSION_CODE", 70401)
        assertThrows(VersionNotFoundException::class.java) { init() }
        metaData.remove("ru.jalnotro.sdk.VERSION_CODE")
        assertThrows(VersionNotFoundException::class.java) { init() }
        // A failed init leaves nothing set up, so get still throws SdkNotInitializedException.
        assertThrows(SdkNotInitializedException::class.java) { SdkApiClientDispatcher.get() }
    }

    @Test
    fun outsideTheMainProcessGetGivesTheStub() {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The only listed process has this pid and a name ending in ":remote", so the current
        // process is not the main one.
        shadowOf(activityManager).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo("$APP_ID:remote", android.os.Process.myPid(), null))
        )
        init()
        assertThrows(MustCallAtMainProcessException::class.java) { SdkApiClientDispatcher.getSdkVersion() }
        // Client requests fail the same way, but the exception comes back as the answer's error
        // instead of being thrown.
        assertTrue(requestClient().error is MustCallAtMainProcessException)
    }
}
