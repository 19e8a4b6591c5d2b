/*
 * Holds text that can travel inside an intent extra and be resolved later. Str returns its fixed
 * string, while Res looks up its resource through the given Context on each call.
 */
package ru.jalnotro.sdk.presentation.entity

import android.content.Context
import androidx.annotation.StringRes
import java.io.Serializable

sealed interface StringProvider : Serializable {
    fun getString(context: Context): String

    data class Str(val string: String) : StringProvider {
        override fun getString(context: Context): String = string
    }

    data class Res(@get:StringRes val resId: Int) : StringProvider {
        override fun getString(context: Context): String = context.getString(resId)
    }

    companion object {
        private const val serialVersionUID: Long = -1
    }
}
