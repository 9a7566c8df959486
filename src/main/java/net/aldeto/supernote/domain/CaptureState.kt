package net.aldeto.supernote.domain

/**
 * Both fields default to null, so a fresh state holds no selection.
 */
data class CaptureState(
    /** Dizaine already chosen. Null = nothing.  */
    val tensDigit: Int? = null,
    val capturedNumber: Int? = null,
)
