/*
 * One shared instance, so its stack trace comes from its first creation.
 */
package ru.jalnotro.sdk.exception

object VersionNotFoundException : Exception("JalnoTro version not found at the manifest file")
