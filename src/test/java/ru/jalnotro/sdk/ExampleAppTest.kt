/*
 * Drives the example app's MainActivity end to end. It signs in through the fake market, shows a
 * button per product, buys the tapped product and acknowledges the purchase. The server records
 * that acknowledgment by request path.
 */
package ru.jalnotro.sdk

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import ru.dalrira.leo.cars2.MainActivity

class ExampleAppTest : SdkTest() {

    @Test
    fun exampleAppSignsInListsTheProductsBuysTheTappedOneAndAcknowledgesIt() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        market.answerNext()
        // The layout is reached by position: a ScrollView holding a LinearLayout whose child 0
        // lists the product buttons and whose child 1 is the status text.
        val content = (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
        val products = content.getChildAt(0) as LinearLayout
        // Waits for a second product button to exist, which shows the product list has loaded.
        await { products.getChildAt(1) }
        assertEquals("Coins: 10.5 ₽", (products.getChildAt(0) as Button).text)

        market.payNextPayment()
        products.getChildAt(0).performClick()
        market.answerNext()
        val purchase = server.purchases.single()
        assertEquals("/api/sdk/v1/orders/${purchase.token}/in_apps/coins", await { server.acknowledgments.firstOrNull() })
        assertTrue((content.getChildAt(1) as TextView).text.contains("Purchased coins (order ${purchase.orderId})"))
    }
}
