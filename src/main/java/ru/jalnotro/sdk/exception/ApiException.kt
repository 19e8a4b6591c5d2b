/*
 * Signals an API failure, carrying whatever message the thrower supplies.
 */
package ru.jalnotro.sdk.exception

class ApiException(message: String) : Exception(message)
