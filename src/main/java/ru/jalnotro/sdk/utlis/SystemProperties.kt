/*
 * Calls SystemProperties.get through reflection. Any exception from the lookup, the call or the
 * cast becomes null, and an empty or blank answer counts as a missing property.
 */
package ru.jalnotro.sdk.utlis

/**
 * Reads an Android system property through the hidden android.os.SystemProperties; null when it is
 * absent, blank or cannot be read.
 */
internal fun getSystemProperty(name: String): String? = runCatching {
    Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String?
}.getOrNull()?.takeIf { it.isNotBlank() }
