/*
 * Hosts the Compose UI, themed from the settings repository's theme-mode flow, and shows either an
 * expiry dialog or the App navigation. App keeps a back stack of Screen values in remembered
 * state. Screen callbacks change it through push, pop and replace, and AnimatedContent animates
 * whichever entry is on top, picking the slide direction from depth. The activity finishes and
 * removes its task when the user leaves it, unless it is changing configuration or the
 * application's awaitingExternalActivityResult flag is set; onResume clears that flag.
 */
package net.aldeto.supernote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.aldeto.supernote.config.Constants
import net.aldeto.supernote.data.ThemeMode
import net.aldeto.supernote.ui.home.FakeHomeScreen
import net.aldeto.supernote.ui.launch.LaunchSplashScreen
import net.aldeto.supernote.ui.magic.EditWordsScreen
import net.aldeto.supernote.ui.magic.MagicModeScreen
import net.aldeto.supernote.ui.magic.SettingsScreen
import net.aldeto.supernote.ui.magic.WallpapersScreen
import net.aldeto.supernote.ui.notes.FakeNotesScreen
import net.aldeto.supernote.ui.notes.NotesIndexScreen
import net.aldeto.supernote.ui.theme.SuperNoteTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val app = LocalContext.current.applicationContext as SuperNoteApplication
            // The theme starts as LIGHT until the DataStore flow emits, and collection pauses
            // while the lifecycle is below STARTED.
            val themeMode by app.settingsRepository.themeMode.collectAsStateWithLifecycle(initialValue = ThemeMode.LIGHT)
            SuperNoteTheme(darkTheme = themeMode == ThemeMode.DARK) {
                if (Constants.isExpired()) {
                    ExpiredDialog(onQuit = { finishAndRemoveTask() })
                } else {
                    App()
                }
            }
        }
    }

    /**
     * The system calls this when the user moves the activity to the background, for example by
     * pressing Home, so leaving the app ends it.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        finishIfNoLongerForeground()
    }

    /**
     * Clearing the flag on return means the exemption covers only one trip away; the next time the
     * user leaves, the task finishes.
     */
    override fun onResume() {
        super.onResume()
        (application as SuperNoteApplication).awaitingExternalActivityResult = false
    }

    /**
     * Recreation and an activity that is already finishing are skipped, so a rotation does not
     * kill the task; otherwise the task is also removed from recents.
     */
    private fun finishIfNoLongerForeground() {
        if (isChangingConfigurations || isFinishing) return
        if ((application as SuperNoteApplication).awaitingExternalActivityResult) return
        finishAndRemoveTask()
    }
}

@Composable
fun App() {
    // remember does not survive activity recreation, so after a configuration change the stack
    // starts again as just Home.
    val stack = remember { mutableStateOf<List<Screen>>(listOf(Screen.Home)) }
    val current = stack.value.last()
    val canPop = stack.value.size > 1

    // Disabled when only Home is on the stack, so back at the root falls through to the activity's
    // default handling.
    BackHandler(enabled = canPop) { pop(stack) }

    // For example, going from Home (depth 0) to MagicMode (1) is forward: the new screen slides in
    // from a full width to the right while the old one drifts a quarter width left. Equal depths
    // count as backward.
    AnimatedContent(
        targetState = current,
        transitionSpec = {
            // Deeper screens slide in from the right, shallower ones from the left
            val forward = depth(targetState) > depth(initialState)
            val spec = tween<IntOffset>(durationMillis = 280)
            val fade = tween<Float>(durationMillis = 200)
            if (forward) {
                (slideInHorizontally(spec) { it } + fadeIn(fade)) togetherWith
                        (slideOutHorizontally(spec) { -it / 4 } + fadeOut(fade))
            } else {
                (slideInHorizontally(spec) { -it / 4 } + fadeIn(fade)) togetherWith
                        (slideOutHorizontally(spec) { it } + fadeOut(fade))
            }
        },
        label = "screen-transition"
    ) { screen ->
        when (screen) {
            // The number Home reports travels Launching → NotesIndex → Notes, where
            // FakeNotesScreen receives it.
            Screen.Home -> FakeHomeScreen(
                onOpenNotes = { number -> push(stack, Screen.Launching(number)) },
                onRequestImport = { push(stack, Screen.Wallpapers) },
                onEnterMagicMode = { push(stack, Screen.MagicMode) },
                modifier = Modifier.fillMaxSize()
            )
            // Wallpapers can be pushed from both Home and MagicMode, and pop returns to whichever
            // one pushed it.
            Screen.Wallpapers -> WallpapersScreen(
                onClose = { pop(stack) },
                modifier = Modifier.fillMaxSize()
            )
            is Screen.Launching -> LaunchSplashScreen(
                onFinished = { replace(stack, Screen.NotesIndex(screen.capturedNumber)) },
                modifier = Modifier.fillMaxSize()
            )
            is Screen.NotesIndex -> NotesIndexScreen(
                onSelectNote = { push(stack, Screen.Notes(screen.capturedNumber)) },
                modifier = Modifier.fillMaxSize()
            )
            is Screen.Notes -> FakeNotesScreen(
                capturedNumber = screen.capturedNumber,
                modifier = Modifier.fillMaxSize()
            )
            // The notes action opens Notes with a null number. Calculate pops back to the previous
            // entry, which is Home when MagicMode was pushed from there.
            Screen.MagicMode -> MagicModeScreen(
                onEditWordsAction = { push(stack, Screen.EditWords) },
                onWallpaperAction = { push(stack, Screen.Wallpapers) },
                onNotesAction = { push(stack, Screen.Notes(null)) },
                onSettingsAction = { push(stack, Screen.Settings) },
                onCalculate = { pop(stack) },
                modifier = Modifier.fillMaxSize()
            )
            Screen.EditWords -> EditWordsScreen(
                onClose = { pop(stack) },
                modifier = Modifier.fillMaxSize()
            )
            Screen.Settings -> SettingsScreen(
                onExitMenu = { pop(stack) },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * This appends without checking for duplicates, so the same screen can appear more than once.
 */
private fun push(stack: MutableState<List<Screen>>, screen: Screen) {
    stack.value = stack.value + screen
}

/**
 * The root entry is never removed, so stack.value.last() in App always has an element.
 */
private fun pop(stack: MutableState<List<Screen>>) {
    if (stack.value.size > 1) stack.value = stack.value.dropLast(1)
}

/**
 * This swaps the top entry, so [Home, Launching(7)] becomes [Home, NotesIndex(7)]. The splash
 * never stays on the stack, and back from NotesIndex returns to Home.
 */
private fun replace(stack: MutableState<List<Screen>>, screen: Screen) {
    stack.value = if (stack.value.size > 1) stack.value.dropLast(1) + screen else listOf(screen)
}

/**
 * This is used only to choose the animation direction. The when is exhaustive over the sealed
 * class, so every new Screen needs a depth here.
 */
private fun depth(screen: Screen): Int = when (screen) {
    Screen.Home -> 0
    Screen.Wallpapers, Screen.MagicMode -> 1
    Screen.EditWords, Screen.Settings, is Screen.Launching -> 2
    is Screen.NotesIndex -> 3
    is Screen.Notes -> 4
}

/**
 * Both dismissing the dialog and pressing the confirm button call onQuit, which finishes and
 * removes the task.
 */
@Composable
private fun ExpiredDialog(onQuit: () -> Unit) {
    AlertDialog(
        onDismissRequest = onQuit,
        confirmButton = { TextButton(onClick = onQuit) { } },
        title = { Text("Version expirée") },
        text = { Text("Cette version de l'application a expiré.") }
    )
}
