/*
 * Drives the whole magic trick through App() under Robolectric on a 320×800 dp screen, with each
 * test first calling the shared startApp helper and then sending touches to the root. Swipes and
 * taps move the home pager; the tests read its position through pagerOffset, in units of the
 * root's width. The captured number then shows up in the notes index and its note, and the
 * vibrator shadow, the view model state and the repositories confirm the result. The last test
 * composes the theme itself and seeds the override and settings stores before the UI starts.
 */
package net.aldeto.supernote

import android.os.VibratorManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.aldeto.supernote.data.RubriqueOverride
import net.aldeto.supernote.data.ThemeMode
import net.aldeto.supernote.domain.CaptureState
import net.aldeto.supernote.ui.theme.SuperNoteTheme
import net.aldeto.supernote.viewmodel.MagicViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The trick through App(): capture on the home, splash, notes index, the note. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h800dp")
class TrickTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Lazy so that app() is read only once a test runs; the Robolectric shadow keeps the last
     * pattern handed to the default vibrator.
     */
    private val vibrator by lazy { shadowOf(app().getSystemService(VibratorManager::class.java)!!.defaultVibrator) }

    /**
     * Taps the middle of the root and waits up to five seconds until the notes index lists "Liste
     * de courses".
     */
    private fun openNotesIndex() {
        rule.onRoot().performTouchInput { click(center) }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Liste de courses").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun capturing47PutsTheSecretWordAtPosition47() {
        val words = rule.startApp()
        rule.touchThenSwipe(4)
        // One digit gives a single 30 ms pulse, and the second digit gives two 30 ms pulses 50 ms
        // apart, in Android's delay, on, off, on pattern format.
        assertArrayEquals(longArrayOf(30), vibrator.pattern)
        rule.touchThenSwipe(7)
        assertArrayEquals(longArrayOf(0, 30, 50, 30), vibrator.pattern)
        // Two captured digits leave the pager two root widths along: 2 × 320 dp worth of pixels.
        assertEquals(2 * rule.onRoot().fetchSemanticsNode().size.width.toFloat(), rule.pagerOffset())
        openNotesIndex()
        rule.onNodeWithText("Liste de courses").performClick()
        val list = rule.onNode(hasScrollAction())
        // Capturing 47 puts the first of the returned words at number 47 and the 47th word at
        // number 1.
        list.performScrollToNode(hasText("47. ${words[0]}"))
        list.performScrollToNode(hasText("1. ${words[46]}"))
        // Back: the note, then the index (the splash was replaced), then the root goes to the system.
        repeat(2) { rule.activity.onBackPressedDispatcher.onBackPressed(); rule.waitForIdle() }
        rule.onNodeWithText("Liste de courses").assertDoesNotExist()
        // Once back on the home, the pager has returned to its first page.
        assertEquals(0f, rule.pagerOffset())
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // A third back press leaves the root, so the activity finishes.
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun zeroThenZeroGoesBackToPageOneWithNothingCaptured() {
        rule.startApp()
        rule.touchThenSwipe(0)
        // After a first 0, another tap on the 0 cell followed by a right-to-left swipe along its
        // row is the gesture under test.
        rule.onRoot().performTouchInput {
            val zero = cell(0, width.toFloat(), height.toFloat())
            click(zero)
            swipe(zero.copy(x = right), zero.copy(x = left), 200)
        }
        rule.waitForIdle()
        assertEquals(0f, rule.pagerOffset())
        // The view model holds a default CaptureState, so none of the digits were kept.
        assertEquals(CaptureState(), ViewModelProvider(rule.activity)[MagicViewModel::class.java].state.value)
    }

    @Test
    fun aQuickFlickFromTheZeroRowIsASwipe() {
        rule.startApp()
        // Its lift is the gesture's first event past the long-press probe's tolerance.
        rule.onRoot().performTouchInput {
            val zero = cell(0, width.toFloat(), height.toFloat())
            down(zero)
            updatePointerTo(0, zero.copy(x = left))
            up()
        }
        rule.waitForIdle()
        // The flick moves the pager exactly one root width.
        assertEquals(rule.onRoot().fetchSemanticsNode().size.width.toFloat(), rule.pagerOffset())
    }

    @Test
    fun homeWithTwoWallpapersPromptsTheImport() {
        rule.startApp(slots = 2)
        // Two saved slots show the "2/3" prompt, and tapping it opens the wallpapers screen.
        rule.onNodeWithText("(2/3 importées)", substring = true).assertExists()
        rule.onNodeWithText("Importer les wallpapers").performClick()
        rule.onNodeWithText("Fonds d'écran du tour magique").assertExists()
    }

    @Test
    fun notesIndexShowsAndEditsOverridesFollowsTheThemeAndQuits() {
        val repo = app().rubriqueOverridesRepository
        runBlocking {
            app().settingsRepository.setThemeMode(ThemeMode.LIGHT)
            // The override seeded before the UI starts must appear in the index as "Magie".
            repo.setOverride(2, "Magie", "", "1 janv.")
        }
        (1..3).forEach { app().wallpaperRepository.saveSlot(it, pngBytes().inputStream()) }
        // Written by the composition each time the theme mode recomposes, so later steps can wait
        // for it.
        var dark = false
        rule.setContent {
            // As MainActivity does it: the stored theme mode chooses the app's theme. Main, as on a
            // device: the test's effect dispatcher resumes the collection on the store's thread,
            // and that write at times reaches no recomposition.
            val mode by app().settingsRepository.themeMode.collectAsStateWithLifecycle(ThemeMode.LIGHT, context = Dispatchers.Main)
            dark = mode == ThemeMode.DARK
            SuperNoteTheme(darkTheme = dark) { App() }
        }
        // Two right-to-left swipes move the pager two pages before the index is opened.
        rule.onRoot().performTouchInput { swipe(centerRight, centerLeft, 200) }
        rule.onRoot().performTouchInput { swipe(centerRight, centerLeft, 200) }
        rule.waitForIdle()
        openNotesIndex()
        rule.onNodeWithText("Magie").assertExists()
        // The new-note button lays its icon and its text out in a row.
        val plus = rule.onNodeWithContentDescription("Nouvelle note", useUnmergedTree = true).getBoundsInRoot()
        // The label's left edge must not start before the plus icon's right edge.
        assertTrue(rule.onNodeWithText("Nouvelle note", useUnmergedTree = true).getBoundsInRoot().left >= plus.right)
        rule.onNodeWithText("Préparer le bilan du trimestre").assertDoesNotExist()

        rule.onNodeWithText("Idées cadeaux").performTouchInput { longClick() }
        // The padded text is stored trimmed: the assertion below expects "Secret" while keeping
        // the note's body and date.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("  Secret ")
        rule.onNodeWithText("Enregistrer").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Secret").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(
            RubriqueOverride("Secret", "Un livre pour Julie, une écharpe", "9 déc."),
            runBlocking { repo.overrides.first()[1] },
        )

        rule.onNodeWithContentDescription("Réglages").performClick()
        rule.onNodeWithText("Thème sombre").performClick()
        // Waits until the composition has seen DARK, then checks that the setting was stored.
        rule.waitUntilIdleAnd { dark }
        assertEquals(ThemeMode.DARK, runBlocking { app().settingsRepository.themeMode.first() })

        rule.onNodeWithContentDescription("Réglages").performClick()
        // "Quitter" in the settings menu finishes the activity.
        rule.onNodeWithText("Quitter").performClick()
        assertTrue(rule.activity.isFinishing)
    }
}
