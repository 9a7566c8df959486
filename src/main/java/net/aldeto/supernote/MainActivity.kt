package net.aldeto.supernote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.aldeto.supernote.config.Constants
import net.aldeto.supernote.data.ThemeMode
import net.aldeto.supernote.ui.theme.SuperNoteTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val app = LocalContext.current.applicationContext as SuperNoteApplication
            // LIGHT is shown until the first stored theme value arrives.
            val themeMode by app.settingsRepository.themeMode.collectAsStateWithLifecycle(initialValue = ThemeMode.LIGHT)
            SuperNoteTheme(darkTheme = themeMode == ThemeMode.DARK) {
                if (Constants.isExpired()) {
                    ExpiredDialog(onDismiss = { finishAndRemoveTask() })
                } else {
                    App()
                }
            }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        finishIfNoLongerForeground()
    }

    /**
     * Coming back to the foreground clears the flag, so leaving the app later closes the task
     * again.
     */
    override fun onResume() {
        super.onResume()
        (application as SuperNoteApplication).awaitingExternalActivityResult = false
    }

    /**
     * Leaving the app removes its task, except during a configuration change, while already
     * finishing, or while waiting for another activity's result.
     */
    private fun finishIfNoLongerForeground() {
        if (isChangingConfigurations || isFinishing) return
        if ((application as SuperNoteApplication).awaitingExternalActivityResult) return
        finishAndRemoveTask()
    }
}
