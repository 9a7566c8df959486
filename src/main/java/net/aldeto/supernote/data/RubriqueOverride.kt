package net.aldeto.supernote.data

/**
 * Replacement title, preview and date for one index; null means that field has no stored value.
 */
data class RubriqueOverride(
    val titre: String? = null,
    val preview: String? = null,
    val date: String? = null
)
