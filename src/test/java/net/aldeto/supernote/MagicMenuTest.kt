/*
 * UI tests run on a fixed 320 by 800 dp screen, so points derived from width and height hit the
 * same cells on every run. Each test starts the app with startApp, opens the menu by a long press
 * near the bottom centre, and moves through screens by their texts and content descriptions.
 * Stored effects are checked by reading the repositories directly, waiting until each asynchronous
 * write from a screen has landed.
 */
package net.aldeto.supernote

import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The performer's side: the secret entry, the magic menu, the settings and the word list editor. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h800dp")
class MagicMenuTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Returns the words as stored before any UI step, for comparison with what the screens show;
     * assertExists fails the test if the 1.5 s hold at 95% of the height did not open the menu.
     */
    private fun openMenu(): List<String> {
        val words = rule.startApp()
        rule.onRoot().performTouchInput { longClick(Offset(centerX, height * 0.95f), durationMillis = 1500) }
        rule.onNodeWithText("Mode magique").assertExists()
        return words
    }

    // DataStore replaces its file by deleting it before the rename, so a read that races a write
    // from the screen can find no file and emit an empty list; the written value follows it.
    private fun storedWords() = runBlocking { app().wordRepository.words.first { it.isNotEmpty() } }

    /**
     * "3/3 captures importées" relies on startApp's default of three stored wallpapers. After the
     * menu closes, a tap on cell 4 with the grid off must show no tens banner.
     */
    @Test
    fun longPressOpensTheMenuWhoseEntriesOpenTheirScreens() {
        val words = openMenu()
        rule.onNodeWithText("Fonds d'écran").performClick()
        rule.onNodeWithText("3/3 captures importées — le tour est opérationnel").assertExists()
        rule.onNodeWithContentDescription("Retour").performClick()
        rule.onNodeWithText("Aperçu de la note").performClick()
        rule.onNodeWithText("1. ${words[0]}").assertExists()
        // This screen is left through the activity's back dispatcher rather than through a button.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Réglages").performClick()
        rule.onNodeWithText("Afficher la grille de capture").assertExists()
        rule.onNodeWithContentDescription("Retour").performClick()
        rule.onNodeWithText("Modifier la liste de mots").performClick()
        rule.onNodeWithText("Compléter la liste").assertExists()
        rule.onNodeWithContentDescription("Fermer").performClick()
        rule.onNodeWithContentDescription("Retour à l'accueil").performClick()
        rule.onNodeWithText("Mode magique").assertDoesNotExist()
        rule.onRoot().performTouchInput { click(cell(4, width.toFloat(), height.toFloat())) }
        rule.onNodeWithText("Dizaines mémorisées", substring = true).assertDoesNotExist()
    }

    /**
     * The switch starts off because startApp stores false, and it is checked again only after the
     * stored value reads true. With the grid on, a tap on cell 4 shows the tens banner, and
     * advancing the test clock 2.5 s removes it.
     */
    @Test
    fun gridSwitchIsStoredAndShowsTheBannerAfterATouch() {
        openMenu()
        rule.onNodeWithText("Réglages").performClick()
        rule.onNode(isToggleable()).assertIsOff().performClick()
        rule.waitUntilIdleAnd { runBlocking { app().settingsRepository.gridOverlayVisible.first() } }
        rule.onNode(isToggleable()).assertIsOn()
        rule.onNodeWithContentDescription("Retour").performClick()
        rule.onNodeWithContentDescription("Retour à l'accueil").performClick()
        rule.onNodeWithText("0").assertExists()
        rule.onRoot().performTouchInput { click(cell(4, width.toFloat(), height.toFloat())) }
        rule.onNodeWithText("Dizaines mémorisées : 4").assertExists()
        rule.mainClock.advanceTimeBy(2_500)
        rule.onNodeWithText("Dizaines mémorisées : 4").assertDoesNotExist()
    }

    /**
     * Edits position 5 and checks that the edit persists and reappears after reopening. "Compléter
     * la liste" must then change that position while keeping the secret at index 0 and 99 distinct
     * words. "Tout régénérer" must write nothing when cancelled and must replace the secret when
     * confirmed.
     */
    @Test
    fun editedWordsAreStoredAndTheRefillsKeepWhatTheySay() {
        val words = openMenu()
        rule.onNodeWithText("Modifier la liste de mots").performClick()
        rule.onNode(hasText("🎯 Mot secret") and hasText(words[0])).assertExists()
        rule.onNode(hasText("Position 5")).performTextReplacement("licorne")
        rule.waitUntilIdleAnd { storedWords()[4] == "licorne" }
        rule.onNodeWithContentDescription("Fermer").performClick()
        rule.onNodeWithText("Modifier la liste de mots").performClick()
        rule.onNode(hasText("Position 5") and hasText("licorne")).assertExists()

        rule.onNodeWithText("Compléter la liste").performClick()
        // The wait ends only once position 5 differs, so it needs the refill to draw a word other
        // than licorne.
        rule.waitUntilIdleAnd { storedWords()[4] != "licorne" }
        val refilled = storedWords()
        assertEquals(words[0], refilled[0])
        assertEquals(99, refilled.toSet().size)
        rule.onNode(hasText("Position 5") and hasText(refilled[4])).assertExists()

        rule.onNodeWithText("Tout régénérer").performClick()
        rule.onNodeWithText("Annuler").performClick()
        rule.waitForIdle()
        // waitForIdle lets any write the cancelled dialog might have started finish before the
        // comparison.
        assertEquals(refilled, storedWords())
        // "licorne" is not in the bank, so a full regeneration always replaces the secret.
        rule.onNode(hasText("🎯 Mot secret")).performTextReplacement("licorne")
        rule.waitUntilIdleAnd { storedWords()[0] == "licorne" }
        rule.onNodeWithText("Tout régénérer").performClick()
        rule.onNodeWithText("Oui, tout remplacer").performClick()
        rule.waitUntilIdleAnd { storedWords()[0] != "licorne" }
        assertEquals(99, storedWords().toSet().size)
        assertTrue(storedWords().size == 99)
    }
}
