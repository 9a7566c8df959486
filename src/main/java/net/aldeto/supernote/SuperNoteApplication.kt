/*
 * Holds process-wide objects: an IO coroutine scope, lazily built repositories, and the flag
 * MainActivity checks before finishing. The repositories share two preferences DataStores.
 * onCreate starts word repository initialization in the background so it begins before any screen
 * is shown.
 */
package net.aldeto.supernote

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.aldeto.supernote.data.RubriqueOverridesRepository
import net.aldeto.supernote.data.SettingsRepository
import net.aldeto.supernote.data.WallpaperRepository
import net.aldeto.supernote.data.WordBankRepository
import net.aldeto.supernote.data.WordRepository
import net.aldeto.supernote.domain.HapticFeedback
import net.aldeto.supernote.domain.SystemHapticFeedback

class SuperNoteApplication : Application() {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope for the others.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val wallpaperRepository: WallpaperRepository by lazy {
        WallpaperRepository(baseDir = filesDir.resolve("wallpapers"))
    }
    val hapticFeedback: HapticFeedback by lazy { SystemHapticFeedback(this) }
    val wordBankRepository: WordBankRepository by lazy {
        // Passing a lambda means the asset is opened only when the bank calls it, not when the
        // repository is built.
        WordBankRepository { assets.open("mots.md") }
    }
    val wordRepository: WordRepository by lazy {
        WordRepository(dataStore = wordsDataStore, bank = wordBankRepository)
    }
    val settingsRepository: SettingsRepository by lazy {
        SettingsRepository(settingsDataStore)
    }
    val rubriqueOverridesRepository: RubriqueOverridesRepository by lazy {
        // The overrides and the general settings read and write the same settings DataStore.
        RubriqueOverridesRepository(settingsDataStore)
    }
    @Volatile
    var awaitingExternalActivityResult: Boolean = false

    override fun onCreate() {
        super.onCreate()
        applicationScope.launch {
            wordRepository.ensureInitialized()
        }
    }
}

/**
 * The preferencesDataStore delegate keeps one DataStore per file name for the process, so every
 * repository using this property shares an instance.
 */
internal val Application.wordsDataStore: DataStore<Preferences> by preferencesDataStore(name = "words")

internal val Application.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
