/*
 * Describes each dialog that ErrorDialogActivity can show: the texts as StringProvider values,
 * whether the dialog may be cancelled, and what OK and Cancel do. The chosen object reaches the
 * activity inside its intent. A click on OK leads to doOkAction, which receives the showing
 * activity. AppNotInstalled is the only subtype here.
 */
package ru.jalnotro.sdk.presentation.entity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.Serializable
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.utlis.AppConstants

/**
 * What ErrorDialogActivity shows; travels in its intent, so it is Serializable.
 */
sealed class DialogType(
    val title: StringProvider?,
    val text: StringProvider,
    val okButton: StringProvider,
    val cancelButton: StringProvider?,
    val cancellable: Boolean
) : Serializable {

    /**
     * Receives the activity that shows the dialog, so a subtype can start other activities from
     * it.
     */
    abstract fun doOkAction(activity: Activity)

    /**
     * Defaults to null. AppNotInstalled keeps that default, so its Cancel runs no action of its
     * own.
     */
    open val doCancelAction: ((Activity) -> Unit)? = null

    /**
     * The JalnoTro app is missing: OK opens the JalnoTro site, Cancel only closes.
     */
    data object AppNotInstalled : DialogType(
        title = StringProvider.Res(R.string.jalnotro_app_not_installed_title),
        text = StringProvider.Res(R.string.jalnotro_app_not_installed_text),
        okButton = StringProvider.Res(R.string.jalnotro_install),
        cancelButton = StringProvider.Res(R.string.jalnotro_cancel),
        cancellable = true
    ) {
        /**
         * Starts an ACTION_VIEW intent for AppConstants.JALNOTRO_URL. DialogTest expects exactly
         * this action and URI after Install is clicked.
         */
        override fun doOkAction(activity: Activity) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.JALNOTRO_URL)))
        }
    }
}
