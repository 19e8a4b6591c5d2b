/*
 * Exercises a signed-in client's catalogue reads against the test server: products, subscriptions,
 * active purchases, purchase history and subscriptions still to acknowledge. Each read is checked
 * in its Sync, callback and suspend forms, which must agree for the same filter. Each test creates
 * its own purchases on the server and sets confirmedAt or leaves it unset, which decides the list
 * a purchase appears in. One test follows the subscription-change listeners across several loads.
 */
package ru.jalnotro.sdk

import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.extension.getActivePurchases
import ru.jalnotro.sdk.extension.getMarketProducts
import ru.jalnotro.sdk.extension.getPurchasesHistory
import ru.jalnotro.sdk.extension.getSubscriptions
import ru.jalnotro.sdk.extension.getSubscriptionsToAcknowledge
import ru.jalnotro.sdk.model.Cost
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

class CatalogueTest : SdkTest() {

    /**
     * Turns a callback-style call into a value. The callback stores the result, await waits until
     * it is set, and the cast fails the test if the call answered Error instead of Success.
     */
    private fun <T : Any> async(call: ((SdkRequestResult<T>) -> Unit) -> Unit): T {
        var result: SdkRequestResult<T>? = null
        call { result = it }
        return (await { result } as SdkRequestResult.Success).value
    }

    @Test
    fun productsComeFromTheCatalogueAndTheFilterKeepsTheGivenIds() {
        val client = signIn()
        val products = client.getMarketProductsSync(MarketProductsFilter())
        // Catalogue order is kept, coins before car, and only coins is available for purchase.
        assertEquals(listOf("coins", "car"), products.map { it.id })
        assertEquals("g-coins", products[0].guid)
        assertEquals(Cost(10.5f, "₽"), products[0].cost)
        assertEquals(listOf(true, false), products.map { it.isPurchaseAvailable })

        // A filter with ids keeps only the products whose id, not guid, is listed.
        val car = MarketProductsFilter(listOf("car"))
        assertEquals(listOf("car"), async { client.getMarketProductsAsync(car, it) }.map { it.name.lowercase() })
        assertEquals(listOf("car"), runBlocking { client.getMarketProducts(car) }.map { it.id })
        await { server.analyticsEvents.firstOrNull { it["actionName"].asString == "request_market_products" } }
    }

    @Test
    fun subscriptionsTakeStatusAndActiveUntilFromTheHistory() {
        val client = signIn()
        // A fixed future instant, so activeUntil can be compared exactly.
        val nextPayment = Date(1_900_000_000_000)
        // In these tests the third argument of createPurchase is true for subscription guids and
        // false for in-app ones.
        server.createPurchase("user-1", "g-month", true).apply {
            confirmedAt = Date()
            status = "active"
            nextPaymentDate = nextPayment
        }
        val subscriptions = client.getSubscriptionsSync(MarketProductsFilter())
        // month is bought and active. year has no purchase, so it stays DEFAULT with a null
        // activeUntil.
        assertEquals(listOf(SubscriptionStatus.ACTIVE, SubscriptionStatus.DEFAULT), subscriptions.map { it.status })
        assertEquals(nextPayment, subscriptions[0].activeUntil)
        assertNull(subscriptions[1].activeUntil)
        assertEquals(listOf(Cost(99f, "₽"), Cost(999f, "₽")), subscriptions.map { it.cost })

        val year = MarketProductsFilter(listOf("year"))
        assertEquals(listOf("year"), async { client.getSubscriptionsAsync(year, it) }.map { it.id })
        assertEquals(listOf("year"), runBlocking { client.getSubscriptions(year) }.map { it.id })
    }

    @Test
    fun subscriptionChangeListenersHearAStatusChangeBetweenTwoLoads() {
        val client = signIn()
        val changes = mutableListOf<SubscriptionChanges>()
        // A listener that throws must not stop delivery to the listeners registered after it.
        SdkApiClientDispatcher.get().registerSubscriptionChangeListener { throw IllegalStateException("host fault") }
        // A one-shot listener that disposes itself inside its callback must not cut off the next one.
        lateinit var once: ListenerDisposer
        once = SdkApiClientDispatcher.get().registerSubscriptionChangeListener { once.disposeListener() }
        SdkApiClientDispatcher.get().registerSubscriptionChangeListener { changes += it }
        client.getSubscriptionsSync(MarketProductsFilter())
        // The first load only records statuses, so nothing is reported as a change.
        assertEquals(emptyList<SubscriptionChanges>(), changes)

        // Two subscriptions the first load did not have: an unseen one counts as DEFAULT before.
        for (id in listOf("week", "day")) {
            server.catalogue.getAsJsonArray("subscriptions").add(
                com.google.gson.JsonParser.parseString("""{"id": "g-$id", "custom_id": "$id", "name": "$id", "price": 1, "is_available_for_purchase": true}""")
            )
        }
        val purchase = server.createPurchase("user-1", "g-month", true)
        // month and week become active. day is never bought, so it produces no change.
        for (bought in listOf(purchase, server.createPurchase("user-1", "g-week", true))) {
            bought.confirmedAt = Date()
            bought.status = "active"
        }
        // This load is filtered to year only, yet month's change to ACTIVE is reported here:
        // otherwise the later change would read DEFAULT to SUSPENDED. So the comparison covers
        // every subscription, not just the filtered ones.
        client.getSubscriptionsSync(MarketProductsFilter(listOf("year")))
        // Suspending month between loads gives the third change, SUSPENDED as the new status and
        // ACTIVE as the old one.
        purchase.status = "suspended"
        client.getSubscriptionsSync(MarketProductsFilter())
        assertEquals(
            listOf(
                SubscriptionChanges("month", SubscriptionStatus.ACTIVE, SubscriptionStatus.DEFAULT),
                SubscriptionChanges("week", SubscriptionStatus.ACTIVE, SubscriptionStatus.DEFAULT),
                SubscriptionChanges("month", SubscriptionStatus.SUSPENDED, SubscriptionStatus.ACTIVE)
            ),
            changes
        )
    }

    @Test
    fun activePurchasesAreTheUnconfirmedInApps() {
        val client = signIn()
        // Only user-1's purchase is returned; user-2's purchase of the same product is left out.
        val purchase = server.createPurchase("user-1", "g-coins", false)
        server.createPurchase("user-2", "g-coins", false)
        val active = client.getActivePurchasesSync().single()
        assertEquals(purchase.token, active.token)
        assertEquals("coins", active.product.id)
        assertEquals(purchase.orderId, active.order.id)
        assertEquals(listOf(purchase.token), async { client.getActivePurchasesAsync(it) }.map { it.token })
        assertEquals(listOf(purchase.token), runBlocking { client.getActivePurchases() }.map { it.token })
    }

    @Test
    fun purchasesHistoryHoldsTheConfirmedInApps() {
        val client = signIn()
        // A confirmed in-app purchase goes to the history, with confirmedAt returned as
        // acknowledgedDate. The unconfirmed coins purchase is not listed.
        val confirmed = server.createPurchase("user-1", "g-car", false).apply { confirmedAt = Date(1_800_000_000_000) }
        server.createPurchase("user-1", "g-coins", false)
        val done = client.getPurchasesHistorySync().single()
        assertEquals(confirmed.token, done.token)
        assertEquals(Date(1_800_000_000_000), done.acknowledgedDate)
        assertEquals("g-car", done.product.guid)
        assertEquals(listOf(confirmed.token), async { client.getPurchasesHistoryAsync(it) }.map { it.token })
        assertEquals(listOf(confirmed.token), runBlocking { client.getPurchasesHistory() }.map { it.token })
    }

    @Test
    fun subscriptionsToAcknowledgeAreTheUnconfirmedOnes() {
        val client = signIn()
        // An unconfirmed subscription purchase is listed to acknowledge, together with its order
        // token.
        val purchase = server.createPurchase("user-1", "g-year", true)
        val toAcknowledge = client.getSubscriptionsToAcknowledgeSync()
        assertArrayEquals(arrayOf(purchase.token), toAcknowledge.map { it.token }.toTypedArray())
        assertEquals("year", toAcknowledge[0].subscription.id)
        assertEquals(purchase.orderToken, toAcknowledge[0].order.token)
        assertEquals(listOf(purchase.token), async { client.getSubscriptionsToAcknowledgeAsync(it) }.map { it.token })
        assertEquals(listOf(purchase.token), runBlocking { client.getSubscriptionsToAcknowledge() }.map { it.token })
    }
}
