package net.aldeto.supernote.ui.home

/** Visual representation of the tap zones. */
enum class GridStyle { Numpad, Outline }
