/*
 * Passes each d, e and w call, message and throwable unchanged, to the same-named writer method.
 */
package ru.jalnotro.sdk.log

/**
 * Hands every message to the writer.
 */
internal class LogsManagerImpl(private val writer: LogsWriter) : LogsManager {
    override fun d(message: String, t: Throwable?) = writer.d(message, t)

    override fun e(message: String, t: Throwable?) = writer.e(message, t)

    override fun w(message: String, t: Throwable?) = writer.w(message, t)
}
