/*
 * Abstracts how a NetworkRequestsController is built around a given action.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.network.NetworkRequestsController

internal interface NetworkRequestsControllerFactory {

    fun get(action: () -> Unit): NetworkRequestsController
}
