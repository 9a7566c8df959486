/*
 * A sealed set of navigation destinations: the three data classes carry an optional captured
 * number, and the objects carry none.
 */
package net.aldeto.supernote

sealed class Screen {
    data class Notes(val capturedNumber: Int?) : Screen()
    data class NotesIndex(val capturedNumber: Int?) : Screen()
    data class Launching(val capturedNumber: Int?) : Screen()

    object Home : Screen()

    object EditWords : Screen()

    object MagicMode : Screen()

    object Settings : Screen()

    object Wallpapers : Screen()
}
