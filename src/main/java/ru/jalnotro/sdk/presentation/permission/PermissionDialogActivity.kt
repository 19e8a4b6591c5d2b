/*
 * Shows a consent screen. Tapping bAgree asks SystemPermissionsManager, built on a
 * MiuiPermissionsProvider, to request the floating window permission and then closes. Tapping
 * bNotAgree only closes. Both helpers are lazy, so they are created only on the first agree tap.
 */
package ru.jalnotro.sdk.presentation.permission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.permission.MiuiPermissionsProvider
import ru.jalnotro.sdk.permission.SystemPermissionsManager

class PermissionDialogActivity : AppCompatActivity(R.layout.activity_permission_dialog) {

    private val miuiPermissionsProvider: MiuiPermissionsProvider by lazy {
        // The provider gets the application context rather than this activity.
        MiuiPermissionsProvider(application.applicationContext)
    }

    private val systemPermissionsManager: SystemPermissionsManager by lazy {
        SystemPermissionsManager(miuiPermissionsProvider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(R.id.bAgree).setOnClickListener {
            requestAppPermissions()
            finish()
        }

        findViewById<View>(R.id.bNotAgree).setOnClickListener {
            finish()
        }
    }

    private fun requestAppPermissions() {
        systemPermissionsManager.requestFloatingWindowPermission()
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity Context.
         */
        fun getIntent(context: Context) = Intent(context, PermissionDialogActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
