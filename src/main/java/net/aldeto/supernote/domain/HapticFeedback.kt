package net.aldeto.supernote.domain

/**
 * Abstraction over the platform vibrator so callers stay unit-testable.
 * The Android implementation uses [android.os.Vibrator]; a recording fake is used in tests.
 */
interface HapticFeedback {
    /** Short single tick: first swipe registered (tens digit chosen). */
    fun firstSwipeValid()

    /** Double-pulse: second swipe validated (units chosen). */
    fun secondSwipeValid()

    /** Second swipe invalid (not a valid digit). */
    fun secondSwipeInvalid()
}
