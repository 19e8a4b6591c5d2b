/*
 * Sets the SDK up once per process and hands out its client dispatcher and internal managers. In
 * the main process, init checks the manifest version meta-data, builds the DI container,
 * initializes analytics and records an SdkInit event. In any other process it only marks itself
 * initialized. Afterwards get() returns the real dispatcher or a stub depending on the process,
 * and every accessor throws SdkNotInitializedException until init has run.
 */
package ru.jalnotro.sdk.api

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import ru.jalnotro.sdk.analytics.SdkInit
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.MustCallAtMainProcessException
import ru.jalnotro.sdk.exception.SdkNotInitializedException
import ru.jalnotro.sdk.exception.VersionNotFoundException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.utlis.DI

/**
 * Obtained through get(), which returns the DI-held dispatcher in the main process and a stub in
 * any other process.
 */
interface SdkApiClientDispatcher {
    fun requestClient(callback: SdkApiClientCallback)

    fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback)

    @Deprecated("Deprecated for products and don't work for subscriptions. Pass `NewPurchaseResult.Success` parameter instead")
    fun acknowledgePurchase(purchaseToken: String)

    fun acknowledgePurchase(purchase: NewPurchaseResult.Success)

    fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer

    fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit) : ListenerDisposer

    companion object {

        private const val SDK_VERSION_PROPERTY_NAME = "ru.jalnotro.sdk.VERSION_CODE"

        /**
         * Assigned only when init runs in the main process and passes the version check.
         */
        private lateinit var di: DI
        /**
         * Becomes true after the first init call in any process, so later init calls are ignored
         * along with their options.
         */
        private var isInitialized = false
        /**
         * True only when init ran in the main process and the version check passed; it decides
         * between the real dispatcher and the stub.
         */
        private var isMainProcess = false

        fun init(application: Application, applicationId: String) {
            // Builds default options from the application id alone.
            init(application, SdkApiOptions.Builder(applicationId).build())
        }

        fun init(application: Application, options: SdkApiOptions) {
            if (!isInitialized) {
                if (isMainProcess(application)) {
                    val context = application.applicationContext
                    // Runs before any flag is set, so a VersionNotFoundException leaves the SDK
                    // uninitialized and init can be called again.
                    checkSdkVersion(context)
                    isMainProcess = true
                    di = DI(application, "0.7.4", options)
                    // Analytics is initialized before the SdkInit event is recorded.
                    di.analyticsManager.initialize()
                    di.analyticsManager.record(SdkInit())
                }
                // Set outside the main process too, so get() returns the stub there instead of
                // throwing.
                isInitialized = true
            }
        }

        /**
         * Reads an integer from the application meta-data and requires it to equal 70402. A
         * missing key gives -1 and a missing metaData bundle gives null, and both throw. For
         * example, a manifest without the entry yields -1, which fails the check. The throw
         * happens in onSuccess, outside runCatching, so it reaches the caller of init.
         */
        private fun checkSdkVersion(context: Context) {
            // Ошибка получения информации о приложении игнорируется,
            // проверяется только успешно прочитанная версия
            val versionResult = runCatching {
                val appInfo = context.packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
                appInfo.metaData?.getInt(SDK_VERSION_PROPERTY_NAME, -1)
            }
            versionResult.onSuccess { foundVersion ->
                if (foundVersion != 70402) {
                    throw VersionNotFoundException
                }
            }
        }

        /**
         * The default process is named after the package, so a null or different process name
         * means a secondary process.
         */
        fun isMainProcess(application: Application): Boolean {
            val packageName = application.packageName
            val processName = getProcessName(application)
            return packageName == processName
        }

        /**
         * Looks for the current pid among the running app processes and returns null when no entry
         * matches.
         */
        private fun getProcessName(application: Application): String? {
            val pid = android.os.Process.myPid()
            val activityManager =
                application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (appProcess in activityManager.runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
            return null
        }

        /**
         * After init, each call outside the main process returns a new SdkApiClientDispatcherStub.
         */
        fun get(): SdkApiClientDispatcher {
            if (!isInitialized) throw SdkNotInitializedException()
            return if (isMainProcess) {
                di.clientDispatcher
            } else {
                SdkApiClientDispatcherStub()
            }
        }

        internal fun getPaymentManager(): PaymentManager {
            if (!isInitialized) throw SdkNotInitializedException()
            return di.paymentManager
        }

        internal fun getAuthorizationManager(): AuthorizationManager {
            if (!isInitialized) throw SdkNotInitializedException()
            return di.authorizationManager
        }

        internal fun getLogsManager(): LogsManager {
            if (!isInitialized) throw SdkNotInitializedException()
            return di.logsManager
        }

        /**
         * The environment getters require both init and the main process, and delegate to the DI
         * environment info provider.
         */
        fun getSdkVersion(): String {
            if (!isInitialized) throw SdkNotInitializedException()
            if (!isMainProcess) throw MustCallAtMainProcessException()
            return di.environmentInfoProvider.getVersion()
        }

        fun getSdkVersionCode(): Int {
            if (!isInitialized) throw SdkNotInitializedException()
            if (!isMainProcess) throw MustCallAtMainProcessException()
            return di.environmentInfoProvider.getVersionCode()
        }

        fun isDebug(): Boolean {
            if (!isInitialized) throw SdkNotInitializedException()
            if (!isMainProcess) throw MustCallAtMainProcessException()
            return di.environmentInfoProvider.isDebug()
        }

        fun getEnvironmentName(): String {
            if (!isInitialized) throw SdkNotInitializedException()
            if (!isMainProcess) throw MustCallAtMainProcessException()
            return di.environmentInfoProvider.getEnvironmentName()
        }
    }
}
