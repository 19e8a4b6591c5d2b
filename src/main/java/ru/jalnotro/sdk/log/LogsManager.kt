/*
 * Public logging contract; the throwable argument may be left out and then defaults to null.
 */
package ru.jalnotro.sdk.log

interface LogsManager {
    fun d(message: String, t: Throwable? = null)

    fun e(message: String, t: Throwable? = null)

    fun w(message: String, t: Throwable? = null)
}
