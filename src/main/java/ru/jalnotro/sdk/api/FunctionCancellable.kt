/*
 * Adapts a lambda to Cancellable; every cancel() call runs it again.
 */
package ru.jalnotro.sdk.api

internal class FunctionCancellable(private val action: () -> Unit) : Cancellable {

    override fun cancel() {
        action.invoke()
    }
}
