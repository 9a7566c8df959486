package net.aldeto.supernote.viewmodel

/** Navigation event emitted by [MagicViewModel] after a swipe commit. */
sealed class SwipeOutcome {
    /** Move to the next step. */
    object AdvanceToNext : SwipeOutcome()

    /** No valid number formed — reset to the first step. */
    object ResetToFirst : SwipeOutcome()
}
