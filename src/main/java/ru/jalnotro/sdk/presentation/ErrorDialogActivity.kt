/*
 * Shows a Material alert dialog described by a serialized DialogType on top of this activity's
 * layout, and ends the activity when the dialog ends. getIntent packs the DialogType into the
 * launch intent, and onCreate maps its title, text, button labels and actions onto the builder.
 * Each button runs its action with this activity and then finishes. A cancellable type also
 * finishes on dismissal or a tap on the root view.
 */
package ru.jalnotro.sdk.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.presentation.entity.DialogType

class ErrorDialogActivity : AppCompatActivity(R.layout.activity_error_dialog) {

    /**
     * This is read on first use. The intent must carry the extra, or the cast fails.
     */
    private val dialogType: DialogType by lazy { intent.getSerializableExtra(EXTRA_DIALOG_TYPE) as DialogType }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = this
        MaterialAlertDialogBuilder(context).apply {
            dialogType.title?.let {
                setTitle(it.getString(context))
            }
            setMessage(dialogType.text.getString(context))
            setPositiveButton(dialogType.okButton.getString(context)) { _, _ ->
                dialogType.doOkAction(this@ErrorDialogActivity)
                finish()
            }
            dialogType.cancelButton?.let {
                setNegativeButton(it.getString(context)) { _, _ ->
                    dialogType.doCancelAction?.invoke(this@ErrorDialogActivity)
                    finish()
                }
            }
            setCancelable(dialogType.cancellable)
            if (dialogType.cancellable) {
                setOnDismissListener {
                    // A button click has already called finish before the dialog dismisses, so
                    // this guard skips a second call.
                    if (!isFinishing) {
                        finish()
                    }
                }
                findViewById<View>(R.id.root).setOnClickListener {
                    finish()
                }
            }
        }.show()
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations closes the screen without an exit transition.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val EXTRA_DIALOG_TYPE = "ru.jalnotro.sdk.presentation.DIALOG_TYPE"

        fun getIntent(context: Context, dialog: DialogType): Intent {
            return Intent(context, ErrorDialogActivity::class.java).apply {
                // This flag lets a non-activity Context start the screen.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_DIALOG_TYPE, dialog)
            }
        }
    }
}
