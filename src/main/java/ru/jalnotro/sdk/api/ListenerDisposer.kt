/*
 * Handle from registerOnCloseListener; disposeListener() removes that close listener.
 */
package ru.jalnotro.sdk.api

interface ListenerDisposer {

    fun disposeListener()
}
