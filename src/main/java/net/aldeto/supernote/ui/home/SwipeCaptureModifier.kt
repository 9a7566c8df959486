package net.aldeto.supernote.ui.home

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Capture les swipes horizontaux (droite → gauche).
 *
 * Le détecteur attend l'`UP` pour décider : seul l'`UP` final est consommé.
 *
 * @param onTouchDown appelé immédiatement au `DOWN`, avec les coordonnées
 *        (x, y) du toucher ET les dimensions (width, height) du modifier.
 * @param onSwipeCommitted appelé au `UP` si le mouvement vers la gauche
 *        atteint [minDistanceDp] et est plus horizontal que vertical.
 * @param onSwipeCancelled appelé au `UP` si le geste n'était pas un swipe
 *        gauche suffisant. Le handler peut nettoyer son état.
 * @param onLongPressOnZeroZone si non null ET le DOWN est dans la zone
 *        basse (au-delà de ~88 % de la hauteur), une sonde `withTimeoutOrNull` de
 *        [longPressDurationMs] attend le relâcher ou un mouvement trop
 *        loin. Si le doigt reste appuyé assez longtemps pour que le timer
 *        expire, le callback est invoqué immédiatement (sans attendre le
 *        `UP`). Le `UP` suivant est consommé.
 */
fun Modifier.captureLeftSwipe(
    minDistanceDp: Dp = 80.dp,
    onTouchDown: (x: Float, y: Float, width: Float, height: Float) -> Unit,
    onSwipeCommitted: () -> Unit,
    onSwipeCancelled: () -> Unit = {},
    onLongPressOnZeroZone: (() -> Unit)? = null,
    longPressDurationMs: Long = 1000L,
): Modifier = composed {
    val density = LocalDensity.current
    val minDistancePx = remember(density, minDistanceDp) {
        with(density) { minDistanceDp.toPx() }
    }
    val moveTolerancePx = remember(density) {
        with(density) { MOVE_TOLERANCE.toPx() }
    }
    // The pointerInput block is keyed only on pixel thresholds, so it reads callbacks through
    // these states to see the latest lambdas without restarting a gesture in progress.
    val touchDownState by rememberUpdatedState(onTouchDown)
    val committedState by rememberUpdatedState(onSwipeCommitted)
    val cancelledState by rememberUpdatedState(onSwipeCancelled)
    val longPressState by rememberUpdatedState(onLongPressOnZeroZone)
    val longPressDurationState by rememberUpdatedState(longPressDurationMs)

    // Restarts the detector only when a threshold in pixels changes.
    pointerInput(minDistancePx, moveTolerancePx) {
        awaitEachGesture {
            // requireUnconsumed = false, so a DOWN already consumed by a child still starts a
            // gesture here and onTouchDown always fires.
            val down = awaitFirstDown(requireUnconsumed = false)
            val startX = down.position.x
            val startY = down.position.y
            val w = size.width.toFloat()
            val h = size.height.toFloat()
            // width and height are the current pixel size of this modifier, read at each DOWN.
            touchDownState(startX, startY, w, h)

            var lastX = startX
            var lastY = startY
            // A lift that is also the probe's first move past the tolerance, left for the swipe phase.
            var liftEvent: PointerEvent? = null

            var longPressFired = false
            // Example: with h = 1700 px, the zone starts at y = 1500 px. A null callback disables
            // the long-press phase entirely.
            val isLongPressCandidate = startY >= ZERO_ZONE_FRACTION * h && longPressState != null

            if (isLongPressCandidate) {
                // Phase "appui simple" : on attend soit UP (= tap, on passe)
                // soit un mouvement hors tolérance (= on laisse la phase
                // suivante gérer le swipe) soit l'expiration du timer
                // (= on appelle le callback immédiatement).
                var earlyExit: String? = null
                // earlyExit stays null only when this times out, which is how expiry is told apart
                // from "moved" or "up".
                withTimeoutOrNull(longPressDurationState) {
                    while (true) {
                        val ev = awaitPointerEvent()
                        // Events with no changes are skipped rather than ending the probe.
                        val change = ev.changes.firstOrNull() ?: continue
                        lastX = change.position.x
                        lastY = change.position.y
                        if (abs(lastX - startX) > moveTolerancePx ||
                            abs(lastY - startY) > moveTolerancePx
                        ) {
                            earlyExit = "moved"
                            if (change.changedToUp()) liftEvent = ev
                            return@withTimeoutOrNull
                        }
                        if (change.changedToUp()) {
                            change.consume()
                            earlyExit = "up"
                            return@withTimeoutOrNull
                        }
                    }
                }
                if (earlyExit == null) {
                    // Timer expiré avant UP ni mouvement : long press.
                    longPressFired = true
                    longPressState?.invoke()
                    // Attendre le prochain UP et le consommer.
                    while (true) {
                        val ev = awaitPointerEvent()
                        val change = ev.changes.firstOrNull()
                        if (change != null && change.changedToUp()) {
                            change.consume()
                            break
                        }
                    }
                    // After a long press, neither onSwipeCommitted nor onSwipeCancelled is called
                    // for this gesture.
                    return@awaitEachGesture
                }
                if (earlyExit == "up") {
                    // Tap simple en zone basse : signalé via onSwipeCancelled.
                    cancelledState()
                    return@awaitEachGesture
                }
                // earlyExit == "moved" : on continue avec la détection de
                // swipe classique ci-dessous (lastX/lastY sont à jour, liftEvent y décide d'un
                // geste déjà relâché).
            }

            // Phase "swipe horizontal" : on dépile les events jusqu'au UP,
            // seul event consommé.
            while (true) {
                // MOVE events are left unconsumed, so other handlers such as scrolling still
                // receive them.
                val ev = liftEvent ?: awaitPointerEvent()
                val change = ev.changes.firstOrNull() ?: continue
                lastX = change.position.x
                lastY = change.position.y
                if (change.changedToUp()) {
                    change.consume()
                    val dx = lastX - startX
                    val dy = lastY - startY
                    // Example: at density 2, minDistancePx = 160. dx = -170 with dy = 50 commits.
                    // dx = -170 with dy = -180 cancels because the gesture is more vertical. dx =
                    // -160 exactly still counts.
                    val isLeftSwipe = dx <= -minDistancePx && abs(dx) > abs(dy)
                    if (isLeftSwipe) {
                        committedState()
                    } else {
                        cancelledState()
                    }
                    return@awaitEachGesture
                }
            }
        }
    }
}

// Fraction de la hauteur au-delà de laquelle on considère qu'un DOWN est
// « dans la zone basse ».
private const val ZERO_ZONE_FRACTION = 0.88235295f

// Tolérance de déplacement (en dp) en dessous de laquelle un mouvement
// pendant un appui simple ne compte pas comme un swipe et n'annule pas le
// long-press détecteur.
private val MOVE_TOLERANCE = 20.dp
