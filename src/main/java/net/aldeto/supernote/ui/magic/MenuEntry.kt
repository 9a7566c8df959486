package net.aldeto.supernote.ui.magic

/**
 * Private to this file. Equality compares onClick by reference, so two entries built with separate
 * lambdas never count as equal.
 */
private data class MenuEntry(
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
)
