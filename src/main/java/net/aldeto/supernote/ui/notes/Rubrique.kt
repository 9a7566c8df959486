package net.aldeto.supernote.ui.notes

/**
 * Private to this file. epinglee defaults to false, so an entry stays unpinned unless it is set
 * explicitly.
 */
private data class Rubrique(
    val titre: String,
    val preview: String,
    val date: String,
    val epinglee: Boolean = false,
)
