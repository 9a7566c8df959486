/*
 * Keeps wallpaper images as one file per numbered slot under baseDir and publishes which slots are
 * filled as a StateFlow. Each save or clear changes the files first and then rescans them, so
 * observers see the new state only after the disk change.
 */
package net.aldeto.supernote.data

import java.io.File
import java.io.InputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WallpaperRepository(private val baseDir: File) {

    init {
        baseDir.mkdirs()
    }

    private fun fileForSlot(slotIndex: Int): File = File(baseDir, "slot_$slotIndex.png")

    private val _state = MutableStateFlow(computeState())
    val state: StateFlow<WallpaperState> = _state.asStateFlow()

    // One entry per slot 1..3, true when that slot has a saved file.
    private fun computeState(): WallpaperState {
        val existence = (1..WallpaperState.SLOT_COUNT).map { fileForSlot(it).exists() }
        return WallpaperState(existence)
    }

    private fun requireValidSlot(slotIndex: Int) {
        require(slotIndex in 1..WallpaperState.SLOT_COUNT) { "slotIndex doit être dans 1..3, reçu $slotIndex" }
    }

    fun saveSlot(slotIndex: Int, source: InputStream) {
        requireValidSlot(slotIndex)
        // Overwrites any earlier file for the slot; only output is closed here, so the caller must
        // still close source.
        fileForSlot(slotIndex).outputStream().use { output ->
            source.copyTo(output)
        }
        refreshState()
    }

    fun loadSlot(slotIndex: Int): File? {
        requireValidSlot(slotIndex)
        val file = fileForSlot(slotIndex)
        return if (file.exists()) file else null
    }

    fun clearSlot(slotIndex: Int) {
        requireValidSlot(slotIndex)
        // Clearing an empty slot is not an error, because the result of delete is ignored.
        fileForSlot(slotIndex).delete()
        refreshState()
    }

    fun clearAll() {
        (1..WallpaperState.SLOT_COUNT).forEach { fileForSlot(it).delete() }
        refreshState()
    }

    /**
     * Files changed outside these methods are not seen until the next save or clear rescans.
     */
    private fun refreshState() {
        _state.value = computeState()
    }
}
