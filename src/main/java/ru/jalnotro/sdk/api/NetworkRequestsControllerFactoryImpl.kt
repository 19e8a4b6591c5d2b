/*
 * Builds a new NetworkRequestsController straight from the action on every get call, keeping no
 * shared instance.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.network.NetworkRequestsController

internal class NetworkRequestsControllerFactoryImpl : NetworkRequestsControllerFactory {

    override fun get(action: () -> Unit): NetworkRequestsController {
        return NetworkRequestsController(action)
    }
}
