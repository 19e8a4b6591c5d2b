/*
 * Thrown when a closed object is used; the message is always fixed.
 */
package ru.jalnotro.sdk.exception

class UsingClosedObjectException : Exception("Object is closed and is not available anymore")
