/*
 * Answers requests for the signed-in market user, its access token and its id. Requests that need
 * the market append a callback to a queue under the instance lock and call showAuthorization.
 * AuthorizationActivity later reports through onAuthSuccess, onAuthFailed or
 * onShowAuthActivityFail, each ending in answer, which drains both queues and reopens the gate.
 * User-change listeners fire only when a sign-in brings a different user id.
 */
package ru.jalnotro.sdk.authorization

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.Cancellable
import ru.jalnotro.sdk.api.FunctionCancellable
import ru.jalnotro.sdk.api.FunctionListenerDisposer
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.UnknownAuthorizationException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.network.AccessTokenProvider
import ru.jalnotro.sdk.presentation.AuthorizationActivity
import ru.jalnotro.sdk.presentation.EXTRA_APP_ID
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.entity.DialogType

/**
 * Holds the user selected in the JalnoTro app. Every request for a user or a token waits for the
 * one AuthorizationActivity that is open at a time, and all of them are answered when it returns.
 */
internal class AuthorizationManagerImpl(
    private val context: Context,
    private val applicationId: String,
    private val logsManager: LogsManager
) : AuthorizationManager, AccessTokenProvider, UserIdProvider {

    private val handler = Handler(Looper.getMainLooper())

    @Volatile
    private var selectedUser: BazarUser? = null
    /**
     * Guarded by the instance lock: true from showAuthorization until answer, it keeps a second
     * activity from starting.
     */
    private var isAuthorizationShown = false
    private val userCallbacks = arrayListOf<(BazarUser?) -> Unit>()
    private val accessTokenListeners = arrayListOf<AccessTokenListener>()
    private val userChangeListeners = arrayListOf<(BazarUser) -> Unit>()

    override fun getSelectedUser(): BazarUser? = selectedUser

    /**
     * Reads the cached token without contacting the market.
     */
    override fun getCurrentAccessToken(): String? = selectedUser?.token

    override suspend fun getAccessToken(): String? = selectedUser?.token

    /**
     * Queues like a login request; if an activity is already up, its result is used, and a failure
     * resumes with null.
     */
    override suspend fun getRefreshedAccessToken(): String? = suspendCoroutine { continuation ->
        getSelectedUserFromMarket(true) { continuation.resume(it?.token) }
    }

    override fun getAccessToken(onGetToken: (token: String) -> Unit) {
        // A cached token is answered at once on the caller's thread; otherwise the callback waits
        // for sign-in and is not called if it fails.
        selectedUser?.let { onGetToken(it.token) } ?: requestAccessToken(AccessTokenListener(onGetToken, true))
    }

    override fun getRefreshedAccessToken(onGetRefreshedToken: (token: String) -> Unit) {
        requestAccessToken(AccessTokenListener(onGetRefreshedToken, true))
    }

    private fun requestAccessToken(listener: AccessTokenListener) {
        // Queued before showAuthorization, so the listener is in place before the activity can
        // report back.
        synchronized(this) { accessTokenListeners.add(listener) }
        showAuthorization()
    }

    override fun getSelectedUserFromMarket(loginIfAbsent: Boolean, onUserChanged: (BazarUser?) -> Unit) {
        // The market's sign-in screen cannot be told not to log in, so without a user it is not
        // opened at all.
        if (selectedUser == null && !loginIfAbsent) {
            onUserChanged(null)
            return
        }
        // With a cached user, loginIfAbsent no longer matters: the request is queued and the
        // market screen opened.
        synchronized(this) { userCallbacks.add(onUserChanged) }
        showAuthorization()
    }

    private fun showAuthorization() {
        synchronized(this) {
            // Check-and-set under the lock, so two threads cannot both start the activity.
            if (isAuthorizationShown) return
            isAuthorizationShown = true
        }
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context
        // such as the application.
        context.startActivity(
            Intent(context, AuthorizationActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_APP_ID, applicationId)
        )
    }

    override fun addOnUserChangeListener(onUserChanged: (BazarUser) -> Unit): ListenerDisposer {
        userChangeListeners.add(onUserChanged)
        return FunctionListenerDisposer { userChangeListeners.remove(onUserChanged) }
    }

    override fun onAuthSuccess(result: AuthResult) {
        val authData = result.authData
        val token = authData?.token
        // Missing auth data or token counts as a failure, so queued callers get null.
        if (authData == null || token == null) {
            onAuthFailed(UnknownAuthorizationException())
            return
        }
        val user = BazarUser(authData.userId, token, authData.ssoGuid)
        // Compares ids only: a new token for the same user replaces selectedUser without firing
        // the change listeners.
        val isUserChanged = user.id != selectedUser?.id
        selectedUser = user
        logsManager.d("User ${user.id} selected")
        if (isUserChanged) userChangeListeners.forEach { it.invoke(user) }
        answer(user)
    }

    override fun onAuthFailed(t: Throwable) {
        logsManager.e("Authorization failed", t)
        // A failure leaves any earlier selectedUser in place.
        answer(null)
    }

    override fun onShowAuthActivityFail() {
        logsManager.e("JalnoTro app is not installed")
        context.startActivity(ErrorDialogActivity.getIntent(context, DialogType.AppNotInstalled))
        answer(null)
    }

    private fun answer(user: BazarUser?) {
        // Copies and clears under the lock, then calls out after it, so a callback that requests
        // again starts a fresh round instead of being lost.
        val (callbacks, tokenListeners) = synchronized(this) {
            isAuthorizationShown = false
            (userCallbacks.toList() to accessTokenListeners.toList()).also {
                userCallbacks.clear()
                accessTokenListeners.clear()
            }
        }
        callbacks.forEach { it.invoke(user) }
        // Token listeners are called only with a user; on failure they are dropped uncalled.
        user?.let { tokenListeners.forEach { listener -> listener.function(it.token) } }
    }

    /**
     * Answers on the main thread; cancelling before then drops the answer.
     */
    override fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable {
        // The user is read when the runnable runs, not when getUserId is called.
        val answer = Runnable {
            callback(
                selectedUser?.let { SdkRequestResult.Success(it.id) }
                    ?: SdkRequestResult.Error(AuthorizationNotReceivedException())
            )
        }
        handler.post(answer)
        return FunctionCancellable { handler.removeCallbacks(answer) }
    }
}
