/*
 * Contract for checking whether permissions must be requested, then requesting them.
 */
package ru.jalnotro.sdk.permission

interface PermissionsProvider {
    fun isNeedAskPermissions(): Boolean
    fun requestPermissions(): Boolean
}
