/*
 * Covers how a client is obtained and retired: sign-in through the market's authorization
 * activity, the errors when there is no user or no market, getUserId with cancellation, and a
 * closed client refusing every call style. requestClient yields an answer holding either a client
 * or an error, and market and server are the fakes the tests drive.
 */
package ru.jalnotro.sdk

import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.UsingClosedObjectException
import ru.jalnotro.sdk.model.Cost
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.presentation.EXTRA_APP_ID
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.entity.DialogType
import ru.jalnotro.sdk.utlis.ExternalLinks

class ClientTest : SdkTest() {

    @Test
    fun signInThroughTheMarketGivesAClient() {
        init()
        // With nobody signed in, a client request first launches the SDK's own authorization
        // activity.
        val answer = requestClient()
        val authorization = market.launchNext()
        assertEquals(APP_ID, authorization.intent.getStringExtra(EXTRA_APP_ID))
        // That activity starts the market's authorization activity for a result, passing the
        // application id under the market's own extra key.
        val marketIntent = shadowOf(authorization).peekNextStartedActivityForResult().intent
        assertEquals(
            ComponentName(ExternalLinks.JALNOTRO_PACKAGE, ExternalLinks.JALNOTRO_AUTHORIZATION_ACTIVITY_PATH),
            marketIntent.component
        )
        assertEquals(APP_ID, marketIntent.getStringExtra("ru.jalnotro.auth.feature.auth.presentation.app.id"))
        // Once the market answers, the SDK activity finishes and the request receives its client.
        market.answer(authorization)
        assertTrue(authorization.isFinishing)
        val first = answer.client!!
        var closed = false
        first.registerOnCloseListener { closed = true }

        // A signed-in user gives a client at once; the new client closes the previous one.
        val second = requestClient()
        assertNotNull(second.client)
        assertNull(market.nextAppIntent())
        assertTrue(closed)
    }

    @Test
    fun noUserGivesAuthorizationNotReceived() {
        init()
        // With no market user, answerNext brings back no authorization.
        market.userId = null
        val answer = requestClient()
        market.answerNext()
        assertTrue(answer.error is AuthorizationNotReceivedException)

        // loginIfAbsent false with nobody signed in answers at once, without the market.
        val withoutLogin = requestClient(loginIfAbsent = false)
        assertTrue(withoutLogin.error is AuthorizationNotReceivedException)
        assertNull(market.nextAppIntent())
    }

    @Test
    fun missingMarketShowsTheErrorDialogAndAnswersAnError() {
        // The market is removed before init, so the first authorization attempt already finds it
        // missing.
        removeMarket()
        init()
        val answer = requestClient()
        val authorization = market.launchNext()
        assertTrue(authorization.isFinishing)
        assertTrue(answer.error is AuthorizationNotReceivedException)
        // The error dialog is started as a separate app intent, with DialogType.AppNotInstalled as
        // a Serializable extra.
        val dialog = market.nextAppIntent()!!
        assertEquals(ErrorDialogActivity::class.java.name, dialog.component!!.className)
        assertEquals(DialogType.AppNotInstalled, dialog.getSerializableExtra("ru.jalnotro.sdk.presentation.DIALOG_TYPE"))
    }

    @Test
    fun getUserIdAnswersTheSignedInUserUnlessCancelled() {
        val client = signIn()
        var result: SdkRequestResult<String?>? = null
        client.getUserId { result = it }
        assertEquals(SdkRequestResult.Success("user-1"), await { result })

        var dropped: SdkRequestResult<String?>? = null
        // cancel on the returned handle must keep the callback from ever running.
        client.getUserId { dropped = it }.cancel()
        await { true }
        assertNull(dropped)
    }

    @Test
    fun closedClientRefusesCalls() {
        val client = signIn()
        lateinit var once: ListenerDisposer
        // A close listener that disposes itself inside its callback must not stop the listener
        // after it.
        once = client.registerOnCloseListener { once.disposeListener() }
        var closeCount = 0
        client.registerOnCloseListener { closeCount++ }
        // Disposed before close, so its +10 never counts.
        client.registerOnCloseListener { closeCount += 10 }.disposeListener()
        client.close()
        client.close()
        // Equals 1: the second close calls no listener again, and the disposed one never ran.
        assertEquals(1, closeCount)

        // Each call style reports the closed state in its own way. Sync throws
        // UsingClosedObjectException, Async delivers it as an Error result, and the purchase start
        // hands it to the error callback.
        try {
            client.getMarketProductsSync(MarketProductsFilter())
            throw AssertionError("a closed client answered")
        } catch (expected: UsingClosedObjectException) {
        }
        var result: SdkRequestResult<*>? = null
        client.getActivePurchasesAsync { result = it }
        assertTrue((await { result } as SdkRequestResult.Error).error is UsingClosedObjectException)
        var error: Throwable? = null
        val product = MarketProduct("g-coins", "coins", "Coins", "", Cost(10.5f, "₽"), true, true, false)
        client.startBuyingProductActivityForResult(product) { error = it }
        assertTrue(error is UsingClosedObjectException)
    }
}
