package ru.jalnotro.sdk

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import java.io.File
import java.lang.reflect.Modifier
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.utlis.ExternalLinks
import stubs.BillingServerStub
import stubs.MarketAppStub

const val APP_ID = "ru.dalrira.leo.cars2"

/**
 * Joins the SDK to the stand-ins as a host app on a device would: a fresh SDK (its static state
 * survives between tests), a device id, the market app installed and the server with CATALOGUE.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var server: BillingServerStub
    protected lateinit var market: MarketAppStub

    /**
     * The callback in requestClient fills this: client on success, error on failure. Both stay
     * null until the SDK answers, which may be after requestClient returns.
     */
    class Answer {
        var client: SdkApiClient? = null
        var error: Throwable? = null
    }

    @Before
    fun joinStandIns() {
        // Clears isInitialized and isMainProcess on both the class and its Companion so init runs
        // afresh in every test. Static fields take a null receiver; any other match is written on
        // the Companion object.
        listOf(SdkApiClientDispatcher::class.java, SdkApiClientDispatcher.Companion::class.java)
            .flatMap { it.declaredFields.toList() }
            .filter { it.name == "isInitialized" || it.name == "isMainProcess" }
            .forEach {
                it.isAccessible = true
                it.setBoolean(if (Modifier.isStatic(it.modifiers)) null else SdkApiClientDispatcher.Companion, false)
            }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // With this on, Robolectric throws ActivityNotFoundException for intents that resolve to
        // no activity, which is how removeMarket makes the market count as missing.
        shadowOf(app).checkActivities(true)
        // The server goes first: start() sets the SDK's URL property, and the market needs the
        // server to register tokens.
        server = BillingServerStub(CATALOGUE).start()
        market = MarketAppStub(app, server).install()
    }

    @After
    fun stopServer() = server.stop()

    protected fun init(options: SdkApiOptions = SdkApiOptions.Builder(APP_ID).build()) =
        SdkApiClientDispatcher.init(app, options)

    protected fun requestClient(loginIfAbsent: Boolean = true) = Answer().also { answer ->
        SdkApiClientDispatcher.get().requestClient(loginIfAbsent, object : SdkApiClientCallback {
            override fun success(bazarSdkApi: SdkApiClient) {
                answer.client = bazarSdkApi
            }

            override fun error(e: Throwable) {
                answer.error = e
            }

            override fun connectInProgress() = Unit
        })
    }

    /** Inits the SDK and signs user-1 in through the market. */
    protected fun signIn(): SdkApiClient {
        init()
        val answer = requestClient()
        // answerNext launches the app's last started activity, so requestClient must already have
        // started the sign-in screen, and the callback must have run by now or client!! throws.
        market.answerNext()
        return answer.client!!
    }

    protected fun removeMarket() = listOf(
        ExternalLinks.JALNOTRO_AUTHORIZATION_ACTIVITY_PATH, ExternalLinks.JALNOTRO_PAY_ACTIVITY_PATH
    ).forEach { shadowOf(app.packageManager).removeActivity(ComponentName(ExternalLinks.JALNOTRO_PACKAGE, it)) }

    /** Runs the main looper until value gives non-null, for at most 10 s. */
    protected fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Each pass runs the queued main-looper tasks, checks value, then sleeps 10 ms so
            // background threads can progress. For example, a result ready on the third pass
            // returns after about 20 ms.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("Timed out")
    }

    /** Like await, letting the market answer every screen the SDK opens meanwhile (token refreshes). */
    protected fun <T : Any> awaitAnsweringTheMarket(value: () -> T?): T = await {
        // Handles at most one app-started screen per pass, launching it and replying as the
        // market, before value is checked.
        market.nextAppIntent()?.let { market.answer(market.launchNext(it)) }
        value()
    }

    companion object {
        /**
         * Temp file removed when the JVM exits. Each list holds one active or purchasable item and
         * one that is not.
         */
        val CATALOGUE: File = File.createTempFile("catalogue", ".json").apply {
            deleteOnExit()
            writeText(
                """{"in_apps": [
                  {"id": "g-coins", "custom_id": "coins", "name": "Coins", "description": "10 coins", "price": 10.5, "is_active": true},
                  {"id": "g-car", "custom_id": "car", "name": "Car", "description": "A car", "price": 250, "is_active": false}],
                "subscriptions": [
                  {"id": "g-month", "custom_id": "month", "name": "Month", "price": 99, "is_available_for_purchase": true},
                  {"id": "g-year", "custom_id": "year", "name": "Year", "price": 999, "is_available_for_purchase": false}]}"""
            )
        }
    }
}
