/*
 * Adapts a lambda to ListenerDisposer; every disposeListener() call runs the lambda.
 */
package ru.jalnotro.sdk.api

internal class FunctionListenerDisposer(private val action: () -> Unit) : ListenerDisposer {

    override fun disposeListener() {
        action.invoke()
    }
}
