/*
 * Helpers shared by the UI tests. startApp seeds storage through the application's repositories,
 * awaits the word fill and only then sets the app's root content, so it must run before any touch
 * helper acts on the screen. cell turns a digit into a screen point: cell(5, 300, 1000) is x
 * 300·3/6 = 150 and y 1000·0.2941·1.5 ≈ 441.2, and cell(0, 300, 1000) is (150, 950).
 */
package net.aldeto.supernote

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties.HorizontalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.aldeto.supernote.ui.theme.SuperNoteTheme

/** A real PNG (Robolectric's LEGACY Bitmap.compress writes no real PNG, so the JDK's ImageIO). */
fun pngBytes(): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

/**
 * The generic call is inferred as SuperNoteApplication and fails if the test application is
 * another class.
 */
fun app(): SuperNoteApplication = ApplicationProvider.getApplicationContext()

/** The app behind the expiry check, with [slots] wallpapers stored, the grid off and the 99 words filled. */
fun ComposeContentTestRule.startApp(slots: Int = 3): List<String> {
    // Written before the content is set, so the home never draws with a grid value left by an
    // earlier test.
    runBlocking { app().settingsRepository.setGridOverlayVisible(false) }
    (1..slots).forEach { app().wallpaperRepository.saveSlot(it, pngBytes().inputStream()) }
    // The stores are process-wide singletons whose file lies in the first test's folder, which
    // Robolectric removes after it: the first-start fill is awaited here, not left racing the test.
    val words = runBlocking { app().wordRepository.ensureInitialized(); app().wordRepository.words.first() }
    // The theme is forced light, so tests see the same palette whatever the host's setting.
    setContent { SuperNoteTheme(darkTheme = false) { App() } }
    return words
}

/** Centre of the home's grid cell for [digit] (0 is the bottom row), relative to the screen. */
fun cell(digit: Int, width: Float, height: Float): Offset =
    if (digit == 0) Offset(width / 2, height * 0.95f)
    else Offset(width * (((digit - 1) % 3) * 2 + 1) / 6, height * 0.2941f * (((digit - 1) / 3) + 0.5f))

/** One page of the capture: a touch on [digit]'s cell, then a left swipe across the screen. */
fun ComposeTestRule.touchThenSwipe(digit: Int) {
    onRoot().performTouchInput { click(cell(digit, width.toFloat(), height.toFloat())) }
    onRoot().performTouchInput { swipeLeft() }
    // Idling before returning lets the next call start from a settled screen.
    waitForIdle()
}

/**
 * onNode fails unless exactly one node exposes a horizontal scroll range; the value read is its
 * current offset.
 */
fun ComposeTestRule.pagerOffset(): Float =
    onNode(SemanticsMatcher.keyIsDefined(HorizontalScrollAxisRange)).fetchSemanticsNode()
        .config[HorizontalScrollAxisRange].value()

/** waitUntil for a condition that no node shows: the main looper is idled before each check. */
fun ComposeTestRule.waitUntilIdleAnd(condition: () -> Boolean) = waitUntil(5_000) { waitForIdle(); condition() }
