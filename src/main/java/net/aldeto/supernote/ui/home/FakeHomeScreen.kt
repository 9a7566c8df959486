/*
 * Shows a fake home screen: a three-page wallpaper pager where touches on the first two pages feed
 * a number to MagicViewModel and a tap on the third page hands that number to the notes. The
 * app-level wallpaper and settings repositories decide whether the pager is shown at all and
 * whether the grid overlay and debug banner appear. Users cannot scroll the pager; it moves only
 * when the view model emits a SwipeOutcome, and each resume resets the view model and returns to
 * page 0. Each touch handler reads view-model state before and after calling it, so the banner can
 * report what the touch changed.
 */
package net.aldeto.supernote.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import net.aldeto.supernote.SuperNoteApplication
import net.aldeto.supernote.domain.gridDigitAt
import net.aldeto.supernote.viewmodel.MagicViewModel
import net.aldeto.supernote.viewmodel.SwipeOutcome

/**
 * Top-level fake-home screen. Renders a 3-page wallpaper pager:
 *
 *  - Page 1: a left swipe captures the tens digit from the touched grid cell.
 *  - Page 2: a left swipe captures the units digit from the touched grid cell.
 *  - Page 3: a tap consumes the captured number and opens the notes with it.
 *
 * Empty-wallpaper state: when any of the 3 slots is empty, a minimal prompt
 * replaces the pager and asks the user to import the wallpapers.
 *
 * Grid debug overlay:
 *  - When `showGrid` (settings toggle) is on, each page draws a grid over
 *    the wallpaper and a yellow banner at the top of the screen reports
 *    every capture for ~2 s.
 */
@Composable
fun FakeHomeScreen(
    onOpenNotes: (Int?) -> Unit,
    onRequestImport: () -> Unit,
    onEnterMagicMode: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The cast throws ClassCastException if the application object is not a SuperNoteApplication.
    val app = context.applicationContext as SuperNoteApplication
    // The factory supplies the app's haptic feedback object, and the view model is retained by the
    // current ViewModelStoreOwner across recompositions.
    val viewModel: MagicViewModel = viewModel(factory = MagicViewModel.factory(app.hapticFeedback))
    val wallpaperState by app.wallpaperRepository.state.collectAsStateWithLifecycle()
    // With initialValue false, the grid and banner stay hidden until the settings flow emits.
    val showGrid by app.settingsRepository.gridOverlayVisible.collectAsStateWithLifecycle(initialValue = false)

    // Because of this early return, the remembered banner, pager state and effects below are not
    // composed while slots are missing, so they start fresh once all three slots are filled.
    if (!wallpaperState.allSlotsFilled) {
        EmptyWallpapersPrompt(
            countPresent = wallpaperState.countPresent,
            onRequestImport = onRequestImport,
            modifier = modifier,
        )
        return
    }

    // Flash the yellow debug banner for a couple of seconds after every touch.
    // Null = nothing to show. Only used when `showGrid` is true.
    val debugBanner = remember { mutableStateOf<String?>(null) }
    // The effect is keyed on the message, so each new message restarts the 2 s timer. Assigning
    // the same string again does not change the key and does not extend the display.
    LaunchedEffect(debugBanner.value) {
        if (debugBanner.value != null) {
            delay(2_000)
            debugBanner.value = null
        }
    }

    // The page count is fixed at 3, matching the three slots loaded below.
    val pagerState = rememberPagerState(pageCount = { 3 })

    // Each time the screen is resumed, reset the magic state and go back to
    // the first page.
    val lifecycleOwner = LocalLifecycleOwner.current
    // repeatOnLifecycle runs the block each time the owner reaches RESUMED and cancels it when the
    // owner drops below that state.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.RESUMED,
        ) {
            // Reset comes before the jump, so page 0 is shown with no leftover digits.
            // scrollToPage snaps without animation.
            viewModel.reset()
            if (pagerState.currentPage != 0) pagerState.scrollToPage(0)
        }
    }

    // Move the pager in response to swipe outcomes.
    LaunchedEffect(viewModel) {
        // Collection lasts as long as this composition keeps the same view model instance.
        viewModel.outcomes.collect { outcome ->
            when (outcome) {
                // coerceAtMost keeps the target inside pages 0..2: from page 0 it goes to 1, and
                // from page 2 it stays at 2.
                SwipeOutcome.AdvanceToNext ->
                    pagerState.animateScrollToPage((pagerState.currentPage + 1).coerceAtMost(2))
                SwipeOutcome.ResetToFirst -> pagerState.animateScrollToPage(0)
            }
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            // Only swipe outcomes move the pager.
            userScrollEnabled = false,
        ) { page ->
            when (page) {
                0 -> {
                    // Page index and slot number are offset by one, so pages 0, 1 and 2 show slots
                    // 1, 2 and 3.
                    val tensFile = app.wallpaperRepository.loadSlot(1)
                    HomePage(
                        file = tensFile,
                        showGrid = showGrid,
                        modifier = Modifier.captureLeftSwipe(
                            onTouchDown = { x, y, width, height ->
                                val before = viewModel.state.value.tensDigit
                                viewModel.onFirstTouch(x, y, width, height)
                                val after = viewModel.state.value
                                if (before == null && after.tensDigit != null) {
                                    // This branch runs only when this touch set the tens digit; a
                                    // touch that leaves it null shows nothing.
                                    debug(showGrid, debugBanner, "Dizaines mémorisées : ${after.tensDigit}")
                                } else if (before != null) {
                                    // Once a tens digit is held, later touches report the locked
                                    // value instead of replacing it.
                                    debug(showGrid, debugBanner, "Verrouillé sur dizaines = $before")
                                }
                            },
                            onSwipeCommitted = { viewModel.onFirstSwipeCommitted() },
                            onSwipeCancelled = { viewModel.onFirstSwipeCancelled() },
                            onLongPressOnZeroZone = onEnterMagicMode,
                        ),
                    )
                }
                1 -> {
                    // The slot is reloaded each time this page is composed.
                    val unitsFile = app.wallpaperRepository.loadSlot(2)
                    HomePage(
                        file = unitsFile,
                        showGrid = showGrid,
                        modifier = Modifier.captureLeftSwipe(
                            onTouchDown = { x, y, width, height ->
                                val before = viewModel.state.value.capturedNumber
                                val lockedTens = viewModel.state.value.tensDigit
                                viewModel.onSecondTouch(x, y, width, height)
                                val after = viewModel.state.value
                                val digit = gridDigitAt(
                                    x, y, width, height,
                                )
                                when {
                                    // The when takes the first matching case, so a fresh capture
                                    // is reported before the locked or invalid cases are checked.
                                    before == null && after.capturedNumber != null ->
                                        debug(showGrid, debugBanner, "Mémorisé : ${after.capturedNumber}")
                                    // The value shown is read after onSecondTouch, not the earlier
                                    // snapshot.
                                    before != null ->
                                        debug(showGrid, debugBanner, "Verrouillé sur ${after.capturedNumber}")
                                    // This is reached when no number was captured but a tens digit
                                    // is locked and the touch hits a grid cell. For example, tens
                                    // 4 and digit 7 report "Invalide : 47". A null digit shows
                                    // nothing.
                                    lockedTens != null && digit != null ->
                                        debug(showGrid, debugBanner, "Invalide : ${lockedTens * 10 + digit}")
                                }
                            },
                            onSwipeCommitted = { viewModel.onSecondSwipeCommitted() },
                            onSwipeCancelled = { viewModel.onSecondSwipeCancelled() },
                        ),
                    )
                }
                2 -> {
                    val activeFile = app.wallpaperRepository.loadSlot(3)
                    HomePage(
                        file = activeFile,
                        showGrid = showGrid,
                        modifier = Modifier.clickable {
                            // consumeNumber returns an Int?, which is passed straight to
                            // onOpenNotes and may be null.
                            onOpenNotes(viewModel.consumeNumber())
                        },
                        // The activation page draws its grid as outlines only.
                        gridStyle = GridStyle.Outline,
                    )
                }
            }
        }

        // Banner sits above every page when grid debug mode is on and a touch
        // has just been reported.
        if (showGrid) {
            // Declared after the pager inside the Box, so the banner draws on top of whichever
            // page is current.
            debugBanner.value?.let { msg ->
                DebugBanner(
                    text = msg,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(start = 16.dp, end = 16.dp, top = 48.dp),
                )
            }
        }
    }
}

/**
 * When showGrid is false, nothing is written, so the banner state stays null and the timer effect
 * above does nothing.
 */
private fun debug(showGrid: Boolean, banner: MutableState<String?>, message: String) {
    if (showGrid) banner.value = message
}

/**
 * A rounded, 85% opaque black box with yellow title text, used only for the grid debug messages.
 */
@Composable
private fun DebugBanner(text: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black.copy(alpha = 0.85f))
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Text(text = text, color = Color.Yellow, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Shown instead of the pager until every slot holds a wallpaper. The count of slots already
 * imported appears as n/3 in the message, and the button only forwards to onRequestImport.
 */
@Composable
private fun EmptyWallpapersPrompt(
    countPresent: Int,
    onRequestImport: () -> Unit,
    modifier: Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A plain "Notes" title above the import instructions.
            Text(
                "Notes",
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                "Avant le premier tour, importez les trois captures de votre bureau " +
                    "($countPresent/3 importées).",
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            Button(onClick = onRequestImport) {
                Text("Importer les wallpapers", style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}
