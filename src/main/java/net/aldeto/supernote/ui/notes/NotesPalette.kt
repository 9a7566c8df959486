package net.aldeto.supernote.ui.notes

import androidx.compose.ui.graphics.Color

/**
 * Palette de couleurs de l'écran des notes.
 */
data class NotesPalette(
    val background: Color,
    val card: Color,
    val title: Color,
    val subtitle: Color,
    val date: Color,
    val pin: Color,
    val fab: Color,
    val iconTint: Color,
    val searchBg: Color,
    val bottomBarBg: Color,
)
