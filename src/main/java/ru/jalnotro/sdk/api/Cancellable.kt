/*
 * Handle that getUserId returns so its caller can call cancel().
 */
package ru.jalnotro.sdk.api

interface Cancellable {

    fun cancel()
}
