/*
 * Builds a scrollable column of product buttons above a text log, then drives the SDK in a fixed
 * order: initialise and get the dispatcher, register the purchase listener, then request a client.
 * A successful sign-in hands the client to loadProducts, whose buttons start purchases. Purchase
 * outcomes come back through the listener registered first, not through the button.
 */
package ru.dalrira.leo.cars2

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkRequestResult

/**
 * The example host screen: signs in through the SDK, lists the market products, buys the one
 * tapped and acknowledges every purchase it hears of, writing each step below the products.
 */
class MainActivity : Activity() {

    private lateinit var products: LinearLayout
    private lateinit var log: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        products = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        log = TextView(this)
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(products)
            addView(log)
        }
        setContentView(ScrollView(this).apply { addView(content) })

        SdkApiClientDispatcher.init(application, BuildConfig.APPLICATION_ID)
        val dispatcher = SdkApiClientDispatcher.get()
        dispatcher.registerNewPurchasesListener { result ->
            runOnUiThread {
                // Handled inside runOnUiThread because show writes to the log view.
                when (result) {
                    is NewPurchaseResult.Success -> {
                        show("Purchased ${result.productId} (order ${result.orderId}), acknowledging")
                        // The whole Success is passed back; the overload taking a bare token
                        // string is marked deprecated.
                        dispatcher.acknowledgePurchase(result)
                    }
                    is NewPurchaseResult.Error -> show("Payment not made: ${result.throwable.message}")
                }
            }
        }
        show("Signing in")
        dispatcher.requestClient(object : SdkApiClientCallback {
            override fun success(bazarSdkApi: SdkApiClient) {
                show("Signed in")
                // The client is never kept in a field; loadProducts and each button's click
                // listener capture it instead.
                loadProducts(bazarSdkApi)
            }

            override fun error(e: Throwable) = show("Sign-in failed: ${e.message}")

            override fun connectInProgress() = show("Signing in")
        })
    }

    private fun loadProducts(client: SdkApiClient) {
        // The callback runs on the main thread, since SdkApiClientImpl posts it through a
        // main-looper Handler, so views can be added here directly.
        client.getMarketProductsAsync(MarketProductsFilter()) { result ->
            when (result) {
                is SdkRequestResult.Success -> {
                    show("Products: ${result.value.size}")
                    result.value.forEach { product ->
                        products.addView(Button(this).apply {
                            // A product named Gold costing 100 gets the label "Gold: 100" followed
                            // by a space and the currency sign.
                            text = "${product.name}: ${product.cost.value} ${product.cost.currencySign}"
                            setOnClickListener {
                                show("Buying ${product.name}")
                                // onError hears only of a purchase that could not start, such as a
                                // closed client or a missing market app; paid or unpaid results
                                // arrive through the purchase listener.
                                client.startBuyingProductActivityForResult(product) { show("Payment failed: ${it.message}") }
                            }
                        })
                    }
                }
                is SdkRequestResult.Error -> show("Products not loaded: ${result.error.message}")
            }
        }
    }

    private fun show(message: String) {
        log.append("$message\n")
    }
}
