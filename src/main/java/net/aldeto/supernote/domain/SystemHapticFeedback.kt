/*
 * Plays short vibration effects on the device's default vibrator for the swipe-capture events. The
 * vibrator is resolved once, when the object is built, and both valid-swipe events return early on
 * devices without one.
 */
package net.aldeto.supernote.domain

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Android implementation — uses the system [Vibrator] service.
 */
class SystemHapticFeedback(context: Context) : HapticFeedback {

    private val vibrator: Vibrator = resolveVibrator(context.applicationContext)

    override fun firstSwipeValid() {
        if (!vibrator.hasVibrator()) return
        // 30 ms single tick.
        vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    override fun secondSwipeValid() {
        if (!vibrator.hasVibrator()) return
        // Two pulses (on 30 ms / off 50 ms / on 30 ms).
        val pattern = longArrayOf(0, 30, 50, 30)
        // A repeat index of -1 plays the pattern once; the leading 0 starts the first pulse
        // immediately.
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
    }

    override fun secondSwipeInvalid() {
        // Intentionally a no-op.
    }

    /**
     * Suppression covers VIBRATOR_SERVICE, deprecated from API 31 (S) and reached only below it.
     */
    @Suppress("DEPRECATION")
    private fun resolveVibrator(ctx: Context): Vibrator =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            manager.defaultVibrator
        } else {
            ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
}
