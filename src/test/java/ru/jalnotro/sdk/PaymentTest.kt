/*
 * Tests buying through the market: the order sent to the pay activity, how each PayResult reaches
 * the new-purchase listeners, the analytics events, the missing-market path, and acknowledgments.
 * The acknowledgment tests include keeping a failed send for retry and the periodic purchase
 * check. Listener results go into lists guarded by synchronized, because the test polls them with
 * await while deliveries may come from another thread.
 */
package ru.jalnotro.sdk

import android.app.Activity
import android.content.Intent
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.AppTransferException
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.exception.UnknownPaymentException
import ru.jalnotro.sdk.model.MarketProductType
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.presentation.EXTRA_MARKET_ORDER
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseDao

class PaymentTest : SdkTest() {

    private lateinit var client: SdkApiClient
    /**
     * Every NewPurchaseResult the dispatcher delivers, in arrival order. heardAt indexes into this
     * list.
     */
    private val heard = mutableListOf<NewPurchaseResult>()

    /** Signs in with the new-purchase listener registered, so it hears the sign-in's check too. */
    private fun start() {
        init()
        SdkApiClientDispatcher.get().registerNewPurchasesListener { synchronized(heard) { heard += it } }
        val answer = requestClient()
        market.answerNext()
        client = answer.client!!
    }

    /**
     * getOrNull turns an index not yet delivered into null, so await keeps waiting.
     */
    private fun heardAt(index: Int) = await { synchronized(heard) { heard.getOrNull(index) } }

    private fun event(name: String) = await { server.analyticsEvents.firstOrNull { it["actionName"].asString == name } }

    /**
     * Starts buying the first catalogue product, coins, and returns the SDK activity that the
     * market call goes through.
     */
    private fun buyCoins(): Activity {
        client.startBuyingProductActivityForResult(client.getMarketProductsSync(MarketProductsFilter())[0])
        return market.launchNext()
    }

    @Test
    fun paidProductReachesTheNewPurchaseListenersThroughThePurchaseCheck() {
        start()
        // A one-shot listener that disposes itself inside its callback must not cut off the next one.
        lateinit var once: ListenerDisposer
        once = SdkApiClientDispatcher.get().registerNewPurchasesListener { once.disposeListener() }
        val late = mutableListOf<NewPurchaseResult>()
        SdkApiClientDispatcher.get().registerNewPurchasesListener { synchronized(late) { late += it } }
        // Makes the market's next pay answer a successful payment. Without it, answering gives a
        // cancelled result, as eachPayResultCodeGivesItsOutcome shows.
        market.payNextPayment()
        val pay = buyCoins()
        val order = pay.intent.getParcelableExtra<SdkOrder>(EXTRA_MARKET_ORDER)!!
        // For an in-app product, the order carries productType 0 and the SDK version code 70402.
        assertEquals(listOf(APP_ID, "g-coins", "0", "70402"), listOf(order.appId, order.productId, "${order.productType}", "${order.sdkVersionCode}"))
        market.answer(pay)

        // Success arrives after the purchase check, so its token, orderId and orderToken match the
        // purchase on the server.
        val success = heardAt(0) as NewPurchaseResult.Success
        val purchase = server.purchases.single()
        assertEquals(listOf(purchase.token, purchase.orderId, purchase.orderToken), listOf(success.token, success.orderId, success.orderToken))
        assertEquals("coins", success.productId)
        // The listener registered after the self-disposing one receives the same result.
        assertEquals(success, await { synchronized(late) { late.firstOrNull() } })
        event("request_product_payment")
        // The success event carries the product price, 10.5, as a string parameter.
        assertEquals("10.5", event("uspeshnaya_pokupka")["params"].asJsonObject["price"].asString)
    }

    @Test
    fun paidSubscriptionReachesTheNewPurchaseListeners() {
        start()
        market.payNextPayment()
        // Index 1 is year, the subscription that has no purchase yet.
        client.startBuyingSubscriptionActivityForResult(client.getSubscriptionsSync(MarketProductsFilter())[1])
        val pay = market.launchNext()
        // Subscription orders carry productType 1.
        assertEquals(1, pay.intent.getParcelableExtra<SdkOrder>(EXTRA_MARKET_ORDER)!!.productType)
        market.answer(pay)
        val success = heardAt(0) as NewPurchaseResult.Success
        assertEquals(listOf("year", MarketProductType.SUBSCRIPTION), listOf(success.productId, success.productType))
        event("request_subscription_payment")
    }

    @Test
    fun eachPayResultCodeGivesItsOutcome() {
        start()
        market.answer(buyCoins())
        val cancelled = (heardAt(0) as NewPurchaseResult.Error).throwable as PurchaseNotExecutedException
        assertEquals(PaymentStatusType.CANCELLED, cancelled.status)
        event("neuspeshnaya_pokupka")

        // Passes each status's ordinal as the PayResult code straight into the pay activity's
        // result. The results land at indexes 1 and 2, after the cancelled one at 0.
        for ((index, status) in listOf(PaymentStatusType.REJECTED, PaymentStatusType.WAITING_FOR_CONFIRMATION).withIndex()) {
            val code = status.ordinal
            val pay = buyCoins()
            val request = shadowOf(pay).nextStartedActivityForResult.intent
            shadowOf(pay).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("result", PayResult("", "s-$code", null, code)))
            assertEquals(status, ((heardAt(index + 1) as NewPurchaseResult.Error).throwable as PurchaseNotExecutedException).status)
        }
        event("payment_error")

        val pay = buyCoins()
        // RESULT_CANCELED with no data gives UnknownPaymentException as the fourth result. No
        // outcome in this test created a purchase on the server.
        shadowOf(pay).receiveResult(shadowOf(pay).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue((heardAt(3) as NewPurchaseResult.Error).throwable is UnknownPaymentException)
        assertTrue(server.purchases.isEmpty())
    }

    @Test
    fun missingMarketAtPaymentCallsOnErrorAndShowsTheDialog() {
        start()
        // The market is removed after sign-in, so only the payment step finds it missing.
        removeMarket()
        var error: Throwable? = null
        client.startBuyingProductActivityForResult(client.getMarketProductsSync(MarketProductsFilter())[0]) { error = it }
        assertTrue(market.launchNext().isFinishing)
        assertTrue(error is AppTransferException)
        assertEquals(ErrorDialogActivity::class.java.name, market.nextAppIntent()!!.component!!.className)
    }

    @Test
    fun acknowledgmentIsSentThenForgottenAndThePurchaseMovesToTheHistory() {
        start()
        market.payNextPayment()
        market.answer(buyCoins())
        val success = heardAt(0) as NewPurchaseResult.Success
        // The acknowledgment is kept in AcknowledgedPurchaseDao while pending, and the record is
        // removed once the server has accepted it.
        SdkApiClientDispatcher.get().acknowledgePurchase(success)
        // A Success acknowledgment is sent to /api/sdk/v1/orders/{token}/in_apps/{productId}.
        assertEquals("/api/sdk/v1/orders/${success.token}/in_apps/coins", await { server.acknowledgments.firstOrNull() })
        assertEquals(listOf(success.token), await { client.getPurchasesHistorySync().map { it.token }.takeIf { it.isNotEmpty() } })
        await { AcknowledgedPurchaseDao(app).getAll().isEmpty().takeIf { it } }

        val older = server.createPurchase("user-1", "g-coins", false)
        @Suppress("DEPRECATION")
        SdkApiClientDispatcher.get().acknowledgePurchase(older.token)
        // The deprecated token-only call uses /api/v1/orders_in_apps/{token} and needs no product
        // id.
        assertEquals("/api/v1/orders_in_apps/${older.token}", await { server.acknowledgments.getOrNull(1) })
    }

    @Test
    fun failedAcknowledgmentIsKeptAndResentByTheNextCheck() {
        // Created before start, so the sign-in purchase check delivers it as the first result.
        val purchase = server.createPurchase("user-1", "g-coins", false)
        start()
        val success = heardAt(0) as NewPurchaseResult.Success

        // The token expires and the market gives no new one: the send fails.
        val token = market.lastToken!!
        server.revokeToken(token)
        market.userId = null
        // With the token revoked and no market user, the send needs a new authorization, which the
        // market cannot provide, so it fails.
        SdkApiClientDispatcher.get().acknowledgePurchase(success)
        market.answer(market.launchNext(await { market.nextAppIntent() }))
        // A fixed wait gives any send time to happen before asserting that none did.
        Thread.sleep(500)
        assertTrue(server.acknowledgments.isEmpty())
        // The failed acknowledgment stays stored under the purchase token.
        assertEquals(listOf(purchase.token), AcknowledgedPurchaseDao(app).getAll().map { it.token })

        // Re-registering the token lets the next periodic check send the stored acknowledgment.
        // Idling two minutes of main-looper time triggers that check.
        server.registerToken(token, "user-1")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        await { server.acknowledgments.firstOrNull() }
        await { AcknowledgedPurchaseDao(app).getAll().isEmpty().takeIf { it } }
    }

    @Test
    fun purchaseCheckRedeliversUnacknowledgedPurchasesOnSignInAndEveryTwoMinutes() {
        val purchase = server.createPurchase("user-1", "g-coins", false)
        start()
        assertEquals(purchase.token, (heardAt(0) as NewPurchaseResult.Success).token)
        // Two minutes of looper time fire the next periodic check, which delivers the still
        // unacknowledged purchase again as the second result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(purchase.token, (heardAt(1) as NewPurchaseResult.Success).token)
    }
}
