/*
 * String keys for analytics parameters: project, action group, screen, touch point, user id,
 * authorization flag, product name and id, and timestamp.
 */
package ru.jalnotro.sdk.analytics

internal object AppMetricsParam {
    const val PROJECT_NAME = "projectName"
    const val ACTION_GROUP = "actionGroup"
    const val SCREEN_NAME = "screenName"
    const val TOUCH_POINT = "touchPoint"
    const val USER_ID = "userId"
    const val USER_AUTHORIZATION_FLAG = "userAuth"
    const val PRODUCT_NAME = "productName"
    const val PRODUCT_ID = "productId"
    const val TIMESTAMP = "timeStamp"
}
