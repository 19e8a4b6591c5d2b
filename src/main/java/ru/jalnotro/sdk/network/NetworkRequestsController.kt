package ru.jalnotro.sdk.network

import android.os.Handler
import android.os.Looper

/**
 * Delay before a repeat, in milliseconds: 2 * 60 * 1000 = 120000, two minutes.
 */
private const val REPEAT_DELAY = 2 * 60 * 1000L

/**
 * Runs the action on forceCall and then every REPEAT_DELAY on the main looper; each forceCall
 * restarts the count.
 */
internal class NetworkRequestsController(private val action: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())

    private val repeat = object : Runnable {
        override fun run() {
            action()
            handler.postDelayed(this, REPEAT_DELAY)
        }
    }

    fun forceCall() {
        handler.removeCallbacks(repeat)
        repeat.run()
    }
}
