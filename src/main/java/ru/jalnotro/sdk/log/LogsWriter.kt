/*
 * Internal per-level log output contract; callers must always pass the throwable, even when it is
 * null.
 */
package ru.jalnotro.sdk.log

internal interface LogsWriter {
    fun d(message: String, t: Throwable?)
    fun e(message: String, t: Throwable?)
    fun w(message: String, t: Throwable?)
}
