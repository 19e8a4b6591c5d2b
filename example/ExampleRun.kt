/*
 * The example's start, not a test (the normal test run skips it): opens the example host screen
 * under Robolectric against the two stand-ins of stubs/ and prints what the screen shows at each
 * step. Run it with the command in README.md; -Dcatalogue names the catalogue file.
 */
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalrira.leo.cars2.MainActivity
import stubs.BillingServerStub
import stubs.MarketAppStub

/**
 * Runs under Robolectric's runner, so the Android calls below go to its simulated framework on the
 * JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Fixes the device id read through Settings.Secure to one value, so every run sees the
        // same id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "example-device")
        // Makes startActivity throw ActivityNotFoundException when no activity resolves an intent,
        // which is what reaches the catch blocks in AuthorizationActivity and PayActivity.
        shadowOf(app).checkActivities(true)
        val server = BillingServerStub(File(System.getProperty("catalogue", "example/catalogue.json"))).start()
        val market = MarketAppStub(app, server).install()

        // setup() takes the screen through create, start and resume, so onCreate has already asked
        // for a client when get() returns.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        print("Started", screen.window.decorView)
        market.answerNext()
        // Waits until loadProducts has written its product count.
        waitFor { "Products" in text(screen.window.decorView) }
        print("Signed in through the market", screen.window.decorView)
        (screen.findViewById<ViewGroup>(android.R.id.content).let { firstButton(it) })!!.performClick()
        market.answerNext()
        // This line is written by the NewPurchaseResult.Error branch of the screen's purchase
        // listener.
        waitFor { "Payment not made" in text(screen.window.decorView) }
        print("Tapped the first product; the market answered unpaid", screen.window.decorView)
        server.stop()
    }

    private fun print(step: String, view: View) = println("== $step\n${text(view)}")

    /**
     * Flattens the tree depth-first into one trimmed line per TextView; buttons are TextViews, so
     * product labels appear too.
     */
    private fun text(view: View): String = when (view) {
        is TextView -> "${view.text}".trim() + "\n"
        is ViewGroup -> (0 until view.childCount).joinToString("") { text(view.getChildAt(it)) }
        else -> ""
    }

    private fun firstButton(view: View): View? = when (view) {
        is android.widget.Button -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstButton(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Gives up silently after ten seconds; idling the main looper runs the callbacks that runAsync
     * and runOnUiThread post, and the sleep leaves time for work on IO threads.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
