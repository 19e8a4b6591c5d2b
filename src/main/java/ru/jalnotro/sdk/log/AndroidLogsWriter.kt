/*
 * Sends SDK log messages to Android's Log under one fixed tag, with one method per level, and
 * passes any throwable along.
 */
package ru.jalnotro.sdk.log

import android.util.Log

private const val TAG = "JalnoTro SDK"

internal class AndroidLogsWriter : LogsWriter {
    override fun d(message: String, t: Throwable?) {
        Log.d(TAG, message, t)
    }

    override fun e(message: String, t: Throwable?) {
        Log.e(TAG, message, t)
    }

    override fun w(message: String, t: Throwable?) {
        Log.w(TAG, message, t)
    }
}
