/*
 * Relays one SdkOrder from its own intent to the market app's pay screen, adding the dispatcher's
 * debug flag, and hands the answer to the payment manager before finishing. If the pay screen
 * cannot be started, the manager's onShowPayActivityFail runs instead.
 */
package ru.jalnotro.sdk.presentation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.utlis.ExternalLinks

private const val EXTRA_RESULT = "result"
private const val EXTRA_DEBUG = "debug"
/**
 * Public intent extra key for the market order; the other keys stay private.
 */
const val EXTRA_MARKET_ORDER = "market_order"

private const val REQUEST_CODE_PAYMENT = 2

/**
 * Opens the JalnoTro app's pay screen for the order and hands its answer to the payment manager.
 */
class PayActivity : Activity() {

    private val paymentManager by lazy { SdkApiClientDispatcher.getPaymentManager() }
    /**
     * Read once per activity instance, so onCreate and onActivityResult pass the same order.
     */
    private val order by lazy<SdkOrder> { intent.getParcelableExtra(EXTRA_MARKET_ORDER) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val marketIntent = Intent()
            .setClassName(ExternalLinks.JALNOTRO_PACKAGE, ExternalLinks.JALNOTRO_PAY_ACTIVITY_PATH)
            .putExtra(EXTRA_MARKET_ORDER, order)
            .putExtra(EXTRA_DEBUG, SdkApiClientDispatcher.isDebug())
        try {
            startActivityForResult(marketIntent, REQUEST_CODE_PAYMENT)
        } catch (e: ActivityNotFoundException) {
            paymentManager.onShowPayActivityFail(order)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are not checked; a null data intent or missing extra reaches
        // onPayResult as null, which reports UnknownPaymentException.
        paymentManager.onPayResult(order, data?.getParcelableExtra(EXTRA_RESULT))
        finish()
    }
}
