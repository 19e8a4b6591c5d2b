/*
 * Builds the SDK's object graph in declaration order: logging, environment info, authorization,
 * networking, analytics, payments and then the client dispatcher. Each field takes earlier fields
 * as constructor arguments, so the declarations must keep this order; a field read before its
 * initializer runs would still be null. One CoroutineExceptionHandler that writes to logsManager
 * is shared by analytics and the dispatcher. The storage DAOs are created here on the application
 * context.
 */
package ru.jalnotro.sdk.utlis

import android.app.Application
import kotlinx.coroutines.CoroutineExceptionHandler
import ru.jalnotro.sdk.analytics.AnalyticsManagerImpl
import ru.jalnotro.sdk.analytics.DeviceInfoManagerImpl
import ru.jalnotro.sdk.analytics.SelfMadeAnalyticsSystem
import ru.jalnotro.sdk.analytics.YandexMetricaAnalyticsSystem
import ru.jalnotro.sdk.api.NetworkRequestsControllerFactoryImpl
import ru.jalnotro.sdk.api.SdkApiClientDispatcherImpl
import ru.jalnotro.sdk.api.SdkApiClientFactoryImpl
import ru.jalnotro.sdk.authorization.AuthorizationManagerImpl
import ru.jalnotro.sdk.log.AndroidLogsWriter
import ru.jalnotro.sdk.log.LogsManagerImpl
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.network.NetworkManagerImpl
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseDao
import ru.jalnotro.sdk.storage.RefundDao

/**
 * Creates the SDK's parts once and joins them.
 */
internal class DI(application: Application, sdkVersion: String, options: SdkApiOptions) {

    val logsManager = LogsManagerImpl(AndroidLogsWriter())

    /**
     * Sends coroutine failures that reach this handler to logsManager.e with "Coroutine failed".
     * It reads logsManager, so it must be declared after it.
     */
    private val loggingCoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logsManager.e("Coroutine failed", throwable)
    }

    val environmentInfoProvider = EnvironmentInfoProvider(sdkVersion, options)

    val authorizationManager = AuthorizationManagerImpl(application, options.applicationId, logsManager)

    /**
     * Private: other parts reach the network only through what is handed to them here, such as
     * analyticsNetworkApi and the networkManager given to the dispatcher and to the client
     * factory.
     */
    private val networkManager = NetworkManagerImpl(authorizationManager)

    /**
     * SelfMadeAnalyticsSystem comes first: every event reaches it whatever the others do.
     */
    val analyticsManager = AnalyticsManagerImpl(
        DeviceInfoManagerImpl(application),
        authorizationManager,
        listOf(
            SelfMadeAnalyticsSystem(
                sdkVersion,
                application.packageName,
                networkManager.analyticsNetworkApi,
                logsManager,
                loggingCoroutineExceptionHandler
            ),
            YandexMetricaAnalyticsSystem(application, sdkVersion, options)
        ),
        logsManager,
        loggingCoroutineExceptionHandler
    )

    val paymentManager = PaymentManager(
        application, options.applicationId, environmentInfoProvider, analyticsManager, logsManager
    )

    /**
     * The client factory receives the same networkManager, authorizationManager and
     * analyticsManager instances as the dispatcher, so clients and dispatcher share one
     * authorization state.
     */
    val clientDispatcher = SdkApiClientDispatcherImpl(
        options.applicationId,
        networkManager,
        authorizationManager,
        AcknowledgedPurchaseDao(application),
        logsManager,
        loggingCoroutineExceptionHandler,
        RefundDao(application),
        SdkApiClientFactoryImpl(
            options.applicationId,
            networkManager,
            authorizationManager,
            paymentManager,
            analyticsManager,
            loggingCoroutineExceptionHandler
        ),
        NetworkRequestsControllerFactoryImpl(),
    )
}
