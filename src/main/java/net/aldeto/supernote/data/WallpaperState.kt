package net.aldeto.supernote.data

/**
 * État du wallpaper Supernote.
 *
 * Le wallpaper comporte 3 slots. Chaque slot peut être rempli ou vide.
 *
 * @property slots booléens : true = remplie, false = vide. [slots] a exactement
 * [SLOT_COUNT] entrées.
 */
data class WallpaperState(val slots: List<Boolean>) {

    /**
     * Every instance, EMPTY included, holds exactly SLOT_COUNT entries. Any other size throws
     * IllegalArgumentException.
     */
    init {
        require(slots.size == SLOT_COUNT) {
            "WallpaperState attend $SLOT_COUNT slots, reçu ${slots.size}"
        }
    }

    val allSlotsFilled: Boolean
        /** `true` si les 3 slots sont remplis.  */
        get() = slots.all { it }

    /**
     * For example, [true, false, true] gives 2.
     */
    val countPresent: Int
        /** Nombre de slots remplis.  */
        get() = slots.count { it }

    companion object {
        /** Nombre de slots de wallpaper.  */
        const val SLOT_COUNT: Int = 3

        /** État vide — aucun slot rempli.  */
        val EMPTY: WallpaperState = WallpaperState(List(SLOT_COUNT) { false })
    }
}
