/*
 * Opens the wallpapers screen from the home prompt and answers the photo picker requests it starts
 * through the Robolectric activity shadow. Picked files land in the repository's state and in
 * numbered PNG files under wallpapers/. The banner and the buttons then show the count of imported
 * slots. The last test checks the repository and its state directly against a directory of their
 * own.
 */
package net.aldeto.supernote

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import net.aldeto.supernote.data.WallpaperRepository
import net.aldeto.supernote.data.WallpaperState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The wallpapers screen as the home's prompt opens it, answering the system photo picker. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h800dp")
class WallpapersTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The same image bytes serve every pick and save, so the stored files can be compared byte for
     * byte.
     */
    private val png = pngBytes()

    private fun openWallpapers() {
        // Starting with no slots makes the home show the import prompt.
        rule.startApp(slots = 0)
        rule.onNodeWithText("Importer les wallpapers").performClick()
    }

    /** Taps the [nth] "Importer" button shown and returns the photo picker request it launched. */
    private fun pick(nth: Int) = run {
        rule.onAllNodesWithText("Importer")[nth].performClick()
        // The app must flag that it is waiting for an outside activity's result before the picker
        // is answered.
        assertTrue(app().awaitingExternalActivityResult)
        // Robolectric records the started intent, and the test answers that same intent with
        // receiveResult.
        shadowOf(rule.activity).nextStartedActivityForResult.also {
            assertEquals(MediaStore.ACTION_PICK_IMAGES, it.intent.action)
        }
    }

    /**
     * Finds the banner for a given count out of three.
     */
    private fun banner(count: Int) = rule.onNodeWithText("$count/3 captures — importez les trois pour activer le tour")

    @Test
    fun importTwoThenClearOneThenClearAll() {
        openWallpapers()
        val file = File(rule.activity.cacheDir, "picked.png").apply { writeBytes(png) }
        val repo = app().wallpaperRepository
        pick(0).let { shadowOf(rule.activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        // The first "Importer" belongs to slot 1, which is index 0 in slots.
        rule.waitUntil(5_000) { repo.state.value.slots[0] }
        // Once slot 1 shows "Remplacer", only slots 2 and 3 show "Importer", so index 1 is slot 3,
        // saved as slot_3.png.
        pick(1).let { shadowOf(rule.activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        rule.waitUntil(5_000) { repo.state.value.slots[2] }
        assertArrayEquals(png, File(app().filesDir, "wallpapers/slot_3.png").readBytes())
        banner(2).assertExists()
        assertEquals(2, rule.onAllNodesWithText("Remplacer").fetchSemanticsNodes().size)

        rule.onAllNodesWithText("Effacer")[0].performClick()
        banner(1).assertExists()
        // Clearing removes the slot's file as well as its flag.
        assertFalse(File(app().filesDir, "wallpapers/slot_1.png").exists())
        rule.onNodeWithText("Effacer toutes les captures").performClick()
        banner(0).assertExists()
        // With nothing left to clear, the clear-all button is gone.
        rule.onNodeWithText("Effacer toutes les captures").assertDoesNotExist()

        rule.onNodeWithContentDescription("Retour").performClick()
        rule.onNodeWithText("Importer les wallpapers").assertExists()
    }

    @Test
    fun cancelledPickChangesNothing() {
        openWallpapers()
        // A cancelled pick comes back with no data intent.
        pick(1).let { shadowOf(rule.activity).receiveResult(it.intent, Activity.RESULT_CANCELED, null) }
        rule.waitForIdle()
        banner(0).assertExists()
        assertEquals(WallpaperState.EMPTY, app().wallpaperRepository.state.value)
    }

    @Test
    fun repositoryAndStateRules() {
        val dir = File(app().cacheDir, "rules")
        val repo = WallpaperRepository(dir)
        // Slot numbers run from 1 to 3, so 4 and 0 are both rejected.
        assertThrows(IllegalArgumentException::class.java) { repo.saveSlot(4, png.inputStream()) }
        assertThrows(IllegalArgumentException::class.java) { repo.loadSlot(0) }
        repo.saveSlot(2, png.inputStream())
        assertEquals(listOf(false, true, false), repo.state.value.slots)
        // A new repository on the same directory reads the same slots from disk.
        assertEquals(listOf(false, true, false), WallpaperRepository(dir).state.value.slots)
        repo.clearSlot(2)
        assertEquals(null, repo.loadSlot(2))
        assertEquals(WallpaperState.EMPTY, repo.state.value)
        // A state needs three flags, so a list of two is rejected.
        assertThrows(IllegalArgumentException::class.java) { WallpaperState(listOf(true, true)) }
    }
}
