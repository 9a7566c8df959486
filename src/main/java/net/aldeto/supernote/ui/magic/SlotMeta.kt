package net.aldeto.supernote.ui.magic

/**
 * Private to this file. Equality and hashCode cover index as well as both texts.
 */
private data class SlotMeta(
    val index: Int,
    val title: String,
    val subtitle: String,
)
