/*
 * Exposes the wallpaper slot state from a WallpaperRepository to the UI and passes slot changes on
 * to it. Imports run as coroutines on the IO dispatcher, while clears run directly on the calling
 * thread. The UI sees every change through the repository's published state.
 */
package net.aldeto.supernote.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import net.aldeto.supernote.data.WallpaperRepository
import net.aldeto.supernote.data.WallpaperState

class WallpaperViewModel(
    private val repository: WallpaperRepository,
) : ViewModel() {

    /**
     * The repository's flow is shared as is, so every update the repository makes shows here
     * without extra collection.
     */
    val state: StateFlow<WallpaperState> = repository.state

    /**
     * Saves [source] into [slotIndex] on IO in the background, then closes the stream.
     */
    fun importSlot(slotIndex: Int, source: InputStream) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // use closes the stream even if saveSlot throws, and importSlot returns before the
                // save finishes.
                source.use { repository.saveSlot(slotIndex, it) }
            }
        }
    }

    /**
     * This runs on the caller's thread, unlike importSlot, so any blocking work in the repository
     * blocks the caller.
     */
    fun clearSlot(slotIndex: Int) {
        repository.clearSlot(slotIndex)
    }

    fun clearAll() {
        repository.clearAll()
    }

    companion object {
        /**
         * A factory is needed because the constructor takes a repository, which the default
         * factory cannot supply.
         */
        fun factory(repository: WallpaperRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer { WallpaperViewModel(repository) }
        }
    }

    /** Returns the [java.io.File] for [slotIndex]. */
    fun fileForSlot(slotIndex: Int): File? = repository.loadSlot(slotIndex)
}
