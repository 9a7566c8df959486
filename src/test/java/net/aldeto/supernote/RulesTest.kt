/*
 * Tests the rules without driving the UI: grid hit testing, number composition, the list swap, the
 * capture view model's states, haptics and outcomes, and the DataStore-backed repositories. Each
 * repository test gets a preferences file in a fresh temporary folder, and the word bank reads 120
 * generated Markdown entries, so no stored state carries over between tests.
 */
package net.aldeto.supernote

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.aldeto.supernote.data.RubriqueOverride
import net.aldeto.supernote.data.RubriqueOverridesRepository
import net.aldeto.supernote.data.SettingsRepository
import net.aldeto.supernote.data.ThemeMode
import net.aldeto.supernote.data.WordBankRepository
import net.aldeto.supernote.data.WordRepository
import net.aldeto.supernote.domain.CaptureState
import net.aldeto.supernote.domain.FakeHapticFeedback
import net.aldeto.supernote.domain.FakeHapticFeedback.Call.FIRST_SWIPE_VALID
import net.aldeto.supernote.domain.FakeHapticFeedback.Call.SECOND_SWIPE_INVALID
import net.aldeto.supernote.domain.FakeHapticFeedback.Call.SECOND_SWIPE_VALID
import net.aldeto.supernote.domain.composeNumberOrNull
import net.aldeto.supernote.domain.gridDigitAt
import net.aldeto.supernote.domain.swapToPosition
import net.aldeto.supernote.viewmodel.MagicViewModel
import net.aldeto.supernote.viewmodel.SwipeOutcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** The rules the jobs rest on (MagicViewModel logs through android.util.Log, hence Robolectric). */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Each call makes a new folder, so a store never shares its file with another; DataStore
     * allows only one active instance per file.
     */
    private fun store(): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { File(tmp.newFolder(), "test.preferences_pb") }

    private val bankWords = (1..120).map { "mot$it" }
    /**
     * Every line is a "- " bullet, mot1 to mot120, read from a stream that the lambda supplies.
     */
    private val bank = WordBankRepository { bankWords.joinToString("\n") { "- $it" }.byteInputStream() }

    /**
     * On a 300 by 1000 area, per these asserts: the top-left corner is 1 and the centre is 5, y
     * 880 is still in the 9 row while 883 is already in the 0 row, the bottom-right corner is 0,
     * and points outside give null.
     */
    @Test
    fun gridDigitAtCellsZeroRowEdgesAndOutside() {
        assertEquals(1, gridDigitAt(0f, 0f, 300f, 1000f))
        assertEquals(5, gridDigitAt(150f, 450f, 300f, 1000f))
        assertEquals(9, gridDigitAt(300f, 880f, 300f, 1000f))
        assertEquals(0, gridDigitAt(10f, 883f, 300f, 1000f))
        assertEquals(0, gridDigitAt(300f, 1000f, 300f, 1000f))
        assertNull(gridDigitAt(-1f, 500f, 300f, 1000f))
        assertNull(gridDigitAt(150f, 1001f, 300f, 1000f))
    }

    /**
     * 0 and 0 gives null. swapToPosition returns the same instance when nothing moves and a new
     * list otherwise, and it never alters its input.
     */
    @Test
    fun composeNumberAndSwapToPosition() {
        assertEquals(47, composeNumberOrNull(4, 7))
        assertEquals(99, composeNumberOrNull(9, 9))
        assertNull(composeNumberOrNull(0, 0))
        val words = listOf("a", "b", "c")
        assertSame(words, swapToPosition(words, null))
        assertSame(words, swapToPosition(words, 1))
        assertSame(words, swapToPosition(words, 4))
        assertSame(words, swapToPosition(words, 0))
        assertEquals(listOf("c", "b", "a"), swapToPosition(words, 3))
        assertEquals(listOf("a", "b", "c"), words)
    }

    /**
     * Each digit locks on its first valid touch: the tens stay 4 and the number stays 47 despite
     * later touches elsewhere, and a commit before any touch changes nothing. Two touches in the 0
     * row give tens 0 and no number; committing that emits ResetToFirst and clears the state, and
     * the haptic calls end with an invalid one.
     */
    @Test
    fun magicViewModelLocksTheTensAndTheNumberAndResetsAnInvalidCommit() {
        val haptic = FakeHapticFeedback()
        val vm = MagicViewModel(haptic)
        vm.onFirstSwipeCommitted()
        assertEquals(CaptureState(), vm.state.value)
        vm.onFirstTouch(10f, 450f, 300f, 1000f)
        vm.onFirstTouch(290f, 10f, 300f, 1000f)
        assertEquals(CaptureState(tensDigit = 4), vm.state.value)
        vm.onSecondTouch(10f, 700f, 300f, 1000f)
        vm.onSecondTouch(290f, 10f, 300f, 1000f)
        assertEquals(CaptureState(4, 47), vm.state.value)
        assertEquals(listOf(FIRST_SWIPE_VALID, SECOND_SWIPE_VALID), haptic.calls)
        assertEquals(47, vm.consumeNumber())
        assertEquals(CaptureState(), vm.state.value)

        haptic.reset()
        vm.onFirstTouch(10f, 950f, 300f, 1000f)
        vm.onSecondTouch(10f, 950f, 300f, 1000f)
        assertEquals(CaptureState(tensDigit = 0), vm.state.value)
        val outcome = runBlocking {
            // UNDISPATCHED starts collecting before the commit, so the outcome it emits is not
            // missed.
            val next = async(start = CoroutineStart.UNDISPATCHED) { vm.outcomes.first() }
            vm.onSecondSwipeCommitted()
            next.await()
        }
        assertEquals(SwipeOutcome.ResetToFirst, outcome)
        assertEquals(CaptureState(), vm.state.value)
        assertEquals(listOf(FIRST_SWIPE_VALID, SECOND_SWIPE_VALID, SECOND_SWIPE_INVALID), haptic.calls)
    }

    /**
     * Surrounding spaces are trimmed, an empty preview is kept, and the entry is keyed by the
     * given index.
     */
    @Test
    fun rubriqueOverridesAreReadBackTrimmed() = runBlocking {
        val repo = RubriqueOverridesRepository(store())
        assertEquals(emptyMap<Int, RubriqueOverride>(), repo.overrides.first())
        repo.setOverride(3, "  Titre ", "", " 2 janv. ")
        assertEquals(mapOf(3 to RubriqueOverride("Titre", "", "2 janv.")), repo.overrides.first())
    }

    /**
     * Per this case, parseMarkdown keeps -, * and + bullets and numbered items with one marker
     * stripped. It skips headings, fenced lines and blank lines, keeps lines like -chat and 3.5 as
     * they stand, and drops a repeated entry.
     */
    @Test
    fun parseMarkdownKeepsEntriesOnly() {
        val text = "# Titre\n\n- chat\n* chien\n+ loup\n12. ours\n```\ncaché\n```\n-chat\n3.5\n- chat\n   \n1. - lynx\n"
        assertEquals(listOf("chat", "chien", "loup", "ours", "-chat", "3.5", "- lynx"), WordBankRepository.parseMarkdown(text))
    }

    /**
     * 110 distinct words come from the 118 left after two exclusions; a negative count and 119,
     * one more than remain, both throw.
     */
    @Test
    fun pickRandomDrawsDistinctWordsOutsideTheExclusions() {
        val picked = bank.pickRandom(110, exclude = setOf("mot1", "mot2"), random = Random(7))
        assertEquals(110, picked.toSet().size)
        assertTrue(picked.none { it == "mot1" || it == "mot2" })
        assertThrows(IllegalArgumentException::class.java) { bank.pickRandom(-1) }
        assertThrows(IllegalArgumentException::class.java) { bank.pickRandom(119, exclude = setOf("mot1", "mot2")) }
    }

    /**
     * ensureInitialized fills 99 distinct words once and leaves a full list alone; a short list
     * keeps its entries and is padded to 99, and a long one is cut to its first 99. updateAt
     * rejects index 99, and randomFillExceptSecret keeps index 0 and never repeats that word later
     * in the list.
     */
    @Test
    fun wordRepositoryFillsPadsTruncatesAndKeepsTheSecret() = runBlocking {
        val dataStore = store()
        val repo = WordRepository(dataStore, bank)
        repo.ensureInitialized()
        val first = repo.words.first()
        assertEquals(99, first.toSet().size)
        repo.ensureInitialized()
        assertEquals(first, repo.words.first())

        repo.update(listOf("mot1", "mot2", "mot3"))
        repo.ensureInitialized()
        val padded = repo.words.first()
        assertEquals(listOf("mot1", "mot2", "mot3"), padded.take(3))
        assertEquals(99, padded.toSet().size)

        repo.update(bankWords.take(105))
        repo.ensureInitialized()
        assertEquals(bankWords.take(99), repo.words.first())

        assertThrows(IllegalArgumentException::class.java) { runBlocking { repo.updateAt(99, "x") } }
        repo.updateAt(4, "licorne")
        assertEquals("licorne", repo.words.first()[4])
        repo.randomFillExceptSecret()
        val refilled = repo.words.first()
        assertEquals("mot1", refilled[0])
        assertEquals(99, refilled.toSet().size)
        assertTrue("mot1" !in refilled.drop(1))
    }

    /**
     * Only the value written by setThemeMode reads back as DARK; a raw "dark" string stored under
     * the theme key reads as LIGHT.
     */
    @Test
    fun settingsAreReadBackAndAnythingButDarkReadsLight() = runBlocking {
        val dataStore = store()
        val settings = SettingsRepository(dataStore)
        assertEquals(false, settings.gridOverlayVisible.first())
        assertEquals(ThemeMode.LIGHT, settings.themeMode.first())
        settings.setGridOverlayVisible(true)
        settings.setThemeMode(ThemeMode.DARK)
        assertEquals(true, settings.gridOverlayVisible.first())
        assertEquals(ThemeMode.DARK, settings.themeMode.first())
        dataStore.edit { it[stringPreferencesKey("theme_mode")] = "dark" }
        assertEquals(ThemeMode.LIGHT, settings.themeMode.first())
    }
}
