/*
 * Thrown when an instance is requested before any init method has run.
 */
package ru.jalnotro.sdk.exception

class SdkNotInitializedException : Exception("None of \"init\" methods was called. Please ensure to call it before getting an instance.")
