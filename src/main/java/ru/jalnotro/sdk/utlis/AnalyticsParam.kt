package ru.jalnotro.sdk.utlis

/**
 * Analytics parameter keys; editing a string value changes the key itself, not just the constant.
 */
object AnalyticsParam{
    /** Идентификатор продукта */
    const val PRODUCT_ID = "product_id"

    /** Стоимость продукта */
    const val PRICE = "price"

    /** Количество купленного продукта */
    const val PRODUCT_AMOUNT = "product_amount"

    /** Идентификатор сессии */
    const val SESSION_ID = "session_id"

    /** Код операции */
    const val OPERATION_CODE = "operation_code"

    /** Тело ошибки */
    const val ERROR_BODY = "error_body"
}
