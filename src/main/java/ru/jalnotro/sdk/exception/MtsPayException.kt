/*
 * A plain exception whose only content is the message given at construction.
 */
package ru.jalnotro.sdk.exception

class MtsPayException(message: String) : Exception(message)
