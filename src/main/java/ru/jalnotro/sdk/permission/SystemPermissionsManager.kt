/*
 * Asks a list of providers, which holds only the MIUI one, whether permissions are needed, and
 * lets the first provider that needs them make the request.
 */
package ru.jalnotro.sdk.permission

internal class SystemPermissionsManager(
    private val miuiProvider: PermissionsProvider
) {

    private val providers = listOf(miuiProvider)

    fun isNeedAskPermissions(): Boolean {
        return providers.any { it.isNeedAskPermissions() }
    }

    fun requestFloatingWindowPermission() {
        providers.firstOrNull { it.isNeedAskPermissions() }?.requestPermissions()
    }

}
