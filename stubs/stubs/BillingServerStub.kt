/*
 * Stand-in for the JalnoTro billing server (an outside server these machines cannot reach): an
 * okhttp3 MockWebServer on 127.0.0.1 that serves the paths of NetworkBillingApi and
 * AnalyticsNetworkApi from the state it holds. start() points the SDK at it through the system
 * property ru.jalnotro.sdk.URL.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class BillingServerStub(catalogueFile: File) : Dispatcher() {

    class Purchase(
        val token: String,
        val userId: String,
        val item: JsonObject,
        val isSubscription: Boolean,
        val orderId: String,
        val orderToken: String,
        val paymentId: String,
        var confirmedAt: Date? = null,
        var nextPaymentDate: Date? = null,
        var status: String = "creating",
    )

    private val gson = Gson()
    val catalogue: JsonObject = gson.fromJson(catalogueFile.readText(), JsonObject::class.java)
    private val server = MockWebServer()

    /** Issued tokens and the user each one signs in. */
    private val tokens = mutableMapOf<String, String>()
    val purchases = mutableListOf<Purchase>()
    val acknowledgments = mutableListOf<String>()
    val refunds = mutableListOf<String>()
    val analyticsEvents = mutableListOf<JsonObject>()

    fun start() = apply {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("ru.jalnotro.sdk.URL", server.url("/").toString())
    }

    fun stop() = server.shutdown()

    @Synchronized
    fun registerToken(token: String, userId: String) {
        tokens[token] = userId
    }

    @Synchronized
    fun revokeToken(token: String) {
        tokens.remove(token)
    }

    /** A paid order of the user: the item of the catalogue with that guid, unconfirmed. */
    @Synchronized
    fun createPurchase(userId: String, guid: String, isSubscription: Boolean): Purchase {
        val item = items(isSubscription).map { it.asJsonObject }.first { it["id"].asString == guid }
        return Purchase(uuid(), userId, item, isSubscription, uuid(), uuid(), uuid()).also { purchases += it }
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        if (request.method == "POST" && path == "/api/sdk/v1/analytics/events") {
            analyticsEvents += gson.fromJson(request.body.readUtf8(), JsonObject::class.java)
            return MockResponse()
        }
        val user = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            ?: return MockResponse().setResponseCode(401)
        val segments = url.pathSegments
        val confirmed = url.queryParameter("is_confirmed") == "true"
        val mine = purchases.filter { it.userId == user }
        return when {
            request.method == "GET" && path.matches(Regex("/api/sdk/v1/applications/[^/]+/in_apps")) -> json(items(false))
            request.method == "GET" && path.matches(Regex("/api/sdk/v1/applications/[^/]+/subscriptions")) -> json(items(true))
            request.method == "GET" && path == "/api/sdk/v1/orders/in_apps" ->
                json(mine.filter { !it.isSubscription && (it.confirmedAt != null) == confirmed }.map { inApp(it) })
            request.method == "GET" && path == "/api/sdk/v1/orders/subscriptions" ->
                json(mine.filter { it.isSubscription && (it.confirmedAt != null) == confirmed }.map { subscription(it) })
            request.method == "PATCH" && path.startsWith("/api/sdk/v1/orders/") ->
                acknowledge(mine, segments[4], segments[5] == "subscriptions", segments[6], path)
            request.method == "PATCH" && path.startsWith("/api/v1/orders_in_apps/") ->
                acknowledge(mine, segments[3], false, null, path)
            request.method == "POST" && path.matches(Regex("/api/sdk/v1/payments/[^/]+/refund")) -> {
                refunds += segments[4]
                MockResponse()
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun acknowledge(mine: List<Purchase>, token: String, isSubscription: Boolean, customId: String?, path: String): MockResponse {
        val purchase = mine.firstOrNull {
            it.token == token && it.isSubscription == isSubscription && (customId == null || it.item["custom_id"].asString == customId)
        } ?: return MockResponse().setResponseCode(404)
        acknowledgments += path
        purchase.confirmedAt = Date()
        if (isSubscription) {
            purchase.status = "active"
            purchase.nextPaymentDate = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }.time
        }
        return MockResponse()
    }

    private fun items(isSubscription: Boolean): JsonArray =
        catalogue.getAsJsonArray(if (isSubscription) "subscriptions" else "in_apps")

    private fun bought(purchase: Purchase) =
        mapOf("id" to purchase.item["id"].asString, "custom_id" to purchase.item["custom_id"].asString, "name" to purchase.item["name"].asString)

    private fun inApp(purchase: Purchase) = mapOf(
        "id" to purchase.token,
        "in_app" to bought(purchase),
        "order" to mapOf("id" to purchase.orderId, "token" to purchase.orderToken),
        "confirmed_at" to purchase.confirmedAt?.let(::iso)
    )

    private fun subscription(purchase: Purchase) = mapOf(
        "id" to purchase.token,
        "subscription" to bought(purchase),
        "order" to mapOf("id" to purchase.orderId, "token" to purchase.orderToken),
        "status" to purchase.status,
        "next_payment_date" to purchase.nextPaymentDate?.let(::iso)
    )

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun iso(date: Date) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    private fun uuid() = UUID.randomUUID().toString()
}
