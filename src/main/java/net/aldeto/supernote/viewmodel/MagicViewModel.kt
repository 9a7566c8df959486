package net.aldeto.supernote.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import net.aldeto.supernote.domain.CaptureState
import net.aldeto.supernote.domain.HapticFeedback
import net.aldeto.supernote.domain.composeNumberOrNull
import net.aldeto.supernote.domain.gridDigitAt

private const val TAG = "MagicVM"

/**
 * Manages the state of the two-step swipe capture.
 */
class MagicViewModel(private val haptic: HapticFeedback) : ViewModel() {

    private val _state = MutableStateFlow(CaptureState())
    val state: StateFlow<CaptureState> = _state.asStateFlow()

    /**
     * tryEmit never suspends. One slot holds one outcome for a slow collector. With no collector,
     * or with the slot full, the outcome is dropped.
     */
    private val _outcomes = MutableSharedFlow<SwipeOutcome>(extraBufferCapacity = 1)
    val outcomes: SharedFlow<SwipeOutcome> = _outcomes.asSharedFlow()

    /**
     * Phase 1: first finger touches the screen at (x, y) on a width×height surface.
     * Resolves the tens digit from the grid; advancing happens on
     * [onFirstSwipeCommitted].
     */
    fun onFirstTouch(x: Float, y: Float, width: Float, height: Float) {
        Log.d(TAG, "onFirstTouch x=$x y=$y w=$width h=$height state=${_state.value}")
        // Only reset, consumeNumber or an invalid second commit clear the tens digit and let a new
        // first touch through.
        if (_state.value.tensDigit != null) {
            // Ignore while a tens digit is already captured.
            Log.d(TAG, "  → tens already captured (${_state.value.tensDigit}), ignoring")
            return
        }
        val digit = gridDigitAt(x, y, width, height)
        if (digit == null) {
            Log.w(TAG, "  → digit is null (off-screen), no-op")
            return
        }
        // This builds a fresh state instead of copying, so no leftover number survives into the
        // new capture.
        _state.value = CaptureState(tensDigit = digit)
        haptic.firstSwipeValid()
        Log.d(TAG, "  → tens=$digit, haptic fired")
    }

    /** Called by the UI when the first finger's swipe exceeds the threshold (committed). */
    fun onFirstSwipeCommitted() {
        Log.d(TAG, "onFirstSwipeCommitted state=${_state.value}")
        // A commit without a tens digit emits nothing, and the UI stays on the first step.
        if (_state.value.tensDigit != null) {
            _outcomes.tryEmit(SwipeOutcome.AdvanceToNext)
            Log.d(TAG, "  → AdvanceToNext emitted")
        } else {
            Log.w(TAG, "  → tensDigit is null, no advance")
        }
    }

    /**
     * Called by the UI when the first finger's swipe is released BELOW threshold
     * (the swipe is considered cancelled — state is kept).
     */
    fun onFirstSwipeCancelled() {
        Log.d(TAG, "onFirstSwipeCancelled state=${_state.value} → keep")
    }

    /**
     * Phase 2: second finger touches at (x, y).
     * Resolves the units digit and composes a two-digit number; advancing happens
     * on [onSecondSwipeCommitted].
     */
    fun onSecondTouch(x: Float, y: Float, width: Float, height: Float) {
        Log.d(TAG, "onSecondTouch x=$x y=$y w=$width h=$height state=${_state.value}")
        val tens = _state.value.tensDigit
        if (tens == null) {
            Log.w(TAG, "  → tens is null, no-op")
            return
        }
        // A locked number cannot be overwritten until it is consumed or reset.
        if (_state.value.capturedNumber != null) {
            Log.d(TAG, "  → number ${_state.value.capturedNumber} already locked, ignoring")
            return
        }
        val units = gridDigitAt(x, y, width, height)
        if (units == null) {
            Log.w(TAG, "  → units is null (off-screen), no-op")
            return
        }
        // "Validated" haptic for the second swipe (independent of the composed number)
        haptic.secondSwipeValid()
        val composed = composeNumberOrNull(tens, units)
        // composeNumberOrNull may return null, which leaves capturedNumber empty. A later second
        // touch is then still accepted and can compose again.
        _state.value = _state.value.copy(capturedNumber = composed)
        Log.d(TAG, "  → tens=$tens units=$units composed=$composed (haptic fired)")
    }

    /**
     * Called by the UI when the second finger's swipe exceeds the threshold
     * (committed).
     */
    fun onSecondSwipeCommitted() {
        Log.d(TAG, "onSecondSwipeCommitted state=${_state.value}")
        // Null here means no usable units digit was captured, so the whole capture goes back to
        // phase 1 and the tens digit is lost.
        if (_state.value.capturedNumber != null) {
            _outcomes.tryEmit(SwipeOutcome.AdvanceToNext)
            Log.d(TAG, "  → AdvanceToNext emitted")
        } else {
            haptic.secondSwipeInvalid()
            _state.value = CaptureState()
            _outcomes.tryEmit(SwipeOutcome.ResetToFirst)
            Log.d(TAG, "  → ResetToFirst emitted")
        }
    }

    /**
     * Called by the UI when the second finger's swipe is released BELOW threshold
     * (cancelled — state is kept).
     */
    fun onSecondSwipeCancelled() {
        Log.d(TAG, "onSecondSwipeCancelled state=${_state.value} → keep")
    }

    /** Returns the captured number and resets the state. */
    fun consumeNumber(): Int? {
        // The number is read before the reset so the caller gets the captured value.
        val n = _state.value.capturedNumber
        _state.value = CaptureState()
        return n
    }

    /** Manual reset. */
    fun reset() {
        _state.value = CaptureState()
    }

    companion object {
        /**
         * A factory is needed because the constructor takes a HapticFeedback.
         */
        fun factory(haptic: HapticFeedback): ViewModelProvider.Factory = viewModelFactory {
            initializer { MagicViewModel(haptic) }
        }
    }
}
