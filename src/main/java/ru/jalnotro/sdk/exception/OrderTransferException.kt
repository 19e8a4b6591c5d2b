/*
 * Thrown when an order transfer fails; it has a fixed message and no cause.
 */
package ru.jalnotro.sdk.exception

class OrderTransferException : Exception("Order transfer failed")
