/*
 * Stand-in for the JalnoTro market app (an outside app these machines do not have): it answers the
 * sign-in and pay screens that AuthorizationActivity and PayActivity start for a result. Under
 * Robolectric nothing starts activities, so launchNext() also plays the system's part and opens the
 * SDK activity that the app started last.
 */
package stubs

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.auth.ipc.entity.AuthData
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.utlis.ExternalLinks

class MarketAppStub(private val application: Application, private val server: BillingServerStub) {

    /** The user that sign-in answers; null answers no user. */
    var userId: String? = "user-1"
    var lastToken: String? = null
    private var payNext = false

    /** Makes the market's two screens resolvable; without install() the app counts as missing. */
    fun install() = apply {
        listOf(ExternalLinks.JALNOTRO_AUTHORIZATION_ACTIVITY_PATH, ExternalLinks.JALNOTRO_PAY_ACTIVITY_PATH).forEach {
            shadowOf(application.packageManager).addActivityIfNotPresent(ComponentName(ExternalLinks.JALNOTRO_PACKAGE, it))
        }
    }

    /** Only a test's own call makes the next payment paid; every other one is left unpaid. */
    fun payNextPayment() {
        payNext = true
    }

    /** The next intent the app started for one of its own activities, passing over the market's. */
    fun nextAppIntent(): Intent? = generateSequence { shadowOf(application).nextStartedActivity }
        .firstOrNull { it.component?.packageName == application.packageName }

    @Suppress("UNCHECKED_CAST")
    fun launchNext(intent: Intent = nextAppIntent()!!): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun answer(activity: Activity) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val result = when (request.component?.className) {
            ExternalLinks.JALNOTRO_AUTHORIZATION_ACTIVITY_PATH -> signIn()
            else -> pay(request.getParcelableExtra("market_order")!!)
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("result", result))
    }

    fun answerNext() = answer(launchNext())

    private fun signIn(): AuthResult {
        val user = userId ?: return AuthResult(null, 0, null)
        val token = UUID.randomUUID().toString()
        server.registerToken(token, user)
        lastToken = token
        return AuthResult(AuthData(user, token, "sso-$user"), 0, null)
    }

    private fun pay(order: SdkOrder): PayResult {
        val sessionId = UUID.randomUUID().toString()
        if (!payNext) return PayResult(order.sdkOrderId, sessionId, null, 2)
        payNext = false
        val purchase = server.createPurchase(userId!!, order.productId, order.productType == 1)
        return PayResult(order.sdkOrderId, sessionId, purchase.paymentId, 0)
    }
}
