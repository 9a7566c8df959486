@file:JvmName("SuperNoteApplicationKt")

package net.aldeto.supernote

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one store per name per process; words and settings stay in separate files.
 */
internal val Application.wordsDataStore: DataStore<Preferences> by preferencesDataStore(name = "words")

internal val Application.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
