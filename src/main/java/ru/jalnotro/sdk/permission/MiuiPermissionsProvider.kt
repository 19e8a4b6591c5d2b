/*
 * Checks on MIUI devices whether the OP_SYSTEM_ALERT_WINDOW app-op is granted, and opens the MIUI
 * permission editor when asked. The grant check reaches AppOpsManager through reflection. A
 * request tries four intents and starts each one the package manager can resolve.
 */
package ru.jalnotro.sdk.permission

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import ru.jalnotro.sdk.utlis.getSystemProperty

internal class MiuiPermissionsProvider(
    private val context: Context
) : PermissionsProvider {

    override fun isNeedAskPermissions(): Boolean {
        // Non-MIUI devices never need asking, so the reflective check runs only on MIUI.
        return isMiui() && !permissionAllowed(context)
    }

    private fun permissionAllowed(context: Context): Boolean {
        // Returns false only when checkOp runs and gives something other than MODE_ALLOWED; before
        // KITKAT, and when the service, the method or the call fails, the result is true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager)?.runCatching {
                // checkOp is hidden from the public API, so it is looked up via reflection
                val checkOpMethod = AppOpsManager::class.java.getDeclaredMethod(
                    "checkOp",
                    Integer.TYPE,
                    Integer.TYPE,
                    String::class.java
                )
                val result = checkOpMethod.invoke(
                    this,
                    OP_SYSTEM_ALERT_WINDOW,
                    Binder.getCallingUid(),
                    context.packageName
                ) as Int

                result == AppOpsManager.MODE_ALLOWED
            }?.getOrElse { true } ?: true
        } else true
    }

    private fun isMiui(): Boolean {
        // A non-blank XIAOMI_PROP_VERSION_NAME property marks the device as MIUI; a null or blank
        // value means it is not.
        return !getSystemProperty(XIAOMI_PROP_VERSION_NAME).isNullOrBlank()
    }

    override fun requestPermissions(): Boolean {
        var isPermissionAllowed = false

        // Ordered from most specific to most general: an explicit class, then a package only, then
        // any handler of the action.
        val intentList = listOf(
            createIntent(XIAOMI_ACTION, XIAOMI_PACKAGE, XIAOMI_APP_PERMISSIONS_EDITOR_CLASS),
            createIntent(XIAOMI_ACTION, XIAOMI_PACKAGE, XIAOMI_PERMISSIONS_EDITOR_CLASS),
            createIntent(XIAOMI_ACTION, XIAOMI_PACKAGE),
            createIntent(XIAOMI_ACTION)
        )

        for (intent in intentList) {
            // Unresolvable intents are skipped, and a start that throws leaves the result
            // unchanged, so true means at least one activity started.
            if (isAllowed(intent, context.packageManager)) {
                runCatching {
                    context.startActivity(intent)
                }.onSuccess {
                    isPermissionAllowed = true
                }
            }
        }

        return isPermissionAllowed
    }

    private fun createIntent(
        action: String,
        packageName: String? = null,
        className: String? = null
    ): Intent {
        val intent = Intent(action)

        // With both names the intent targets one component; with only a package it is limited to
        // that package; with neither it stays implicit.
        when {
            !packageName.isNullOrBlank() && !className.isNullOrBlank() -> {
                intent.setClassName(packageName, className)
            }
            !packageName.isNullOrBlank() -> intent.setPackage(packageName)
        }

        // The editor is given the fixed ru.jalnotro id, not the host app's packageName.
        intent.putExtra("extra_pkgname", JALNOTRO_PACKAGE_ID)
        // Lets startActivity work from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        return intent
    }

    private fun isAllowed(intent: Intent, packageManager: PackageManager): Boolean {
        return intent.resolveActivity(packageManager) != null
    }

    companion object {
        private const val XIAOMI_ACTION = "miui.intent.action.APP_PERM_EDITOR"
        private const val XIAOMI_PACKAGE = "com.miui.securitycenter"
        private const val XIAOMI_APP_PERMISSIONS_EDITOR_CLASS = "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
        private const val XIAOMI_PERMISSIONS_EDITOR_CLASS = "com.miui.permcenter.permissions.PermissionsEditorActivity"
        private const val XIAOMI_PROP_VERSION_NAME = "ro.miui.ui.version.name"
        private const val OP_SYSTEM_ALERT_WINDOW = 24
        private const val JALNOTRO_PACKAGE_ID = "ru.jalnotro"
    }

}
