/*
 * Holds a fixed expiration moment and reports whether it has passed and how many whole days remain
 * before it.
 */
package net.aldeto.supernote.config

import java.util.Calendar
import kotlin.ranges.coerceAtLeast

object Constants {
    // ↓↓↓ MODIFIE CES CHIFFRES POUR CHANGER LA DATE D'EXPIRATION ↓↓↓
    private const val EXPIRATION_YEAR = 2026
    private const val EXPIRATION_MONTH = 8  // 8 = Septembre (0-based)
    private const val EXPIRATION_DAY = 1

    /**
     * Built once, when the object is first used, in the device's default time zone; milliseconds
     * are zeroed so the moment starts exactly at midnight.
     */
    val EXPIRATION_DATE: Calendar = Calendar.getInstance().apply {
        set(EXPIRATION_YEAR, EXPIRATION_MONTH, EXPIRATION_DAY, 0, 0, 0)
        set(Calendar.MILLISECOND, 0)
    }

    fun isExpired(): Boolean {
        return Calendar.getInstance().after(EXPIRATION_DATE)
    }

    fun remainingDays(): Long {
        val now = System.currentTimeMillis()
        val target = EXPIRATION_DATE.timeInMillis
        val diff = target - now
        // Integer division drops partial days, so 36 hours left gives 1; a past target gives a
        // negative count, which is clamped to 0.
        val days = diff / (1000L * 60L * 60L * 24L)
        return days.coerceAtLeast(0L)
    }
}
