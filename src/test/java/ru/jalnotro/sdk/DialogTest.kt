/*
 * Runs the SDK's two dialog activities under Robolectric without the SdkTest base:
 * ErrorDialogActivity for AppNotInstalled, and PermissionDialogActivity. A shadow makes every
 * app-op check return MODE_IGNORED, so the overlay permission reads as denied. The tests click
 * buttons, idle the main looper after dialog clicks, and pop the intents the application started
 * to see where each choice leads.
 */
package ru.jalnotro.sdk

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.entity.DialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity
import ru.jalnotro.sdk.utlis.AppConstants

/** The overlay permission is not granted (Robolectric's AppOpsManager allows every op by number). */
@Implements(AppOpsManager::class)
class OverlayDeniedAppOpsManager : ShadowAppOpsManager() {
    /**
     * Answers MODE_IGNORED for every op, not only the overlay one, in all tests of DialogTest.
     */
    @Implementation
    protected fun checkOp(op: Int, uid: Int, packageName: String?) = AppOpsManager.MODE_IGNORED
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OverlayDeniedAppOpsManager::class])
class DialogTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the activity from its own getIntent with AppNotInstalled and runs it through setup,
     * so the dialog is already showing on return.
     */
    private fun errorDialog() =
        Robolectric.buildActivity(ErrorDialogActivity::class.java, ErrorDialogActivity.getIntent(app, DialogType.AppNotInstalled)).setup().get()

    @Test
    fun marketNotInstalledDialogShowsItsTextsAndOkOpensTheSite() {
        val activity = errorDialog()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The title and button labels are compared as English literals, so they depend on the
        // default string resources. The message is compared with its resource.
        assertEquals("JalnoTro is not installed", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(app.getString(R.string.jalnotro_app_not_installed_text), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply { assertEquals("Install", text) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes and returns the oldest intent the application started.
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, AppConstants.JALNOTRO_URL), listOf(browser.action, "${browser.data}"))
        // The activity also finishes after OK.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelAndATapOutsideCloseTheDialog() {
        val cancelled = errorDialog()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancel finishes the activity without starting anything, since AppNotInstalled sets no
        // cancel action.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        val tapped = errorDialog()
        // A click on the layout's root view stands for a tap outside the dialog and must finish
        // the activity too.
        tapped.findViewById<View>(R.id.root).performClick()
        assertTrue(tapped.isFinishing)
    }

    @Test
    fun agreeAsksMiuiPermissionEditorOnlyOnMiui() {
        // Registers the editor component so the package manager can resolve an intent aimed at it.
        val editor = ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(editor)

        // While ro.miui.ui.version.name is unset, Agree finishes the activity without starting
        // anything.
        val notMiui = Robolectric.buildActivity(PermissionDialogActivity::class.java, PermissionDialogActivity.getIntent(app)).setup().get()
        notMiui.findViewById<View>(R.id.bAgree).performClick()
        assertTrue(notMiui.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        // Makes the property readable for the rest of this test, which switches Agree to the
        // editor path.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14")
        val miui = Robolectric.buildActivity(PermissionDialogActivity::class.java, PermissionDialogActivity.getIntent(app)).setup().get()
        miui.findViewById<View>(R.id.bAgree).performClick()
        // Drains every started intent. At least one must target the editor, and all must carry the
        // APP_PERM_EDITOR action with extra_pkgname "ru.jalnotro".
        val asked = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(asked.any { it.component == editor })
        assertTrue(asked.all { it.action == "miui.intent.action.APP_PERM_EDITOR" && it.getStringExtra("extra_pkgname") == "ru.jalnotro" })
        assertTrue(miui.isFinishing)

        val disagreed = Robolectric.buildActivity(PermissionDialogActivity::class.java, PermissionDialogActivity.getIntent(app)).setup().get()
        // Declining finishes without opening anything, even while the property is still set.
        disagreed.findViewById<View>(R.id.bNotAgree).performClick()
        assertTrue(disagreed.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
