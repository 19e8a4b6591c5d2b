/*
 * Sits between the authorization manager and the market app's sign-in screen. onCreate forwards
 * the app id under two extra keys and waits. onActivityResult reports success or failure to the
 * manager and finishes, and a market screen that cannot be started is reported as
 * onShowAuthActivityFail.
 */
package ru.jalnotro.sdk.presentation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.UnknownAuthorizationException
import ru.jalnotro.sdk.utlis.ExternalLinks

private const val EXTRA_RESULT = "result"
private const val JALNOTRO_EXTRA_APP_ID = "ru.jalnotro.auth.feature.auth.presentation.app.id"

/**
 * Public intent extra key for the app id; the other keys stay private.
 */
const val EXTRA_APP_ID = "app_id"

private const val REQUEST_CODE_AUTHORIZATION = 1

/**
 * Opens the JalnoTro app's sign-in screen and hands its answer to the authorization manager.
 */
class AuthorizationActivity : Activity() {

    /**
     * Looked up from the dispatcher on first use, not at construction.
     */
    private val authorizationManager by lazy { SdkApiClientDispatcher.getAuthorizationManager() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null if the extra is absent; it is forwarded as is.
        val appId = intent.getStringExtra(EXTRA_APP_ID)
        val marketIntent = Intent()
            .setClassName(ExternalLinks.JALNOTRO_PACKAGE, ExternalLinks.JALNOTRO_AUTHORIZATION_ACTIVITY_PATH)
            .putExtra(EXTRA_APP_ID, appId)
            .putExtra(JALNOTRO_EXTRA_APP_ID, appId)
        try {
            startActivityForResult(marketIntent, REQUEST_CODE_AUTHORIZATION)
        } catch (e: ActivityNotFoundException) {
            authorizationManager.onShowAuthActivityFail()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Decided by the AuthResult extra, not by requestCode or resultCode.
        val result = data?.getParcelableExtra<AuthResult>(EXTRA_RESULT)
        // A missing extra, including a null data intent, counts as failure, as does any code other
        // than 0.
        if (result != null && result.code == 0) {
            authorizationManager.onAuthSuccess(result)
        } else {
            authorizationManager.onAuthFailed(UnknownAuthorizationException())
        }
        finish()
    }
}
